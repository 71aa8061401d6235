/*
 * Hosts three tabs (patients, collection, personal center) as fragments in one container,
 * switching them with hide and show. Each tab has a pair of TextViews, one shown when the tab is
 * selected and one when it is not. Only the unselected view of each pair switches tabs, and a
 * Choose method then swaps which view of each pair is visible. Pressing back twice within two
 * seconds exits the process.
 */
package com.dalvovik.eradmicroimage;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovik.eradmicroimage.fragment.MyCollectionFragment;
import com.dalvovik.eradmicroimage.fragment.MyPatientFragment;
import com.dalvovik.eradmicroimage.fragment.PersonalFragment;

import java.util.Timer;

public class ActivityMain extends BaseFragmentActivity implements View.OnClickListener {
	FragmentManager fm;
	MyPatientFragment myPatient;
	MyCollectionFragment myCollection;
	PersonalFragment personal;
	private TextView wdhz, wdhz1, wdsc, wdsc1, grzx, grzx1;
	private int fragmentTag = 0;
	private long firstTime = 0;
	private Timer mTimer;
	private SharedPreferences preferences;
	/**
	 * A fragment that is never added, so the first showFragment has something to hide.
	 */
	private Fragment currentFragment = new Fragment();

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		init();
		// myPatient is built in initFragment, so initFragment must run before the first
		// showFragment call.
		fm = getSupportFragmentManager();
		initFragment();
		this.fragmentTag = 1;
		showFragment(myPatient);
	}

	public void init() {

		preferences = getSharedPreferences("user", MODE_PRIVATE);

		wdhz = (TextView) findViewById(R.id.txt_wdhz);
		wdhz.setOnClickListener(this);

		wdhz1 = (TextView) findViewById(R.id.txt_wdhz1);
		wdhz1.setOnClickListener(this);

		wdsc = (TextView) findViewById(R.id.txt_wdsc);
		wdsc.setOnClickListener(this);

		wdsc1 = (TextView) findViewById(R.id.txt_wdsc1);
		wdsc1.setOnClickListener(this);

		grzx = (TextView) findViewById(R.id.txt_grzx);
		grzx.setOnClickListener(this);

		grzx1 = (TextView) findViewById(R.id.txt_grzx1);
		grzx1.setOnClickListener(this);
	}

	/**
	 * Each fragment gets a "tag" argument of 1, 2 or 3 that matches its tab.
	 */
	public void initFragment() {
		Bundle args1 = new Bundle();
		args1.putInt("tag", 1);
		myPatient = new MyPatientFragment();
		myPatient.setArguments(args1);

		Bundle args2 = new Bundle();
		args2.putInt("tag", 2);
		myCollection = new MyCollectionFragment();
		myCollection.setArguments(args2);

		Bundle args3 = new Bundle();
		args3.putInt("tag", 3);
		personal = new PersonalFragment();
		personal.setArguments(args3);
	}

	@Override
	public void onClick(View v) {
		// Listeners are also set on the selected-state views, but their ids fall to default and do
		// nothing.
		switch (v.getId()) {
		case R.id.txt_wdhz1:
			showFragment(myPatient);
			ChoosePatient();
			break;

		case R.id.txt_wdsc1:
			showFragment(myCollection);
			ChooseCollection();
			break;

		case R.id.txt_grzx1:
			showFragment(personal);
			ChoosePersonal();
			break;
		default:
			break;
		}
	}

	private void showFragment(Fragment fragment) {
		// Showing the current fragment starts no transaction. A fragment is added only on its
		// first display; after that it is just shown, so its view state is kept between switches.
		if (currentFragment != fragment) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.hide(currentFragment);
			currentFragment = fragment;
			if (!fragment.isAdded()) { // 先判断是否被add过
				ft.add(R.id.right_fragment, fragment).show(fragment).commit();
				// 隐藏当前的fragment，add下一个到Activity中
			} else {
				ft.show(fragment).commit();
				// 隐藏当前的fragment，显示下一个
			}
		}
	}

	/**
	 * Shows the selected view for the patient tab and the unselected view for the other two tabs.
	 * ChoosePersonal and ChooseCollection do the same for their own tabs.
	 */
	public void ChoosePatient() {
		wdhz.setVisibility(View.VISIBLE);
		wdhz1.setVisibility(View.GONE);
		wdsc.setVisibility(View.GONE);
		wdsc1.setVisibility(View.VISIBLE);
		grzx.setVisibility(View.GONE);
		grzx1.setVisibility(View.VISIBLE);
	}

	public void ChoosePersonal() {
		wdhz.setVisibility(View.GONE);
		wdhz1.setVisibility(View.VISIBLE);
		wdsc.setVisibility(View.GONE);
		wdsc1.setVisibility(View.VISIBLE);
		grzx.setVisibility(View.VISIBLE);
		grzx1.setVisibility(View.GONE);
	}

	public void ChooseCollection() {
		wdhz.setVisibility(View.GONE);
		wdhz1.setVisibility(View.VISIBLE);
		wdsc.setVisibility(View.VISIBLE);
		wdsc1.setVisibility(View.GONE);
		grzx.setVisibility(View.GONE);
		grzx1.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			long secondTime = System.currentTimeMillis();
			// For example, with firstTime 0, a press at 10000 ms shows the toast and sets
			// firstTime to 10000. A press at 11500 ms is 1500 ms later and exits. A press at 12500
			// ms would show the toast again.
			if (secondTime - firstTime > 2 * 1000) {
				// 如果两次按键时间间隔大于2秒，则不退出
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;// 更新firstTime
				return true;
			} else {
				// Ends the whole process immediately, so no further lifecycle callbacks run for
				// this activity.
				System.exit(0);
			}
		}
		return super.onKeyUp(keyCode, event);
	}
}
