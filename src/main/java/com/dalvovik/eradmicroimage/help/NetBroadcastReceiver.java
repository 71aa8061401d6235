/*
 * Reacts to connectivity broadcasts by reading the current network state and passing it to the
 * static BaseActivity.netEvent callback, if one is set.
 */
package com.dalvovik.eradmicroimage.help;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dalvovik.eradmicroimage.BaseActivity;

/**
 * 网络变化的广播接收者，把新的网络状态交给当前的活动
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other broadcast actions are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            int netWorkState = NetUtil.getNetWorkState(context);
            // The callback is a static field that may be unset, so it is checked for null on every
            // broadcast.
            if (BaseActivity.netEvent != null) {
                BaseActivity.netEvent.onNetChange(netWorkState);
            }
        }
    }

    // 网络状态变化的回调
    public interface NetEvent {
        void onNetChange(int netMobile);
    }
}
