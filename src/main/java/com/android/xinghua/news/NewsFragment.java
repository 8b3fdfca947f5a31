/*
 * Lists news items fetched page by page from the server by POST, with pull-to-refresh and
 * load-more on a CustomListView. loadData(0) refreshes from page 1 and replaces the rows;
 * loadData(1) appends the next page. PagerNumber is the state shared between calls, and datalist
 * is the list handed to the adapter. Tapping a row opens InfoDetailActivity with that row's
 * InfoBean.
 */
package com.android.xinghua.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.adapter.MyBaseAdapter;
import com.android.xinghua.adapter.ViewHolder;
import com.android.xinghua.bean.InfoBean;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.treasure.InfoDetailActivity;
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

/**
 * 
 * Description: 新闻
 * 
 */
public class NewsFragment extends Fragment{
	private View mContentView;
	private CustomListView listView;
	private MyBaseAdapter<InfoBean> adapter;
	private List<InfoBean> datalist = new ArrayList<InfoBean>();
	
	/**
	 * Page to request next: reset to 1 by a refresh and raised by one after every successful
	 * response. Example: a refresh fetches page 1 and leaves 2, so the next load-more asks for
	 * page 2 and leaves 3.
	 */
	private int PagerNumber = 1;
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.news, null);
		initViews();
		loadData(0);
		return mContentView;
	}

	private void initViews() {
		listView = (CustomListView) mContentView.findViewById(R.id.news_listview);
		adapter = new MyBaseAdapter<InfoBean>(getActivity(), datalist, R.layout.news_listview_item_layout) {

			@Override
			public void convert(ViewHolder holder, final InfoBean item) {
				holder.setText(R.id.news_tv, item.getTitle());
				// Items with isweb "1" load through options that pass img_isweb for all three
				// drawable arguments; other items load without options.
				if ("1".equals(item.getIsweb())) {
					Util.displayImageByOptions(getActivity(), item.getInfoPicUrl(), (ImageView) holder.getView(R.id.news_img), 
							Util.getImageOptions(com.lantavel.classmatelibs.R.drawable.img_isweb, com.lantavel.classmatelibs.R.drawable.img_isweb, com.lantavel.classmatelibs.R.drawable.img_isweb));
				}else {
					Util.displayImageWithoutOptions(getActivity(), item.getInfoPicUrl(), (ImageView) holder.getView(R.id.news_img));
				}
				holder.getView(R.id.layout).setOnClickListener(
						new View.OnClickListener() {
							
							public void onClick(View v) {
								Intent intent = new Intent();
								// The whole InfoBean travels as the "bean" extra for
								// InfoDetailActivity to read.
								intent.putExtra("bean", item);
								intent.setClass(getActivity(), InfoDetailActivity.class);
								startActivity(intent);
							}
						});
			}
		};
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			
			public void onRefresh() {
				loadData(0);
			}
		});
		
		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			
			public void onLoadMore() {
				loadData(1);
			}
		});
	}
	
	// 加载数据
	protected void loadData(final int check) {
		String url = Util.getURL("/Infor/TypeAll/1");
		AjaxParams params = new AjaxParams();
		params.put("TypeName", "news");
		params.put("CountPerPage",Variable.PAGERCOUNT+"");
		// Only a refresh resets the page; a load-more keeps the number left by the last success.
		if (check == 0) {
			PagerNumber = 1;
		}
		params.put("PageNumber", PagerNumber+"");
		BasicHeader basicHeader = new BasicHeader("apitoken",Variable.USER_TOKEN);
		Header headers[] = { basicHeader };
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post(url, headers, params, null, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				// A failure only stops the matching spinner; PagerNumber is unchanged, so a retry
				// asks for the same page.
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
				// A page shorter than Variable.PAGERCOUNT marks the end: if it were 10 and 7 items
				// came back, load-more is switched off.
				if (list.size() < Variable.PAGERCOUNT) {
					listView.setCanLoadMore(false);
				}else {
					listView.setCanLoadMore(true);
				}
				if (check == 0) {
					listView.onRefreshComplete();
					// A refresh clears datalist before adding, so the first page replaces the old
					// rows instead of following them; the 1 set here becomes 2 below.
					datalist.clear();
					adapter.addList(list);
					PagerNumber = 1;
				}else {
					listView.onLoadMoreComplete();
					adapter.addList(list);
				}
				PagerNumber++;
			}
			
		});
	}

}
