/*
 * Shows the management screen for one posted item that arrives as a serialized InfoBean: a
 * base-info panel plus five tabs that list joins, praises, comments, reads and shares. onCreate
 * reads the "bean" and "state" extras, binds the views, and fills the panel. Each list tab hides
 * the panel, shows the ListView and posts a paged request. getData turns the JSON array in the
 * reply into rows for the shared adapter. The edit, promote and close actions each post to a URL
 * ending in the item's EID with an apitoken header, and the state value decides which action
 * buttons appear.
 */
package com.android.xinghua.manage;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.adapter.MyBaseAdapter;
import com.android.xinghua.adapter.ViewHolder;
import com.android.xinghua.bean.InfoBean;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.home.EditInfoActivity;
import com.android.xinghua.home.EditInfoByUrlActivity;
import com.android.xinghua.home.PostActivity;
import com.android.xinghua.util.JsonUtil;
import com.android.xinghua.util.Util;
import com.android.xinghua.views.BaseActivity;
import com.android.xinghua.views.MyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageInfoActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Six tab labels whose counts come from the bean; mAlterMenu is built in code and added to the
	 * title bar rather than found in the layout.
	 */
	private TextView mBase, mBaoMing, mZan, mPingLun, mRead, mShare, mAlterMenu;
	private MyBaseAdapter<InfoBean> adapter;
	private ListView listView;
	private View view;
	private List<InfoBean> datalist = new ArrayList<InfoBean>();
	private FinalHttp fh = new FinalHttp();
	/**
	 * Keys are the exact label strings that onClick passes to setMenuStyle, so a new tab needs a
	 * matching key here or it will never be highlighted.
	 */
	private Map<String, TextView> tvMap = new HashMap<String, TextView>();
	/**
	 * Sent as the page index by refreshData; nothing in this class changes it from "1".
	 */
	private String PageNumber = "1";
	private TextView postTime, title, detail, lastTime, loaction,
			bt_postDetail, bt_close, bt_go2post, bt_go2apply;
	private InfoBean infoBean;
	private ImageView bt_rebuild;
	private DisplayImageOptions options;
	/**
	 * Compared only against "创建"; any other value, including null when the extra is absent,
	 * selects the non-create button set.
	 */
	private String state = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_info);
		addContentView(mTabTitleBar, mTabParams);
		mTabTitleBar.showLeft();
		mTabTitleBar.setTile("基本信息");
		options = Util.getImageOptions(com.lantavel.classmatelibs.R.drawable.user_photo_default,
				com.lantavel.classmatelibs.R.drawable.user_photo_default,
				com.lantavel.classmatelibs.R.drawable.user_photo_default);
		// The launching Intent must carry a "bean" extra, because initView reads the counts from
		// it straight away.
		infoBean = (InfoBean) getIntent().getSerializableExtra("bean");
		state = getIntent().getStringExtra("state");
		// initView must run before setWhich, setListener and loadData, which all dereference the
		// views it looks up.
		initView();
		addTabRightMenu();
		setWhich();
		setListener();
		loadData();
	}

	private void loadData() {
		postTime.setText(Util.formatDate(infoBean.getCreate_dt()));
		title.setText(infoBean.getTitle());
		// The summary can hold the literal text "null", which is shown as blank instead.
		if ("null".equals(infoBean.getSummary())) {
			detail.setText("");
		} else {
			detail.setText(infoBean.getSummary());
		}
		lastTime.setText(Util.formatDate(infoBean.getExpireDate()));
		loaction.setText(infoBean.getReleaseCityNames());
	}

	private void setListener() {
		mBase.setOnClickListener(this);
		mBaoMing.setOnClickListener(this);
		mZan.setOnClickListener(this);
		mPingLun.setOnClickListener(this);
		mRead.setOnClickListener(this);
		mShare.setOnClickListener(this);
		bt_postDetail.setOnClickListener(this);
		bt_rebuild.setOnClickListener(this);
		bt_go2post.setOnClickListener(this);
		bt_close.setOnClickListener(this);
		bt_go2apply.setOnClickListener(this);
	}

	private void initView() {
		mBase = (TextView) findViewById(R.id.bt_1);
		mBaoMing = (TextView) findViewById(R.id.bt_2);
		mZan = (TextView) findViewById(R.id.bt_3);
		mPingLun = (TextView) findViewById(R.id.bt_4);
		mRead = (TextView) findViewById(R.id.bt_5);
		mShare = (TextView) findViewById(R.id.bt_6);
		// The counts are set once from the bean and are not refreshed after a list request.
		mBaoMing.setText("报名 " + infoBean.getJoinCount());
		mZan.setText("赞 " + infoBean.getPraiseCount());
		mPingLun.setText("评论 " + infoBean.getCommentCount());
		mRead.setText("阅读 " + infoBean.getInformationViewCount());
		mShare.setText("分享 " + infoBean.getForwardCount());
		tvMap.put("基本", mBase);
		tvMap.put("报名", mBaoMing);
		tvMap.put("赞", mZan);
		tvMap.put("评论", mPingLun);
		tvMap.put("阅读", mRead);
		tvMap.put("分享", mShare);

		listView = (ListView) findViewById(R.id.manager_listview);
		// The adapter starts over the empty field list; later replies reach it only through
		// replaceList in refreshData.
		adapter = new MyBaseAdapter<InfoBean>(mContext, datalist,
				R.layout.manage_info_detail_listvie_item) {

			@Override
			public void convert(ViewHolder holder, InfoBean item) {
				holder.setText(R.id.name, item.getTitle());
				holder.setText(R.id.number, item.getSummary());
				holder.setText(R.id.phone, item.getOwnerName());
				Util.displayImageByOptions(ManageInfoActivity.this.mContext, item.getPhotoUrl(),
						(ImageView) holder.getView(R.id.photo), options);
			}
		};
		listView.setAdapter(adapter);
		// This container is the base-info panel that the tab clicks toggle against listView, so
		// its child views are looked up inside it.
		view = findViewById(R.id.base_info_layout);
		postTime = (TextView) view.findViewById(R.id.time);
		title = (TextView) view.findViewById(R.id.title);
		detail = (TextView) view.findViewById(R.id.detail);
		lastTime = (TextView) view.findViewById(R.id.last_time);
		loaction = (TextView) view.findViewById(R.id.location);
		bt_postDetail = (TextView) view.findViewById(R.id.bt_post_detail);
		bt_rebuild = (ImageView) view.findViewById(R.id.bt_post_rebuild);
		bt_go2post = (TextView) view.findViewById(R.id.bt_go2_post);
		bt_close = (TextView) view.findViewById(R.id.bt_post_close);
		bt_go2apply = (TextView) view.findViewById(R.id.bt_go2_apply);

	}

	private void addTabRightMenu() {

		mAlterMenu = new TextView(ManageInfoActivity.this);
		mAlterMenu.setText("修改");
		mAlterMenu.setTextColor(Color.parseColor("#ffffff"));
		mAlterMenu.setTextSize(18);
		mAlterMenu.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		mAlterMenu.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_VERTICAL);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// A 20-pixel right margin keeps the "修改" label off the title bar's right edge.
		p.setMargins(0, 0, 20, 0);
		mTabTitleBar.addView(mAlterMenu, p);
		mAlterMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// This does the same as the rebuild image button: it fetches fresh data before the
				// editor opens.
				go2Alter();
			}
		});
	}

	private void setWhich() {

		// In create state the apply and post buttons show and the promotion-detail button hides;
		// every other state shows the reverse.
		if ("创建".equals(state)) {
			bt_postDetail.setVisibility(View.GONE);
			bt_go2apply.setVisibility(View.VISIBLE);
			bt_go2post.setVisibility(View.VISIBLE);
		} else {
			bt_postDetail.setVisibility(View.VISIBLE);
			bt_go2post.setVisibility(View.GONE);
			bt_go2apply.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the post and post-detail cases use this Intent; the others ignore it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.bt_post_rebuild:
			go2Alter();
			break;
		case R.id.bt_post_close:
			dialogClose();
			break;
		case R.id.bt_go2_apply:
			go2apply();
			break;
		case R.id.bt_go2_post:
			intent.setClass(this, PostActivity.class);
			intent.putExtra("bean", infoBean);
			startActivity(intent);
			break;
		case R.id.bt_post_detail:
			intent.putExtra("id", infoBean.getEID());
			intent.setClass(this, PostDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_1:
			// The base tab only swaps the visible panel and fetches nothing, since loadData
			// already filled it in onCreate.
			listView.setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
			setMenuStyle("基本");
			mTabTitleBar.setTile("基本信息");
			break;
		case R.id.bt_2:
			listView.setVisibility(View.VISIBLE);
			view.setVisibility(View.GONE);
			setMenuStyle("报名");
			mTabTitleBar.setTile("所有报名");
			// refreshData appends the item's EID to this base, so an EID of "42" yields the base
			// URL followed by "42".
			refreshData(Util.getURL("/Infor/GetAllJoin/"));
			break;
		case R.id.bt_3:
			listView.setVisibility(View.VISIBLE);
			view.setVisibility(View.GONE);
			setMenuStyle("赞");
			mTabTitleBar.setTile("所有点赞");
			refreshData(Util.getURL("/Infor/GetAllJoin/"));
			break;
		case R.id.bt_4:
			mTabTitleBar.setTile("所有评论");
			listView.setVisibility(View.VISIBLE);
			view.setVisibility(View.GONE);
			setMenuStyle("评论");
			refreshData(Util.getURL("/Infor/GetAllJoin/"));
			break;
		case R.id.bt_5:
			mTabTitleBar.setTile("所有阅读");
			listView.setVisibility(View.VISIBLE);
			view.setVisibility(View.GONE);
			setMenuStyle("阅读");
			refreshData(Util.getURL("/Infor/GetAllread/"));
			break;
		case R.id.bt_6:
			listView.setVisibility(View.VISIBLE);
			view.setVisibility(View.GONE);
			setMenuStyle("分享");
			mTabTitleBar.setTile("所有分享");
			refreshData(Util.getURL("/Infor/GetAllshare/"));
			break;
		default:
			break;
		}

	}

	// 跳转到修改操作
	private void go2Alter() {

		// The URL is the base path with the EID appended, and the request sends no body parameters
		// besides the header.
		String url = new StringBuilder(
				Util.getURL("/Infor2/upseinformation/")).append(infoBean.getEID())
				.toString();

		AjaxParams params = new AjaxParams();
		BasicHeader basicHeader = new BasicHeader("apitoken",
				Variable.USER_TOKEN);
		Header[] headers = new Header[] { basicHeader };
		fh.post(url, headers, params, null, new AjaxCallBack<Object>() {
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showToast("获取数据失败，请稍后再试");
			};

			public void onSuccess(Object t, String url) {
				super.onSuccess(t, url);
				// A null parse result opens nothing and shows no toast.
				InfoBean bean = JsonUtil.getInfoBean(t.toString());
				if (bean != null) {
					Intent intent = new Intent();
					intent.putExtra("bean", bean);
					// state is forwarded to the editor only outside create state, so the editor
					// gets no state extra when this screen was opened in create state.
					if (!"创建".equals(state)) {
						intent.putExtra("state", state);
					}
					// An isweb value of exactly "1" opens the URL-based editor; any other value,
					// including null, opens the normal editor.
					if ("1".equals(bean.getIsweb())) {
						intent.setClass(ManageInfoActivity.this,
								EditInfoByUrlActivity.class);
					} else {
						intent.setClass(ManageInfoActivity.this,
								EditInfoActivity.class);
					}
					startActivity(intent);
				}
			};
		});

	}

	// 申请推广
	protected void go2apply() {

		String url = new StringBuilder(
				Util.getURL("/infor/Promote/")).append(infoBean.getEID())
				.toString();

		AjaxParams params = new AjaxParams();
		BasicHeader basicHeader = new BasicHeader(
				"apitoken", Variable.USER_TOKEN);
		Header[] headers = new Header[] { basicHeader };
		// Variable.MAP_ACOUNT_TYPE must already hold an "integral" entry, or getEid is called on
		// null.
		params.put("AccountTypeID", Variable.MAP_ACOUNT_TYPE.get("integral")
				.getEid());
		// The promotion is requested with zero total and zero price, paid from the integral
		// account type, for the cities in Variable.CITY.
		params.put("TotleSum", "0");
		params.put("Price", "0");
		params.put("ReleaseCityIDs", Variable.CITY);
		fh.post(url, headers, params, null, new AjaxCallBack<Object>() {
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showToast("发布失败，请稍后再试");
				
			};

			public void onSuccess(Object t, String url) {
				super.onSuccess(t, url);
				showToast("发布成功");
			};
		});
	}

	// 关闭贴子
	private void go2toClosePost() {

		String url = new StringBuilder(Util.getURL("/Infor/Close/"))
				.append(infoBean.getEID()).toString();
		AjaxParams params = new AjaxParams();
		BasicHeader basicHeader = new BasicHeader(
				"apitoken", Variable.USER_TOKEN);
		Header[] headers = new Header[] { basicHeader };
		fh.post(url, headers, params, null, new AjaxCallBack<Object>() {
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showToast("关闭失败，请稍后再试");
				
			};

			public void onSuccess(Object t, String url) {
				super.onSuccess(t, url);
				// The toast is the only result; the screen stays open and the displayed data is
				// not reloaded.
				showToast("关闭成功");
			};
		});
	}

	// 关闭信息弹出询问框
	protected void dialogClose() {
		MyDialog.Builder builder = new MyDialog.Builder(mContext);
		builder.setTitle("确认关闭吗？");
		builder.setMessage("此操作将删除该条资讯，同时剩余推广费用会退至账户。");
		// The neutral "确认" button starts the asynchronous close request and then dismisses the
		// dialog without waiting for the reply; the positive "取消" button only dismisses.
		builder.setNeutralButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				go2toClosePost();
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void setMenuStyle(String menu) {

		// Every tab is restyled on each call: the match gets an orange background with white text
		// and the rest get white with dark text, so a label missing from the map leaves all six
		// unhighlighted.
		for (String text : tvMap.keySet()) {
			if (!text.equals(menu)) {
				tvMap.get(text).setBackgroundColor(
						Color.parseColor("#ffffff"));
				tvMap.get(text).setTextColor(
						Color.parseColor("#333333"));

			} else {
				tvMap.get(text).setBackgroundColor(
						Color.parseColor("#ff9000"));
				tvMap.get(text).setTextColor(Color.parseColor("#ffffff"));
			}
		}
	}

	// 刷新数据
	private void refreshData(String url) {
		// The parameter is reassigned to base plus EID, and the page size comes from
		// Variable.PAGERCOUNT.
		url = new StringBuilder(url).append(infoBean.getEID()).toString();
		AjaxParams params = new AjaxParams();
		BasicHeader basicHeader = new BasicHeader(
				"apitoken", Variable.USER_TOKEN);
		params.put("CountPerPage", Variable.PAGERCOUNT + "");
		params.put("PageNumber", PageNumber);
		Header[] headers = new Header[] { basicHeader };
		fh.post(url, headers, params, null, new AjaxCallBack<Object>() {
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showToast("获取数据失败，请稍后再试");
			};

			public void onSuccess(Object t, String url) {
				super.onSuccess(t, url);
				// Each successful reply replaces the whole row list, so switching tabs discards
				// the previous tab's rows.
				adapter.replaceList(getData(t.toString()));
			};

		});

	}

	protected List<InfoBean> getData(String json) {

		// This local list shadows the field. Rows reach the adapter only through replaceList.
		List<InfoBean> datalist = new ArrayList<InfoBean>();

		JSONArray array = null;
		try {
			array = new JSONArray(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Input that is not a JSON array, or an empty array, skips the loop and returns an empty
		// list, which then empties the adapter.
		if (array != null && array.length() > 0) {
			int count = array.length();
			for (int i = 0; i < count; i++) {
				InfoBean bean = new InfoBean();
				JSONObject obj = null;
				try {
					// If get fails, obj stays null and parseJsonBykey returns "" for every key, so
					// a blank row is still added.
					obj = (JSONObject) array.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The bean fields are reused as display slots: UserName goes to title (name view),
				// NumProducts to summary (number view), MobilePhone to ownerName (phone view). For
				// example, {"UserName":"A","MobilePhone":"5"} gives a row with name "A", phone
				// "5", and a blank number and photo URL.
				bean.setTitle(parseJsonBykey(obj, "UserName"));
				bean.setPhotoUrl(parseJsonBykey(obj, "photoUrl"));
				bean.setEID(parseJsonBykey(obj, "EID"));
				bean.setSummary(parseJsonBykey(obj, "NumProducts"));
				bean.setOwnerName(parseJsonBykey(obj, "MobilePhone"));
				datalist.add(bean);
			}
			return datalist;
		}
		return datalist;
	}

	/**
	 * Returns "" when obj is null, when the key is absent, or when getString throws, so callers
	 * never receive null from it.
	 */
	public static String parseJsonBykey(JSONObject obj, String key) {

		String value = "";
		if (obj != null && obj.has(key)) {
			try {
				value = obj.getString(key);
			} catch (JSONException e) {

			}
		}
		return value;
	}
}
