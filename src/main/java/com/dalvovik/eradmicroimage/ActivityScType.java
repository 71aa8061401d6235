/*
 * Lets the user edit a favorite category's name and remark and sends them to the hospital server.
 * onCreate reads the category index, name and remark from the launching intent, and init puts them
 * into the edit boxes. A submit click checks the name, then a background thread posts the JSON
 * body from getJson and hands the server's reply to a main-thread handler, which toasts and closes
 * the screen on success.
 */
package com.dalvovik.eradmicroimage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvovik.eradmicroimage.help.HttpUtils;
import com.dalvovik.eradmicroimage.help.MyApplication;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class ActivityScType extends BaseActivity implements OnClickListener{
	MyApplication mApp;
	private int Index =0;
	private String name="";
	private String remark="";
	private EditText edt_sctype,edt_content;
	private RelativeLayout btn_submit,ray_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edtsctype);
		mApp = (MyApplication) getApplication();
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra gives 0, which is then sent as favoriteIndex.
			Index = Integer.parseInt(intent.getIntExtra("favoriteIndex", 0)+"");
			name = intent.getStringExtra("name");
			remark = intent.getStringExtra("content");
		}
		
		init();
	}
	
	public void init(){
		ray_back = (RelativeLayout) findViewById(R.id.ray_backt);
		edt_content = (EditText) findViewById(R.id.edt_flms);
		edt_sctype = (EditText) findViewById(R.id.edt_type);
		btn_submit = (RelativeLayout) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		ray_back.setOnClickListener(this);
		edt_sctype.setText(name);
		edt_content.setText(remark);
	}

	Runnable mRunnable_submit = new Runnable() {
		
		@Override
		public void run() {
			// Re-reads the boxes on the worker thread, so the values sent are those present when
			// the thread runs.
			String strName = edt_sctype.getText().toString().trim();
			String strRemark = edt_content.getText().toString().trim();
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("RECSMSMSG", getJson(Index, strName,strRemark));
			// The reply goes back through handler_submit, so the toasts and finish happen on the
			// main thread.
			String result = HttpUtils.sendPost(mApp.getHospitalUrl()+"/app/Doctor/FavoriteClassify",getJson(Index, strName,strRemark), mApp.getAccess_token());
			System.out.println(">>>"+result);
			Message msg = handler_submit.obtainMessage();
			msg.obj = result;
			handler_submit.sendMessage(msg);
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler_submit = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			if (result != null) {
				System.out.println(result);
				// Any reply that contains the text "true" counts as success; a null reply shows no
				// toast and leaves the screen open.
				if (result.indexOf("true") !=-1) {
					Toast.makeText(ActivityScType.this, "success", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(ActivityScType.this, "failed", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ray_backt:
			this.finish();
			break;
		case R.id.btn_submit:
			//收藏分类名称
			String strName = edt_sctype.getText().toString().trim();
			// The name is checked after trimming, so a name made only of spaces is refused before
			// any request starts.
			if (strName.length() == 0) {
				Toast.makeText(this, "请输入收藏分类名称", Toast.LENGTH_SHORT).show();
				return;
			}
			
			new Thread(mRunnable_submit).start();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the request body from four fields, taking the doctor index from the application
	 * object; Gson writes the map as a flat JSON object, for example
	 * {"accountIndex":…,"favoriteIndex":3,"favoriteName":"a","favoriteRemark":""}.
	 */
	public String getJson(int Index,String strName,String strRemark) {

		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("accountIndex", mApp.getDoctorIndex());
		map.put("favoriteIndex", Index);//收藏分类Index
		map.put("favoriteName", strName);
		map.put("favoriteRemark", strRemark);
		Gson gson=new Gson();
		return gson.toJson(map);
	}
}
