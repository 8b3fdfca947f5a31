/*
 * Shows a looping banner: a ViewPager of image pages, with a row of dots in the bottom-right
 * corner marking which image is on screen. The images are stored as 20 back-to-back copies so the
 * pager has many pages to swipe through. pagerNumber keeps the count of one copy, and the dots
 * follow currentIndex modulo that count. Data comes in through the list constructor or setImgData,
 * and both build the pages and dots with init. startScoll then moves one page every 5 seconds
 * through the handler, and onPageSelected keeps currentIndex and the dots in step with both swipes
 * and automatic moves.
 */
package com.android.xinghua.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.xinghua.bean.ImageBean;
import com.android.xinghua.util.Util;
import com.lantavel.classmatelibs.R;

import java.util.ArrayList;
import java.util.List;

public class RoundTurnImageView extends RelativeLayout implements ViewPager.OnPageChangeListener {

	private Context mContext;

	private ViewPager viewPager;
	private LinearLayout dotsLayout;

	/**
	 * Holds 20 copies of the supplied images, so 3 images give 60 entries.
	 */
	private List<ImageBean> datalist = new ArrayList<ImageBean>();
	private List<ImageView> imglist;
	private List<TextView> textlist;
	private List<RelativeLayout> layoutlist;
	private List<ImageView> dots;


	private ViewPagerAdapter adapter;
	/**
	 * Position in the repeated list, not in the original images; the dot for it is currentIndex %
	 * pagerNumber.
	 */
	private int currentIndex;

	/**
	 * Count of distinct images, equal to the size of one copy in datalist.
	 */
	private int pagerNumber;

	private OnPagerClickCallback onPagerClickCallback;

