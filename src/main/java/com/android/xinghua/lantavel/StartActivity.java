/*
 * Splash screen that checks connectivity each time it becomes visible. Offline, it shows a toast
 * and exits two seconds later; online, it stores the display size in Variable, calls the
 * InitializeDataUtil loaders and the user-data load, then starts an update check through
 * UpdateManager.
 */
package com.android.xinghua.lantavel;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.lantavel.classmate.R;
import com.android.xinghua.application.ExitApplication;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.tools.UpdateManager;
import com.android.xinghua.util.InitializeDataUtil;
import com.android.xinghua.util.NetUtils;
import com.android.xinghua.views.BaseActivity;

public class StartActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_layout);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onStart() {
		super.onStart();
		//检测网络
		if (!NetUtils.isNetworkConnected(this)) {
			Toast.makeText(this, R.string.check_newt, Toast.LENGTH_SHORT).show();
			//2秒钟后退出程序
			new Handler().postDelayed(new Runnable() {
				public void run() {
					ExitApplication.exit();
				}
			}, 2000);
		} else {
			// Stored in static Variable fields for other screens; getWidth and getHeight give the
			// default display's size in pixels.
			Variable.mDisplay = getWindowManager().getDefaultDisplay();
			Variable.witdh = Variable.mDisplay.getWidth();
			Variable.height = Variable.mDisplay.getHeight();
			//加载app当前城市
			InitializeDataUtil.setAppCity();
			//初始化信息类型
			InitializeDataUtil.getInfoType();
			//初始化代理商
			InitializeDataUtil.getProxyCity();
			//初始化注册类型
			InitializeDataUtil.getAcountType();
			//初始化转发到类型
			InitializeDataUtil.getForwardToType();
			
			InitializeDataUtil.getUserData(this);
			//检测更新
			UpdateManager manager = new UpdateManager(this);
			// 检查软件更新
			manager.checkUpdate();
		}
	}

	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			break;
		}
		// Returns true for every key, not only back, so none reaches the default handling and back
		// cannot close the splash screen.
		return true;
	}
}
