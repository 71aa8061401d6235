package com.dalvovik.eradmicroimage;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.dalvovik.eradmicroimage.help.NetBroadcastReceiver;
import com.dalvovik.eradmicroimage.help.NetUtil;

/**
 * 
 * @ClassName: BaseActivity 
 * @Description: 所有活动的基类
 */
public class BaseActivity extends Activity implements NetBroadcastReceiver.NetEvent {
	public static NetBroadcastReceiver.NetEvent netEvent;
	private int netMobile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static field holds the most recently created activity so network-change callbacks
		// reach it.
		netEvent = this;
		inspectNet();
		// Registered here and removed in onDestroy, so ActivityCollector.finishAll can close every
		// live activity.
		ActivityCollector.addActivity(this);
		// Translucent status and navigation bars are applied only from API 19.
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

	/**
	 * 
	 * @Title: inspectNet
	 * @Description: 检测网络状态
	 * @return boolean    网络是否连接
	 */
	public boolean inspectNet() {
		this.netMobile = NetUtil.getNetWorkState(BaseActivity.this);
		return isNetConnect();
	}

	/**
	 * 网络状态变化时由广播接收者回调
	 */
	@Override
	public void onNetChange(int netMobile) {
		this.netMobile = netMobile;
		isNetConnect();
	}
	/**
	 * 
	 * @Title: isNetConnect
	 * @Description: 判断当前网络是否连接
	 * @return boolean    返回类型
	 */
	public boolean isNetConnect() {

		// Wi-Fi and mobile data both count as connected; no network and any other value count as
		// not connected.
		if (netMobile == NetUtil.NETWORK_WIFI) {
			return true;

		} else if (netMobile == NetUtil.NETWORK_MOBILE) {

			return true;

		} else if (netMobile == NetUtil.NETWORK_NONE) {
			return false;

		}
		return false;
	}

}
