/*
 * Edits one field of the signed-in user's profile; the "type" extra picks which field. onCreate
 * shows only that field's layout section and fills it from Variable.USER_INFO_BEAN. Name,
 * signature and phone add a save button to the title bar, while sex saves as soon as a box is
 * checked. go2save posts just the chosen field with the token header; on success it passes the
 * response to JsonUtil.setUserData and closes the screen, and on failure it shows a toast.
 */
package com.android.xinghua.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lantavel.classmate.R;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.util.JsonUtil;
import com.android.xinghua.util.Util;
import com.android.xinghua.views.BaseActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * @Description: 编辑个人信息界面
 */
public class AlterUserInfoActivity extends BaseActivity {

    private TextView mSaveMenu;
    /**
     * Characters left out of 32 in the signature counter; recomputed on every edit.
     */
    private int number = 32;

    // 控件
    private EditText tv_name;
    private EditText tv_phonenumber;
    private EditText tv_signature;

    private CheckBox boy;
    private CheckBox gril;

    private TextView wordNumber;

    /**
     * Also decides in go2save which single parameter is posted.
     */
    private int type;//判断进入类型

    /**
     * Holds the code posted as "Sex": "0" for the boy box, "1" for the other box.
     */
    private String mSex;    //存性别字段

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alter_my_information_layout);
        // 添加顶部标题栏
        addContentView(mTabTitleBar, mTabParams);
        mTabTitleBar.showLeft();

        // 1--姓名，2--性别，3--个性签名，4--手机号码
        type = getIntent().getIntExtra("type", 0);
        switch (type) {
            case 1:
                mTabTitleBar.setTile("姓名");
                initViews1();
                break;
            case 2:
                mTabTitleBar.setTile("性别");
                initViews2();
                break;
            case 3:
                mTabTitleBar.setTile("个性签名");
                initViews3();
                break;
            case 4:
                mTabTitleBar.setTile("手机号码");
                initViews4();
                break;
            // Any other value shows no section and adds no save button.
            default:
                break;
        }
    }

    /**
     * 姓名编辑页面
     */
    private void initViews1() {
        findViewById(R.id.name_layout).setVisibility(View.VISIBLE);
        tv_name = (EditText) findViewById(R.id.myinfo_user_name);
        tv_name.setText(Variable.USER_INFO_BEAN.getUserName());
        // Selects the whole current name so that typing replaces it.
        tv_name.setSelection(0, Variable.USER_INFO_BEAN.getUserName().length());
        addTabRightMenu();
    }

    //性别
    private void initViews2() {
        findViewById(R.id.sex_layout).setVisibility(View.VISIBLE);
        boy = (CheckBox) findViewById(R.id.checkbox_boy);
        gril = (CheckBox) findViewById(R.id.checkbox_gril);

        //初始设置值
        mSex = Variable.USER_INFO_BEAN.getSex();
        // Only the exact text "男" checks the boy box; any other value, null included, checks the
        // other one. Both boxes are set before their listeners are attached, so this does not
        // trigger a save.
        if ("男".equals(mSex)) {
            boy.setChecked(true);
            mSex = "0";
        } else {
            gril.setChecked(true);
            mSex = "1";
        }

        boy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking one box clears the other and unchecking one checks the other, which
                // fires the other box's listener as well; only the box that gets checked saves.
                if (isChecked) {
                    gril.setChecked(false);
                    mSex = "0";
                    go2save();
                } else {
                    gril.setChecked(true);
                    mSex = "1";
                }
            }
        });
        gril.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Trace: with boy checked, tapping gril checks it. This handler unchecks boy, and
                // boy's listener re-checks gril (already checked, so nothing more fires) and sets
                // "1". Back here, mSex is set to "1" and exactly one save is sent.
                if (isChecked) {
                    boy.setChecked(false);
                    mSex = "1";
                    go2save();
                } else {
                    boy.setChecked(true);
                    mSex = "0";
                }
            }
        });
    }

    //个性签名
    private void initViews3() {
        findViewById(R.id.signature_layout).setVisibility(View.VISIBLE);
        tv_signature = (EditText) findViewById(R.id.myinfo_user_signature);
        wordNumber = (TextView) findViewById(R.id.word_nnumber);
        addTabRightMenu();
        tv_signature.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: a 10-character signature shows 22. The watcher is added before the
                // setText below, so the count also shows for the loaded signature.
                number = 32 - s.length();
                wordNumber.setText(number + "");
            }
        });
        tv_signature.setText(Variable.USER_INFO_BEAN.getMySign());
        // Puts the cursor at the end of the loaded text.
        tv_signature.setSelection(Variable.USER_INFO_BEAN.getMySign().length());
    }

    //手机号码
    private void initViews4() {
        findViewById(R.id.phone_layout).setVisibility(View.VISIBLE);
        tv_phonenumber = (EditText) findViewById(R.id.myinfo_user_phonenumber);
        tv_phonenumber.setText(Variable.USER_INFO_BEAN.getMobilePhone());
        tv_phonenumber.setSelection(Variable.USER_INFO_BEAN.getMobilePhone().length());
        addTabRightMenu();
    }

    /**
     * 添加右侧菜单
     */
    private void addTabRightMenu() {
        mSaveMenu = new TextView(this);
        mSaveMenu.setText("保存");
        mSaveMenu.setTextColor(Color.parseColor("#ffffff"));
        mSaveMenu.setTextSize(20);
        mSaveMenu.setPadding(0, 0, 0, 0);
        mSaveMenu.setGravity(Gravity.CENTER_VERTICAL);
        mSaveMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves whichever field this screen was opened for.
                go2save();
            }
        });
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.CENTER_VERTICAL);
        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params1.setMargins(0, 0, 20, 0);
        mTabTitleBar.addView(mSaveMenu, params1);
    }

    /**
     * 网络请求
     */
    protected void go2save() {
        String url = Util.getURL("/Infor2/UpdateMe/0");
        AjaxParams params = new AjaxParams();
        // Only the field for the current type is sent.
        switch (type) {
            case 1:
                params.put("username", tv_name.getText().toString());
                break;
            case 2:
                params.put("Sex", mSex);
                break;
            case 3:
                params.put("mysign", tv_signature.getText().toString());
                break;
            case 4:
                params.put("mobilephone", tv_phonenumber.getText().toString());

                // The parameter is added before this check, but the return comes before any
                // request, so a number that fails Util.checkPHONE is never posted.
                if (!Util.checkPHONE(tv_phonenumber.getText().toString())) {
                    showToast("请输入正确的电话号码");
                    return;
                }
                break;
        }
        BasicHeader basicHeader = new BasicHeader("apitoken", Variable.USER_TOKEN);
        Header[] headers = {basicHeader};

        FinalHttp fh = new FinalHttp();
        fh.post(url, headers, params, null, new AjaxCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(Throwable error, String strMsg) {
                super.onFailure(error, strMsg);
                // Stays on this screen after a failure so the user can try saving again.
                Toast.makeText(mContext, "修改信息失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object response, String url) {
                super.onSuccess(response, url);
                // On success the response goes to JsonUtil.setUserData, then this screen closes.
                JsonUtil.setUserData(response.toString());
                finish();
            }
        });
    }
}
