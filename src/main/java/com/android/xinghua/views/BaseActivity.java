/*
 * Base screen that other screens extend. In onCreate it registers the screen with ExitApplication,
 * builds an orange title bar whose left button finishes the screen, prepares layout params 48 dp
 * high for that bar, and sets a slide-in-from-right transition. onPause sets the matching
 * slide-out. A FinalHttp client is created with each instance.
 */
package com.android.xinghua.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.lantavel.classmate.R;
import com.android.xinghua.application.ExitApplication;
import com.android.xinghua.util.Util;

import net.tsz.afinal.FinalHttp;

public class BaseActivity extends FragmentActivity {

	/**
	 * Set at field initialisation and set again in onCreate, so showToast has a context either
	 * way.
	 */
	public Context mContext =this;
	public FinalHttp fh;
	public TabTitleBar mTabTitleBar;
	public ViewGroup.LayoutParams mTabParams;
	public View mContentView;
	
	/**
	 * Creating fh here means the HTTP client already exists before onCreate runs.
	 */
	public BaseActivity(){
		fh =new FinalHttp();
	}
	
	@Override   
    protected void onCreate(Bundle savedInstanceState) {   
	   super.onCreate(savedInstanceState);
	   mContext =this;
	   ExitApplication.addActivity(this);
	   // Full width, with the height converted from 48 dp to pixels by Util.dip2px.
	   mTabParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				Util.dip2px(48));
		mTabTitleBar = new TabTitleBar(this);
		mTabTitleBar.setBackgroundColor(Color.parseColor("#ff9000"));
		mTabTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BaseActivity.this.finish();
			}
        });
	  // The screen slides in from the right while the previous screen stays still.
	  overridePendingTransition(R.anim.slide_in_right,R.anim.anim_out_none);
	}
	
	public void showToast(String text){
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}
	
	public void showToast(int resId){
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// This runs on every pause, including when another screen opens on top, not only when this
		// one finishes.
		overridePendingTransition(R.anim.anim_out_none,R.anim.slide_out_right);
	}
}
