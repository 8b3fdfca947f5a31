/*
 * Shows the signed-in user's profile from the shared Variable.USER_INFO_BEAN and lets the user
 * edit fields, change the photo or log out. onResume refills every field each time the screen
 * comes back, so changes saved in AlterUserInfoActivity show up when the user returns. A photo
 * change runs from the photo_layout click through a GET_CONTENT picker tagged IMAGE_CODE.
 * onActivityResult then turns the result into a Base64 string plus a bitmap, and go2save posts
 * them with the apitoken header. Logout runs dialog, then go2Out, then setOutData, which clears
 * the token and user bean and closes the screen.
 */
package com.android.xinghua.mine;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lantavel.classmate.R;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.util.HandlerImage;
import com.android.xinghua.util.JsonUtil;
import com.android.xinghua.util.Util;
import com.android.xinghua.views.BaseActivity;
import com.android.xinghua.views.MyDialog;
import com.android.xinghua.views.RoundImageView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInformationcActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_signature;
	private TextView tv_phonenumber;
	private TextView tv_invitecode;
	private TextView tv_location;
	private TextView tv_name;
	private TextView tv_sex;
	private TextView bt_out;
	private RoundImageView user_photo;
	/**
	 * Set to this when the activity is constructed, so callbacks and toasts can use it without
	 * qualifying the outer class.
	 */
	private Context mContext = this;
	/**
	 * Request code matched in onActivityResult; a result with any other request code is ignored
	 * there.
	 */
	private static final int IMAGE_CODE = 21;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_information_layout);
		addContentView(mTabTitleBar, mTabParams);
		mTabTitleBar.showLeft();
		mTabTitleBar.setTile("资料详情");
		initViews();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Every read below needs USER_INFO_BEAN to be non-null; setOutData clears it, but it also
		// finishes this activity.
		tv_name.setText(Variable.USER_INFO_BEAN.getUserName());
		tv_sex.setText(Variable.USER_INFO_BEAN.getSex());
		// A signature stored as the literal text "null" is shown as an empty field.
		if("null".equals(Variable.USER_INFO_BEAN.getMySign())){
			tv_signature.setText("");
		}else{
			tv_signature.setText(Variable.USER_INFO_BEAN.getMySign());
		}
		
		// The same default drawable is used while loading, for an empty URL and on failure.
		Util.displayImageByOptions(mContext, Variable.USER_INFO_BEAN.getPhotoUrl(), user_photo,Util.getImageOptions(com.lantavel.classmatelibs.R.drawable.user_photo_default,com.lantavel.classmatelibs.R.drawable.user_photo_default,com.lantavel.classmatelibs.R.drawable.user_photo_default));
		tv_phonenumber.setText(Variable.USER_INFO_BEAN.getMobilePhone());
		tv_invitecode.setText(Variable.USER_INFO_BEAN.getEID_Did());
		tv_location.setText(Variable.USER_INFO_BEAN.getCityName());
	}
	private void initViews() {
		tv_name = (TextView) findViewById(R.id.myinfo_user_name);
		tv_sex = (TextView) findViewById(R.id.myinfo_user_sex);
		tv_signature = (TextView) findViewById(R.id.myinfo_user_signature);
		tv_phonenumber = (TextView) findViewById(R.id.myinfo_user_phonenumber);
		tv_invitecode = (TextView) findViewById(R.id.myinfo_user_invitecode);
		tv_location = (TextView) findViewById(R.id.myinfo_user_location);
		bt_out = (TextView) findViewById(R.id.myinfo_out_bt);
		user_photo=(RoundImageView) findViewById(R.id.myinfo_user_photo);
		
		// Logout goes through a confirmation dialog rather than calling go2Out directly.
		bt_out.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog();
				
			}
		});
	
		findViewById(R.id.photo_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();                                        
                        /* 开启类型：开启Pictures画面Type设定为image */   
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");                                           
                        /* 使用Intent.ACTION_GET_CONTENT这个Action */  
                        intent.putExtra("return-data", true);            
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
                        /* 取得相片后返回本画面 */      
                        startActivityForResult(intent, IMAGE_CODE);
					}
				});
		// These four rows share onClick below, which only chooses the edit type passed to the
		// editor screen.
		findViewById(R.id.phone_layout).setOnClickListener(this);
		findViewById(R.id.name_layout).setOnClickListener(this);
		findViewById(R.id.signature_layout).setOnClickListener(this);
		findViewById(R.id.sex_layout).setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		// Type codes sent as the "type" extra: name 1, sex 2, signature 3, phone 4.
		switch (view.getId()) {
		case R.id.phone_layout:
			intent.putExtra("type",4);
			break;
		case R.id.name_layout:
			intent.putExtra("type",1);
			break;
		case R.id.signature_layout:
			intent.putExtra("type",3);
			break;
		case R.id.sex_layout:
			intent.putExtra("type",2);
			break;
		}
		intent.setClass(MyInformationcActivity.this, AlterUserInfoActivity.class);
		startActivity(intent);
		
	}
	/**
	 * Runs only from go2Out's success callback, so a failed logout request leaves the token and
	 * user data in place.
	 */
	private void setOutData(){
		Variable.USER_TOKEN = "";
		Variable.USER_INFO_BEAN = null;
		finish();
	}
	private void go2Out() {
		
		// Posts empty params with only the token header; on failure the user sees a toast and
		// stays signed in.
		String url = Util.getURL("/Account/logout/0");
		AjaxParams params = new AjaxParams();
		BasicHeader basicHeader = new BasicHeader("apitoken", Variable.USER_TOKEN);
		Header[] headers = { basicHeader };
		FinalHttp fh = new FinalHttp();
		fh.post(url, headers, params, null, new AjaxCallBack<Object>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				Toast.makeText(mContext, "退出登录失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t, String url) {
				super.onSuccess(t, url);
				Toast.makeText(mContext, "您已退出登录", Toast.LENGTH_SHORT).show();
				setOutData();
				
			}

		});

	}
	protected void dialog() {
		MyDialog.Builder builder = new MyDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("确认退出登录吗？");
		// The neutral button is the confirm action and starts logout; the positive button is
		// labelled cancel and only dismisses.
		builder.setNeutralButton("确认", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						go2Out();
					}
				});
		builder.setPositiveButton("取消",new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * The picker can answer in two ways: with a content Uri, resolved to a file path through the
	 * MediaStore DATA column, or with a bitmap in the "data" extra, which is then sent itself. Only
	 * the Uri branch sets filepath.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver cr = mContext.getContentResolver();
		Cursor cursor = null;
		String filepath = null;
		Bitmap bitmap = null;
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case IMAGE_CODE:
				if (data != null) {
					if (data.getData() != null) {
						try {
							Uri uri = data.getData();
							String[] projection = { MediaStore.Images.Media.DATA };
							cursor = cr.query(uri, projection, null, null, null);
							// Any exception here, including from a null cursor, is logged and
							// leaves filepath or bitmap unset; nothing is uploaded then.
							cursor.moveToFirst();
							filepath = cursor.getString(cursor
									.getColumnIndex(projection[0]));
							// This reduced bitmap is used only to show the new photo after upload;
							// the upload itself encodes the file at filepath.
							bitmap = HandlerImage.getSmallBitmap(filepath);
							
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
					} else {
						Bundle bundle = data.getExtras();
						bitmap = (Bitmap) bundle.get("data");
					}
					// Base64 is taken from the file when a path was resolved, otherwise from the
					// bitmap; the upload goes ahead only when both a bitmap and a string exist,
					// otherwise a read-failure toast appears.
					String  imageStrBase64=filepath != null ? Util.getImageStrBase64(filepath) : Util.getBitmapStrBase64(bitmap);
					if (bitmap != null && imageStrBase64 != null)
						go2save(imageStrBase64,bitmap);
					else
						Toast.makeText(mContext, "图片读取失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
	/**
	 * Wraps the image as a one-element array, e.g. [{"body":"<base64>","ext":"jpg"}], sent as the
	 * "images" form field; ext is always "jpg" whatever the source format.
	 */
	private void go2save(String imageStrBase64, final Bitmap bitmap) {
		JSONArray images = new JSONArray();
		JSONObject obj = new JSONObject();
		try {
			obj.put("body", imageStrBase64);
			obj.put("ext", "jpg");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		images.put(obj);
		String url = Util.getURL("/Infor2/UpdateMeWithBase64/0");
		AjaxParams params = new AjaxParams();
		params.put("images", images.toString());
		BasicHeader basicHeader = new BasicHeader("apitoken", Variable.USER_TOKEN);
		Header[] headers = { basicHeader };
		FinalHttp fh = new FinalHttp();
		fh.post(url, headers, params, null, new AjaxCallBack<Object>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				Toast.makeText(mContext, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t, String url) {
				super.onSuccess(t, url);
				// The server reply replaces the stored user data, and the avatar shows the local
				// bitmap instead of reloading it from a URL.
				JsonUtil.setUserData(t.toString());
				user_photo.setImageBitmap(bitmap);
			}
		});

	}
}
