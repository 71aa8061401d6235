/*
 * Runs a password reset in two steps: request an SMS code for an employee number, then submit that
 * code with a new password. Each network call runs on a new thread and posts its response string
 * to a Handler created on the UI thread, which updates the views. A successful code request
 * disables the code button and starts a Timer whose once-per-second ticks drive a countdown in
 * doActionHandler. Submitting first checks that the account exists, and only that handler starts
 * the password change. The password change posts JSON from getJson, with the password
 * RSA-encrypted.
 */
package com.dalvovik.eradmicroimage;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvovik.eradmicroimage.help.HttpUtils;
import com.dalvovik.eradmicroimage.help.MyApplication;
import com.dalvovik.eradmicroimage.help.MyHelp;
import com.dalvovik.eradmicroimage.help.RsaEncryptSign;
import com.google.gson.Gson;

import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ActivityFindPwd extends BaseActivity {
	private Button btn_getcode;
	private EditText edt_username, edt_code, edt_password;
	private RelativeLayout btn_back, btn_ok;
	/**
	 * Seconds left before a code can be requested again; set back to 120 on each successful send.
	 */
	private int itime = 120;
	/**
	 * A new Timer is made for each successful send; it is cancelled when the countdown ends or in
	 * onDestroy.
	 */
	private Timer mTimer;
	MyApplication mApp;
	MyHelp myHelp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
		myHelp = new MyHelp();
		mApp = (MyApplication) getApplication();
		initView();

	}

	public void initView() {

		edt_code = (EditText) findViewById(R.id.edt_code);
		edt_username = (EditText) findViewById(R.id.edt_username);
		edt_password = (EditText) findViewById(R.id.edt_newpwd);
		btn_back = (RelativeLayout) findViewById(R.id.btn_back1);
		btn_ok = (RelativeLayout) findViewById(R.id.btn_ok);
		btn_getcode = (Button) findViewById(R.id.btn_getcode);

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_getcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the employee number is required to request a code; the request itself runs
				// off the UI thread.
				if (edt_username.getText().length() == 0) {
					Toast.makeText(ActivityFindPwd.this, "请输入工号", Toast.LENGTH_SHORT).show();
					return;
				}
				new Thread(mRunnable_SendCode).start();
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All three fields must be non-empty; the account check runs first, and the
				// password change is started only from its handler.
				if (edt_username.getText().length() > 0 && edt_code.getText().length() > 0
						&& edt_password.getText().length() > 0) {
					new Thread(mRunnable_AccountExist).start();
				} else {
					Toast.makeText(ActivityFindPwd.this, "请补充完整信息", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		});

	}

	// 发送验证码
	Runnable mRunnable_SendCode = new Runnable() {
		@Override
		public void run() {
			String strUrl = mApp.getHospitalUrl() + "/app/Doctor/SendCode?account="
					+ edt_username.getText().toString();

			String result = myHelp.GetJson(strUrl,mApp.getAccess_token());
			Message msg = handler_SendCode.obtainMessage();
			msg.obj = result;
			handler_SendCode.sendMessage(msg);
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler handler_SendCode = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			System.out.println(result);
			if (result != null) {
				// Any response containing the substring "true" counts as success. The button is
				// disabled before the countdown starts, so no second code can be requested while
				// it runs.
				if (result.indexOf("true") != -1) {
					btn_getcode.setEnabled(false);
					btn_getcode.setBackgroundColor(Color.parseColor("#FFF0F5"));
					btn_getcode.setTextColor(Color.parseColor("#CCCCCC"));
					System.out.println("提交成功");
					Toast.makeText(ActivityFindPwd.this, "请求成功，请注意查收", Toast.LENGTH_SHORT).show();
					mTimer = new Timer();
					itime = 120;
					setTimerTask();
				} else {
					System.out.println("提交失败");
					Toast.makeText(ActivityFindPwd.this, "未找到此工号注册的手机！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	// 验证工号是否存在
	Runnable mRunnable_AccountExist = new Runnable() {
		@Override
		public void run() {
			String strUrl = mApp.getHospitalUrl() + "/app/Doctor/AccountExist?doctorCode="
					+ edt_username.getText().toString();

			String result = myHelp.GetJson(strUrl,mApp.getAccess_token());
			Message msg = handler_AccountExist.obtainMessage();
			msg.obj = result;
			handler_AccountExist.sendMessage(msg);
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler handler_AccountExist = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			System.out.println(result);
			if (result != null) {
				// If the account exists, the password change starts; otherwise the server's
				// "message" field is toasted, or nothing is shown when the body is not a JSON
				// object.
				if (result.indexOf("true") != -1) {
					new Thread(mRunnable_ChangePassword).start();

				} else {
					Map<String, Object> myMap = getMapForJson(result);
					if (myMap != null)
						Toast.makeText(ActivityFindPwd.this, myMap.get("message").toString(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	// 修改密码
	Runnable mRunnable_ChangePassword = new Runnable() {
		@Override
		public void run() {
			String strUrl = mApp.getHospitalUrl() + "/app/Doctor/ChangePassword";
			Map<String, String> map = new HashMap<String, String>();
			map.put("RECSMSMSG",getJson());
			// The POST body is the JSON from getJson, sent with the access token.
			String strResult = HttpUtils.sendPost(strUrl, getJson(),mApp.getAccess_token());
			System.out.println(">>strResult>" + strResult);
			Message msg = handler_ChangePassword.obtainMessage();
			msg.obj = strResult;
			handler_ChangePassword.sendMessage(msg);
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler handler_ChangePassword = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String result = (String) msg.obj;
			System.out.println(result);
			// On success a toast is shown and the activity finishes. On failure the server
			// "message" is shown only if the body parsed to a non-empty map.
			if (result.length() > 0) {
				if (result.indexOf("true") != -1) {
					Toast.makeText(ActivityFindPwd.this, "修改成功，请登录！", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Map<String, Object> myMap = getMapForJson(result);
					if (myMap != null && myMap.size() > 0)
						Toast.makeText(ActivityFindPwd.this, myMap.get("message").toString(), Toast.LENGTH_SHORT)
								.show();
				}
			}
		}
	};

	private void setTimerTask() {
		// The first tick comes 1000 ms after scheduling, then every 1000 ms. TimerTask runs on the
		// timer's own thread, so it only posts what=1 and leaves all view changes to
		// doActionHandler.
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				doActionHandler.sendMessage(message);
			}
		}, 1 * 1000, 1 * 1000);// 设置定时任务，在一秒后，每隔一秒

	}

	// handler接收到消息后就会执行此方法
	private Handler doActionHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// The count is decremented before it is shown: from 120 the first tick shows 119.
				// The tick that reaches 0 still shows "0". The 121st tick takes it to -1, which
				// restores the button and cancels the timer.
				itime--;
				btn_getcode.setText(" 剩余" + itime + "秒 ");
				System.out.println(">>>>>>>>>>>>>>>>>>>" + itime);
				if (itime < 0) {
					btn_getcode.setText("获取验证码");
					btn_getcode.setBackgroundColor(Color.parseColor("#E0FFFF"));
					btn_getcode.setTextColor(Color.parseColor("#000000"));
					btn_getcode.setEnabled(true);
					mTimer.cancel(); // 销毁timer
				}

			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops ticks from posting to the handler once the activity is destroyed.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Copies only the top-level keys of a JSON object into a HashMap; nested objects stay as
	 * JSONObject values. Returns an empty map for "{}" and null if parsing throws.
	 */
	public static Map<String, Object> getMapForJson(String jsonStr) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonStr);

			Iterator<String> keyIter = jsonObject.keys();
			String key;
			Object value;
			Map<String, Object> valueMap = new HashMap<String, Object>();
			while (keyIter.hasNext()) {
				key = (String) keyIter.next();
				value = jsonObject.get(key);
				valueMap.put(key, value);
			}
			return valueMap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Holds the last ciphertext. If encryption throws, it keeps its previous value, which is ""
	 * before the first success.
	 */
	String sys = "";
	private String publickey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2+JnwV69Se5IlkrqrCy+SpuLW\r" + 
			"NKSFaqEg4JO0JkXbrTQAJlAwWPMm6ta6B+ZfgfBIdHB4WRvpB9mTqCaawH7ujXfP\r" + 
			"tQxLtapfVTPSrt/LxEM8DhZTdXsaJSZ+dyqtoDGZANSxsUV698QCk4GyPD/042Yf\r" + 
			"dHKLy9DhH38GF/HWlQIDAQAB";

	/**
	 * Encrypts the trimmed new password with the embedded public key, then serializes doctorCode,
	 * password and verificationCode through Gson. Only the password is trimmed; the employee
	 * number and code are sent as typed.
	 */
	public String getJson(){
		
		RsaEncryptSign rs = new RsaEncryptSign();
		try {

			String jiami = "";
			jiami = edt_password.getText().toString().trim();
			PublicKey mPublicKey = rs.loadPublicKeyV(publickey.trim());
			// 加密
			sys = rs.encrypt((RSAPublicKey) mPublicKey, jiami.trim());
			System.out.println("获取密码加密后字符串" + sys.trim());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Map<String,String> map=new HashMap<String,String>();
		map.put("doctorCode", edt_username.getText().toString());
		map.put("password",sys.trim());
		map.put("verificationCode",edt_code.getText().toString());
		return new Gson().toJson(map);
	}
}
