/*
 * Shows the logged-in user's fans as a paged list. loadData posts to the MyFans endpoint with the
 * user token in an "apitoken" header and a page number. Its callback either replaces the rows
 * (pull-to-refresh, check 0) or appends them (load more, any other check). PageNumber holds the
 * next page to request and changes only on success, so a failed load more asks for the same page
 * again. Tapping a row opens FriendsInfoActivity with that row's UserBean.
 */
package com.android.xinghua.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.adapter.MyBaseAdapter;
import com.android.xinghua.adapter.ViewHolder;
import com.android.xinghua.bean.UserBean;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.util.JsonUtil;
import com.android.xinghua.util.Util;
import com.android.xinghua.views.BaseActivity;
import com.android.xinghua.views.CustomListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粉丝
 */
public class MyFansActivity extends BaseActivity {

	private LinearLayout mContentView;
	private DisplayImageOptions options;
	private TextView tvNumber;
	private CustomListView listView;
	private List<UserBean> datalist = new ArrayList<UserBean>();
	private String mFansCount = "0";
	private Context mContext = this;
	/**
	 * Next page for load more; it starts at 1 and, after each successful load, points one past the
	 * page just received.
	 */
	private int PageNumber = 1;

	private MyBaseAdapter<UserBean> adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_fans);
		addContentView(mTabTitleBar, mTabParams);
		mTabTitleBar.showLeft();
		mTabTitleBar.setTile("粉丝");
		options = Util.getImageOptions(com.lantavel.classmatelibs.R.drawable.user_photo_default,
				com.lantavel.classmatelibs.R.drawable.user_photo_default,
				com.lantavel.classmatelibs.R.drawable.user_photo_default);
		tvNumber = (TextView) findViewById(R.id.fans_number);

		listView = (CustomListView) findViewById(R.id.fans_listview);
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData(0);
			}
		});
		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadData(1);
			}
		});

		adapter = new MyBaseAdapter<UserBean>(mContext, datalist,
				R.layout.mine_fans_list_item) {

			@Override
			public void convert(ViewHolder holder, final UserBean item) {
				holder.setText(R.id.fans_name, item.getUserName()); // 姓名
				holder.setText(R.id.fans_signature, item.getMySign());// 签名
				// 粉丝图片
				ImageView img = (ImageView) holder.getView(R.id.fans_photo);
				Util.displayImageByOptions(mContext, item.getPhotoUrl(), img,
						options);
				// 新粉丝
				if ("true".equals(item.getIsNewFans())) {
					// Both branches set the badge's visibility because row views can be reused. A
					// badge left visible from an earlier item would otherwise stay on a fan who is
					// not new.
					holder.getView(R.id.fans_sign).setVisibility(View.VISIBLE);
				} else {
					holder.getView(R.id.fans_sign).setVisibility(View.GONE);
				}
				View layout = holder.getView(R.id.fans_item_layout);
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("bean", item);
						intent.setClass(MyFansActivity.this,
								FriendsInfoActivity.class);
						startActivity(intent);
					}
				});
			}

		};
		listView.setAdapter(adapter);

		// The header count comes from the caller's "count" extra; when that extra is absent, the
		// layout's own text is left in place.
		if (getIntent().getStringExtra("count") != null) {
			tvNumber.setText(getIntent().getStringExtra("count") + "人");
		}

		loadData(0);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void loadData(final int check) {
		String url = Util.getURL("/Account/MyFans/0");
		AjaxParams params = new AjaxParams();
		params.put("CountPerPage", Variable.PAGERCOUNT + "");
		// 下拉刷新总是从第一页开始
		params.put("PageNumber", (check == 0 ? 1 : PageNumber) + "");
		BasicHeader basicHeader = new BasicHeader("apitoken",
				Variable.USER_TOKEN);
		Header[] headers = new Header[] { basicHeader };
		FinalHttp fh = new FinalHttp();
		fh.post(url, headers, params, null, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				if (check == 0) {
					listView.onRefreshComplete();
				} else {
					listView.onLoadMoreComplete();
				}
			}

			@Override
			public void onSuccess(Object t, String url) {
				super.onSuccess(t, url);
				List<UserBean> list = JsonUtil.getFansData(t.toString());
				// A short page means no more data. With a page size of 10, a reply of 7 fans turns
				// load more off, while a full 10 keeps it on.
				if (list.size() < Variable.PAGERCOUNT) { // 返回数据不足一页
					listView.setCanLoadMore(false);
				} else {
					listView.setCanLoadMore(true);
				}
				if (check == 0) { // 下拉刷新
					listView.onRefreshComplete();
					datalist.clear();
					adapter.addList(list);
					// Reset to 1 so the increment below leaves 2, the page the next load more
					// requests; after that load more returns page 2, it becomes 3.
					PageNumber = 1;
				} else { // 加载更多
					listView.onLoadMoreComplete();
					adapter.addList(list);
				}
				PageNumber++;
			}
		});
	}

	// 解析数据
	public static String parseJsonBykey(JSONObject obj, String key) {
		// Returns the string stored under key, or an empty string when obj is null, the key is
		// absent or getString throws a JSONException.
		String s = "";
		if (obj != null) {
			if (obj.has(key)) {
				try {
					s = obj.getString(key);
				} catch (JSONException e) {
				}
			}
		}
		return s;
	}

}
