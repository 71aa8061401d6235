/*
 * Builds a share QR code for the current patient report and shows it. onCreate fixes a timestamped
 * image path and starts a thread that asks the server for the QR content. The handler reshapes the
 * JSON reply and takes the first entry's qrcodeValue, then a second thread draws the code into
 * that file and the UI thread displays it. The share button passes qrcodeValue on to
 * ActivityDoctor, and onDestroy deletes the image file.
 */
package com.dalvovik.eradmicroimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.help.HMACSHA1;
import com.dalvovik.eradmicroimage.help.MyApplication;
import com.dalvovik.eradmicroimage.help.MyHelp;
import com.dalvovik.eradmicroimage.help.QRCodeUtil;
import com.dalvovik.eradmicroimage.modle.QRcodeM;
import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ActivityShare extends BaseActivity implements OnClickListener{
	MyApplication mApp;
	HMACSHA1 mHmacs;
	String filePath;
	QRcodeM qrCode;
	Date curDate;
	private MyHelp myHelp;
	private ImageView imageView;
	private RelativeLayout btn_back,btn_share;
	private TextView txt_content;
	/**
	 * Stays empty until a reply is parsed, so a share click made before then sends an empty value.
	 */
	String qrcodeValue = "";
	private ArrayList<QRcodeM.datas> arrayList=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		mApp = (MyApplication) getApplication();
		mHmacs = new HMACSHA1();
		init();
		// The millisecond timestamp gives each visit its own file name under the directory from
		// getFileRoot.
		filePath = getFileRoot(this) + File.separator + "qr_" + System.currentTimeMillis() + ".jpg";
		new Thread(mRunnable_getQRcode).start();
	}
	public void init() {
		myHelp = new MyHelp();
		imageView = (ImageView) findViewById(R.id.img_ewm);
		btn_back = (RelativeLayout) findViewById(R.id.btn_backs);
		btn_share = (RelativeLayout) findViewById(R.id.btn_share);
		txt_content = (TextView) findViewById(R.id.txt_content);
		txt_content.setText("内容：" + mApp.getPatientName() + "、" + mApp.getAccessionNumber2() + "、" + "图文报告");
		btn_back.setOnClickListener(this);
		btn_share.setOnClickListener(this);
	}

	Runnable mRunnable_getQRcode = new Runnable() {

		@Override
		public void run() {

			// The doctor code, patient ID and record ID go into one share URL, which is
			// URL-encoded as a whole so it can travel as the single param value.
			String check = mApp.getMID_ShareUrl() + "?tel=" + mApp.getDoctorCode() + "&pid="
					+ mApp.getPatientsID() + "&rid=" + mApp.getRID();
			String param = getURLcode(check);
			
			System.out.println(param);
			String result = MyHelp.GetJson(mApp.getHospitalUrl() + "/app/cfilm/qrcode?param=" + param, mApp.getAccess_token());
			Message msg = handler_getQRcode.obtainMessage();
			msg.obj = result;
			handler_getQRcode.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler_getQRcode = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			String json = (String) msg.obj;
			if (json.length() > 0) {
				// Turns a nested object into a one-element array so Gson can fill the list field,
				// for example {"data":{"qrcodeValue":"a"}} becomes {"data":[{"qrcodeValue":"a"}]};
				// every ":{" and "}}" in the text is rewritten, not only the data field's.
				json = json.trim().replace(":{", ":[{").trim().replace("}}", "}]}");
				System.out.println("data>>>>" + json);

				Gson gson = new Gson();
				arrayList = new ArrayList<QRcodeM.datas>();
				qrCode = gson.fromJson(json, QRcodeM.class);

				if (qrCode != null) {
					arrayList = qrCode.getData();
				}

				// Only the first entry's qrcodeValue is used; without one there is no code to draw.
				if (arrayList == null || arrayList.isEmpty() || arrayList.get(0).getQrcodeValue() == null) {
					return;
				}
				qrcodeValue = arrayList.get(0).getQrcodeValue();

				// Drawing the code and writing the file run on another thread, and only setting
				// the bitmap goes back to the UI thread through runOnUiThread.
				new Thread(new Runnable() {
					public void run() {
						System.out.println("二维码的内容为>>>>>>>>" + qrcodeValue);
						// 将二维码保存到本地
						boolean createQRImage = QRCodeUtil.createQRImage(qrcodeValue.trim(), 800, 800,
								BitmapFactory.decodeResource(getResources(), R.drawable.wyyd), filePath);
							if (createQRImage) {
								runOnUiThread(new Runnable() {
									public void run() {
										imageView.setImageBitmap(BitmapFactory.decodeFile(filePath));
									};
								});

							}
					};
				}).start();
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_backs:
			finish();
			break;
		case R.id.btn_share:
			Intent intent = new Intent(ActivityShare.this, ActivityDoctor.class);
			intent.putExtra("qrcodeValue", qrcodeValue);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Masks each byte to 0..255 and writes it as two lowercase hex digits, adding a leading 0 when
	 * needed: byte 5 gives "05" and byte -1 gives "ff". Null or empty input returns null, not "".
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	private String getFileRoot(Context context) {
		// Uses the app's external files directory when storage is mounted and that directory is
		// available, and otherwise the internal files directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File external = context.getExternalFilesDir(null);
			if (external != null) {
				return external.getAbsolutePath();
			}
		}
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * Copies each top-level key of the JSON object into a map, keeping nested values as JSON
	 * objects or arrays, and returns null if the text does not parse.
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

	public String getURLcode(String content) {
		try {
			// 将内容进行url编码
			String string = URLEncoder.encode(content, "utf-8");
			String param = new String(string.getBytes());
			content = param;
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		System.out.println(content);
		return content;
	}

	@Override
	public boolean deleteFile(String fileAbsolutePath) {
		File file = new File(fileAbsolutePath);
		if (file.isFile() && file.exists()) {
			return file.delete();
		}
		return false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the QR image written for this visit.
		deleteFile(filePath);
	}
}
