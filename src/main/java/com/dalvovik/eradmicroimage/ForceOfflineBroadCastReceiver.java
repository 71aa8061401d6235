/*
 * Shows a system alert that cannot be cancelled when this broadcast arrives, with its text chosen
 * by the shifou value in the "user" preferences. On confirm with shifou equal to 1, it clears the
 * saved username, finishes all tracked activities and opens the login screen; for any other value
 * it finishes them and ends the process.
 */
package com.dalvovik.eradmicroimage;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.WindowManager;

/**
 * 
* @ClassName: ForceOfflineBroadCastReceiver 
* @Description: 广播接收器(强制下线)
 */
public class ForceOfflineBroadCastReceiver extends BroadcastReceiver {
	private SharedPreferences preferences;
	SharedPreferences.Editor editor;
	int shifou =0;
	@Override
	public void onReceive(final Context context, Intent intent) {
		preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		editor = preferences.edit();
		shifou = preferences.getInt("shifou", 0);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle("微影提示");
		if (shifou==1) {
			dialogBuilder.setMessage("你已被强制下线，请重新登陆。");
		} else {
			dialogBuilder.setMessage("临时登录账号已退出！");
		}
		// Because the dialog cannot be cancelled, the button is the only way to dismiss it.
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton("确定", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (shifou == 1) {
					editor.putString("username", "");
					editor.commit();
					ActivityCollector.finishAll();
					Intent loginIntent = new Intent(context, ActivityLogin.class);
					// NEW_TASK is needed because the activity is started from a receiver context
					// rather than from an activity.
					loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(loginIntent);
				} else {
					// 销毁所有Activity，并退出程序
					ActivityCollector.finishAll();
					System.exit(0);
				}

			}
		});
		AlertDialog alertDialog = dialogBuilder.create();
		// The system-alert window type lets the dialog show from a receiver context that has no
		// activity window.
		alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alertDialog.show();
	}
}
