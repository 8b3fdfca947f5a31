/*
 * Opens a withdrawal screen titled "提现" that adds only the shared title bar with its back button
 * and sets no layout of its own.
 */
package com.android.xinghua.mine;

import android.os.Bundle;

import com.android.xinghua.views.BaseActivity;

public class WithdrawalsActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(mTabTitleBar,mTabParams);
		mTabTitleBar.showLeft();
		mTabTitleBar.setTile("提现");
	}
}
