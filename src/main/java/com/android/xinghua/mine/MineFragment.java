/*
 * Builds the profile tab. It inflates the screen and fills the header from the shared Variable
 * state, depending on whether a user token is set. One onClick switch handles every click, from
 * the rows and from the invite popup. Account rows hand their navigation to a LoginUtil callback.
 * The invite row opens a bottom popup whose four buttons share the app link through the WeChat or
 * QQ SDK. onCreateView creates the Tencent and IWXAPI instances before any share can run, and
 * activity results are forwarded to Tencent so its listener can report how a QQ share ended.
 */
package com.android.xinghua.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lantavel.classmate.R;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.login.LoginByQQActivity;
import com.android.xinghua.login.RegisterActivity;
import com.android.xinghua.util.LoginUtil;
import com.android.xinghua.util.Util;
import com.android.xinghua.views.RoundImageView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;

public class MineFragment extends Fragment implements View.OnClickListener {

	private Context mContext;
	private View mContentView;
	private RoundImageView userPhoto;
	private RelativeLayout mFans, mBind, mInvite, mIntegral, mMoney, mSystem,mMyPost, mLevelLayout;
	private View mBackView,userLayout;
	private PopupWindow mPopupWindow;
	private TextView userName, userSignature, numFans, userLever,bt_login,bt_register;
	private RelativeLayout mesFans, mesMoney, mesIntegral, mesSystem;
	private TextView tvFans, tvIntegral, tvMoney, tvSystem;
	private FinalHttp fh = new FinalHttp();
	private RatingBar userStar;

	private Tencent mTencent;
	/**
	 * WeChat API handle, registered in onCreateView with the same app id it was created with;
	 * shareToWeiXin sends its requests through it.
	 */
	private IWXAPI api;

	/**
	 * Forwards every activity result to the Tencent instance, so a share started by shareToQQ or
	 * shareToQzone can deliver its outcome to the BaseUiListener passed with it. The null check
	 * covers results that arrive before onCreateView has created the instance.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mTencent != null)
			mTencent.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		mContentView = inflater.inflate(R.layout.mine_main_activity, null);
		mContext = getActivity();
		mTencent = Tencent.createInstance(Variable.QQ_APP_ID, getActivity()
				.getApplicationContext());
		api = WXAPIFactory.createWXAPI(getActivity(), Variable.WEIXIN_APP_ID,
				true);
		api.registerApp(Variable.WEIXIN_APP_ID);
		// Order matters: setListener dereferences the views that initView looks up, so running it
		// first would throw a NullPointerException.
		initView();
		initPopMenu();
		setListener();

		return mContentView;
	}

	/**
	 * Refreshes the header on every resume, so returning from another screen, such as the login
	 * screen opened here, shows the current state. An empty USER_TOKEN selects the guest view.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if ("".equals(Variable.USER_TOKEN)) {
			hideUserInfo();
		} else {
			showUserInfo();
		}
	}

	/**
	 * Guest state: the login and register links are shown, the name gets a placeholder, and
	 * signature, rating and fan count are cleared. The photo is requested with an empty URL and
	 * user_photo_default for all three option images.
	 */
	private void hideUserInfo() {
		bt_login.setVisibility(View.VISIBLE);
		bt_register.setVisibility(View.VISIBLE);
		userName.setText("游客");
		userSignature.setText("");
		userStar.setRating(0);
		userLever.setText("未登录");
		Util.displayImageByOptions(mContext, "", userPhoto, Util
				.getImageOptions(com.lantavel.classmatelibs.R.drawable.user_photo_default,
						com.lantavel.classmatelibs.R.drawable.user_photo_default,
						com.lantavel.classmatelibs.R.drawable.user_photo_default));
		numFans.setText("");
	}

