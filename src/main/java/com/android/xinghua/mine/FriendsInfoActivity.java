/*
 * Shows a friend's profile from the UserBean passed in the launching intent under "bean": name,
 * signature, sex, phone number, city and photo. The views are filled once in onCreate and no
 * request is made.
 */
package com.android.xinghua.mine;

import android.os.Bundle;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.bean.UserBean;
import com.android.xinghua.util.Util;
import com.android.xinghua.views.BaseActivity;
import com.android.xinghua.views.RoundImageView;

public class FriendsInfoActivity extends BaseActivity {

    private TextView tv_name;
    private TextView tv_sex;
    private TextView tv_phonenumber;
    private TextView tv_location;
    private TextView tv_signature;
    private TextView tv_lever;
    private RatingBar start_lever;
    private RoundImageView user_photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_information_layout);
        addContentView(mTabTitleBar, mTabParams);
        mTabTitleBar.showLeft();
        mTabTitleBar.setTile("资料详情");

        tv_name = (TextView) findViewById(R.id.mine_user_name);
        tv_signature = (TextView) findViewById(R.id.mine_user_signature);
        tv_sex = (TextView) findViewById(R.id.friends_info_user_sex);
        tv_phonenumber = (TextView) findViewById(R.id.friends_info_user_phonenumber);
        tv_location = (TextView) findViewById(R.id.friends_info_user_location);
        user_photo = (RoundImageView) findViewById(R.id.mine_user_photo);

        // The starting intent must carry this extra; without it bean is null and the first getter
        // call throws.
        UserBean bean = (UserBean) getIntent().getSerializableExtra("bean");
        tv_name.setText(bean.getUserName());

        // A signature whose text is exactly "null" is shown as empty instead of printing that
        // word.
        if ("null".equals(bean.getMySign())) {
            tv_signature.setText("");
        } else {
            tv_signature.setText(bean.getMySign());
        }
        tv_sex.setText(bean.getSex());
        tv_phonenumber.setText(bean.getMobilePhone());
        tv_location.setText(bean.getCityName());
        // The photo uses user_photo_default, passed for all three image options.
        Util.displayImageByOptions(mContext,
                bean.getPhotoUrl(), user_photo,
                Util.getImageOptions(com.lantavel.classmatelibs.R.drawable.user_photo_default,
                        com.lantavel.classmatelibs.R.drawable.user_photo_default,
                        com.lantavel.classmatelibs.R.drawable.user_photo_default));
    }

}
