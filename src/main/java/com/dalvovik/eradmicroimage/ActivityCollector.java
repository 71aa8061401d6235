/*
 * Keeps a static list of live activities that BaseFragmentActivity registers in onCreate and drops
 * in onDestroy, so finishAll can close them together.
 */
package com.dalvovik.eradmicroimage;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: ActivityCollector 
 * @Description: 活动管理器，记录所有活动，可一次全部销毁
 */
public class ActivityCollector {
	public static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static void finishAll() {
		// Walks a copy, so a removeActivity call during the loop cannot change the list being
		// iterated.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
