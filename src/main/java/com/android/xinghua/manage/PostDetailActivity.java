/*
 * Lists the forwarding records of one item whose id arrives as the "id" extra. onCreate binds an
 * adapter over an empty list, and loadData then posts one page request with an apitoken header. On
 * success, getData maps the reply's JSON array into InfoBean rows that replace the adapter's list.
 */
package com.android.xinghua.manage;

import android.os.Bundle;
import android.widget.ListView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.adapter.MyBaseAdapter;
import com.android.xinghua.adapter.ViewHolder;
import com.android.xinghua.bean.InfoBean;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.util.Util;
import com.android.xinghua.views.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDetailActivity extends BaseActivity {
	
	private MyBaseAdapter<InfoBean> adapter;
	private ListView listView;
	private List<InfoBean> datalist = new ArrayList<InfoBean>();
	private FinalHttp fh = new FinalHttp();
	/**
	 * Sent as the page index, and nothing in this class changes it from "1".
	 */
	private String PageNumber = "1";
	private String id = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_post_detail_layout);
		addContentView(mTabTitleBar, mTabParams);
		mTabTitleBar.showLeft();
		mTabTitleBar.setTile("推广明细");
		// If the extra is absent, id is null and string concatenation in loadData appends the text
		// "null" to the URL.
		id = (String) getIntent().getSerializableExtra("id");
		initView();
		loadData();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.manager_post_detail_listview);
		adapter = new MyBaseAdapter<InfoBean>(mContext, datalist,
				R.layout.manage_post_detail_listview_item) {
			@Override
			public void convert(ViewHolder holder, InfoBean item) {
				// Bean fields act as display slots filled by getData; create_dt is shown as the
				// raw server string, not formatted.
				holder.setText(R.id.name, item.getTitle());
				holder.setText(R.id.price, item.getSummary());
				holder.setText(R.id.time, item.getCreate_dt());
				holder.setText(R.id.place, item.getOwnerName());
			}
		};
		listView.setAdapter(adapter);
	}
	
	// 刷新数据
	private void loadData() {
		String url = Util.getURL("/Infor/GetForwardList/") + id;
		AjaxParams params = new AjaxParams();
		BasicHeader basicHeader = new BasicHeader(
				"apitoken", Variable.USER_TOKEN);
		params.put("CountPerPage", Variable.PAGERCOUNT + "");
		params.put("PageNumber", PageNumber);
		Header[] headers = new Header[] { basicHeader };

		// This local FinalHttp shadows the field, so the field instance is not used for this
		// request.
		FinalHttp fh = new FinalHttp();
		fh.post(url, headers, params, null, new AjaxCallBack<Object>() {
			public void onStart() {
				super.onStart();
			};

			// On failure nothing beyond the superclass call happens: no toast appears and the list
			// stays empty.
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}

			@Override
			public void onSuccess(Object t, String url) {
				super.onSuccess(t, url);
				adapter.replaceList(getData(t.toString()));

			}
		});

	}
	protected List<InfoBean> getData(String json) {

		List<InfoBean> datalist = new ArrayList<InfoBean>();

		JSONArray array = null;
		try {
			array = new JSONArray(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		if (array != null && array.length() > 0) {
			int count = array.length();
			for (int i = 0; i < count; i++) {
				InfoBean bean = new InfoBean();
				JSONObject obj = null;
				try {
					obj = (JSONObject) array.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// ActivityOwner fills the name view, ownerForwardRoyalty the price view and
				// ForwardTOName the place view. A missing key leaves that slot as "", as does a
				// failed get, which leaves obj null.
				bean.setTitle(parseJsonBykey(obj, "ActivityOwner"));
				bean.setPhotoUrl(parseJsonBykey(obj, "photoUrl"));
				bean.setCreate_dt(parseJsonBykey(obj, "create_dt"));
				bean.setEID(parseJsonBykey(obj, "EID"));
				bean.setSummary(parseJsonBykey(obj, "ownerForwardRoyalty"));
				bean.setOwnerName(parseJsonBykey(obj, "ForwardTOName"));
				datalist.add(bean);
			}
			return datalist;
		}
		return datalist;
	}
	
	/**
	 * Same fallback rules as in ManageInfoActivity: it returns "" for a null object, a missing
	 * key, or a getString failure.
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
