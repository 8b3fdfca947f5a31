/*
 * Shows the signed-in user's own posts or their approved applications in a paged, pull-to-refresh
 * list, switching between the two with a pair of tab labels. onClick picks the list through TYPE,
 * clears the rows and calls refreshData, which posts a paged request with the user token and fills
 * the adapter on success. PageNumber, TYPE and the adapter's list are shared between the click
 * handler, the list's refresh and load-more callbacks and the asynchronous HTTP callback. Tapping
 * a row opens ManageInfoActivity with that item.
 */
package com.android.xinghua.manage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.adapter.MyBaseAdapter;
import com.android.xinghua.adapter.ViewHolder;
import com.android.xinghua.bean.InfoBean;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.util.JsonUtil;
import com.android.xinghua.util.Util;
import com.android.xinghua.views.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * 管理界面
 */

public class ManageFragment extends Fragment implements View.OnClickListener {
	private Context context ;

	private MyBaseAdapter<InfoBean> adapter;

	private CustomListView listView;

	private FinalHttp fh = new FinalHttp();

	/**
	 * Keyed by each tab's view id as a string, so onClick can compare keys with the clicked view's
	 * id and recolor every tab.
	 */
	private Map<String, TextView> tvMap = new HashMap<String, TextView>();

	/**
	 * Next page to request; starts at 1 and goes up by one after each successful load.
	 */
	private int PageNumber = 1;

	/**
	 * Maps an item's type name to its icon; filled at the end of initView.
	 */
	private Map<String, Integer> imgMap = new HashMap<String, Integer>();

	private TextView myPost, myApply;

	// 0：我的发布 1：我的申请
	private int TYPE = 0;

	private List<InfoBean> datalist = new ArrayList<InfoBean>();

	private View ContentView;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		ContentView = inflater.inflate(R.layout.manage, null);
        context = getActivity();
		initView();
		setListener();
		return ContentView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so returning to this screen reloads the first page of the current
		// tab.
		refreshData(0);
	}

	private void setListener() {
		myPost.setOnClickListener(this);
		myApply.setOnClickListener(this);
	}

	private void initView() {
		myPost = (TextView) ContentView.findViewById(R.id.my_post);
		myApply = (TextView) ContentView.findViewById(R.id.my_apply);
		tvMap.put(myPost.getId() + "", myPost);
		tvMap.put(myApply.getId() + "", myApply);

		listView = (CustomListView) ContentView.findViewById(R.id.listview);
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshData(0);

			}
		});
		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {

				refreshData(1);
			}
		});
		adapter = new MyBaseAdapter<InfoBean>(context, datalist,
				R.layout.manage_main_listview_item) {

			@Override
			public void convert(ViewHolder holder, final InfoBean item) {
				holder.setText(R.id.title, item.getTitle());
				holder.setText(R.id.state, item.getState());
				holder.setText(R.id.date, Util.formatDate(item.getCreate_dt()));
				// Names with no entry in imgMap skip setImageResource, leaving the row's icon
				// unchanged.
				if (imgMap.get(item.getInfoTypeName()) != null)
					holder.setImageResource(R.id.img_type,
							imgMap.get(item.getInfoTypeName()));
				holder.getView(R.id.item_layout).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
                                Intent intent = new Intent();
                                // Passes both the whole bean and its state string to the detail
                                // screen.
                                intent.putExtra("bean",item);
                                intent.putExtra("state",item.getState());
								intent.setClass(getActivity(),
										ManageInfoActivity.class);
								startActivity(intent);
							}
						});
			}
		};
		listView.setAdapter(adapter);
		imgMap.put("活动", com.lantavel.classmatelibs.R.drawable.type_exercise);
		imgMap.put("招聘", com.lantavel.classmatelibs.R.drawable.type_recruit);
		imgMap.put("吐槽", com.lantavel.classmatelibs.R.drawable.type_tucao);
		imgMap.put("求职", com.lantavel.classmatelibs.R.drawable.type_apply_jop);
		imgMap.put("自我介绍", com.lantavel.classmatelibs.R.drawable.type_publicity);
	}

	@Override
	public void onClick(View v) {
		// Empties the rows at once so the old tab's items are not shown while the new request is
		// running.
		adapter.getList().clear();
		adapter.notifyDataSetChanged();
		PageNumber = 1;
		String k = v.getId() + "";
		// The clicked tab gets an orange background with white text; every other tab goes back to
		// white with dark text.
		for (String key : tvMap.keySet()) {
			if (!key.equals(k)) {
				tvMap.get(key).setBackgroundColor(Color.parseColor("#ffffff"));
				tvMap.get(key).setTextColor(Color.parseColor("#333333"));
			} else {
				tvMap.get(key).setBackgroundColor(Color.parseColor("#ff9000"));
				tvMap.get(key).setTextColor(Color.parseColor("#ffffff"));
			}
		}
		// A view id other than the two tabs leaves TYPE unchanged, so the current list is
		// reloaded.
		switch (v.getId()) {
		case R.id.my_post:
			TYPE = 0;
			break;
		case R.id.my_apply:
			TYPE = 1;
			break;

		}
		refreshData(0);
	}

	// 刷新数据 check==0：加载第一页，其他：加载更多
	private void refreshData(final int check) {
		// check 0 loads the first page and replaces the rows; any other value appends the page
		// stored in PageNumber.
		String url = null;
		switch (TYPE) {
		case 0:
			url = "/Account/MySendInformation/0";
			break;
		case 1:
			url = "/Account/MyApprovedInformation/1";
			break;
		}

		url = Util.getURL(url);

		AjaxParams params = new AjaxParams();
		// The user token goes in the "apitoken" header, and the paging values go in the POST body.
		BasicHeader basicHeader = new BasicHeader("apitoken", Variable.USER_TOKEN);
		params.put("CountPerPage", Variable.PAGERCOUNT + "");

		// A refresh always asks for page 1, even after several load-mores.
		if (check == 0) {
			PageNumber = 1;
		}
		params.put("PageNumber", PageNumber + "");
		Header[] headers = { basicHeader };
		// Both callbacks run after the request finishes; each one ends the spinner (refresh or
		// load more) that matches check.
		new FinalHttp().post(url, headers, params, null, new AjaxCallBack<Object>() {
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
				List<InfoBean> list = JsonUtil.getInfoData(t.toString());
				// A short page means the server has no more items. For example, if PAGERCOUNT is
				// 10 and 7 items come back, load more is turned off.
				if (list.size() < Variable.PAGERCOUNT) {
					listView.setCanLoadMore(false);
				} else {
					listView.setCanLoadMore(true);
				}
				if (check == 0) {
					listView.onRefreshComplete();
					adapter.replaceList(list);
					// Trace: a refresh sets PageNumber to 1 and the increment below makes it 2, so
					// the next load more asks for page 2 and then leaves 3.
					PageNumber = 1;
				} else {
					listView.onLoadMoreComplete();
					adapter.addList(list);
				}
				adapter.notifyDataSetChanged();
				PageNumber++;
			}
		});
	}
}
