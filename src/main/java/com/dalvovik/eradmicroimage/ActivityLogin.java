/*
 * Signs a doctor in to a hospital chosen from a list that is fetched at start. handler_getHospital
 * stores that list and selects its first entry, and the popup lets the user pick another. A login
 * button checks the fields and starts mRunnable_login, which RSA-encrypts the password and posts
 * it; handler_login stores the token, its deadline and the doctor's details in MyApplication,
 * remembers the account, logs the sign-in and opens the next screen. The static sApp lets
 * isDeadline, which is called before requests, end the session once the token has expired.
 */
package com.dalvovik.eradmicroimage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovik.eradmicroimage.dicomview.ViewerActivity;
import com.dalvovik.eradmicroimage.help.HttpUtils;
import com.dalvovik.eradmicroimage.help.MyApplication;
import com.dalvovik.eradmicroimage.help.MyHelp;
import com.dalvovik.eradmicroimage.help.RsaEncryptSign;
import com.dalvovik.eradmicroimage.modle.Doctor;
import com.dalvovik.eradmicroimage.modle.Hospital;
import com.dalvovik.eradmicroimage.modle.MonitorRecordsLogin;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: ActivityLogin 
 * @Description: 登录：选择医院，临时登录(shifou=0)或常规登录(shifou=1)
 */
public class ActivityLogin extends BaseActivity implements View.OnClickListener {
	/**
	 * Action of the broadcast that isDeadline sends when the token runs out.
	 */
	public static final String FORCE_OFFLINE = "com.dalvovik.eradmicroimage.FORCE_OFFLINE";
	/** The signed-in session, for the token expiry check that every request makes. */
	private static MyApplication sApp;

