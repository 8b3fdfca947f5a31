package com.android.xinghua.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.xinghua.bean.Variable;
import com.android.xinghua.home.EditInfoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import Decoder.BASE64Encoder;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small helpers shared by the screens: server paths, sizes, dates, checks and images.
 */
public class Util {
	private static long lastTime = 0;

	/** The server address of a path such as "/Account/My/0". */
	public static String getURL(String path) {
		return Variable.URL + path;
	}

	public static int dip2px(float dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/** yyyyMMdd... becomes yyyy-MM-dd; other text is returned as it is. */
	public static String formatDate(String date) {
		if (date == null || !date.matches("\\d{8}.*")) {
			return date;
		}
		return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
	}

	/** yyyyMMddHHmm... becomes yyyy-MM-dd HH:mm; other text is returned as it is. */
	public static String formatDateAndTime(String date) {
		if (date == null || !date.matches("\\d{12}.*")) {
			return date;
		}
		return formatDate(date) + " " + date.substring(8, 10) + ":" + date.substring(10, 12);
	}

	/** A missing value, or the text "null" that the server sends for one, becomes "". */
	public static String checkNULL(String str) {
		return str == null || "null".equals(str) ? "" : str;
	}

	/** A mobile number: 11 digits starting with 1. */
	public static boolean checkPHONE(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	/** The time as 14 digits (yyyyMMddHHmmss), later than the one returned before. */
	public static synchronized String getTimeNow() {
		long now = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		lastTime = now > lastTime ? now : lastTime + 1;
		return String.valueOf(lastTime);
	}

	public static Bitmap toWHbitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** Gives the list the height of all its rows, so it shows whole inside a scrolling page. */
	public static void setListViewHight(ListAdapter adapter, ListView listView) {
		int height = 0;
		int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	/** The picture file's bytes as Base64, as the editor sends its pictures; null when unreadable. */
	public static String getImageStrBase64(String filepath) {
		return EditInfoActivity.GetImageStr(filepath);
	}

	/** A picture handed back as a bitmap, as JPEG bytes in Base64; null without a bitmap. */
	public static String getBitmapStrBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return new BASE64Encoder().encode(out.toByteArray());
	}

	public static DisplayImageOptions getImageOptions(int loadingRes, int failRes, int emptyRes) {
		return new DisplayImageOptions.Builder().showImageOnLoading(loadingRes)
				.showImageOnFail(failRes).showImageForEmptyUri(emptyRes)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	public static void displayImageByOptions(Context context, String url, ImageView view, DisplayImageOptions options) {
		getImageLoader(context).displayImage(url, view, options);
	}

	public static void displayImageWithoutOptions(Context context, String url, ImageView view) {
		getImageLoader(context).displayImage(url, view);
	}

	/** The image loader, set up on first use. */
	private static ImageLoader getImageLoader(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return loader;
	}
}
