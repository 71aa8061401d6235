/*
 * Runs a password change for the logged-in doctor as a chain of background requests, each started
 * only when the previous reply allows it. The code button asks the server to send a verification
 * code and starts a countdown that keeps the button disabled. The confirm button checks the form,
 * validates the code, checks the RSA-encrypted old password, and only then submits both encrypted
 * passwords. Each worker thread hands its raw JSON reply to a matching Handler that runs on the
 * main thread and shows the result. The shared mTimer and itime drive the countdown; onDestroy
 * stops it.
 */
package com.dalvovik.eradmicroimage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvovik.eradmicroimage.help.MyApplication;
import com.dalvovik.eradmicroimage.help.MyHelp;
import com.dalvovik.eradmicroimage.help.RsaEncryptSign;
import com.dalvovik.eradmicroimage.modle.Success;
import com.google.gson.Gson;

import java.security.interfaces.RSAPublicKey;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityChangPwd extends BaseActivity {
	private RelativeLayout btn_back,btn_ok;
	private EditText edt_oldpwd,edt_newpwd,edt_code;
	private Button btn_getcode;
	/**
	 * Countdown timer for the code button; replaced on each successful send and cancelled when the
	 * countdown ends or the activity is destroyed.
	 */
	private Timer mTimer;
	
	MyApplication mApp;
	MyHelp myHelp;
	Success success;
	/**
	 * Public key text that RsaEncryptSign loads before each encryption; both password requests
	 * encrypt with it.
	 */
	private String publickey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2+JnwV69Se5IlkrqrCy+SpuLW\r" +
							   "NKSFaqEg4JO0JkXbrTQAJlAwWPMm6ta6B+ZfgfBIdHB4WRvpB9mTqCaawH7ujXfP\r" +
							   "tQxLtapfVTPSrt/LxEM8DhZTdXsaJSZ+dyqtoDGZANSxsUV698QCk4GyPD/042Yf\r" +
							   "dHKLy9DhH38GF/HWlQIDAQAB";
	/**
	 * Seconds left before a new code may be requested; set back to 120 whenever a send succeeds.
	 */
	private int itime=120;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pup_revisepwd);
		
		init();
	}
	
	public void init(){
		myHelp=new MyHelp();
		mApp = (MyApplication) getApplication();
		btn_back=(RelativeLayout)findViewById(R.id.btn_back1);

		btn_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ActivityChangPwd.this.finish();
			}	
		});
		edt_oldpwd=(EditText)findViewById(R.id.edt_oldpwd);
		edt_newpwd=(EditText)findViewById(R.id.edt_newpwd);
		edt_code=(EditText)findViewById(R.id.edt_code);
		btn_ok=(RelativeLayout)findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Fields are checked after trimming, so input made only of spaces counts as empty
				// and no request is made.
				if(edt_code.getText().toString().trim().length()==0 || edt_oldpwd.getText().toString().trim().length()==0 
						|| edt_newpwd.getText().toString().trim().length()==0)
					Toast.makeText(ActivityChangPwd.this, "请输入完整信息",
							Toast.LENGTH_SHORT).show();
				else{
					// The complexity check runs before any network call; only a passing new
					// password starts the request chain.
					if(myHelp.VerifyPasswordComplexity(edt_newpwd.getText().toString().trim())){
						new Thread(mRunnable_ValidateDynamicNum).start();
						
					}else{
						Toast.makeText(ActivityChangPwd.this, "必须是6位以上含字母、数字的新密码",
								Toast.LENGTH_SHORT).show();
					}
				}
				
			}	
		});
		btn_getcode=(Button)findViewById(R.id.btn_getcode);
		btn_getcode.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				new Thread(mRunnable_SendCode).start();
			}
			
		});
	}
	
	/**
	 * Third step: asks the server to check the old password, encrypted with the public key.
	 */
	Runnable mRunnable_getPwd=new Runnable(){

		@Override
		public void run() {
			String strJson = "";
			String encryptedPwd="";
			RsaEncryptSign rsa = new RsaEncryptSign();
			try {
				
				String oldPwd=edt_oldpwd.getText().toString().trim();//原始密码，尚未加密
				RSAPublicKey  mPublicKey = (RSAPublicKey) rsa.loadPublicKeyV(publickey.trim());// 公钥加密
				encryptedPwd = rsa.encrypt(mPublicKey, oldPwd.trim());
				
				
			} catch (Exception e) {
				// If loading the key or encrypting throws, encryptedPwd stays empty and the
				// request is still sent with an empty pwd value.
				e.printStackTrace();
			}
		
			// The account comes from the first entry of the doctor list, so that list must not be
			// empty here.
			String JsonURL=mApp.getHospitalUrl()+"/app/Doctor/CheckPwd"+"?account="+
		    mApp.getDoctorList().get(0).getDoctorCode()+"&pwd="+encryptedPwd.trim();
			strJson = myHelp.GetJson(JsonURL,mApp.getAccess_token());
			System.out.println(">>>验证密码>"+strJson);
			Message message = handler_getPwd.obtainMessage();
			message.obj = strJson;
			handler_getPwd.sendMessage(message);
		}
		
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler_getPwd = new Handler() {
		public void handleMessage(Message msg) {
			String strJson = (String)msg.obj;
			String mStatus = "";
			String mMessage = "";
			// An empty reply is ignored: no toast is shown and the chain stops.
			if (strJson.length() > 0) {
				Gson gson = new Gson();
				success = gson.fromJson(strJson, Success.class);
				
				if (success != null) {
					mStatus = success.getSuccess();
					// The success field is compared as text after trimming, so only the exact
					// string "true" counts as success.
					if (mStatus.trim().equals("true")) { // 验证成功
						mMessage = success.getMessage();
						// The old password matched, so the last step starts on a new thread.
						new Thread(mRunnable_changePwd).start();
					} else {
						mMessage = success.getMessage();
						Toast.makeText(ActivityChangPwd.this, "原密码错误",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ActivityChangPwd.this, "出现错误",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**
	 * Fourth step: sends the new and old passwords, each encrypted separately with the same key.
	 */
	Runnable mRunnable_changePwd=new Runnable(){

		@Override
		public void run() {
			String strJson = "";
			String oldpwd="";
			String newpwd="";
			RsaEncryptSign rsa = new RsaEncryptSign();
			try {
				 String oldpwd_str=edt_oldpwd.getText().toString();
				 String newpwd_str=edt_newpwd.getText().toString().trim();
				RSAPublicKey  mPublicKey = (RSAPublicKey) rsa.loadPublicKeyV(publickey.trim());// 公钥加密
 
				// The old password is read untrimmed above and trimmed only here, which gives the
				// same value that CheckPwd checked.
				oldpwd = rsa.encrypt(mPublicKey, oldpwd_str.trim());
				
				newpwd = rsa.encrypt(mPublicKey, newpwd_str.trim());
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			String JsonURL=mApp.getHospitalUrl()+"/app/Doctor/ChangePwd"
					+"?account="+mApp.getDoctorList().get(0).getDoctorCode()+
					"&newPwd="+newpwd.trim()+"&oldPwd="+oldpwd.trim();
			strJson = myHelp.GetJson(JsonURL,mApp.getAccess_token());
			System.out.println(">>>修改密码>"+strJson);
			Message message = handler_changePwd.obtainMessage();
			message.obj = strJson;
			handler_changePwd.sendMessage(message);
		}
		
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler_changePwd = new Handler() {
		public void handleMessage(Message msg) {
			String strJson = (String)msg.obj;
			String mStatus = "";
			String mMessage = "";
			if (strJson.length() > 0) {
				Gson gson = new Gson();
				success = gson.fromJson(strJson, Success.class);
				
				if (success != null) {
					mStatus = success.getSuccess();
					if (mStatus.trim().equals("true")) { // 修改成功
						mMessage = success.getMessage();
						Toast.makeText(ActivityChangPwd.this, "修改成功,请重新登录",
								Toast.LENGTH_SHORT).show();
						
						// After a successful change the login screen opens and this screen closes,
						// so the user must sign in again.
						Intent intent = new Intent(ActivityChangPwd.this,ActivityLogin.class);
						ActivityChangPwd.this.startActivity(intent);
						ActivityChangPwd.this.finish();
					} else {
						mMessage = success.getMessage();
						Toast.makeText(ActivityChangPwd.this, "修改失败",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ActivityChangPwd.this, "出现错误",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**
	 * Asks the server to send a verification code; this account value comes from getDoctorCode.
	 */
	Runnable mRunnable_SendCode = new Runnable(){

		@Override
		public void run() {
			String strJson = "";
			String JsonURL=mApp.getHospitalUrl()+"/app/Doctor/SendCode"
					+"?account="+mApp.getDoctorCode();
			strJson = myHelp.GetJson(JsonURL,mApp.getAccess_token());
			Message message = handler_SendCode.obtainMessage();
			message.obj = strJson;
			handler_SendCode.sendMessage(message);
		}
		
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler_SendCode = new Handler() {
		public void handleMessage(Message msg) {
			String strJson = (String)msg.obj;
			System.out.println(strJson);
			if(strJson!=null){
				// Any reply that contains "true" anywhere counts as success; a null reply does
				// nothing.
				if (strJson.indexOf("true")!= -1) {
					btn_getcode.setEnabled(false);	
					btn_getcode.setBackgroundColor(Color.parseColor("#FFF0F5"));
					btn_getcode.setTextColor(Color.parseColor("#CCCCCC"));
					System.out.println("提交成功");
					Toast.makeText(ActivityChangPwd.this, "请求成功，请注意查收", Toast.LENGTH_SHORT).show();
					
					// A new Timer is needed for each send, because a cancelled java.util.Timer
					// cannot schedule tasks again.
					mTimer = new Timer(); 
					itime=120;
					setTimerTask();
				}else{
					System.out.println("提交失败");
					Toast.makeText(ActivityChangPwd.this, "请求失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	};
	
	/**
	 * Second step: checks the entered code; this account value comes from getDoctorPhone, not the
	 * doctor code.
	 */
	Runnable mRunnable_ValidateDynamicNum = new Runnable(){

		@Override
		public void run() {
			String strJson = "";
			String JsonURL=mApp.getHospitalUrl()+"/app/Doctor/ValidateDynamicNum"
					+"?account="+mApp.getDoctorPhone()+"&code="+edt_code.getText().toString().trim();
			strJson = myHelp.GetJson(JsonURL,mApp.getAccess_token());
			Message message = handler_ValidateDynamicNum.obtainMessage();
			message.obj = strJson;
			handler_ValidateDynamicNum.sendMessage(message);
		}
		
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler_ValidateDynamicNum = new Handler() {
		public void handleMessage(Message msg) {
			String strJson = (String)msg.obj;
			System.out.println(strJson);
			if(strJson!=null){
				// The same substring test as for sending the code decides whether the old password
				// is checked next.
				if (strJson.indexOf("true")!= -1) {//验证成功，重置密码
					System.out.println("提交成功");
					new Thread(mRunnable_getPwd).start();
				}else{//验证失败
					System.out.println("提交失败");
					Toast.makeText(ActivityChangPwd.this, "验证码错误！", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	};
	
	/**
	 * Runs on the Timer's own thread, so it only posts a message with what set to 1, first after
	 * 1000 ms and then every 1000 ms, and leaves all view changes to doActionHandler.
	 */
	private void setTimerTask() {
		mTimer.schedule(new TimerTask() {  
           @Override  
           public void run() {
        	   Message message = new Message();  
               message.what = 1;  
               doActionHandler.sendMessage(message);  
           }  
        }, 1000, 1000);
	}
		
	/**
	 * Each tick lowers itime by one and shows it on the button. Starting from 120, the labels read
	 * 119, 118 and so on down to 0. The 121st tick brings itime to -1 and resets the button.
	 */
	private Handler doActionHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) { 
        	super.handleMessage(msg);  
            switch (msg.what) {  
            case 1:  
            	itime--;  
                btn_getcode.setText(" 剩余"+itime+"秒 ");  
            	System.out.println(">>>>>>>>>>>>>>>>>>>"+itime);
            	// The reset happens in the same call that set the label to -1, so that label is
            	// replaced at once.
            	if(itime<0) { 
            		btn_getcode.setText("获取验证码");  
            		btn_getcode.setBackgroundColor(Color.parseColor("#E0FFFF"));
            		btn_getcode.setTextColor(Color.parseColor("#000000"));
            		btn_getcode.setEnabled(true);  
            		// Cancelling stops further ticks, so itime does not go below -1.
            		mTimer.cancel();  
            	}  
                break; 
            }  
         }  
	};  
		
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops ticks from being posted after the activity is gone; setting the
		// field to null shows that no countdown is running.
		if (mTimer != null) {  
            mTimer.cancel();  
            mTimer = null;  
        } 
	}
}
