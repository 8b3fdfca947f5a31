/*
 * Shows info items in tabs: a horizontal strip of titles above a ViewPager with one
 * pull-to-refresh list per tab. initMenuData fixes the tab order: two fixed tabs, one tab per info
 * type except "news", and an award tab last. Several parallel lists hold one entry per tab and are
 * indexed by the same position: menu beans, page counters, title views, marker images, adapters,
 * data lists, list views and pager pages. loadData and setMenuBackground read them by that shared
 * index, so they must stay equal in length and order. Selecting a page highlights its title,
 * scrolls the strip and reloads that tab from page 1. Tapping an item opens InfoDetailActivity
 * with that item.
 */
package com.android.xinghua.treasure;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.adapter.MyBaseAdapter;
import com.android.xinghua.adapter.ViewHolder;
import com.android.xinghua.bean.InfoBean;
import com.android.xinghua.bean.InfoTypeBean;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.util.JsonUtil;
import com.android.xinghua.util.Util;
import com.android.xinghua.views.CustomListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class TreasureFragment extends Fragment {
	private View mContentView;
	private LinearLayout menuLayout;
	private HorizontalScrollView scrollView;
	private ViewPager pager;

	/**
	 * One FinalHttp client serves the requests of every tab.
	 */
	private FinalHttp fh = new FinalHttp();
	private LayoutInflater mInflater;

	private MyPagerAdapter pagerAdapter;
	/**
	 * Last selected page, compared in onPageSelected to tell scroll direction; starts at 0.
	 */
	private int scrollViewLocation;

	private List<List<InfoBean>> datalist_List = new ArrayList<List<InfoBean>>();
	private List<MyBaseAdapter<InfoBean>> adapter_List = new ArrayList<MyBaseAdapter<InfoBean>>();
	/**
	 * Next page number to request, one holder per tab; refresh resets it to 1.
	 */
	private List<IntBean> PageNumber_List = new ArrayList<IntBean>();
	private List<InfoTypeBean> menuList = new ArrayList<InfoTypeBean>();
	private List<TextView> tv_menu_List = new ArrayList<TextView>();
	private List<ImageView> img_menu_List = new ArrayList<ImageView>();
	private List<CustomListView> listview_pager_List = new ArrayList<CustomListView>();
	private List<View> view_pager_List = new ArrayList<View>();

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.treasure_main, null);
		mInflater = inflater;
		initBaseViews();
		// A fragment can get a new view while keeping its fields, so every per-tab list is emptied
		// before rebuilding; otherwise tabs would pile up on each onCreateView.
		PageNumber_List.clear();
		datalist_List.clear();
		adapter_List.clear();
		menuList.clear();
		tv_menu_List.clear();
		img_menu_List.clear();
		listview_pager_List.clear();
		view_pager_List.clear();
		pagerAdapter.getViewList().clear();
		pagerAdapter.notifyDataSetChanged();
		pager.removeAllViews();
		menuLayout.removeAllViews();
		// Order matters: addMenuViews needs menuList and creates the page counters, and loadData
		// needs the counters and the list views from addViewPagerViews.
		initMenuData();
		addMenuViews();
		addViewPagerViews();
		loadData(0, 0);
		return mContentView;
	}

	@Override
	public void onStart() {
		super.onStart();
		pager.setCurrentItem(0);
	}

	/**
	 *添加pager的list
	 */
	private void addViewPagerViews() {
		int l = menuList.size();
		for (int i = 0; i < l; i++) {
			LinearLayout view = new LinearLayout(getActivity());

			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			// Copied into a final so the refresh and load-more listeners remember their tab.
			final int position = i;
			CustomListView listView = new CustomListView(getActivity());
			// An empty BitmapDrawable as the divider draws nothing between rows.
			listView.setDivider(new BitmapDrawable());
			view.addView(listView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			final MyBaseAdapter<InfoBean> adapter = new MyBaseAdapter<InfoBean>(
					getActivity()) {
				@Override
				public void convert(ViewHolder holder, final InfoBean item) {
					holder.setText(R.id.title, item.getTitle());
					holder.setText(R.id.praise, item.getPraiseCount());
					holder.setText(R.id.relay, item.getForwardCount());
					holder.setText(R.id.comment, item.getCommentCount());
					// The string literal comes first, so a null account type name gets the
					// integral badge rather than throwing.
					if ("现金账户".equals(item.getAccountTypeName())) {
						holder.getView(R.id.type).setBackgroundResource(
								com.lantavel.classmatelibs.R.drawable.money_relay);
					} else {
						holder.getView(R.id.type).setBackgroundResource(
								com.lantavel.classmatelibs.R.drawable.integral_relay);
					}

					// Items flagged "1" use img_isweb for the loading, empty and failure images;
					// others load with no options.
					if ("1".equals(item.getIsweb())) {
						Util.displayImageByOptions(
								TreasureFragment.this.getActivity(), item
										.getInfoPicUrl(), (ImageView) holder
										.getView(R.id.img), Util
										.getImageOptions(com.lantavel.classmatelibs.R.drawable.img_isweb,
												com.lantavel.classmatelibs.R.drawable.img_isweb,
												com.lantavel.classmatelibs.R.drawable.img_isweb));
					} else {
						Util.displayImageWithoutOptions(
								TreasureFragment.this.getActivity(), item
										.getInfoPicUrl(), (ImageView) holder
										.getView(R.id.img));
					}
					holder.getView(R.id.layout).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									// InfoDetailActivity reads the item back with
									// getSerializableExtra under the same "bean" key.
									intent.putExtra("bean", item);
									intent.setClass(TreasureFragment.this.getActivity(),
											InfoDetailActivity.class);
									TreasureFragment.this.startActivity(intent);
								}
							});
				}
			};
			// Each new adapter is registered at index i, matching the tab index used by loadData.
			adapter.setitemLayoutId(R.layout.treasure_list_item);
			adapter_List.add(adapter);
			datalist_List.add(adapter.getList()); // 本页列表
			listView.setAdapter(adapter);
			listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					loadData(position, 0);

				}
			});
			listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

				@Override
				public void onLoadMore() {
					loadData(position, 1);
				}
			});
			listview_pager_List.add(listView);
			view_pager_List.add(view);
		}
		// Pages were added to the list the adapter holds, so a single notify makes them all
		// appear.
		pagerAdapter.notifyDataSetChanged();
		pager.setCurrentItem(0);
	}

	/**
	 *加载数据
	 * 
	 * @param i 页面位置
	 * @param check 0为刷新，1为滑动加载更多
	 */
	private void loadData(final int i, final int check) {

		// Each tab's id picks its endpoint; all info type tabs share "/Infor/TypeAll/1" and differ
		// only by TypeName.
		String url = Util.getURL(menuList.get(i).getId());
		AjaxParams params = new AjaxParams();
		BasicHeader basicHeader = new BasicHeader("apitoken",
				Variable.USER_TOKEN);

		Header[] headers = { basicHeader };

		params.put("CountPerPage", Variable.PAGERCOUNT + "");
		// Every tab between the two fixed ones in front and the award tab at the end is an info type.
		if (i < menuList.size() - 1 && i > 1) {
			params.put("TypeName", menuList.get(i).getKey());
		}
		// A refresh always asks for page 1, whatever was loaded before.
		if (check == 0) {
			PageNumber_List.get(i).num = 1;
		}
		params.put("PageNumber", PageNumber_List.get(i).num + "");
		fh.post(url, headers, params, null, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				// The page counter is left alone on failure, so the next try asks for the same
				// page.
				if (check == 0) {
					listview_pager_List.get(i).onRefreshComplete();
				} else {
					listview_pager_List.get(i).onLoadMoreComplete();
				}
			}

			@Override
			public void onSuccess(Object t, String url) {
				super.onSuccess(t, url);
				List<InfoBean> list = JsonUtil.getInfoData(t.toString());
				// A short page is the last one: with PAGERCOUNT 10, a reply of 7 items turns
				// load-more off, and 10 keeps it on.
				if (list.size() < Variable.PAGERCOUNT) {
					listview_pager_List.get(i).setCanLoadMore(false);
				} else {
					listview_pager_List.get(i).setCanLoadMore(true);
				}
				// Refresh replaces the list, and load-more appends to it.
				if (check == 0) {
					listview_pager_List.get(i).onRefreshComplete();
					datalist_List.get(i).clear();
					adapter_List.get(i).addList(list);
					PageNumber_List.get(i).num = 1;
				} else {
					listview_pager_List.get(i).onLoadMoreComplete();
					adapter_List.get(i).addList(list);
				}
				// The counter now points past the page just shown: after a refresh it is 2, and a
				// load-more from page 2 makes it 3.
				PageNumber_List.get(i).num = PageNumber_List.get(i).num + 1;
			}
		});
	}

	/**
	 *添加标题的list
	 */
	private void addMenuViews() {
		int l = menuList.size();
		for (int i = 0; i < l; i++) {
			LinearLayout view = (LinearLayout) mInflater.inflate(
					R.layout.treasure_menu_item_layout, null);
			LinearLayout.LayoutParams params;
			// Fewer than four tabs share the width evenly, and more than that get a quarter each
			// and scroll. With a width of 1080, three tabs get 360 each and six tabs get 270.
			if (l < 4) {
				params = new LinearLayout.LayoutParams(
						Variable.witdh / l, Util.dip2px(37));
			} else {
				params = new LinearLayout.LayoutParams(
						(int) (Variable.witdh / 4f), Util.dip2px(37));
			}
			view.setLayoutParams(params);
			// Page counters are created here, so this must run before any loadData.
			IntBean bean = new IntBean();
			bean.num = 1;
			PageNumber_List.add(bean);
			final int position = i;
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
					setMenuBackground(position);
				}
			});

			TextView tv = (TextView) view.findViewById(R.id.tv_menu);
			tv.setId(i);
			tv.setText(menuList.get(i).getName());
			ImageView imageView = (ImageView) view.findViewById(R.id.img_menu);
			tv_menu_List.add(tv);
			img_menu_List.add(imageView);
			menuLayout.addView(view);
		}
		setMenuBackground(0);
	}

	/**
	 *设置选中状态背景
	 */
	private void setMenuBackground(int position) {
		// The selected tab gets orange text, a white background and an orange marker; the others
		// get grey text, a fully transparent background and a grey marker.
		int l = menuList.size();
		for (int i = 0; i < l; i++) {
			if (i != position) {
				tv_menu_List.get(i).setTextColor(Color.parseColor("#333333"));
				tv_menu_List.get(i).setBackgroundColor(
						Color.parseColor("#00eeeeee"));
				img_menu_List.get(i).setBackgroundColor(
						Color.parseColor("#cccccc"));
			} else {
				tv_menu_List.get(i).setTextColor(Color.parseColor("#ff9000"));
				tv_menu_List.get(i).setBackgroundColor(
						Color.parseColor("#ffffff"));
				img_menu_List.get(i).setBackgroundColor(
						Color.parseColor("#ff9000"));
			}

		}

	}

	private void initBaseViews() {
		menuLayout = (LinearLayout) mContentView
				.findViewById(R.id.treasure_tab);
		scrollView = (HorizontalScrollView) mContentView
				.findViewById(R.id.scrollView);
		pager = (ViewPager) mContentView.findViewById(R.id.treasure_viewpager);
		// The adapter holds view_pager_List itself, so pages added to that list later show up
		// after notifyDataSetChanged.
		pagerAdapter = new MyPagerAdapter(view_pager_List);
		pager.setAdapter(pagerAdapter);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setMenuBackground(position);
				// The strip moves a quarter width at a time, but not near its ends. With six tabs,
				// moving right to page 2 scrolls but moving to page 1 does not. Moving left to
				// page 3 scrolls, but moving to page 4 does not.
				if (scrollViewLocation < position) {
					// 向右
					if (position > 1) {
						scrollView
								.smoothScrollBy((int) (Variable.witdh / 4f), 0);
					}
				} else {
					// 向左
					if (position < menuList.size() - 2) {
						scrollView.smoothScrollBy(
								(int) (-Variable.witdh / 4f), 0);
					}
				}
				scrollViewLocation = position;
				// Every selection reloads the tab from page 1, even one visited before.
				loadData(position, 0);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/**
	 *加载标题各list的类别和id
	 */
	private void initMenuData() {
		InfoTypeBean bean1 = new InfoTypeBean();
		bean1.setName("全部资讯");
		bean1.setKey("");
		bean1.setId("/Infor/All/0");
		menuList.add(bean1);
		InfoTypeBean bean2 = new InfoTypeBean();
		bean2.setName(Variable.PROXY_NAME+"推荐");
		bean2.setKey("");
		bean2.setId("/Infor/AllInHome/0");
		menuList.add(bean2);
		// The id is written into the beans stored in Variable.MAP_INFO_TYPE, and those same beans
		// are added as tabs.
		for (String key : Variable.MAP_INFO_TYPE.keySet()) {
			if (!"news".equals(key)) {
				Variable.MAP_INFO_TYPE.get(key).setId("/Infor/TypeAll/1");
				menuList.add(Variable.MAP_INFO_TYPE.get(key));
			}
		}
		// The award tab is added last, which loadData's TypeName range relies on.
		InfoTypeBean bean3 = new InfoTypeBean();
		bean3.setName("有奖转发");
		bean3.setKey("");
		bean3.setId("/Infor/AllAward/0");
		menuList.add(bean3);
	}

	/**
	 * Holder for a page number, so loadData can update the counter stored in PageNumber_List.
	 */
	class IntBean {
		private int num;
	}

	public class MyPagerAdapter extends PagerAdapter {

		/**
		 * Set to the caller's list in the constructor, so changes to that list are seen here.
		 */
		public List<View> mViewsList = new ArrayList<View>();

		public MyPagerAdapter(List<View> mListViews) {
			mViewsList = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViewsList.get(position));
		}

		public List<View> getViewList() {
			return mViewsList;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mViewsList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViewsList.get(position), 0);
			return mViewsList.get(position);

		}

		@Override
		public boolean isViewFromObject(View container, Object object) {
			return container == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null saves no pager state.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}
}
