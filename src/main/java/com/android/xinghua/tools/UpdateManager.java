/*
 * Checks for a newer app version on start and then either offers the update or moves on to the
 * main screen. checkUpdate posts to the version path, copies four values of the answer into
 * Variable.MAP_VERSION_INFO, and compares the version with the installed versionCode. Every
 * outcome except the update button ends in goOn, which opens MainActivity and finishes the
 * context, so the context must be an Activity.
 */
package com.android.xinghua.tools;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.android.lantavel.classmate.R;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.lantavel.MainActivity;
import com.android.xinghua.util.JsonUtil;
import com.android.xinghua.util.Util;
import com.android.xinghua.views.MyDialog;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the newest version. A newer one is offered in a dialog whose update button
 * hands its address to the system; otherwise, or later, the start screen goes on to MainActivity.
 */
public class UpdateManager {
	private static final String[] VERSION_KEYS = { "version", "name", "url", "AppIcoUrl" };
	private Context mContext;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdate() {
		// Sends the current token, which is empty when no one is logged in.
		Header[] headers = { new BasicHeader("apitoken", Variable.USER_TOKEN) };
		new FinalHttp().post(Util.getURL("/ListParam/GetVersion/0"), headers, new AjaxParams(), null,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, String strMsg) {
						// A failed request still continues to the main screen rather than blocking
						// start-up.
						super.onFailure(t, strMsg);
						goOn();
					}

					@Override
					public void onSuccess(Object t, String url) {
						super.onSuccess(t, url);
						JSONObject obj = null;
						try {
							obj = new JSONObject(t.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Each check overwrites all four keys, so the map holds the latest answer.
						for (String key : VERSION_KEYS) {
							Variable.MAP_VERSION_INFO.put(key, JsonUtil.parseJsonBykey(obj, key));
						}
						if (isNewer(Variable.MAP_VERSION_INFO.get("version"))) {
							showNoticeDialog();
						} else {
							goOn();
						}
					}
				});
	}

	/** True when the server's version is a number above this app's versionCode. */
	private boolean isNewer(String version) {
		try {
			int current = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			// For example "12" against versionCode 11 shows the dialog; "1.2", "" or a missing
			// version throw NumberFormatException and count as not newer.
			return Integer.parseInt(version) > current;
		} catch (NumberFormatException | PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void showNoticeDialog() {
		MyDialog.Builder builder = new MyDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.soft_update_title));
		builder.setMessage(mContext.getString(R.string.soft_update_info));
		builder.setNeutralButton(mContext.getString(R.string.soft_update_updatebtn),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// This button does not call goOn, so the start screen stays open behind
						// whatever the system opens for the address.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Variable.MAP_VERSION_INFO.get("url")));
						mContext.startActivity(intent);
					}
				});
		builder.setPositiveButton(mContext.getString(R.string.soft_update_later),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						goOn();
					}
				});
		MyDialog dialog = builder.create();
		// Not cancelable, so the user has to pick one of the two buttons.
		dialog.setCancelable(false);
		dialog.show();
	}

	/** Opens the main screen and closes the start screen. */
	private void goOn() {
		mContext.startActivity(new Intent(mContext, MainActivity.class));
		((Activity) mContext).finish();
	}
}