	private void showUserInfo() {
		String grade = Variable.USER_INFO_BEAN.getMemberGradeKey();
		// Star rating from the grade key: "1" to "5" give that many stars, while "nostart" and any
		// other key leave 0. For example, grade "3" yields a rating of 3.0.
		float level = 0;
		if ("nostart".equals(grade)) {

		} else if ("1".equals(grade)) {
			level = 1;
		} else if ("2".equals(grade)) {
			level = 2;
		} else if ("3".equals(grade)) {
			level = 3;
		} else if ("4".equals(grade)) {
			level = 4;
		} else if ("5".equals(grade)) {
			level = 5;
		}
		bt_login.setVisibility(View.GONE);
		bt_register.setVisibility(View.GONE);
		userName.setText(Variable.USER_INFO_BEAN.getUserName());
		Util.displayImageByOptions(mContext,
				Variable.USER_INFO_BEAN.getPhotoUrl(), userPhoto,
				Util.getImageOptions(com.lantavel.classmatelibs.R.drawable.user_photo_default,
						com.lantavel.classmatelibs.R.drawable.user_photo_default,
						com.lantavel.classmatelibs.R.drawable.user_photo_default));
		// The literal string "null" is treated like a missing signature and shown as empty text.
		if ("null".equals(Variable.USER_INFO_BEAN.getMySign())) {
			userSignature.setText("");
		} else {
			userSignature.setText(Variable.USER_INFO_BEAN.getMySign());
		}
		// hideUserInfo only resets the rating and the label text. After a logout these two
		// therefore stay visible, showing 0 stars and the not-logged-in label.
		userStar.setVisibility(View.VISIBLE);
		userLever.setVisibility(View.VISIBLE);
		userStar.setRating(level);
		userLever.setText(Variable.USER_INFO_BEAN.getMemberGradeName());
		numFans.setText(Variable.USER_INFO_BEAN.getMyFansCount() + "人");
	}

	/**
	 * Looks up every widget from mContentView. It must run before setListener, showUserInfo or
	 * hideUserInfo, which use these fields without null checks.
	 */
	private void initView() {
		mBackView = mContentView.findViewById(R.id.mine_main_black_back);
		mFans = (RelativeLayout) mContentView.findViewById(R.id.mine_main_fans);
		mInvite = (RelativeLayout) mContentView
				.findViewById(R.id.mine_main_invite);
		mBind = (RelativeLayout) mContentView.findViewById(R.id.mine_main_bind);
		mIntegral = (RelativeLayout) mContentView
				.findViewById(R.id.mine_main_integral);
		mMoney = (RelativeLayout) mContentView
				.findViewById(R.id.mine_main_money);
		mMyPost = (RelativeLayout) mContentView.findViewById(R.id.mine_main_my_post);
		mSystem = (RelativeLayout) mContentView
				.findViewById(R.id.mine_main_system_message);
		mesFans = (RelativeLayout) mContentView
				.findViewById(R.id.fans_mes_layout);
		mesIntegral = (RelativeLayout) mContentView
				.findViewById(R.id.integral_mes_layout);
		mesMoney = (RelativeLayout) mContentView
				.findViewById(R.id.money_mes_layout);
		mesSystem = (RelativeLayout) mContentView
				.findViewById(R.id.system_message_mes_layout);
		tvFans = (TextView) mContentView.findViewById(R.id.fans_mes_tv);
		tvIntegral = (TextView) mContentView.findViewById(R.id.integral_mes_tv);
		tvMoney = (TextView) mContentView.findViewById(R.id.money_mes_tv);
		tvSystem = (TextView) mContentView
				.findViewById(R.id.system_message_mes_tv);
		numFans = (TextView) mContentView.findViewById(R.id.mine_fans_number);
		userLayout = mContentView.findViewById(R.id.mine_main_userinfo_layout);
		userName = (TextView) mContentView.findViewById(R.id.mine_user_name);
		userSignature = (TextView) mContentView
				.findViewById(R.id.mine_user_signature);
		mLevelLayout = (RelativeLayout)mContentView.findViewById(R.id.level_layout);
		userLever = (TextView) mContentView.findViewById(R.id.mine_user_star_lever);
		userStar = (RatingBar) mContentView.findViewById(R.id.mine_ratingbar);
		userPhoto = (RoundImageView) mContentView
				.findViewById(R.id.mine_user_photo);
		bt_login = (TextView)mContentView.findViewById(R.id.login);
		bt_register = (TextView)mContentView.findViewById(R.id.register);
	}

