/*
 * Runs the screen for writing or editing an info post: a title, an expiry date picked from a
 * calendar dialog, and a body in which pictures sit inline as ImageSpans drawn over marker text
 * made of '<', fourteen digits and '>'. Each marker is a key in mapImgPath, whose value is either
 * the Base64 of a newly added picture or the index of a picture the edited bean already had. On
 * submit, getTexts and getImgJson scan the same body in the same order, so the Nth marker becomes
 * '<img-N>' in the HTML content and the Nth entry of the images array. The EID in the server reply
 * is kept in mEidSave, so a later submit from this screen sends it, and the apply path chains a
 * promote request after the save.
 */
package com.android.xinghua.home;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.bean.ImageBean;
import com.android.xinghua.bean.InfoBean;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.util.HandlerImage;
import com.android.xinghua.util.InitializeDataUtil;
import com.android.xinghua.util.JsonUtil;
import com.android.xinghua.util.Util;
import com.android.xinghua.views.BaseActivity;
import com.squareup.timessquare.CalendarPickerView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditInfoActivity extends BaseActivity implements View.OnClickListener {
	private FinalHttp fh = new FinalHttp();
	private Context mContext = this;
	private LinearLayout mImgAddLayout;
	private EditText mEdTitle;
	private EditText mEdDetail;
	private ImageView btAddImg;
	private Button btPreview;
	private Button bt_apply;
	private Button bt_post;
	private LinearLayout mDateLayout;
	private View mBackView;
	private TextView mEditDate;
	/** 相册 **/
	private static final int IMAGE_CODE = 21;
	/** 拍照 **/
	private static final int IMAGE_CAPTURE_CODE = 11;
	/** 日历定位 **/
	private static final int GET_DATE = 31;
	private PopupWindow mPopupWindow;
	private RelativeLayout mContentView;
	/**
	 * Path of the file behind the latest picked picture; onActivityResult resets it to null first,
	 * so a bitmap-only result is encoded from the bitmap and not from an earlier pick's file.
	 */
	private String filepath;
	Cursor cursor;
	private AlertDialog theDialog;
	private CalendarPickerView dialogView;
	/**
	 * Scratch list that getImgJson refills with the body's markers in text order.
	 */
	private List<String> imgPathList = new ArrayList<String>();
	/**
	 * Maps marker text to its image source. Values under four characters are indexes into
	 * imgDateList, for pictures the edited bean already had; longer values are the Base64 contents
	 * of pictures added here. getImgJson depends on that length split.
	 */
	private Map<String, String> mapImgPath = new HashMap<String, String>();
	/**
	 * Key into Variable.MAP_INFO_TYPE; go2PreView looks it up without a null check, so it must be
	 * set from the intent extra or the edited bean.
	 */
	private String Type = null;
	/**
	 * Expiry date as yyyyMMdd, or the bean's expire date when editing; while it is empty, all
	 * three submit buttons only show a toast.
	 */
	private String mLastDate = "";
	private ProgressDialog progressDialog;
	private InfoBean infoBean = null;
	/**
	 * Images of the edited bean; set only when the bean had an image list.
	 */
	private List<ImageBean> imgDateList;
	/**
	 * EID from the last successful save. It is sent in place of the bean's EID and is cleared
	 * after a promote succeeds or after PostActivity is opened.
	 */
	private String mEidSave = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_info_main);
		// Separate inflated copy of the layout, used only as the anchor view for the photo popup.
		mContentView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.add_info_main, null);
		addContentView(mTabTitleBar, mTabParams);
		mTabTitleBar.showLeft();
		Type = getIntent().getStringExtra("type");
		if (Type != null) {
			mTabTitleBar.setTile("发布"
					+ Variable.MAP_INFO_TYPE.get(Type).getName());
		}
		mEdTitle = (EditText) findViewById(R.id.title);
		mEdDetail = (EditText) findViewById(R.id.detail);
		mEditDate = (TextView) findViewById(R.id.last_date);
		mDateLayout = (LinearLayout) findViewById(R.id.date_layout);
		btPreview = (Button) findViewById(R.id.bt_preview);
		bt_apply = (Button) findViewById(R.id.bt_apply);
		bt_post = (Button) findViewById(R.id.bt_post);
		mImgAddLayout = (LinearLayout) findViewById(R.id.add_img_layout);
		// Row height is one thumbnail plus 20. For example, a Variable.witdh of 500 gives (500 -
		// 100) / 4 = 100 for the button and 120 for the row.
		mImgAddLayout
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						(Variable.witdh - 100) / 4 + 20));
		btAddImg = (ImageView) findViewById(R.id.bt_add_img);
		// The add button is a square whose side is a quarter of (Variable.witdh - 100), so it fits
		// the row height set above.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btAddImg
				.getLayoutParams();
		params.setMargins(10, 10, 0, 0);
		params.width = (Variable.witdh - 100) / 4;
		params.height = (Variable.witdh - 100) / 4;
		btAddImg.setLayoutParams(params);
		mBackView = findViewById(R.id.black_back_view);
		btPreview.setOnClickListener(this);
		bt_apply.setOnClickListener(this);
		bt_post.setOnClickListener(this);
		btAddImg.setOnClickListener(this);
		mDateLayout.setOnClickListener(this);
		// go2apply sends Variable.CITY as the release city, so it is filled here when still empty.
		if ("".equals(Variable.CITY)) {
			InitializeDataUtil.setAppCity();
		}
		// A bean in the intent puts the screen in edit mode; the 'state' extra further cuts the
		// buttons down to a single confirm-edit button.
		infoBean = (InfoBean) getIntent().getSerializableExtra("bean");
		if (infoBean != null) {
			setAlterInforMation();
			String state = getIntent().getStringExtra("state");
			if (state != null) {
				bt_apply.setVisibility(View.GONE);
				bt_post.setVisibility(View.GONE);
				btPreview.setText("确认修改");
			}
		}
	}

	/**
	 * Fills the form from infoBean. The first loop records where each '<img-N>' tag (1-based, in
	 * image order) sits once all earlier tags are gone, then strips it. The second loop inserts a
	 * 16-character marker for each image and adds i * 16 to the offset, because i earlier markers
	 * now sit in front of it. Example: 'ab<img-1>cd<img-2>' gives offsets 2 and 4 in 'abcd';
	 * marker 0 goes in at 2 and marker 1 at 4 + 16 = 20, right after 'cd'.
	 */
	private void setAlterInforMation() {
		Type = infoBean.getInfoTypeKey();
		if (Type != null && !"".equals(infoBean.getInfoTypeKey())) {
			mTabTitleBar.setTile("修改"
					+ Variable.MAP_INFO_TYPE.get(Type).getName());
		}
		mEdTitle.setText(infoBean.getTitle());
		mEditDate.setText(Util.formatDate(infoBean.getExpireDate()));
		mLastDate = infoBean.getExpireDate();
		if (infoBean.getImageList() != null) {// 如果有图片展示
			imgDateList = infoBean.getImageList();
			List<Integer> integers = new ArrayList<Integer>();
			String editText = infoBean.getHtmlContent();
			for (int i = 0, count = imgDateList.size(); i < count; i++) {
				int numPai = i + 1;
				int start = editText.indexOf("<img-" + numPai + ">");
				integers.add(start);
				editText = editText.replaceAll("<img-" + numPai + ">", "");
			}
			mEdDetail.setText(editText);
			Editable ed = mEdDetail.getText();
			for (int i = 0, count = imgDateList.size(); i < count; i++) {// 取图片并插入
				String mark = "<" + Util.getTimeNow() + ">";
				// Storing the index, not the data, makes getImgJson send this image's existing
				// body and EID.
				mapImgPath.put(mark, i + "");
				Bitmap bitmap = getBitmap(imgDateList.get(i).getBody());
				if (bitmap != null) {
					// Only the span drawn on screen is scaled to 200x200; the stored image data
					// stays on the bean.
					SpannableString spannable = getBitmapMime(
							Util.toWHbitmap(bitmap, 200, 200), mark);
					ed.insert(integers.get(i) + (i) * 16, spannable);
				}
			}
			mEdDetail.setText(ed);
			mEdDetail.setSelection(ed.toString().length());
		} else {
			mEdDetail.setText(infoBean.getHtmlContent());
		}
	}

	/**
	 * Decodes a Base64 image body from the server into a Bitmap. BitmapFactory returns null for
	 * data it cannot decode, and setAlterInforMation skips such pictures.
	 */
	private Bitmap getBitmap(String imgStr) {
		BASE64Decoder decoder = new BASE64Decoder();
		byte[] bites = null;
		try {
			bites = decoder.decodeBuffer(imgStr);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bites != null) {
			for (int i = 0; i < bites.length; ++i) {
				if (bites[i] < 0) {
					bites[i] += 256;
				}
			}
		}
		return BitmapFactory.decodeByteArray(bites, 0, bites.length);
	}

	/**
	 * 获取富文本内容
	 */
	private String getTexts() {
		// Builds the HtmlContent sent to the server by replacing each marker, found in text order,
		// with '<img-1>', '<img-2>' and so on. Example: 'hi<m1>x<m2>' becomes 'hi<img-1>x<img-2>'.
		// The numbers match each picture's position in getImgJson's array.
		String text = mEdDetail.getText().toString();
		Pattern p = Pattern.compile("[<][\\d]{14}[>]");
		Matcher m = p.matcher(text);
		int i = 1;
		while (m.find()) {
			text = text.replace(m.group(), "<img-" + i + ">");
			++i;
		}
		return text;
	}

	/** 把图片封装成BASE64 **/
	@SuppressLint("SdCardPath")
	private String getImgJson() {
		// Serialises the picture behind each marker, in text order, as {body, ext 'jpg', EID}. A
		// short mapImgPath value is an imgDateList index, so the existing body and EID are sent.
		// Any other value is new Base64 data and is sent with an empty EID. A body with no markers
		// gives '[]'.
		String text = mEdDetail.getText().toString();
		Pattern p = Pattern.compile("[<][\\d]{14}[>]");
		Matcher m = p.matcher(text);
		// Cleared first because the list is a field and keeps entries between calls.
		imgPathList.clear();
		while (m.find()) {
			imgPathList.add(m.group());
		}
		JSONArray images = new JSONArray();
		if (imgPathList.size() != 0) {
			for (int i = 0; i < imgPathList.size(); i++) {
				JSONObject obj = new JSONObject();
				try {
					if (mapImgPath.get(imgPathList.get(i)).length() < 4) {
						obj.put("body", imgDateList.get(
								Integer.valueOf(mapImgPath.get(imgPathList
										.get(i)))).getBody());
						obj.put("ext", "jpg");
						obj.put(
								"EID",
								imgDateList.get(
										Integer.valueOf(mapImgPath.get(imgPathList
												.get(i)))).getEID());
					} else {
						obj.put("body", mapImgPath.get(imgPathList.get(i)));
						obj.put("ext", "jpg");
						obj.put("EID", "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				images.put(obj);

			}
		}
		return images.toString();

	}

	/**
	 * One listener handles the form buttons and, once initPopMenu wires them, the popup's entries
	 * too.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.date_layout:// 日历定位
			// The calendar allows dates from one year before today to one year after, and opens on
			// today.
			Calendar nextYear = Calendar.getInstance();
			nextYear.add(Calendar.YEAR, 1);
			Calendar lastYear = Calendar.getInstance();
			lastYear.add(Calendar.YEAR, -1);
			dialogView = (CalendarPickerView) getLayoutInflater().inflate(
					R.layout.dialog_customized, null, false);
			dialogView.init(lastYear.getTime(), nextYear.getTime())
					.withSelectedDate(new Date());
			theDialog = new AlertDialog.Builder(this).setTitle("请选择日期")
					.setView(dialogView)
					.setNeutralButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Date uDate = dialogView.getSelectedDate();
							// Stored as yyyyMMdd, the form sent as ExpireDate; Util.formatDate
							// gives the form shown on screen.
							SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
							java.sql.Date sDate = new java.sql.Date(uDate
									.getTime());
							mLastDate = df.format(sDate);
							mEditDate.setTextColor(Color.parseColor("#333333"));
							mEditDate.setText(Util.formatDate(mLastDate));
							dialog.dismiss();
						}
					}).create();
			theDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					dialogView.fixDialogDimens();
				}
			});
			theDialog.show();
			break;
		case R.id.bt_add_img:// 添加图片
			chosePhoto();
			break;
		case R.id.bt_preview:// 预览
			// Each submit button needs an expiry date. The int passed tells go2PreView what to do
			// after the save: 0 only saves, 1 saves then promotes, 2 saves then opens
			// PostActivity.
			if ("".equals(mLastDate)) {
				showToast("请选择截止日期");
			} else {
				go2PreView(0);
			}
			break;
		case R.id.bt_apply:// 申请
			if ("".equals(mLastDate)) {
				showToast("请选择截止日期");
			} else {
				go2PreView(1);
			}
			break;
		case R.id.bt_post:// 发布
			if ("".equals(mLastDate)) {
				showToast("请选择截止日期");
			} else {
				go2PreView(2);
			}
			break;
		case R.id.bt_get_from_system:// 从系统获取图片
			mPopupWindow.dismiss();
			break;
		case R.id.bt_get_from_camera:
			mPopupWindow.dismiss();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// The photo comes back in onActivityResult under IMAGE_CAPTURE_CODE.
			startActivityForResult(intent, IMAGE_CAPTURE_CODE);
			break;
		case R.id.bt_cance:
			mPopupWindow.dismiss();
			break;

		default:
			break;
		}
	}

	/** 选择图片 **/
	private void chosePhoto() {
		// Opens a picker for any image type; the result comes back in onActivityResult under
		// IMAGE_CODE.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, IMAGE_CODE);
	}

	/**
	 * Camera and gallery results take one shared path. A content Uri in the result is resolved
	 * through the MediaStore DATA column to a file path, and HandlerImage loads that file scaled
	 * down. Without a Uri, the bitmap in the 'data' extra is used. Nothing happens unless the
	 * result is RESULT_OK and data is non-null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver cr = mContext.getContentResolver();
		Uri uri = null;
		String filePath;
		Bitmap bitmap = null;
		filepath = null;
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case IMAGE_CAPTURE_CODE:
			case IMAGE_CODE:
				if (data != null) {
					if (data.getData() != null) {
						try {
							uri = data.getData();
							String projection[] = { MediaStore.Images.Media.DATA };
							// cursor is a field, and the finally block closes it whether or not
							// the lookup throws. Any exception leaves bitmap null, so the
							// read-failure toast is shown.
							cursor = cr.query(uri, projection, null, null, null);
							cursor.moveToFirst();
							filePath = cursor.getString(cursor
									.getColumnIndex(projection[0]));
							filepath = filePath;
							bitmap = HandlerImage.getSmallBitmap(filePath);// 等比例压缩
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
					} else {
						bitmap = (Bitmap) data.getExtras().get("data");
					}
					// The marker carries the full file as Base64, or the returned bitmap when no file
					// came back; the 200x200 bitmap is only the on-screen thumbnail.
					String body = filepath != null ? GetImageStr(filepath) : Util.getBitmapStrBase64(bitmap);
					if (bitmap == null || body == null) {
						showToast("图片读取失败");
						break;
					}
					// A new marker keyed to the Base64 body is inserted at the cursor; the
					// thumbnail is only how it looks on screen.
					String mark = "<" + Util.getTimeNow() + ">";
					mapImgPath.put(mark, body);
					insertIntoEditText(getBitmapMime(
							Util.toWHbitmap(bitmap, 200, 200), mark));
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 绘制图片
	 */
	private SpannableString getBitmapMime(Bitmap pic, String mark) {

		// The span covers the whole marker, so the Editable holds the marker characters while the
		// picture is drawn over them. That is why getTexts and getImgJson can find pictures with a
		// regex on the plain text.
		SpannableString ss = new SpannableString(mark);
		ImageSpan span = new ImageSpan(this, pic);
		ss.setSpan(span, 0, mark.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * 向EditText指定光标位置插入一张图片
	 */
	private void insertIntoEditText(SpannableString ss) {
		// Inserts at the cursor, then moves the cursor just past the inserted marker, so pictures
		// added one after another keep their order.
		Editable et = mEdDetail.getText();
		int start = mEdDetail.getSelectionStart();
		et.insert(start, ss);
		mEdDetail.setText(et);
		mEdDetail.setSelection(start + ss.length());
	}

	/**
	 * 获取本地图片并转为base64编码; null when the file cannot be read.
	 */
	public static String GetImageStr(String imgFilePath) {
		// Reads the whole file into memory and Base64-encodes it; this encoded file, not the
		// thumbnail, is what gets uploaded.
		byte[] data = null;
		try {
			InputStream in = new FileInputStream(imgFilePath);
			data = new byte[in.available()];
			in.read(data);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		BASE64Encoder encoder = new BASE64Encoder();
		return encoder.encode(data);
	}

	/**
	 * 申请
	 **/
	protected void go2apply(InfoBean bean) {
		// Promotes a saved record by its EID, using the 'integral' account type with zero price
		// and total, for Variable.CITY. It runs only after a save in go2PreView has succeeded, and
		// it closes the progress dialog that call opened on both success and failure.
		String url = Util.getURL("/infor/Promote/") + bean.getEID();
		AjaxParams params = new AjaxParams();
		BasicHeader basicHeader = new BasicHeader("apitoken",
				Variable.USER_TOKEN);
		Header[] headers = { basicHeader };
		params.put("AccountTypeID", Variable.MAP_ACOUNT_TYPE.get("integral")
				.getEid());
		params.put("TotleSum", "0");
		params.put("Price", "0");
		params.put("ReleaseCityIDs", Variable.CITY);
		new FinalHttp().post(url, headers, params, null,
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						showToast("发布失败，请稍后再试");
						progressDialog.dismiss();
					}

					@Override
					public void onSuccess(Object t, String url) {
						super.onSuccess(t, url);
						showToast("发布成功");
						progressDialog.dismiss();
						// With the EID cleared, the next submit falls back to the edited bean's
						// EID, or to none for a new post.
						mEidSave = null;
					}
				});
	}

	/** dialog **/
	protected void exitDialog() {
		// Asks before discarding edits; only the '确认' button finishes the activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认放弃本次编辑么？");
		builder.setTitle("提示");
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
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

	/***
	 * 加载图片选择
	 */
	private void addPhoto() {
		// Shows the photo-source popup at the bottom over the dim backdrop. initPopMenu builds a
		// new popup on each call, and dismissing it hides the backdrop again.
		initPopMenu();
		mBackView.setVisibility(View.VISIBLE);
		mPopupWindow.showAtLocation(mContentView, Gravity.BOTTOM, 0, 0);
	}

	private void initPopMenu() {
		mPopupWindow = new PopupWindow(mContext);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.popmenu_add_photo_layout, null);
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.popAnimationDown2Up);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mBackView.setVisibility(View.GONE);
			}
		});
		TextView tv1 = (TextView) view.findViewById(R.id.bt_get_from_system);
		TextView tv2 = (TextView) view.findViewById(R.id.bt_get_from_camera);
		TextView tv3 = (TextView) view.findViewById(R.id.bt_cance);
		// These entries go to onClick, where every branch dismisses the popup.
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
	}

	/*** 保存或提交信息 **/
	private void go2PreView(final int isSave) {
		// Saves the form, then branches on isSave. The EID sent is mEidSave from an earlier save
		// on this screen, else the edited bean's EID, else none. Edit mode posts to the
		// savseinformation endpoint and a new post to AddInformationWithBase64; both carry the
		// apitoken header.
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setTitle("正在发表");
		progressDialog.setCancelable(true);
		progressDialog.show();
		String images = getImgJson();
		String texts = getTexts();
		AjaxParams params = new AjaxParams();
		BasicHeader basicHeader = new BasicHeader("apitoken",
				Variable.USER_TOKEN);
		Header[] headers = { basicHeader };
		if (mEidSave != null) {
			params.put("EID", mEidSave);
		} else if (infoBean != null) {
			params.put("EID", infoBean.getEID());
		}
		params.put("HtmlContent", texts);
		params.put("Summary", "");
		params.put("ExpireDate", mLastDate);
		params.put("Title", mEdTitle.getText().toString());
		params.put("InfoTypeID", Variable.MAP_INFO_TYPE.get(Type).getEid());
		params.put("images", images);
		params.put("isweb", "0");
		String url = "";
		if (infoBean != null) {
			url = Util.getURL("/Infor2/savseinformation/0");
		} else {
			url = Util.getURL("/Infor2/AddInformationWithBase64/0");
		}
		new FinalHttp().post(url, headers, params, null,
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						progressDialog.dismiss();
						showToast("网络异常，请稍后再试" + strMsg);
					}

					@Override
					public void onSuccess(Object t, String url) {
						super.onSuccess(t, url);
						// The reply's EID is kept so that another submit from this screen sends
						// it.
						InfoBean bean = JsonUtil.getInfoBean(t.toString());
						mEidSave = bean.getEID();
						if (isSave == 0) {
							showToast("已保存");
							progressDialog.dismiss();
						} else if (isSave == 1) {
							// Case 1 leaves the progress dialog open; go2apply closes it when the
							// promote request ends.
							go2apply(bean);
						} else {
							progressDialog.dismiss();
							// Cleared before moving on to PostActivity.
							mEidSave = null;
							Intent intent = new Intent();
							intent.putExtra("bean", bean);
							intent.setClass(EditInfoActivity.this,
									PostActivity.class);
							startActivity(intent);
						}
					}
				});

	}

	/**
	 * Returns the value for key as a string. It returns "" when obj is null, when obj lacks the
	 * key, or when getString throws.
	 */
	public static String parseJsonBykey(JSONObject obj, String key) {
		String returnStr = "";
		if (obj != null && obj.has(key)) {
			try {
				returnStr = obj.getString(key);
			} catch (JSONException e) {
			}
		}
		return returnStr;
	}

	/**
	 * Back closes the screen at once only when the title and the body are both empty. Pictures are
	 * marker text in the body, so a body holding only pictures still brings up the confirm dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if ("".equals(mEdDetail.getText().toString())
					&& "".equals(mEdTitle.getText().toString())) {
				finish();
			} else {
				exitDialog();
			}
			// Handled here, so the base class does not close the screen as well.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
