/*
 * Shows a paged, pull-to-refresh list of info items for one type taken from the "type" intent
 * extra, and for any type other than "AllAward" adds a login-guarded publish menu. onCreate builds
 * MapType with setUrl before anything reads it, then initView wires up the list, and loadData
 * posts the page request whose callback fills the adapter. The refresh and load-more listeners
 * both go back through loadData and share the PageNumber counter, which a refresh resets and each
 * successful response advances.
 */
package com.android.xinghua.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.adapter.MyBaseAdapter;
import com.android.xinghua.adapter.ViewHolder;
import com.android.xinghua.bean.InfoBean;
import com.android.xinghua.bean.InfoTypeBean;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.treasure.InfoDetailActivity;
import com.android.xinghua.util.InitializeDataUtil;
import com.android.xinghua.util.JsonUtil;
import com.android.xinghua.util.LoginUtil;
import com.android.xinghua.util.Util;
import com.android.xinghua.views.BaseActivity;
import com.android.xinghua.views.CustomListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class LookInfoActivity extends BaseActivity {
	private MyBaseAdapter<InfoBean> adapter;
	private CustomListView listview ;
	/**
	 * Next page to request; loadData sets it to 1 on a refresh and adds one after each successful
	 * response.
	 */
	private int PageNumber = 0;
	private FinalHttp fh = new FinalHttp();
	/**
	 * Built by setUrl and keyed by type key; loadData reads the request path and TypeName of TYPE
	 * from it.
	 */
	private Map<String, InfoTypeBean>MapType = new HashMap<String, InfoTypeBean>();
	private String TYPE;
	PopupWindow mPopupWindow;
	private TextView mTypeMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_info_main_layout);
		addContentView(mTabTitleBar,mTabParams);
		mTabTitleBar.showLeft();
		// setUrl must run before the title lookup below and before loadData, since both read
		// MapType.get(TYPE).
		TYPE = getIntent().getStringExtra("type");
		setUrl();
		initView();
		// Without the global type map the screen cannot resolve its type, so it calls
		// InitializeDataUtil.getAcountType, shows a network-settings toast, finishes and returns
		// before any request is made.
		if (Variable.MAP_INFO_TYPE != null) 
			mTabTitleBar.setTile(MapType.get(TYPE).getName());
		else {
			InitializeDataUtil.getAcountType();
			showToast("请检查网络设置");
			finish();
			return;
		}
		// The "AllAward" list gets no publish menu, so its popup is never built and never shown.
		if (!"AllAward".equals(TYPE)) {
			addTabRightMenu();
			initpopwindow();
		}
		loadData(0);
	}
	
	private void addTabRightMenu() {
		mTypeMenu = new TextView(this);
		mTypeMenu.setText("发布");
		mTypeMenu.setTextColor(Color.parseColor("#ffffff"));
		mTypeMenu.setTextSize(16);
		mTypeMenu.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		mTypeMenu.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(0, 0, 20, 0);
		mTabTitleBar.addView(mTypeMenu, params);
		mTypeMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is shown only through loginForCallBack, which checkLoginForCallBack
				// calls for the current context.
				new LoginUtil() {
					
					@Override
					public void loginForCallBack() {
						mPopupWindow.showAsDropDown(mTabTitleBar);	
					}
				}.checkLoginForCallBack(mContext);
			}
		});

	}
	
	private void initpopwindow() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.popwindow_info_type_menu, null);
		// Focusable and full-screen, so it takes input while shown.
		mPopupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(false);
		TextView TVword = (TextView) view.findViewById(R.id.menu_word);
		TextView TVurl = (TextView) view.findViewById(R.id.menu_url);
		// Both options dismiss the popup first and pass the same "type" extra on; only the target
		// editing screen differs.
		TVword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				Intent intent = new Intent();
				intent.setClass(LookInfoActivity.this,EditInfoActivity.class);
				intent.putExtra("type", TYPE);
				startActivity(intent);
			}
		});
		TVurl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				Intent intent = new Intent();
				intent.setClass(LookInfoActivity.this,EditInfoByUrlActivity.class);
				intent.putExtra("type", TYPE);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * A check of 0 means a refresh that replaces the list from page 1; any other value appends the
	 * page in PageNumber. Example: a refresh sends PageNumber 1 and on success leaves it at 2, so
	 * the next load more sends 2 and leaves 3.
	 */
	private void loadData(final int check){
		String url = Util.getURL(MapType.get(TYPE).getId());
		AjaxParams params = new AjaxParams();
		Header[] headers = new BasicHeader[1];
		headers[0] = new BasicHeader("apitoken", Variable.USER_TOKEN);
		params.put("CountPerPage", Variable.PAGERCOUNT+"");
		// "AllAward" has its own path and sends no TypeName filter.
		if (!"AllAward".equals(TYPE)) 
			params.put("TypeName", MapType.get(TYPE).getKey());
		if (check == 0) {
			PageNumber = 1;
		}
		params.put("PageNumber", PageNumber+"");
		fh.post(url, headers, params, null, new AjaxCallBack<Object>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			// PageNumber is not advanced on failure, so the next load more asks for the same page
			// again; only the spinner that matches the request kind is stopped.
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				if (check == 0) {
					listview.onRefreshComplete();
				} else {
					listview.onLoadMoreComplete();
				}
			}

			@Override
			public void onSuccess(Object t, String url) {
				super.onSuccess(t, url);
				List<InfoBean> list = JsonUtil.getInfoData(t.toString());
				// A page shorter than CountPerPage is taken as the last one, so load more is
				// turned off; a full page keeps it on, and the end is then found by a later short
				// or empty page.
				if (list.size() < Variable.PAGERCOUNT) {
					listview.setCanLoadMore(false);
				} else {
					listview.setCanLoadMore(true);
				}
				if (check == 0) {
					listview.onRefreshComplete();
					adapter.replaceList(list);
					// Page 1 was just shown, so after the increment below the next load more asks
					// for page 2.
					PageNumber = 1;
				} else{
					listview.onLoadMoreComplete();
					adapter.addList(list);
				}
				PageNumber++;
			}

		});
		
	}
	
	/**
	 * Builds MapType from one fixed "AllAward" entry plus every entry of Variable.MAP_INFO_TYPE, when
	 * that map is loaded. A shared key "AllAward" would replace the fixed entry.
	 */
	private void setUrl(){
		InfoTypeBean bean = new InfoTypeBean();
		bean.setName("有奖转发");bean.setKey("AllAward");bean.setId("/Infor/AllAward/0");
		MapType.put("AllAward", bean);
		if (Variable.MAP_INFO_TYPE == null)
			return;
		for(String key : Variable.MAP_INFO_TYPE.keySet()){
			// The shared bean in the global map is changed in place, so every non-"AllAward" type
			// uses the same path and differs only by TypeName.
			Variable.MAP_INFO_TYPE.get(key).setId("/Infor/TypeAll/1");
			MapType.put(key, Variable.MAP_INFO_TYPE.get(key));
		}
		
	}
	
	private void initView() {
		listview = (CustomListView) findViewById(R.id.look_info_listview);
		adapter = new MyBaseAdapter<InfoBean>(LookInfoActivity.this) {

			@Override
			public void convert(ViewHolder holder, final InfoBean item) {
				holder.setText(R.id.title, item.getTitle());
				holder.setText(R.id.praise, item.getPraiseCount());
				holder.setText(R.id.relay, item.getForwardCount());
				holder.setText(R.id.comment, item.getCommentCount());
				// Items whose account name is the cash account get the money badge; any other
				// name, including null, gets the integral badge.
				if("现金账户".equals(item.getAccountTypeName())){
					holder.getView(R.id.type).setBackgroundResource(com.lantavel.classmatelibs.R.drawable.money_relay);
				}else{
					holder.getView(R.id.type).setBackgroundResource(com.lantavel.classmatelibs.R.drawable.integral_relay);
				}
				// Items flagged "1" use the web placeholder image through display options; all
				// others load with the default options.
				if("1".equals(item.getIsweb())){
					Util.displayImageByOptions(LookInfoActivity.this.mContext, item.getInfoPicUrl(),(ImageView)holder.getView(R.id.img),
							Util.getImageOptions(com.lantavel.classmatelibs.R.drawable.img_isweb, com.lantavel.classmatelibs.R.drawable.img_isweb, com.lantavel.classmatelibs.R.drawable.img_isweb));
				}else
					Util.displayImageWithoutOptions(LookInfoActivity.this.mContext, item.getInfoPicUrl(),(ImageView)holder.getView(R.id.img));
				holder.getView(R.id.layout).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// The clicked item travels to the detail screen as the "bean" extra.
						intent.putExtra("bean", item);
						intent.setClass(LookInfoActivity.this, InfoDetailActivity.class);
						startActivity(intent);
						
					}
				});
			}
		};
		adapter.setitemLayoutId(R.layout.treasure_list_item);
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				loadData(0);
			}
		});
		
		listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				loadData(1);
				
			}
		});
	}
	
}