	/**
	 * This fragment is the single listener for every row, so a new clickable view needs both a
	 * registration here and a case in onClick.
	 */
	private void setListener() {
		mFans.setOnClickListener(this);
		mBind.setOnClickListener(this);
		mIntegral.setOnClickListener(this);
		mMoney.setOnClickListener(this);
		mSystem.setOnClickListener(this);
		mInvite.setOnClickListener(this);
		mMyPost.setOnClickListener(this);
		userLayout.setOnClickListener(this);
		mLevelLayout.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		bt_register.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	private void initPopMenu() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.popmenu_invite_layout, null);
		mPopupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT, 280,true);
		// A non-null background lets outside touches and the back key dismiss the popup on
		// platform versions that require one. The empty BitmapDrawable constructor is the
		// deprecated call the annotation silences.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.popAnimationDown2Up);
		mPopupWindow.setOutsideTouchable(true);
		// Every way of dismissing the popup hides mBackView again: the close icon, a share button,
		// an outside touch or back. This undoes the mine_main_invite case, which shows it.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mBackView.setVisibility(View.GONE);
			}
		});
		ImageView img = (ImageView) view.findViewById(R.id.invite_close);
		img.setOnClickListener(this);
		TextView tv1 = (TextView) view.findViewById(R.id.invite_img1);
		TextView tv2 = (TextView) view.findViewById(R.id.invite_img2);
		TextView tv3 = (TextView) view.findViewById(R.id.invite_img3);
		TextView tv4 = (TextView) view.findViewById(R.id.invite_img4);
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
		tv4.setOnClickListener(this);
	}

	/**
	 * Dispatches by view id. The intent is final so the anonymous LoginUtil callbacks can set its
	 * target and extras later, inside loginForCallBack. That method is handed to
	 * checkLoginForCallBack rather than run here directly.
	 */
	@Override
	public void onClick(View v) {
		final Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.mine_main_userinfo_layout:
			new LoginUtil() {
				@Override
				public void loginForCallBack() {
					intent.setClass(mContext, MyInformationcActivity.class);
					mContext.startActivity(intent);
				}
			}.checkLoginForCallBack(mContext);
			break;
		case R.id.level_layout:
			intent.setClass(getActivity(), LevelIntroduceActivity.class);
			startActivity(intent);
			break;
		case R.id.login://登录
			intent.setClass(getActivity(), LoginByQQActivity.class);
			startActivity(intent);
			break;
		case R.id.register://注册
			intent.setClass(getActivity(), RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_main_fans:
			new LoginUtil() {
				@Override
				public void loginForCallBack() {
					intent.setClass(mContext, MyFansActivity.class);
					// Passes the fan count along so the fans screen can show a total before its
					// own request finishes.
					intent.putExtra("count", Variable.USER_INFO_BEAN
							.getMyFansCount());
					mContext.startActivity(intent);
				}
			}.checkLoginForCallBack(mContext);
			break;
		case R.id.mine_main_invite:
			mPopupWindow.showAtLocation(mContentView, Gravity.BOTTOM, 0, 0);
			mBackView.setVisibility(View.VISIBLE);
			break;
		case R.id.mine_main_bind:
			new LoginUtil() {
				@Override
				public void loginForCallBack() {
					intent.setClass(mContext, BindActivity.class);
					mContext.startActivity(intent);
				}
			}.checkLoginForCallBack(mContext);
			break;
		// The integral and money rows open the same AcountActivity, told apart only by the
		// "AccountType" extra, "integral" or "cash".
		case R.id.mine_main_integral:
			new LoginUtil() {
				@Override
				public void loginForCallBack() {
					intent.setClass(mContext, AcountActivity.class);
					intent.putExtra("AccountType", "integral");
					mContext.startActivity(intent);
				}
			}.checkLoginForCallBack(mContext);
			break;
		case R.id.mine_main_money:
			new LoginUtil() {
				@Override
				public void loginForCallBack() {
					intent.setClass(mContext, AcountActivity.class);
					intent.putExtra("AccountType", "cash");
					mContext.startActivity(intent);
				}
			}.checkLoginForCallBack(mContext);
			break;
		case R.id.mine_main_my_post:
			Toast.makeText(mContext, "该模块未配置", Toast.LENGTH_SHORT).show();
			break;
		case R.id.mine_main_system_message:
			Toast.makeText(mContext, "该模块未配置", Toast.LENGTH_SHORT).show();
			break;
		case R.id.invite_close:
			mPopupWindow.dismiss();
			break;
		// Each share button dismisses the popup as soon as the request has been handed to the SDK.
		case R.id.invite_img1: // 微信朋友圈
			shareToWeiXin(1);
			mPopupWindow.dismiss();
			break;
		case R.id.invite_img2: // 微信好友
			shareToWeiXin(0);
			mPopupWindow.dismiss();
			break;
		case R.id.invite_img3: // QQ空间
			shareToQzone();
			mPopupWindow.dismiss();
			break;
		case R.id.invite_img4: // QQ好友
			shareToQQ();
			mPopupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Shares the app link to Qzone. Title and summary come from Variable; the link and icon come
	 * from MAP_VERSION_INFO under "url" and "AppIcoUrl". Unlike shareToQQ, the icon goes in as a
	 * one-element list under "imageUrl". The result reaches BaseUiListener through
	 * onActivityResult.
	 */
	private void shareToQzone() {
		int shareType = 6;
		final Bundle params = new Bundle();
		params.putInt("req_type", shareType);
		params.putString("title",
				Variable.INTRODUCE_TITLE);
		params.putString("summary", Variable.INTRODUCE);
		params.putString("targetUrl",
				Variable.MAP_VERSION_INFO.get("url"));
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(Variable.MAP_VERSION_INFO.get("AppIcoUrl"));
		params.putStringArrayList("imageUrl", imageUrls);
		mTencent.shareToQzone(getActivity(), params, new BaseUiListener());
	}

	/**
	 * Same content as shareToQzone, but with the icon as a single string and the app name read
	 * from MAP_VERSION_INFO under "name". The req_type here is 1.
	 */
	private void shareToQQ() {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", Variable.INTRODUCE_TITLE);
		params.putString("summary", Variable.INTRODUCE);
		params.putString("targetUrl",
				Variable.MAP_VERSION_INFO.get("url"));
		params.putString("imageUrl",
				Variable.MAP_VERSION_INFO.get("AppIcoUrl"));
		params.putString("appName",
				Variable.MAP_VERSION_INFO.get("name"));
		mTencent.shareToQQ(getActivity(), params, new BaseUiListener());
	}

	/**
	 * Turns the Tencent share callback into one of three toasts: cancel, completion or error. The
	 * response object and the UiError details are not inspected.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onCancel() {
			Toast.makeText(mContext, "取消邀请", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(Object response) {
			Toast.makeText(mContext, "邀请成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(mContext, "操作拒绝", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends the app link as a WeChat webpage message, with the bundled app icon decoded fresh on
	 * each call as its thumbnail. A flag of 0 selects WXSceneSession and any other value
	 * WXSceneTimeline. So invite_img2 passes 0 to target a chat, and invite_img1 passes 1 for the
	 * timeline.
	 */
	private void shareToWeiXin(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = Variable.MAP_VERSION_INFO.get("url");
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = Variable.INTRODUCE_TITLE;
		msg.description = Variable.INTRODUCE;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				com.lantavel.classmatelibs.R.drawable.app_icon);
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id that tags this request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}
}
