/*
 * Recharge screen with two alternative amount fields, money (mEdtv1) and integral (mEdtv2), each
 * paired with a radio button. Focus on a field checks its radio button and unchecks the other, and
 * clicking a radio button moves focus to its field, so radio state and focus follow each other.
 * Typing in the integral field mirrors the text with "00" appended in mIntegralNumber. The soft
 * keyboard is shown on create and hidden on stop.
 */
package com.android.xinghua.mine;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lantavel.classmate.R;
import com.android.xinghua.views.BaseActivity;

public class RechargeActivity extends BaseActivity implements View.OnClickListener{
	private RadioButton mRadioBt1,mRadioBt2;
	private ImageView mImg1,mImg2,mImg3;
	private EditText mEdtv1,mEdtv2;
	private TextView mIntegralNumber;
	/**
	 * Every view is looked up inside the R.id.head view, so initViews must run after this is
	 * assigned in onCreate.
	 */
	private View mContentView;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_recharge);
		addContentView(mTabTitleBar,mTabParams);
		mTabTitleBar.showLeft();
		mTabTitleBar.setTile("\ufffd\ufffd\u05b5");
		mContentView=findViewById(R.id.head);
		mContext=this;
		initViews();
		// Runs after initViews so mEdtv1 is already bound; with a null view the helper does
		// nothing.
		showSoftInput(mEdtv1);
	}
	private void initViews() {
		mRadioBt1=(RadioButton) mContentView.findViewById(R.id.recharge_money_chose);
		mRadioBt2=(RadioButton) mContentView.findViewById(R.id.recharge_ingetral_chose);
		mEdtv1=(EditText) mContentView.findViewById(R.id.recharge_edtv1);
		mEdtv2=(EditText) mContentView.findViewById(R.id.recharge_edtv2);
		mIntegralNumber=(TextView) mContentView.findViewById(R.id.recharge_integral_number);
		mImg1=(ImageView) mContentView.findViewById(R.id.recharge_img1);
		mImg2=(ImageView) mContentView.findViewById(R.id.recharge_img2);
		mImg3=(ImageView) mContentView.findViewById(R.id.recharge_img3);
		mRadioBt1.setOnClickListener(this);
		mRadioBt2.setOnClickListener(this);
		mImg1.setOnClickListener(this);
		mImg2.setOnClickListener(this);
		mImg3.setOnClickListener(this);
		// hasFocus is ignored, so this fires on both gaining and losing focus and checks mRadioBt1
		// either way.
		mEdtv1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mRadioBt1.setChecked(true);
				mRadioBt2.setChecked(false);
			}
		});
		mEdtv2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mRadioBt2.setChecked(true);
				mRadioBt1.setChecked(false);
			}
		});
		mEdtv2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Plain string appending with no numeric check: "5" shows "500", "1.5" shows
				// "1.500", and an empty field shows "00".
				mIntegralNumber.setText(s.toString()+"00");
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_money_chose:
			// The two radio buttons are kept exclusive by hand here and in the focus listeners.
			mRadioBt2.setChecked(false);
			mEdtv1.requestFocus();
			break;
		case R.id.recharge_ingetral_chose:
			mRadioBt1.setChecked(false);
			mEdtv2.requestFocus();
			break;
		case R.id.recharge_img1:
			this.go2Recharge(1);
			break;
		case R.id.recharge_img2:
			this.go2Recharge(1);
			break;
		case R.id.recharge_img3:
			this.go2Recharge(1);
			break;
		}
	}
	private void go2Recharge(int index){
		// The empty-amount toast appears only when both fields are empty; otherwise the money
		// field is checked first.
		if("".equals(mEdtv1.getText().toString())&&"".equals(mEdtv2.getText().toString())){
			Toast.makeText(mContext, "\u8bf7\u8f93\u5165\u5145\u503c\u91d1\ufffd?", Toast.LENGTH_SHORT).show();
		}else if(!"".equals(mEdtv1.getText().toString())){
			
		}else if(!"".equals(mEdtv2.getText().toString())){
			
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Both fields are hidden because either may hold the keyboard; hideSoftInput ignores null
		// views.
		hideSoftInput(mEdtv1);
		hideSoftInput(mEdtv2);
	}
	 /**
	  * Static helpers taking any view: the input method is found through the view's context, and
	  * hiding uses the view's application window token.
	  */
	 public static void hideSoftInput(View v) {  
	        if (null != v) {  
	            InputMethodManager imm = (InputMethodManager) v  
	                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
	            if (imm.isActive()) {  
	                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);  
	            }  
	        }  
	    }  
	 public static void showSoftInput(View v){
		 if (null != v) {  
	            InputMethodManager imm = (InputMethodManager) v  
	                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
	            // Acts only when the input method reports inactive, then both requests the
	            // keyboard for v and toggles it with SHOW_FORCED.
	            if (!imm.isActive()) {
	            	imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	            	imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
	            }  
	        } 
	}
}
