/*
 * Builds the title bar in code from two white TextViews. The title is centred and set through
 * setTile. The left button fills the bar's height on the left and stays hidden until showLeft;
 * callers attach its click through getLeftButton.
 */
package com.android.xinghua.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The title bar: a centred title and a left "返回" button, hidden until showLeft.
 */
public class TabTitleBar extends RelativeLayout {
	private TextView mTitle;
	private TextView mLeftButton;

	public TabTitleBar(Context context) {
		super(context);
		init(context);
	}

	public TabTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mTitle = new TextView(context);
		mTitle.setTextColor(Color.WHITE);
		// setTextSize with a single float value is in sp, so the text scales with the user's font
		// setting.
		mTitle.setTextSize(18);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(CENTER_IN_PARENT);
		addView(mTitle, titleParams);

		mLeftButton = new TextView(context);
		mLeftButton.setText("返回");
		mLeftButton.setTextColor(Color.WHITE);
		mLeftButton.setTextSize(16);
		mLeftButton.setGravity(Gravity.CENTER_VERTICAL);
		// The padding is in raw pixels, not dp.
		mLeftButton.setPadding(20, 0, 20, 0);
		mLeftButton.setVisibility(View.GONE);
		// Full height plus centre-vertical gravity keeps the text centred and makes the whole bar
		// height tappable.
		LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		leftParams.addRule(ALIGN_PARENT_LEFT);
		addView(mLeftButton, leftParams);
	}

	public void setTile(String title) {
		mTitle.setText(title);
	}

	public void showLeft() {
		mLeftButton.setVisibility(View.VISIBLE);
	}

	/**
	 * No click listener is set here; the caller adds one to this view.
	 */
	public View getLeftButton() {
		return mLeftButton;
	}
}