	/**
	 * Created on the thread that builds the view. Each message jumps to currentIndex without
	 * animation and then schedules the next step, so one startScoll call keeps looping every 5
	 * seconds until the view is detached.
	 */
	private Handler handler =new Handler(){
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentIndex, false);
			startScoll();
		}
	};

	@SuppressLint("NewApi")
	public RoundTurnImageView(Context context, AttributeSet attrs, int defStyleAttr,
                              int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		mContext = context;
		init();
	}
	public RoundTurnImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public RoundTurnImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * Without data, datalist is empty and pagerNumber is 0, so init builds an empty pager and no
	 * dots until setImgData is called.
	 */
	public RoundTurnImageView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public RoundTurnImageView(Context context, List<ImageBean> datalist) {
		super(context);
		mContext = context;

		// pagerNumber is read before the copies are added, so it counts one copy only.
		this.pagerNumber = datalist.size();
		for (int i = 0; i < 20; i++) {
		 this.datalist.addAll(datalist);
		}
		init();
	}

	private void init(){
		initViews();
		initDots();
	}

	/**
	 * Replaces the data with 20 copies of the list and builds the pages and dots anew from it.
	 */
	public void setImgData(List<ImageBean> datalist){
		this.pagerNumber = datalist.size();
		this.datalist.clear();
		for (int i = 0; i < 20; i++) {
			this.datalist.addAll(datalist);
		}
		// Clears the old pager and dots, so that init does not add a second set on top of them.
		removeAllViews();
		init();
	}

	/**
	 * Runs one loop at a time: a call drops the step the previous one scheduled. Without images
	 * there is nothing to scroll. The index wraps from the last copy (59 with 3 images) back to 0.
	 */
	public void startScoll(){
		handler.removeCallbacksAndMessages(null);
		if (datalist.isEmpty()) {
			return;
		}
		handler.postDelayed(new Runnable() {

			public void run() {
				currentIndex = (currentIndex + 1) % datalist.size();
				// The page change itself happens in handleMessage, which also schedules the next
				// step.
				handler.obtainMessage().sendToTarget();
			}
		}, 5000);
	}

	/** The loop ends with the view, so a closed screen is not kept alive by it. */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacksAndMessages(null);
	}


	private void initViews(){

		viewPager =new ViewPager(mContext);
		// 消除滑动到两侧时边缘的阴影
		viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);


		imglist =new ArrayList<ImageView>();
		textlist =new ArrayList<TextView>();
		layoutlist =new ArrayList<RelativeLayout>();
		
		// l counts every copy, so each copy gets its own ImageView (60 views for 3 images).
		int l = datalist.size();

		for(int i=0;i<l;i++){
			ImageView img = new ImageView(mContext);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			// An ImageBean with the NORESOUSE id is loaded from its URL; any other id is used
			// directly as a drawable background.
			if(ImageBean.NORESOUSE==datalist.get(i).getResID()){
				Util.displayImageWithoutOptions(mContext,datalist.get(i).getImgurl(), img);
			}else{
				img.setBackgroundResource(datalist.get(i).getResID());
			}
			imglist.add(img);

			RelativeLayout layout =new RelativeLayout(mContext);
			layout.addView(imglist.get(i), new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

			layoutlist.add(layout);

		}

		adapter=new ViewPagerAdapter(layoutlist);
		viewPager.setAdapter(adapter);
		// The pager reports page changes here, so onPageSelected can update currentIndex and the
		// dots.
		viewPager.setOnPageChangeListener(this);
		addView(viewPager);
	}


	/**
	 * Serves the prebuilt page layouts by position. Each page object is the view itself, which is
	 * why isViewFromObject compares by identity.
	 */
	class ViewPagerAdapter extends PagerAdapter{

		private List<RelativeLayout> list;

		public ViewPagerAdapter(List<RelativeLayout> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(list.get(position),0);
			return list.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(list.get(position));
		}
	}

	private void initDots(){
		dotsLayout =new LinearLayout(mContext);

		dots = new ArrayList<ImageView>();

		// There is one dot per distinct image, not one per page.
		for(int i =0;i<pagerNumber;i++){
			ImageView img =new ImageView(mContext);
			img.setBackgroundResource(R.drawable.dots_gray_defult);
			LinearLayout.LayoutParams params_w_w =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			int m =Util.dip2px(2);
			params_w_w.setMargins(m, 0, m, 0);
			img.setLayoutParams(params_w_w);
			dotsLayout.addView(img);

			dots.add(img);
		}

		// Starts at the fourth copy; with 3 images this is 9, and 9 % 3 = 0 matches the first dot
		// being checked. With no images both values are 0.
		currentIndex =pagerNumber*3;
		// 默认选中第一个
		if (!dots.isEmpty()) {
			dots.get(0).setBackgroundResource(R.drawable.dots_checked);
		}

		LayoutParams params_dots =new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params_dots.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params_dots.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Leaves 20 dp to the right and 10 dp below the row of dots.
		params_dots.setMargins(0, 0, Util.dip2px(20), Util.dip2px(10));
		addView(dotsLayout,params_dots);
	}

	private void setCurrentDot() {

		// With pagerNumber 0 the loop body, and so the modulo, never runs. Example: page 10 with 3
		// images checks dot 10 % 3 = 1.
		for(int i = 0; i < pagerNumber; i++) {
			if(i==currentIndex%pagerNumber){
				dots.get(i).setBackgroundResource(R.drawable.dots_checked);
			}else{
				dots.get(i).setBackgroundResource(R.drawable.dots_gray_defult);
			}
		}
	}

	// 滑动后自动调用，position表示当前页面
	@Override
	public void onPageSelected(int position) {
		// Swipes also set currentIndex, so automatic scrolling continues from the page the user
		// left.
		currentIndex=position;
		setCurrentDot();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * 当图片被点击产生回调
	 * @param onPagerClickCallback
	 */
	public void setPagerCallback(OnPagerClickCallback onPagerClickCallback){
		this.onPagerClickCallback = onPagerClickCallback;
	}

	/**
	 * 当图片被点击产生回调接口
	 *
	 */
	interface OnPagerClickCallback {

		/**
		 * 图片被点击
		 * @param postion
		 */
		public void onPagerClick(int postion);
	}
}
