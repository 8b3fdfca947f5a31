/*
 * Shows one transaction passed in as a serializable "bean" extra. Memo, formatted date and EID are
 * filled at once from the bean, then loadData posts to MyTransactionDetail with the EID and fills
 * the title and image from the reply. parseJsonBykey turns a null object, a missing key or a JSON
 * error into "", so a bad reply leaves fields empty instead of throwing.
 */
package com.android.xinghua.mine;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lantavel.classmate.R;
import com.android.xinghua.bean.TransactionBean;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.util.Util;
import com.android.xinghua.views.BaseActivity;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class TransDetailActivity extends BaseActivity{
	private ImageView  infoimg;
	private TransactionBean bean;
	private TextView transDemo;
	private TextView title;
	private TextView date;
	private TextView number;
	private ImageView typeImg1;
	private ImageView typeimg2;
	private TextView typeName;
	private Context mContext=this;
	String imgurl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trans_detail_layout);
		addContentView(mTabTitleBar,mTabParams);
		mTabTitleBar.showLeft();
		mTabTitleBar.setTile("详情");
		// Null when the extra is absent; initViews and loadData both check for that.
		bean=(TransactionBean) this.getIntent().getSerializableExtra("bean");
		initViews();
		loadData();
	}
	private void initViews() {
		typeName=(TextView) findViewById(R.id.type_name);
		transDemo=(TextView) findViewById(R.id.trans_demo);
		title=(TextView) findViewById(R.id.title);
		date=(TextView) findViewById(R.id.date);
		number=(TextView) findViewById(R.id.number);
		typeImg1=(ImageView) findViewById(R.id.type_img);
		typeimg2=(ImageView) findViewById(R.id.type);
		infoimg=(ImageView) findViewById(R.id.img);
		if(bean!=null){
			
			transDemo.setText(bean.getMemo());
			date.setText(Util.formatDate(bean.getCreate_dt()));
			number.setText(bean.getEID());
		}
		
	}
	private void loadData(){
		String url=null;
		if(bean!=null){
			// The EID is appended after the base path, e.g. EID "123" gives
			// getURL("/Account/MyTransactionDetail/") followed by "123".
			url=Util.getURL("/Account/MyTransactionDetail/")+bean.getEID();
		}
		AjaxParams params=new AjaxParams();
		BasicHeader basicHeader = new BasicHeader("apitoken",Variable.USER_TOKEN);  
        Header[] headers = {basicHeader};
        fh.post(url, headers, params,null,new AjaxCallBack<Object>() {
      	  @Override
      	public void onFailure(Throwable t, String strMsg) {
      		  super.onFailure(t, strMsg);
      		Toast.makeText(mContext, "获取信息失败", Toast.LENGTH_SHORT).show();
      	}
			@Override
      	public void onSuccess(Object t, String url) {
      		  super.onSuccess(t, url);
      		  JSONObject obj=null;
				try {
					// If parsing fails obj stays null, and every parseJsonBykey call below then
					// returns "", leaving the title blank and the image URL empty.
					obj = new JSONObject(t.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				title.setText(parseJsonBykey(obj,"InformationTitle"));
				parseJsonBykey(obj,"Trans_dt");
				imgurl =parseJsonBykey(obj,"infoPicUrl");
				Util.displayImageWithoutOptions(mContext, imgurl, infoimg);
      	  };
		});
	}
	/**
	 * Returns "" rather than null, so callers can pass the result straight to setText.
	 */
	public static String parseJsonBykey(JSONObject obj,String key){
		String value="";
		try {
			if(obj!=null && obj.has(key)){
				value=obj.getString(key);
			}
		} catch (JSONException e) {
			// fall back to the empty value
		}
		return value;
	}
}
