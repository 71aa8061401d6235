/*
 * Shows a paged list of history reports fetched from the server, two per page. A worker thread
 * builds the query from values held in MyApplication and posts the response to handler_getPatient
 * on the UI thread. There Gson parses it into HistoryReports: page 1 replaces the adapter's list,
 * and later pages are appended to it. Pull-to-refresh resets the page to 1, and load-more advances
 * it. Tapping an item stores that report's identifiers in MyApplication and opens ActivityPatient.
 */
package com.dalvovik.eradmicroimage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvovik.eradmicroimage.adapter.HistoryAdapter;
import com.dalvovik.eradmicroimage.help.MyApplication;
import com.dalvovik.eradmicroimage.help.MyHelp;
import com.dalvovik.eradmicroimage.modle.HistoryReports;
import com.dalvovik.eradmicroimage.view.XListView;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityHistory extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,
		XListView.IXListViewListener {
	private RelativeLayout btn_back;
	private static MyApplication mApp;
	HistoryAdapter adapter;
	private XListView mListView;
	private MyHelp myHelp;
	
	/**
	 * Backs the adapter and item clicks. mInformationList holds only the most recently parsed
	 * page.
	 */
	private ArrayList<HistoryReports.AppendDatas> mInformationList2 = new ArrayList<HistoryReports.AppendDatas>();
	private ArrayList<HistoryReports.AppendDatas> mInformationList;
	private HistoryReports myReports;
	
	private ArrayList<String> dateList = new ArrayList<String>();
	/**
	 * refreshCnt is static, so every instance of this screen shares it. start is the 1-based page
	 * number sent with the request.
	 */
	private static int refreshCnt = 1;
	private int start = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		mApp = (MyApplication) getApplication();
		init();
	}

	public void init() {
		btn_back = (RelativeLayout) findViewById(R.id.btn_backhis);
		btn_back.setOnClickListener(this);

		adapter = new HistoryAdapter(ActivityHistory.this, mInformationList2);		
		mListView = (XListView) findViewById(R.id.mListView);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list stays disabled until onResume, so repeated taps cannot open several
				// patient screens.
				mListView.setClickable(false);
				mListView.setEnabled(false);
				mApp.setHistory(true);
				// List positions are one ahead of list indexes: position 1 maps to element 0.
				String myText = mInformationList2.get(position - 1).getSID();
				mApp.setAccessionNumber(myText);
				mApp.setPatientsID(mInformationList2.get(position - 1).getPatientsID());
				mApp.setRID(mInformationList2.get(position - 1).getRID());
				mApp.setJCH(mInformationList2.get(position - 1).getAccessionNumber());
				Intent intent = new Intent();
				intent.putExtra("myText", myText);
				intent.setClass(ActivityHistory.this, ActivityPatient.class);
				startActivity(intent);
			}

		});
		new Thread(mRunnable_getPatient).start();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_backhis:
			finish();
			break;
		}
	}
	
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(freshenTime);
	}

	@Override
	public void onRefresh() {
		mInformationList = new ArrayList<HistoryReports.AppendDatas>();
		// refreshCnt still counts refreshes, but start is then forced to 1, so a refresh always
		// reloads the first page.
		start = ++refreshCnt;
		mInformationList.clear();
		start=1;
		new Thread(mRunnable_getPatient).start();
	}

	@Override
	public void onLoadMore() {
		// Moves to the next page before fetching. The handler steps it back if the response is
		// empty.
		start++;
		new Thread(mRunnable_getPatient).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mListView.setClickable(true);
		mListView.setEnabled(true);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}
	
	/**
	 * Stamped on the worker thread at request time; onLoad shows it as the last refresh time.
	 */
	String freshenTime="";
	Runnable mRunnable_getPatient = new Runnable() {
		@Override
		public void run() {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
		    freshenTime =formatter.format(new Date());
			// The URL sends page=start, resultPerPage=2 and role=0. Hospital name, patient ID and
			// patient name go through myHelp.toURLDecoded, while the phone number and privilege2
			// are appended as they are.
			String strUrl = mApp.getHospitalUrl() + "/app/Doctor/HistoryReports?" 
					+ "&hospitalName=" + myHelp.toURLDecoded(mApp.getHospitalName())  
					+ "&page=" +start 
					+ "&patientsID="+ myHelp.toURLDecoded(mApp.getPatientsID()) 
					+ "&patientsName=" + myHelp.toURLDecoded(mApp.getPatientName())  
					+ "&phoneNum=" + mApp.getPatientsPhone() 
					+"&resultPerPage=2&role=0&privilege2="+mApp.getDoctorPrivilege2();	
			String result = myHelp.GetJson(strUrl,mApp.getAccess_token());
			System.out.println(strUrl);
			Message msg = handler_getPatient.obtainMessage();
			msg.obj = result;
			handler_getPatient.sendMessage(msg);
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler handler_getPatient = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String result = (String) msg.obj;
			// An empty response changes no list; it gives its page back and ends the indicators.
			if (result.length() > 0) {
				Gson gson = new Gson();
				mInformationList = new ArrayList<HistoryReports.AppendDatas>();
				myReports = gson.fromJson(result, HistoryReports.class);
				if (myReports != null) {
					// When resultType is 0, the returned list is used directly; otherwise its
					// items are copied into a fresh list.
					if (myReports.getResultType() == 0) {
						mInformationList = myReports.getAppendData();
					} else {
						mInformationList.addAll(myReports.getAppendData());
					}
					// Page 1 replaces the backing list and builds a new adapter. Later pages
					// append to the existing list and notify the adapter.
					if (start == 1) {
						mInformationList2=mInformationList;
						adapter = new HistoryAdapter(ActivityHistory.this, mInformationList2);
						mListView.setAdapter(adapter);
						onLoad();
						System.out.println("20180911:设置adapter"+mInformationList2.size());
					} else {
						mInformationList2.addAll(mInformationList);
						adapter.notifyDataSetChanged();
						onLoad();
						
					}
					// An empty page leaves the list unchanged and only shows a "no more patients"
					// toast.
					if (mInformationList.size() == 0) {
						Toast.makeText(ActivityHistory.this, "没有更多患者", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ActivityHistory.this, "出现错误", Toast.LENGTH_SHORT).show();
				}
			} else {
				// For example, if load-more asked for page 3 and got an empty body, start goes
				// back to 2, so the next load-more asks for page 3 again.
				if (start > 1) start--;
				onLoad();
			}
		}

	};
}
