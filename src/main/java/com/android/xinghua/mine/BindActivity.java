/*
 * Lets the signed-in user bind one inviter by invite code, see the bound inviter and remove the
 * binding. onCreate wires the views and starts loadMyBindData, and each of the three POST requests
 * sends the apitoken header from Variable.USER_TOKEN. Their success callbacks update the shared
 * bean field and then call showView. The bind button opens binddialog only while bean is null, and
 * tapping the inviter panel opens dialog to unbind. bean is the one piece of state: null means no
 * inviter, non-null means the panel shows that inviter and the code field is locked.
 */
package com.android.xinghua.mine;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lantavel.classmate.R;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.util.Util;
import com.android.xinghua.views.BaseActivity;
import com.android.xinghua.views.MyDialog;
import com.android.xinghua.views.RoundImageView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class BindActivity extends BaseActivity {

	private RelativeLayout mBindMember;
	private TextView btBind;
	private EditText mEdtv;
	/**
	 * One HTTP client reused for the load, bind and unbind requests.
	 */
	private FinalHttp fh = new FinalHttp();
	private Context mContext = BindActivity.this;
	/**
	 * Currently bound inviter, or null when there is none; set by analysisData, cleared after a
	 * successful unbind, and read by showView and the bind button.
	 */
	private BindBean bean = null;
	private TextView tvName;
	private TextView tvDate;
	private RoundImageView mBindPohto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局文件
		setContentView(R.layout.mine_bind);
		// 添加顶部TitleBar
		addContentView(mTabTitleBar, mTabParams);
		mTabTitleBar.showLeft();
		mTabTitleBar.setTile("绑定邀请人");
		mEdtv = (EditText) findViewById(R.id.bind_edtv);
		mBindMember = (RelativeLayout) findViewById(R.id.bind_layout);
		// The inviter panel is only made visible by showView while an inviter is bound, so this
		// tap asks to remove that binding.
		mBindMember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog();
			}
		});
		tvName = (TextView) findViewById(R.id.bind_name);
		tvDate = (TextView) findViewById(R.id.bind_data);
		btBind = (TextView) findViewById(R.id.bind_bt);
		mBindPohto = (RoundImageView) findViewById(R.id.bind_photo);
		btBind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second guard besides showView making the button unclickable: with an inviter
				// already bound, a tap only shows a toast.
				if (bean == null) {
					binddialog();
				} else {
					Toast.makeText(mContext, "只能绑定一个邀请人", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		loadMyBindData();
	}

	/**
	 * Switches the screen between two states based on bean; the button, the code field and the
	 * panel are set in both branches, so calling this again after any state change redraws them
	 * consistently.
	 */
	private void showView() {
		if (bean != null) {
			mEdtv.setHint("您已绑定邀请人");
			mEdtv.setEnabled(false);
			mBindMember.setVisibility(View.VISIBLE);
			tvName.setText(bean.getUserName());
			tvDate.setText(Util.formatDateAndTime(bean.getRecommd_dt()));
			// The inviter's photo, with user_photo_default passed for all three image options.
			Util.displayImageByOptions(mContext,
					bean.getPhotoUrl(), mBindPohto,
					Util.getImageOptions(com.lantavel.classmatelibs.R.drawable.user_photo_default,
							com.lantavel.classmatelibs.R.drawable.user_photo_default,
							com.lantavel.classmatelibs.R.drawable.user_photo_default));
			btBind.setBackgroundColor(Color.parseColor("#dddddd"));
			btBind.setClickable(false);
			btBind.setText("已绑定");
		} else {
			btBind.setBackgroundColor(Color.parseColor("#ff9000"));
			btBind.setClickable(true);
			btBind.setText("绑定");
			mEdtv.setHint("请输入邀请码");
			mEdtv.setEnabled(true);
			mBindMember.setVisibility(View.GONE);
		}
	}

	/**
	 * Posts the text typed into the code field as InviteCode; any failure is reported as a wrong
	 * code, and on success the response is parsed into bean and the screen is redrawn.
	 */
	private void bindMyInvate() {
		String url = Util.getURL("/Account/ChangeMyRecommend/0");
		AjaxParams params = new AjaxParams();
		params.put("InviteCode", mEdtv.getText().toString());
		Header header = new BasicHeader("apitoken", Variable.USER_TOKEN);
		Header[] headers = { header };

		fh.post(url, headers, params, null, new AjaxCallBack<Object>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showToast("邀请码错误");
			}

			@Override
			public void onSuccess(Object t, String url) {
				super.onSuccess(t, url);
				showToast("绑定成功");
				// If the body is not a JSON object, analysisData leaves bean unchanged, so
				// showView redraws the previous state.
				analysisData(t.toString());
				showView();
			}
		});
	}

	/**
	 * Confirmation before unbinding: the confirm action sits on the neutral button and cancel on
	 * the positive one, and both close the dialog.
	 */
	protected void dialog() {
		MyDialog.Builder builder = new MyDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("确认解除绑定吗？");
		builder.setNeutralButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				RemoveMyInvate();
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	protected void binddialog() {
		MyDialog.Builder builder = new MyDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("确认绑定吗？");
		builder.setNeutralButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				bindMyInvate();
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Sends no form fields; the request carries only the URL and the token header.
	 */
	private void RemoveMyInvate() {
		String url = Util.getURL("/Account/ReMoveRecommend/50!130");
		AjaxParams params = new AjaxParams();
		Header header = new BasicHeader("apitoken", Variable.USER_TOKEN);
		Header[] headers = { header };

		fh.post(url, headers, params, null, new AjaxCallBack<Object>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showToast("解绑失败，请稍后再试");
			}

			@Override
			public void onSuccess(Object t, String url) {
				super.onSuccess(t, url);
				showToast("解绑成功");
				// Clearing bean before showView puts the screen back in the unbound state and
				// makes the bind button clickable again.
				bean = null;
				showView();
			}
		});
	}

	/**
	 * Fetches the current inviter when the screen opens; failures are ignored and bean stays null.
	 */
	private void loadMyBindData() {
		String url = Util.getURL("/Account/MyRecommend/0");
		AjaxParams params = new AjaxParams();
		Header header = new BasicHeader("apitoken", Variable.USER_TOKEN);
		Header[] headers = { header };

		fh.post(url, headers, params, null, new AjaxCallBack<Object>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}

			@Override
			public void onSuccess(Object t, String url) {
				super.onSuccess(t, url);
				// A body of exactly "[]" means no inviter: bean stays null and showView is not
				// called, so the screen keeps the look its layout gives it.
				if (!"[]".equals(t)) {
					analysisData(t.toString());
					showView();
				}
			}
		});
	}

	/**
	 * Builds a new bean from userName, NotLock_dt, PhotoUrl and Recommd_dt, where a missing field
	 * becomes "". A parse error is only printed, and bean then keeps whatever it held before.
	 */
	private void analysisData(String string) {
		JSONObject obj = null;
		try {
			obj = new JSONObject(string);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (obj != null) {
			bean = new BindBean();
			bean.setUserName(parseJsonBykey(obj, "userName"));
			bean.setNotLock_dt(parseJsonBykey(obj, "NotLock_dt"));
			bean.setPhotoUrl(parseJsonBykey(obj, "PhotoUrl"));
			bean.setRecommd_dt(parseJsonBykey(obj, "Recommd_dt"));

		}
	}

	/**
	 * Returns "" when the object is null, the key is absent or getString throws. Example: for
	 * {"userName":"A"}, key "PhotoUrl" gives "".
	 */
	public static String parseJsonBykey(JSONObject obj, String key) {
		if (obj == null || !obj.has(key)) {
			return "";
		}
		String content = "";
		try {
			content = obj.getString(key);
		} catch (JSONException e) {
		}
		return content;
	}

	/**
	 * Holds the four inviter fields parsed from the response; NotLock_dt is stored but not shown
	 * on this screen.
	 */
	class BindBean {
		private String userName;
		private String PhotoUrl;
		private String Recommd_dt;
		private String NotLock_dt;

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getPhotoUrl() {
			return PhotoUrl;
		}

		public void setPhotoUrl(String photoUrl) {
			PhotoUrl = photoUrl;
		}

		public String getRecommd_dt() {
			return Recommd_dt;
		}

		public void setRecommd_dt(String recommd_dt) {
			Recommd_dt = recommd_dt;
		}

		public String getNotLock_dt() {
			return NotLock_dt;
		}

		public void setNotLock_dt(String notLock_dt) {
			NotLock_dt = notLock_dt;
		}

	}

}
