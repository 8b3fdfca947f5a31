/*
 * Runs the app's main screen: five tab fragments in a ViewPager, switched by swiping or by tapping
 * one of five layouts in the bottom bar. Tab images, tab texts, fragments, default drawables and
 * checked drawables sit in five lists that share the same index 0 to 4, and setBackground relies
 * on that order to highlight the active tab. On creation it first checks the shared Variable maps
 * and, if any is missing, offers only an exit dialog. The back key asks before exiting, and
 * activity results are passed on to every tab fragment.
 */
package com.android.xinghua.lantavel;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.application.ExitApplication;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.home.HomeFragment;
import com.android.xinghua.manage.ManageFragment;
import com.android.xinghua.mine.MineFragment;
import com.android.xinghua.news.NewsFragment;
import com.android.xinghua.treasure.TreasureFragment;
import com.android.xinghua.views.MyDialog;
import com.android.xinghua.views.TabTitleBar;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private ViewPager pager = null;
	private FragmentPagerAdapter pagerAdapter = null;
	private ImageView img1, img2, img3, img4, img5;
	private TextView tv1, tv2, tv3, tv4, tv5;
	private RelativeLayout layout1, layout2, layout3, layout4, layout5;
	private TabTitleBar mTitleBar;

	private List<TextView> mTabTexts = null;
	private List<ImageView> mTabImgs = null;
	private List<Fragment> mFragments = null;

	/**
	 * Default tab drawables, one per tab in the same order as mTabImgs.
	 */
	private List<Integer> baseimgs = null;

	/**
	 * Highlighted drawables in the same order; setBackground swaps one of these in for the
	 * selected tab.
	 */
	private List<Integer> checkimgs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Registered with ExitApplication, whose exit() both dialogs in this class call.
		ExitApplication.addActivity(this);
		// 检查基础数据，包括转发到、用户类型、代理商、信息类型
		checkData();
		mTitleBar = (TabTitleBar) findViewById(R.id.titlebar);
		View bottom_bar_layout = findViewById(R.id.bottom_bar_layout);

		// 获取布局
		layout1 = (RelativeLayout) bottom_bar_layout
				.findViewById(R.id.treasureLayout);
		layout2 = (RelativeLayout) bottom_bar_layout
				.findViewById(R.id.foundLayout);
		layout3 = (RelativeLayout) bottom_bar_layout
				.findViewById(R.id.homeLayout);
		layout4 = (RelativeLayout) bottom_bar_layout
				.findViewById(R.id.managerLayout);
		layout5 = (RelativeLayout) bottom_bar_layout
				.findViewById(R.id.userCenterLayout);
		
		// 获取图片
		img1 = (ImageView) bottom_bar_layout.findViewById(R.id.treasureBtn);
		img2 = (ImageView) bottom_bar_layout.findViewById(R.id.foundBtn);
		img3 = (ImageView) bottom_bar_layout.findViewById(R.id.homeBtn);
		img4 = (ImageView) bottom_bar_layout.findViewById(R.id.managerBtn);
		img5 = (ImageView) bottom_bar_layout.findViewById(R.id.userCenterBtn);

		// 获取文本
		tv1 = (TextView) bottom_bar_layout.findViewById(R.id.treasureTitle);
		tv2 = (TextView) bottom_bar_layout.findViewById(R.id.foundTitle);
		tv3 = (TextView) bottom_bar_layout.findViewById(R.id.homeTitle);
		tv4 = (TextView) bottom_bar_layout.findViewById(R.id.managerTitle);
		tv5 = (TextView) bottom_bar_layout.findViewById(R.id.userTitle);

		// 添加文本
		mTabTexts = new ArrayList<TextView>();
		// The order of these adds fixes each tab's index and must match mFragments, baseimgs,
		// checkimgs and the sign values in onClick.
		mTabTexts.add(tv1);
		mTabTexts.add(tv2);
		mTabTexts.add(tv3);
		mTabTexts.add(tv4);
		mTabTexts.add(tv5);

		// 添加图片
		mTabImgs = new ArrayList<ImageView>();
		mTabImgs.add(img1);
		mTabImgs.add(img2);
		mTabImgs.add(img3);
		mTabImgs.add(img4);
		mTabImgs.add(img5);

		// All five layouts share this activity's onClick, which tells them apart by view id.
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		layout5.setOnClickListener(this);
		// new Fragment
		Fragment f1 = new TreasureFragment();
		Fragment f2 = new NewsFragment();
		Fragment f3 = new HomeFragment();
		Fragment f4 = new ManageFragment();
		Fragment f5 = new MineFragment();
		mFragments = new ArrayList<Fragment>();
		mFragments.add(f1);
		mFragments.add(f2);
		mFragments.add(f3);
		mFragments.add(f4);
		mFragments.add(f5);

		// base images
		baseimgs = new ArrayList<Integer>();
		baseimgs.add(com.lantavel.classmatelibs.R.drawable.menu_tresure_default);
		baseimgs.add(com.lantavel.classmatelibs.R.drawable.menu_found_defalut);
		baseimgs.add(com.lantavel.classmatelibs.R.drawable.menu_home_default);
		baseimgs.add(com.lantavel.classmatelibs.R.drawable.menu_manage_default);
		baseimgs.add(com.lantavel.classmatelibs.R.drawable.menu_mine_default);

		// check images
		checkimgs = new ArrayList<Integer>();
		checkimgs.add(com.lantavel.classmatelibs.R.drawable.menu_tresure_check);
		checkimgs.add(com.lantavel.classmatelibs.R.drawable.menu_found_check);
		checkimgs.add(com.lantavel.classmatelibs.R.drawable.menu_home_check);
		checkimgs.add(com.lantavel.classmatelibs.R.drawable.menu_manage_check);
		checkimgs.add(com.lantavel.classmatelibs.R.drawable.menu_mine_check);

		// 获取pagerview
		pager = (ViewPager) findViewById(R.id.main_viewpager);

		pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			public int getCount() {
				// FragmentPagerAdapter calls getItem only for positions it has not yet attached,
				// and here it hands back the pre-built instances from mFragments.
				return mFragments.size();
			}

			public Fragment getItem(int position) {
				return mFragments.get(position);
			}

		};
		// 绑定适配器
		pager.setAdapter(pagerAdapter);
		// 设置滑动监听
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Fires for swipes and for setCurrentItem calls that change the page; it repaints only
			// the bottom bar highlight.
			public void onPageSelected(int position) {
				// 设置背景
				setBackground(position);
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			public void onPageScrollStateChanged(int state) {

			}
		});
		// 初始展示界面
		pager.setCurrentItem(2);
	}


	/**
	 * 
	 * Description: 检查缺失的数据，并提示用户
	 */
	private void checkData() {
		// If any of the four shared maps is still null, the dialog's only button exits the app;
		// show() does not block, so onCreate goes on building the tabs behind it.
		if (Variable.MAP_FORWARDTO_TYPE == null
				|| Variable.MAP_ACOUNT_TYPE == null || Variable.MAP_PROXY_CITY == null
				|| Variable.MAP_INFO_TYPE == null) {
			MyDialog.Builder builder = new MyDialog.Builder(this);
			builder.setTitle("网络异常");
			builder.setMessage("请检查网络设置");
			builder.setNeutralButton("确认",
					new android.content.DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ExitApplication.exit();
						}
					});
			builder.create().show();
		}
	}

	public void onClick(View v) {
		// sign stays 0 for an unmatched id, but only the five layouts registered above reach this
		// listener.
		int sign = 0;
		switch (v.getId()) {
		case R.id.treasureLayout:
			mTitleBar.setTile("探宝");
			sign = 0;
			break;
		case R.id.foundLayout:
			mTitleBar.setTile("新闻");
			sign = 1;
			break;
		case R.id.homeLayout:
			mTitleBar.setTile("首页");
			sign = 2;
			break;
		case R.id.managerLayout:
			mTitleBar.setTile("管理");
			sign = 3;
			break;
		case R.id.userCenterLayout:
			mTitleBar.setTile("我的");
			sign = 4;
			break;
		}
		// 设置背景
		setBackground(sign);
		// 跳转到相应界面
		pager.setCurrentItem(sign);

	}

	/**
	 * 
	 * Description: 设置背景
	 */
	@SuppressLint({ "ResourceAsColor", "NewApi" })
	private void setBackground(int sign) {
		// Fixed at 5, so every list must hold five entries, and a sign outside 0 to 4 throws
		// IndexOutOfBoundsException. Example: sign 3 resets all five tabs to their default
		// drawable and default text color, then gives the manage tab its check drawable and the
		// highlight color.
		for (int i = 0; i < 5; i++) {
			mTabImgs.get(i)
					.setBackground(getResources().getDrawable(baseimgs.get(i)));
			mTabTexts.get(i).setTextColor(Color.parseColor("#656565"));
		}
		mTabImgs.get(sign).setBackground(
				getResources().getDrawable(checkimgs.get(sign)));
		mTabTexts.get(sign).setTextColor(Color.parseColor("#ff9000"));
	}

	/**
	 * Answers to screens a tab started through this activity (QQ's answer to the invite) are
	 * handed on to the tabs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every tab receives every result, so each fragment must check requestCode itself before
		// acting on it.
		for (Fragment fragment : mFragments) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 监听返回--是否退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 监听返回的操作
			// Returning true consumes the back key, so the activity is not finished here; the
			// dialog's confirm button does the exit, and other keys fall through to the default
			// handling.
			dialog();
			// 由对话框决定是否退出
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Confirm dismisses and calls ExitApplication.exit(); cancel only dismisses, leaving the app
	 * as it was.
	 */
	protected void dialog() {
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确认退出程序吗？");
		builder.setNeutralButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ExitApplication.exit();
					}
				});
		builder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

}
