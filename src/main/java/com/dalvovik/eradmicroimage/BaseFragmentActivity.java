/*
 * Base for activities that host fragments. Each one is registered in ActivityCollector while it
 * lives and takes the static BaseActivity.netEvent slot, so network changes reach it. It also
 * reads the current network state, and on KitKat and later it draws under translucent status and
 * navigation bars.
 */
package com.dalvovik.eradmicroimage;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.dalvovik.eradmicroimage.help.NetBroadcastReceiver;
import com.dalvovik.eradmicroimage.help.NetUtil;

/**
 * 
 * @ClassName: BaseFragmentActivity 
 * @Description: 含Fragment的活动的基类，与BaseActivity相同
 */
public class BaseFragmentActivity extends FragmentActivity implements NetBroadcastReceiver.NetEvent {
	private int netMobile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The slot holds one listener, so the most recently created activity receives onNetChange.
		BaseActivity.netEvent = this;
		inspectNet();
		ActivityCollector.addActivity(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}

	public boolean inspectNet() {
		this.netMobile = NetUtil.getNetWorkState(BaseFragmentActivity.this);
		return isNetConnect();
	}

	@Override
	public void onNetChange(int netMobile) {
		this.netMobile = netMobile;
		isNetConnect();
	}

	public boolean isNetConnect() {
		// Only Wi-Fi or mobile data count as connected; any other NetUtil state is offline.
		return netMobile == NetUtil.NETWORK_WIFI || netMobile == NetUtil.NETWORK_MOBILE;
	}
}
