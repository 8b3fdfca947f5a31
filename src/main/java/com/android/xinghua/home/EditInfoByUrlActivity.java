/*
 * Lets the user write or edit an information post whose body is a web address rather than rich
 * content, and save it to the server. A saved post can then be promoted or passed on to a posting
 * screen. onCreate builds the form and, when an InfoBean arrives in the intent, fills it through
 * setAlterInforMation. The date picker writes the deadline into mLastDate. Each of the three
 * buttons needs that deadline and calls go2PreView with a mode. go2PreView saves and keeps the
 * returned EID in mEidSave, so later saves update the same record, then ends, calls go2apply, or
 * opens PostActivity. progressDialog is shared, so go2apply closes the dialog the save opened.
 */
package com.android.xinghua.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.bean.InfoBean;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.util.InitializeDataUtil;
import com.android.xinghua.util.JsonUtil;
import com.android.xinghua.util.Util;
import com.android.xinghua.views.BaseActivity;
import com.squareup.timessquare.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class EditInfoByUrlActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext = this;
    private EditText mEdTitle;
    private EditText mEdDetail;
    private TextView mEditDate;
    private LinearLayout mDateLayout;
    private Button btPreview;
    private Button bt_apply;
    private Button bt_post;
    //        图片布局
    private LinearLayout mImgAddLayout;
    //    日期设置
    private CalendarPickerView dialogView;
    private AlertDialog theDialog;
    //   记录发表的信息类型
    private String Type = null;
    /**
     * An empty string means no deadline has been picked yet, and each submit button refuses to
     * send while it stays empty. Otherwise it holds the raw deadline value that is sent as
     * ExpireDate.
     */
    private String mLastDate = "";
    private InfoBean infoBean = null;
    /**
     * EID returned by the most recent save. go2PreView sends it ahead of infoBean's EID, so
     * repeated saves on this screen update one record. It is cleared after a promotion succeeds
     * and before moving to PostActivity.
     */
    private String mEidSave=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_info_main);
        // A second, separate copy of the layout goes into the BaseActivity field. The findViewById
        // calls below resolve against the view set by setContentView.
        mContentView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.add_info_main, null);
        addContentView(mTabTitleBar, mTabParams);
        mTabTitleBar.showLeft();

        // The "type" extra is a key into Variable.MAP_INFO_TYPE, and go2PreView later uses the
        // same key to look up InfoTypeID.
        Type = getIntent().getStringExtra("type");
        if (Type != null)
            mTabTitleBar.setTile("发布" + Variable.MAP_INFO_TYPE.get(Type).getName());

        mEdTitle = (EditText) findViewById(R.id.title);
        mEdDetail = (EditText) findViewById(R.id.detail);
        mEditDate = (TextView) findViewById(R.id.last_date);
        mDateLayout = (LinearLayout) findViewById(R.id.date_layout);
        btPreview = (Button) findViewById(R.id.bt_preview);
        bt_apply = (Button) findViewById(R.id.bt_apply);
        bt_post=(Button)findViewById(R.id.bt_post);
        mImgAddLayout = (LinearLayout) findViewById(R.id.add_img_layout);

        // The detail box holds a URL, not text with pictures, so the image area is hidden and
        // go2PreView always sends an empty images array.
        mEdDetail.setHint("https://......");
        mImgAddLayout.setVisibility(View.GONE);
        btPreview.setOnClickListener(this);
        bt_apply.setOnClickListener(this);
        bt_post.setOnClickListener(this);
        mDateLayout.setOnClickListener(this);

        // go2apply sends Variable.CITY as the release cities, so it is filled here if still empty.
        if ("".equals(Variable.CITY)) InitializeDataUtil.setAppCity();

        // A bean in the intent switches to edit mode, and go2PreView then posts to the save
        // endpoint instead of the add endpoint.
        infoBean = (InfoBean) getIntent().getSerializableExtra("bean");
        if (infoBean != null){
            setAlterInforMation();

            String state = getIntent().getStringExtra("state");
            // With a "state" extra only the preview button is left, relabelled, so the only action
            // possible is a plain save (mode 0).
            if (state != null) {
                bt_apply.setVisibility(View.GONE);
                bt_post.setVisibility(View.GONE);
                btPreview.setText("确认修改");
            }
        }
    }

    /**
     * The title bar here takes its type from the bean, overriding any "type" extra. The view shows
     * the formatted date, while mLastDate keeps the bean's raw value, and that raw value is what a
     * save sends back.
     */
    private void setAlterInforMation() {
        Type = infoBean.getInfoTypeKey();
        if (Type != null && !"".equals(infoBean.getInfoTypeKey()))
            mTabTitleBar.setTile("修改" + Variable.MAP_INFO_TYPE.get(Type).getName());
        mEdTitle.setText(infoBean.getTitle());
        mEditDate.setText(Util.formatDate(infoBean.getExpireDate()));

        mLastDate = infoBean.getExpireDate();
        mEdDetail.setText(infoBean.getHtmlContent());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_layout:
                // The picker allows dates from one year before today to one year after, with today
                // preselected.
                Calendar nextYear = Calendar.getInstance();
                nextYear.add(Calendar.YEAR, 1);

                Calendar lastYear = Calendar.getInstance();
                lastYear.add(Calendar.YEAR, -1);
                dialogView = (CalendarPickerView) getLayoutInflater().inflate(R.layout.dialog_customized, null, false);
                dialogView
                        .init(lastYear.getTime(), nextYear.getTime())
                        .withSelectedDate(new Date());

                theDialog = new AlertDialog.Builder(this)
                        .setTitle("请选择日期")
                        .setView(dialogView)
                        .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Date uDate = dialogView.getSelectedDate();
                                // The chosen day becomes an eight-digit string of year, month and
                                // day with no separators, the same form Util.formatDate then turns
                                // into display text.
                                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                                java.sql.Date sDate = new java.sql.Date(uDate.getTime());
                                mLastDate = df.format(sDate);
                                // The text colour is set to dark so a chosen date no longer looks
                                // like the placeholder.
                                mEditDate.setTextColor(Color.parseColor("#333333"));
                                mEditDate.setText(Util.formatDate(mLastDate));
                                dialogInterface.dismiss();
                            }
                        }).create();
                // fixDialogDimens is called only once the dialog is showing, after its window
                // exists.
                theDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        dialogView.fixDialogDimens();
                    }
                });
                theDialog.show();
                break;
            case R.id.bt_preview:
                if ("".equals(mLastDate)) {
                    showToast("请选择截止日期");
                    break;
                }
                // Mode 0 only saves. Modes 1 and 2 below save and then promote, or save and then
                // open the posting screen.
                go2PreView(0);
                break;
            case R.id.bt_apply:
                if ("".equals(mLastDate)){
                    showToast("请选择截止日期");
                    break;
                }
                go2PreView(1);
                break;
            case R.id.bt_post:
                if ("".equals(mLastDate)){
                    showToast("请选择截止日期");
                    break;
                }
                go2PreView(2);
                break;
            default:
                break;
        }
    }


    //发表
    protected void go2apply(InfoBean bean) {

        // The promote endpoint takes the saved record's EID as the last path segment.
        String url = Util.getURL("/infor/Promote/")+bean.getEID();

        AjaxParams params = new AjaxParams();

        BasicHeader basicHeader = new BasicHeader("apitoken", Variable.USER_TOKEN);
        Header[] headers = {basicHeader};
        //付款方式
        params.put("AccountTypeID", Variable.MAP_ACOUNT_TYPE.get("integral").getEid());
        //总付款积分
        params.put("TotleSum", "0");
        //付款值
        params.put("Price", "0");
        //发表隔区域
        params.put("ReleaseCityIDs", Variable.CITY);

        new FinalHttp().post(url, headers, params, null, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                showToast("发布失败，请稍后再试");
                // The progress dialog was opened by go2PreView and left showing for mode 1, so it
                // is closed here on both outcomes.
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(Object t, String url) {
                super.onSuccess(t, url);
               showToast("发布成功");
               progressDialog.dismiss();
                // Once the promotion succeeds, a later save falls back to infoBean's EID, or sends
                // no EID at all.
                mEidSave=null;

            }
        });
    }

    //提示对话框
    protected void exitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认放弃本次编辑么？");
        builder.setTitle("提示");
        // The negative button, labelled confirm, discards the edit and closes the screen. The
        // positive one, labelled cancel, only closes the dialog.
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

    /**
     * Written by go2PreView and dismissed either there or in go2apply's callbacks, depending on
     * the mode.
     */
    private ProgressDialog progressDialog;

    //    @isSave 0 仅保存，1 保存后推广，2 保存后进入发表页
    private void go2PreView(final int isSave) {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle("正在发表");
        // Being cancelable lets the user hide the dialog, but the request still runs and its
        // callback still acts.
        progressDialog.setCancelable(true);
        progressDialog.show();

        AjaxParams params = new AjaxParams();

        BasicHeader basicHeader = new BasicHeader("apitoken", Variable.USER_TOKEN);
        Header[] headers = {basicHeader};
        // EID precedence: the last saved EID, then the edited bean's EID, otherwise none.
        if (mEidSave != null) params.put("EID", mEidSave);
        else if (infoBean != null) params.put("EID", infoBean.getEID());
        //内容
        params.put("HtmlContent", mEdDetail.getText().toString());
        params.put("Summary", "");
        // 发表截止日期
        params.put("ExpireDate", mLastDate);
//        标题
        params.put("Title", mEdTitle.getText().toString());
//       类型
        params.put("InfoTypeID", Variable.MAP_INFO_TYPE.get(Type).getEid());
//           图片
        params.put("images", "[]");
//        信息来源
        params.put("isweb", "1");

        String url;
        // The endpoint depends only on whether a bean was passed in, not on mEidSave. A new post
        // saved twice still goes to the add endpoint, with the EID included the second time.
        if (infoBean != null) {
            url = Util.getURL("/Infor2/savseinformation/0");
        } else {
            url = Util.getURL("/Infor2/AddInformationWithBase64/0");
        }
        new FinalHttp().post(url, headers, params, null, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                progressDialog.dismiss();
                showToast("网络异常，请稍后再试" + strMsg);
            }

            @Override
            public void onSuccess(Object t, String url) {
                super.onSuccess(t, url);

                // The response is parsed into a bean, and its EID is kept so the next save targets
                // the same record.
                InfoBean bean = JsonUtil.getInfoBean(t.toString());
                mEidSave=bean.getEID();
                if (isSave == 0) {
                    showToast("已保存");
                    progressDialog.dismiss();
                } else if (isSave == 1) {
                    // The progress dialog stays open here and go2apply closes it when the
                    // promotion finishes.
                    go2apply(bean);
                } else {
                    progressDialog.dismiss();
                    // The saved bean goes to PostActivity. mEidSave is reset so that coming back
                    // and saving does not reuse it.
                    mEidSave=null;
                    Intent intent = new Intent();
                    intent.putExtra("bean", bean);
                    intent.setClass(EditInfoByUrlActivity.this, PostActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // If both title and detail are empty, back closes the screen at once. Otherwise
                // the user is asked to confirm discarding the edit.
                if ("".equals(mEdDetail.getText().toString()) && "".equals(mEdTitle.getText().toString()))
                    finish();
                else exitDialog();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