	private MyApplication mApp;
	private SharedPreferences preferences;
	private EditText edt_jobnum, edt_password;
	private TextView txt_hospital;
	private PopupWindow popHospital;
	/**
	 * 0 for a temporary login and 1 for a regular one; it is sent as the temporary flag, saved to
	 * preferences and named in the login record.
	 */
	private int shifou = 0;
	/**
	 * Public key that mRunnable_login uses to encrypt the password before sending it.
	 */
	private String publickey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2+JnwV69Se5IlkrqrCy+SpuLW\r" +
			"NKSFaqEg4JO0JkXbrTQAJlAwWPMm6ta6B+ZfgfBIdHB4WRvpB9mTqCaawH7ujXfP\r" +
			"tQxLtapfVTPSrt/LxEM8DhZTdXsaJSZ+dyqtoDGZANSxsUV698QCk4GyPD/042Yf\r" +
			"dHKLy9DhH38GF/HWlQIDAQAB";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mApp = (MyApplication) getApplication();
		// Gives the static isDeadline access to the session fields.
		sApp = mApp;
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		edt_jobnum = (EditText) findViewById(R.id.edt_jobnum);
		edt_password = (EditText) findViewById(R.id.edt_password);
		txt_hospital = (TextView) findViewById(R.id.txt_hospital);
		edt_jobnum.setText(preferences.getString("username", ""));
		txt_hospital.setOnClickListener(this);
		((Button) findViewById(R.id.btn_linshi)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_changgui)).setOnClickListener(this);
		findViewById(R.id.txt_findpwd).setOnClickListener(this);
		new Thread(mRunnable_getHospital).start();
	}

	/**
	 * Called before every request: once the token's deadline has passed the session ends, as a
	 * forced offline does.
	 */
	public static boolean isDeadline() {
		MyApplication app = sApp;
		// A deadline of zero or less means no timed session, so nothing ends; a login with
		// expires_in 3600 sets the deadline an hour ahead, and calls after that hour get past this
		// check.
		if (app == null || app.getDeadline() <= 0 || System.currentTimeMillis() <= app.getDeadline()) {
			return false;
		}
		// Zeroing the deadline first means only the first call after expiry clears the token and
		// broadcasts; later calls return false at the check above.
		app.setDeadline(0);
		app.setAccess_token("");
		// setPackage limits delivery to receivers in this app.
		app.sendBroadcast(new Intent(FORCE_OFFLINE).setPackage(app.getPackageName()));
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_hospital:
			showHospitals();
			break;
		case R.id.btn_linshi:
			login(0);
			break;
		case R.id.btn_changgui:
			login(1);
			break;
		case R.id.txt_findpwd:
			startActivity(new Intent(this, ActivityFindPwd.class));
			break;
		default:
			break;
		}
	}

	// 医院列表
	Runnable mRunnable_getHospital = new Runnable() {
		@Override
		public void run() {
			String json = MyHelp.GetJson(getString(R.string.hospital_list_url), "");
			Message msg = handler_getHospital.obtainMessage();
			msg.obj = json;
			handler_getHospital.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler_getHospital = new Handler() {
		public void handleMessage(Message msg) {
			Hospital hospital = null;
			try {
				hospital = new Gson().fromJson((String) msg.obj, Hospital.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (hospital == null || !"true".equals(hospital.getSuccess()) || hospital.getData() == null
					|| hospital.getData().isEmpty()) {
				Toast.makeText(ActivityLogin.this, "医院列表获取失败", Toast.LENGTH_SHORT).show();
				return;
			}
			mApp.setmHospitalList(hospital.getData());
			// Selecting the first hospital at once gives login a hospital URL without the user
			// opening the popup.
			chooseHospital(hospital.getData().get(0));
		}
	};

	private void showHospitals() {
		final ArrayList<Hospital.datas> list = mApp.getmHospitalList();
		// Before the list has loaded, a tap starts the fetch again instead of opening an empty
		// popup; the user taps again once it arrives.
		if (list == null) {
			new Thread(mRunnable_getHospital).start();
			return;
		}
		View view = LayoutInflater.from(this).inflate(R.layout.pup_hospital, null);
		ListView listView = (ListView) view.findViewById(R.id.mListView_hos);
		List<String> names = new ArrayList<String>();
		for (Hospital.datas h : list) {
			names.add(h.getHospitalName());
		}
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item_hospital, R.id.txt_hospitalname, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes names, which was built in the same order as list, so it selects
				// the matching hospital.
				chooseHospital(list.get(position));
				popHospital.dismiss();
			}
		});
		popHospital = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popHospital.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popHospital.showAsDropDown(txt_hospital);
	}

	private void chooseHospital(Hospital.datas h) {
		mApp.setHospitalUrl(h.getDataApi());
		mApp.setHospitalName(h.getHospitalName());
		mApp.setHospitalCode(h.getHospitalCode());
		mApp.setMID_ShareUrl(h.getMIDShareUrl());
		mApp.setMID_EnabledRegister(h.isMIDEnabledRegister());
		txt_hospital.setText(h.getHospitalName());
	}

	private void login(int nShifou) {
		String account = edt_jobnum.getText().toString().trim();
		String password = edt_password.getText().toString().trim();
		// A hospital must be chosen first, since the login address is built from its URL.
		if (mApp.getHospitalUrl().isEmpty()) {
			Toast.makeText(this, "请选择医院", Toast.LENGTH_SHORT).show();
			return;
		}
		if (account.length() == 0 || password.length() == 0) {
			Toast.makeText(this, "请输入工号和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// Kept in a field because mRunnable_login and mRunnable_record read it on their own
		// threads.
		shifou = nShifou;
		new Thread(mRunnable_login).start();
	}

	// 登录
	Runnable mRunnable_login = new Runnable() {
		@Override
		public void run() {
			String pwd = "";
			try {
				RsaEncryptSign rsa = new RsaEncryptSign();
				// If loading the key or encrypting throws, pwd stays empty and the request is
				// still sent with it.
				pwd = rsa.encrypt((RSAPublicKey) rsa.loadPublicKeyV(publickey.trim()),
						edt_password.getText().toString().trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("account", edt_jobnum.getText().toString().trim());
			map.put("password", pwd);
			map.put("hospitalCode", mApp.getHospitalCode());
			map.put("temporary", shifou == 0);
			String json = HttpUtils.sendPost(mApp.getHospitalUrl() + "/app/Doctor/Login", new Gson().toJson(map), "");
			Message msg = handler_login.obtainMessage();
			msg.obj = json;
			handler_login.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler_login = new Handler() {
		public void handleMessage(Message msg) {
			String json = (String) msg.obj;
			Doctor doctor = null;
			String token = "";
			long expiresIn = 0;
			try {
				doctor = new Gson().fromJson(json, Doctor.class);
				JSONObject object = new JSONObject(json);
				// The token and its lifetime are read from the same reply as plain JSON fields;
				// missing ones give "" and 0.
				token = object.optString("access_token");
				expiresIn = object.optLong("expires_in");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A reply counts only when success is "true" and there is at least one doctor record;
			// the toast shows the server's message when there is one.
			if (doctor == null || !"true".equals(doctor.getSuccess()) || doctor.getData() == null
					|| doctor.getData().isEmpty()) {
				Toast.makeText(ActivityLogin.this,
						doctor != null && doctor.getMessage() != null ? doctor.getMessage() : "登录失败",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The first record supplies the session's doctor fields; the whole list is kept as
			// well.
			Doctor.datas d = doctor.getData().get(0);
			mApp.setAccess_token(token);
			// expires_in is in seconds, so 7200 puts the deadline two hours from now.
			mApp.setDeadline(System.currentTimeMillis() + expiresIn * 1000);
			mApp.setDoctorList(doctor.getData());
			mApp.setDoctorCode(d.getDoctorCode());
			mApp.setDoctorIndex(d.getDoctorIndex());
			mApp.setDoctorName(d.getDoctorName());
			mApp.setDoctorPhone(d.getDoctorPhone());
			mApp.setDoctorHospital(d.getDoctorHospital());
			mApp.setDoctorPrivilege2(d.getDoctorPrivilege2());
			mApp.setDepartmentIndex(d.getDoctorDepartment());
			mApp.setDoctorDepartment(d.getDepartmentName());
			preferences.edit().putString("username", edt_jobnum.getText().toString().trim())
					.putInt("shifou", shifou).commit();
			// The login record is posted in the background with the token that was just stored.
			new Thread(mRunnable_record).start();
			Intent intent;
			if (mApp.m_bThirdApp) {
				// opened from another app: back to the study it asked for
				mApp.m_bThirdApp = false;
				intent = new Intent(ActivityLogin.this, ViewerActivity.class);
				intent.putExtra("StudyNO", mApp.m_strStudyNO);
			} else {
				intent = new Intent(ActivityLogin.this, ActivityMain.class);
			}
			startActivity(intent);
			finish();
		}
	};

	// 登录记录
	Runnable mRunnable_record = new Runnable() {
		@Override
		public void run() {
			MonitorRecordsLogin record = new MyHelp().SetMonitorRecordsLogin(mApp.getDoctorCode(), mApp.getDoctorName(),
					shifou == 0 ? "临时登录" : "常规登录", mApp.getHospitalCode(), mApp.getHospitalName());
			List<MonitorRecordsLogin> list = new ArrayList<MonitorRecordsLogin>();
			list.add(record);
			// Wraps the one-record array as an object field: [{...}] becomes {"monitorRecords":
			// [{...}]}.
			String json = new Gson().toJson(list).trim().replace("[", "{\"monitorRecords\": [").replace("]", "]}");
			// The reply is not read, so a failed record does not affect the login.
			HttpUtils.sendPost(mApp.getHospitalUrl() + "/Api/User/OperationRecords", json, mApp.getAccess_token());
		}
	};
}
