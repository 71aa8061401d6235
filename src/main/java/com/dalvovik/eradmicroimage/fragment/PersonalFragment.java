/*
 * Shows the signed-in doctor's name, job code, department and hospital, all read from the shared
 * MyApplication, and handles two buttons. One button opens the change-password screen. The other
 * ends the session and returns to the login screen. The views are filled in onActivityCreated, so
 * they come from the layout that onCreateView inflated.
 */
package com.dalvovik.eradmicroimage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.ActivityChangPwd;
import com.dalvovik.eradmicroimage.ActivityCollector;
import com.dalvovik.eradmicroimage.ActivityLogin;
import com.dalvovik.eradmicroimage.R;
import com.dalvovik.eradmicroimage.help.MyApplication;

/**
 * 个人中心：当前医生和医院，修改密码，退出登录
 */
public class PersonalFragment extends Fragment implements View.OnClickListener {
	private MyApplication mApp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_grzx, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host activity exists by this point, and getView() returns the layout inflated in
		// onCreateView. The cast requires the app's Application class to be MyApplication.
		mApp = (MyApplication) getActivity().getApplication();
		View view = getView();
		((TextView) view.findViewById(R.id.txt_docotorname)).setText(mApp.getDoctorName());
		((TextView) view.findViewById(R.id.txt_jobid)).setText(mApp.getDoctorCode());
		((TextView) view.findViewById(R.id.txt_department)).setText(mApp.getDoctorDepartment());
		((TextView) view.findViewById(R.id.txt_hospitalname)).setText(mApp.getHospitalName());
		// Both buttons share this fragment as their listener, and onClick tells them apart by view
		// id.
		view.findViewById(R.id.btn_revisepwd).setOnClickListener(this);
		view.findViewById(R.id.btn_quit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_revisepwd:
			startActivity(new Intent(getActivity(), ActivityChangPwd.class));
			break;
		case R.id.btn_quit:
			// 退出登录：结束会话，回到登录页
			mApp.setAccess_token("");
			// The token and the deadline are both reset here, before any other screen is shown.
			mApp.setDeadline(0);
			Intent intent = new Intent(getActivity(), ActivityLogin.class);
			// finishAll runs first and the login intent is started afterwards, using the intent
			// built while getActivity() still returned the host.
			ActivityCollector.finishAll();
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
