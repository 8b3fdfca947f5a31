/*
 * Lets the user promote the InfoBean passed in the "bean" extra: two checkboxes pick cash or
 * integral payment, a full-screen popup grid picks release cities, and a confirm dialog sends the
 * promotion request. The checkboxes keep mPayWays and the unit labels in step, the city grid
 * writes checks into the shared city beans, and the popup's confirm button turns the checked ones
 * into mCitys. go2Post reads mPayWays, mCitys and the two amount fields when it builds the
 * request.
 */
package com.android.xinghua.home;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.adapter.MyBaseAdapter;
import com.android.xinghua.adapter.ViewHolder;
import com.android.xinghua.bean.InfoBean;
import com.android.xinghua.bean.ProxyCityBean;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.util.Util;
import com.android.xinghua.views.BaseActivity;
import com.android.xinghua.views.MyDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class PostActivity extends BaseActivity {
	private TextView mTvCitys,title,time ,canUse,bt_post;
	private EditText count,every;
	private LinearLayout choose_City;
	private CheckBox money, integral;
	/**
	 * Key into Variable.MAP_ACOUNT_TYPE; it starts as cash to match the money checkbox and the
	 * yuan labels set in initViews.
	 */
	private String mPayWays = "cash";
	private InfoBean infoBean = null;
	private List<ProxyCityBean> cityList;
	private PopupWindow mPopupWindow;
	/**
	 * Semicolon-terminated city EIDs; stays empty until the city popup's confirm button is
	 * pressed.
	 */
	private String mCitys = "";
	private TextView totleUnit,unit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_main_layout);
		addContentView(mTabTitleBar, mTabParams);
		mTabTitleBar.showLeft();
		mTabTitleBar.setTile("推广发表");
		infoBean = (InfoBean) getIntent().getSerializableExtra("bean");
		// Must run before initPopMenu, whose grid adapter is built on cityList.
		loadCityData();
		initViews();
		initPopMenu();
	}

	/**
	 * The list holds the global city beans themselves, and their checks are cleared on each
	 * creation so a new screen starts with no cities chosen.
	 */
	private void loadCityData() {
		cityList = new ArrayList<ProxyCityBean>();
		for (String key : Variable.MAP_PROXY_CITY.keySet()) {
			Variable.MAP_PROXY_CITY.get(key).setIsChecked(false);
			cityList.add(Variable.MAP_PROXY_CITY.get(key));
		}
	}
	
	private void initViews() {
		choose_City = (LinearLayout) findViewById(R.id.choose_place);
		mTvCitys = (TextView) findViewById(R.id.place);
		money = (CheckBox) findViewById(R.id.checkbox_money);
		integral = (CheckBox) findViewById(R.id.checkbox_integral);
		title = (TextView) findViewById(R.id.title);
		time = (TextView) findViewById(R.id.time);
		canUse = (TextView) findViewById(R.id.can_use);
		bt_post = (TextView) findViewById(R.id.bt_sure_post);
		count = (EditText) findViewById(R.id.count);
		every = (EditText) findViewById(R.id.every);
		bt_post = (TextView) findViewById(R.id.bt_sure_post);
		totleUnit = (TextView) findViewById(R.id.totle_unit);
		unit = (TextView) findViewById(R.id.unit);
		
		// Matches the initial cash payment mode.
		totleUnit.setText("元");unit.setText("元/次");
		
		title.setText("标题   " + infoBean.getTitle());
		// The expiry date is read as yyyyMMdd from its first eight characters; a shorter string
		// throws StringIndexOutOfBoundsException.
		time.setText("截止日期   " + infoBean.getExpireDate().substring(0, 4) + " 年   " + infoBean.getExpireDate().substring(4, 6)
				+ " 月 " + infoBean.getExpireDate().substring(6, 8) + " 日");
		canUse.setText("现金余额 " + Variable.USER_INFO_BEAN.getCashAccountFreeValue() + "元  积分余额 "
				+ Variable.USER_INFO_BEAN.getIntegralAccountFreeValue() + "分");

		// The two listeners keep exactly one box checked. Unchecking money calls
		// integral.setChecked(true); integral's listener then calls money.setChecked(false), which
		// is already false, so no further callback fires and mPayWays ends as "integral".
		money.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					integral.setChecked(false);
					mPayWays = "cash";
					totleUnit.setText("元");
					unit.setText("元/次");
				} else {
					integral.setChecked(true);
					mPayWays = "integral";
					totleUnit.setText("百分");
					unit.setText("百分/次");
				}
			}
		});
		integral.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					money.setChecked(false);
					mPayWays = "integral";
					totleUnit.setText("百分");
					unit.setText("百分/次");
				} else {
					money.setChecked(true);
					mPayWays = "cash";
					totleUnit.setText("元");
					unit.setText("元/次");
				}
			}
		});

		choose_City.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dismiss listener set in initPopMenu restores the screen title.
				mPopupWindow.showAsDropDown(mTabTitleBar);
				mTabTitleBar.setTile("选择推广地区");
			}
		});

		bt_post.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog();
			}
		});
	}

	protected void dialog() {
		MyDialog.Builder builder = new MyDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("确认推广吗？");
		// The neutral button confirms and posts; the positive button only cancels.
		builder.setNeutralButton("确认", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				go2Post();
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	protected void go2Post() {
		// The info item's EID is appended after the promote path.
		String url = Util.getURL("/infor/Promote/")+infoBean.getEID();
		AjaxParams params = new AjaxParams();
		Header[] headers = new BasicHeader[1];
		headers[0] = new BasicHeader("apitoken", Variable.USER_TOKEN);
		params.put("AccountTypeID",Variable.MAP_ACOUNT_TYPE.get(mPayWays).getEid());
		if("cash".equals(mPayWays)){
			params.put("TotleSum", count.getText().toString());
			params.put("Price", every.getText().toString());
		}else {
			// Integral amounts are typed in hundreds of points, so two zeros are appended and "5"
			// is sent as "500". Cash amounts are sent as typed.
			params.put("TotleSum", count.getText().toString()+"00");
			params.put("Price", every.getText().toString()+"00");
		}
		
		// Empty if no city selection was confirmed.
		params.put("ReleaseCityIDs", mCitys);
		
		ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setTitle("正在上传图片");
		dialog.setCancelable(true);
		fh.post(url, headers, params, null, new AjaxCallBack<Object>(){

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				// Shown for any failure, whatever the cause.
				showToast("推广失败,余额不足");
			}

			@Override
			public void onSuccess(Object t, String url) {
				super.onSuccess(t, url);
				showToast("推广发表成功");
			}
			
			
		});
	}

	/**
	 * Rebuilds both strings from scratch out of the beans' checked flags. Example: checked cities
	 * with EIDs 3 and 7 give mCitys "3;7;", and the label lists their names, each followed by " ;
	 * ".
	 */
	private void setChexkedCityData() {
		String cityNames = "";
		mCitys = "";
		for (int i = 0, size = cityList.size(); i < size; i++) {
			if (cityList.get(i).getIsChecked()) {
				cityNames += cityList.get(i).getName() + " ; ";
				mCitys += cityList.get(i).getEID()+";";
			}
		}
		mTvCitys.setText(cityNames);
	}

	private void initPopMenu() {
		mPopupWindow = new PopupWindow(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.popwindow_proxy_city_layout, null);
		View bt = view.findViewById(R.id.bt_sure_choose);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selections take effect only here; the checks stay in the beans either way, so
				// the grid shows them again next time.
				setChexkedCityData();
				mPopupWindow.dismiss();
			}
		});

		GridView gridView = (GridView) view.findViewById(R.id.gridview_city);
		gridView.setAdapter(new MyBaseAdapter<ProxyCityBean>(mContext,cityList,R.layout.proxy_gridview_item) {

			@Override
			public void convert(ViewHolder holder,final ProxyCityBean item) {
				CheckBox cityCheckBox = (CheckBox) holder.getView(R.id.check_box_proxy_city);
				cityCheckBox.setText(item.getName());
				// The checked state lives in the bean, so a recycled cell shows the state of the
				// item it now holds; the listener of the item it held before is taken off first.
				cityCheckBox.setOnCheckedChangeListener(null);
				if (item.getIsChecked()) {
					cityCheckBox.setChecked(true);
				} else {
					cityCheckBox.setChecked(false);
				}

				// Writing the state back into the bean keeps it across cell reuse, and it is what
				// setChexkedCityData reads.
				cityCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							item.setIsChecked(true);
						} else {
							item.setIsChecked(false);
						}
					}
				});
			}
		});
		// Focusable and full-screen, with a left-to-right animation.
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		mPopupWindow.setAnimationStyle(R.style.popAnimationLeft2Right);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mTabTitleBar.setTile("推广发表");
			}
		});
	}
}
