/*
 * Stand-in for the ShareSDK one-key share panel: show hands the title and "text url" to the system
 * share sheet (ACTION_SEND text/plain, EXTRA_SUBJECT = title, EXTRA_TEXT = text + " " + url, in a
 * chooser titled with the title; FLAG_ACTIVITY_NEW_TASK when the context is not an Activity). The
 * image URL and the SSO switch are accepted and ignored.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

	private String title;
	private String text;
	private String url;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void show(Context context) {
		String body = (text == null ? "" : text) + (url == null || url.isEmpty() ? "" : " " + url);
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, body.trim());
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
