/*
 * Lists the doctors of the signed-in doctor's hospital, grouped under the capital of each name's
 * pinyin, and sends the QR code value from the intent to the doctor who is tapped. onCreate wires
 * the list and the search box, then a background thread fetches the list and posts the JSON to
 * handler_getDoctors, which fills mAll and mCodes, sorts them and filters into mShown. A tap posts
 * ShareQrcode on another thread, and handler_send reports the result and closes the screen on
 * success. mShown is the adapter's only data, so each change to it ends in notifyDataSetChanged.
 */
package com.dalvovik.eradmicroimage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovik.eradmicroimage.help.HttpUtils;
import com.dalvovik.eradmicroimage.help.MyApplication;
import com.dalvovik.eradmicroimage.help.MyHelp;
import com.dalvovik.eradmicroimage.help.PinyinComparator;
import com.dalvovik.eradmicroimage.modle.Doctor;
import com.dalvovik.eradmicroimage.modle.GroupMemberBean;
import com.dalvovik.eradmicroimage.modle.Success;
import com.google.gson.Gson;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: ActivityDoctor 
 * @Description: 选择本院医生，把分享的二维码发给他
 */
public class ActivityDoctor extends BaseActivity {
	private MyApplication mApp;
	private String qrcodeValue;
	/**
	 * Every loaded doctor, sorted; mShown is the filtered part that the list shows, and mCodes
	 * gives each bean's doctor code for sharing.
	 */
	private final List<GroupMemberBean> mAll = new ArrayList<GroupMemberBean>();
	private final List<GroupMemberBean> mShown = new ArrayList<GroupMemberBean>();
	private final Map<GroupMemberBean, String> mCodes = new HashMap<GroupMemberBean, String>();
	private BaseAdapter adapter;
	private EditText filter_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor);
		mApp = (MyApplication) getApplication();
		qrcodeValue = getIntent().getStringExtra("qrcodeValue");
		findViewById(R.id.btn_backd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.country_lvcountry);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mShown.size();
			}

			@Override
			public Object getItem(int position) {
				return mShown.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(ActivityDoctor.this).inflate(R.layout.activity_group_member_item, null);
				}
				GroupMemberBean bean = mShown.get(position);
				TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
				// the letter heads the first row of its group
				boolean first = position == 0 || !mShown.get(position - 1).getSortLetters().equals(bean.getSortLetters());
				// One header per letter only works when rows with the same letter sit next to each
				// other, which the sort in handler_getDoctors provides.
				catalog.setVisibility(first ? View.VISIBLE : View.GONE);
				catalog.setText(bean.getSortLetters());
				((TextView) convertView.findViewById(R.id.title)).setText(bean.getName());
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The bean comes from mShown, not mAll, so the code matches the tapped row while a
				// filter is active.
				final String toDoctor = mCodes.get(mShown.get(position));
				new Thread(new Runnable() {
					@Override
					public void run() {
						Map<String, String> map = new HashMap<String, String>();
						map.put("fromDoctor", mApp.getDoctorCode());
						map.put("toDoctor", toDoctor);
						map.put("qrcodeValue", qrcodeValue);
						// The request carries this doctor's own code, the chosen doctor's code and
						// the QR value; the reply goes to handler_send on the main thread.
						String json = HttpUtils.sendPost(mApp.getHospitalUrl() + "/app/Doctor/ShareQrcode",
								new Gson().toJson(map), mApp.getAccess_token());
						Message msg = handler_send.obtainMessage();
						msg.obj = json;
						handler_send.sendMessage(msg);
					}
				}).start();
			}
		});
		filter_edit = (EditText) findViewById(R.id.filter_edit);
		filter_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filter(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The list starts empty and fills when handler_getDoctors gets the reply.
		new Thread(mRunnable_getDoctors).start();
	}

	/** The capital of the name's first letter in pinyin, "#" when it has none. */
	public static String sortLetter(String name) {
		if (name == null || name.trim().isEmpty()) {
			return "#";
		}
		char c = name.trim().charAt(0);
		// pinyin4j gives null for a character with no Chinese reading, so "abc" falls back to "a";
		// a character with several readings uses the first, so "李" gives "li3" and then "L".
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
		String letter = pinyin != null && pinyin.length > 0 ? pinyin[0].substring(0, 1) : String.valueOf(c);
		letter = letter.toUpperCase();
		// Digits and other non-letters such as "3" end up as "#", so they form one group.
		return letter.matches("[A-Z]") ? letter : "#";
	}

	private void filter(String text) {
		mShown.clear();
		for (GroupMemberBean bean : mAll) {
			// An empty query shows all; otherwise a name containing the text, or a query equal to
			// the group letter in any case, matches, so "z" shows the whole Z group.
			if (text.isEmpty() || bean.getName().contains(text) || bean.getSortLetters().equalsIgnoreCase(text)) {
				mShown.add(bean);
			}
		}
		adapter.notifyDataSetChanged();
	}

	Runnable mRunnable_getDoctors = new Runnable() {
		@Override
		public void run() {
			String json = MyHelp.GetJson(mApp.getHospitalUrl() + "/app/Doctor/DoctorList?hospital=" + mApp.getDoctorHospital(),
					mApp.getAccess_token());
			Message msg = handler_getDoctors.obtainMessage();
			msg.obj = json;
			handler_getDoctors.sendMessage(msg);
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler_getDoctors = new Handler() {
		public void handleMessage(Message msg) {
			Doctor doctor = null;
			try {
				doctor = new Gson().fromJson((String) msg.obj, Doctor.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// On a failed or unparsable reply the previous list stays and only a toast shows.
			if (doctor == null || doctor.getData() == null) {
				Toast.makeText(ActivityDoctor.this, "医生列表获取失败", Toast.LENGTH_SHORT).show();
				return;
			}
			mAll.clear();
			for (Doctor.datas d : doctor.getData()) {
				GroupMemberBean bean = new GroupMemberBean();
				bean.setName(d.getDoctorName());
				bean.setSortLetters(sortLetter(d.getDoctorName()));
				mCodes.put(bean, d.getDoctorCode());
				mAll.add(bean);
			}
			Collections.sort(mAll, new PinyinComparator());
			// Reapplies whatever was typed before the list arrived, so the shown rows match the
			// search box.
			filter(filter_edit.getText().toString());
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler_send = new Handler() {
		public void handleMessage(Message msg) {
			Success success = null;
			try {
				success = new Gson().fromJson((String) msg.obj, Success.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only the string "true" counts as success; a null reply, bad JSON or any other value
			// shows the failure toast and keeps the screen open.
			if (success != null && "true".equals(success.getSuccess())) {
				Toast.makeText(ActivityDoctor.this, "发送成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(ActivityDoctor.this, "发送失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
