/*
 * Static screen that shows the level rules layout under the shared title bar with its left button
 * shown, and has no other logic.
 */
package com.android.xinghua.mine;

import android.os.Bundle;

import com.android.lantavel.classmate.R;
import com.android.xinghua.views.BaseActivity;

public class LevelIntroduceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.level_introduce_layout);
        addContentView(mTabTitleBar, mTabParams);
        mTabTitleBar.showLeft();
        mTabTitleBar.setTile("级别规则");
    }

}
