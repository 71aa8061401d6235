/*
 * Binds a list of Patient.datas records to swipeable rows in MyCollectionFragment's list, showing
 * patient and study fields. Tapping a row's content stores that record's IDs on MyApplication and
 * opens ActivityPatient. Tapping the row's menu copies its favorite and studies indexes into
 * findex and sindex, then starts a thread running mRunnable_add. That runnable posts the indexes
 * to the server and passes the reply to handler_add, which shows a toast and asks the fragment to
 * refresh. The shared slideLayout field tracks the one open row, so dragging another row closes
 * it.
 */
package com.dalvovik.eradmicroimage.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalvovik.eradmicroimage.ActivityPatient;
import com.dalvovik.eradmicroimage.R;
import com.dalvovik.eradmicroimage.fragment.MyCollectionFragment;
import com.dalvovik.eradmicroimage.help.HttpUtils;
import com.dalvovik.eradmicroimage.help.MyApplication;
import com.dalvovik.eradmicroimage.modle.Patient;
import com.dalvovik.eradmicroimage.view.SlideLayout;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCollectionAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	MyCollectionFragment mContext;
	List<Patient.datas> mList;
	MyApplication mApp;
    /**
     * Row whose menu is currently open, or null; every listener made in getView reads and writes
     * this one field.
     */
    public SlideLayout slideLayout = null;
	/**
	 * Indexes of the last tapped menu, written on the UI thread by the menu click and read by
	 * mRunnable_add on its worker thread.
	 */
	int findex;int sindex;
	
	Patient.datas myContent;
	public MyCollectionAdapter(MyCollectionFragment mContext, List<Patient.datas> mList) {
		super();
		this.mContext = mContext;
		this.mList = mList;
		// The inflater comes from the fragment's activity, so the fragment must already be
		// attached to an activity when the adapter is built.
		inflater = LayoutInflater.from(mContext.getActivity());
	}


	@Override
	public int getCount() {
        return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	class MyOnStateChangeListener implements SlideLayout.OnStateChangeListener {

        @Override
        public void onOpen(SlideLayout layout) {
            slideLayout = layout;
        }

        /**
         * A drag on a different row closes the previously open row; dragging the open row itself
         * leaves it open.
         */
        @Override
        public void onMove(SlideLayout layout) {
            if (slideLayout != null && slideLayout != layout) {
                slideLayout.closeMenu();
            }
        }

        @Override
        public void onClose(SlideLayout layout) {
            // Clears the field only when the closing row is the tracked one, so a close from an
            // older row does not drop a newer open row.
            if (slideLayout == layout) {
                slideLayout = null;
            }
        }
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// mApp is assigned here on every bind, and both click handlers and mRunnable_add read it,
		// so they rely on at least one row having been drawn.
		mApp=(MyApplication) mContext.getActivity().getApplicationContext();

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_wdsc2, null);
			holder = new ViewHolder();
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txt_jcsj = (TextView) convertView.findViewById(R.id.txt_jctime);
			holder.txt_jch = (TextView) convertView.findViewById(R.id.txt_jch);
			holder.txt_jcxm = (TextView) convertView.findViewById(R.id.txt_jcxm);
			holder.txt_shsj = (TextView) convertView.findViewById(R.id.txt_shtime);
			holder.img_sex=(ImageView) convertView.findViewById(R.id.img_sex);
			holder.txt_sex = (TextView) convertView.findViewById(R.id.txt_sex);
			holder.txt_age = (TextView) convertView.findViewById(R.id.txt_age);
			holder.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
			holder.contentView = (LinearLayout) convertView.findViewById(R.id.content);
			holder.menuView = (TextView) convertView.findViewById(R.id.menu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Concatenating with "" turns a null name into the text "null".
		holder.txt_name.setText(mList.get(position).getPatientsName()+"");
		holder.txt_jcsj.setText(mList.get(position).getStudiesDoneDateTime());
		holder.txt_jch.setText(mList.get(position).getAccessionNumber());
		holder.txt_jcxm.setText(mList.get(position).getStudiesExamineAlias());
		holder.txt_shsj.setText(mList.get(position).getApproveDateTime());
		// trim() requires non-null sex and age values; a null here throws.
		holder.txt_sex.setText(mList.get(position).getPatientsSex().trim());
		holder.txt_age.setText(mList.get(position).getStudiesAge().trim());
		holder.txt_content.setText(mList.get(position).getReportsConclusion());
		// The female avatar is used only when the trimmed sex equals the literal 女; any other
		// value, including an empty one, gets the male avatar.
		if(mList.get(position).getPatientsSex().trim().equals("女"))
			holder.img_sex.setImageResource(R.drawable.headf);
		else
			holder.img_sex.setImageResource(R.drawable.headm);
		// Listeners are set again on every bind, so a recycled row acts on its current position,
		// which the final parameter lets the anonymous class capture.
		holder.contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sid = mList.get(position).getSID();
				// The SID is stored on mApp as the accession number and also passed as the
				// "myText" extra.
				mApp.setHistory(false);
				mApp.setAccessionNumber(sid);
				mApp.setPatientsID(mList.get(position).getPatientsID());
				mApp.setRID(mList.get(position).getRID());
				Intent intent = new Intent();
				intent.putExtra("myText", sid);
				intent.setClass(mContext.getActivity(), ActivityPatient.class);
				mContext.startActivity(intent);
			}
		});
		System.out.println("findex>>"+findex+">>sindex>>"+sindex);

		holder.menuView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findex=mList.get(position).getFavoriteIndex();
				sindex=mList.get(position).getStudiesIndex();
				new Thread(mRunnable_add).start();
			}
		});
        ((SlideLayout) convertView).setOnStateChangeListener(new MyOnStateChangeListener());

		return convertView;
	}

	private class ViewHolder {
		TextView txt_name, txt_sex, txt_age, txt_jcsj, txt_jch, txt_jcxm, txt_shsj, txt_content;
		ImageView img_sex;
		private LinearLayout contentView;
		public TextView menuView;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Builds {"favoriteIndex":findex,"studiesIndex":sindex} with Gson, posts it with the access
	 * token, and sends the reply, possibly null, to handler_add.
	 */
	Runnable mRunnable_add = new Runnable() {
		@Override
		public void run() {
			Map<String, Object> maps = new HashMap<String, Object>();
			maps.put("favoriteIndex",findex);
			maps.put("studiesIndex",sindex);
			Gson gson = new Gson();
			String content = gson.toJson(maps);
			String result=HttpUtils.sendPost(mApp.getHospitalUrl()+"/app/Doctor/FavoriteStudies ", content,mApp.getAccess_token());
			System.out.println(">>>"+result);
			Message msg=handler_add.obtainMessage();
			msg.obj=result;
			handler_add.sendMessage(msg);
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler handler_add = new Handler() {
		public void handleMessage(Message msg) {
			String value = (String) msg.obj;
			// A null reply is ignored without any message.
			if (value != null) {
				System.out.println(value);

				// Success is a substring test: a reply such as {"success":true,"message":"..."}
				// passes, and its "message" value is shown before the list is refreshed.
				if (value.indexOf("true")!=-1) {
                    Map<String, String> maps = JSON.parseObject(value, Map.class);
                    String message=maps.get("message");
                    Toast.makeText(mApp, message, Toast.LENGTH_SHORT).show();
                    mContext.onRefresh();
				}
				else{
					Toast.makeText(mApp, "failed", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
}
