/*
 * Binds MyPatient.datas records to list_item_wdhz rows, showing report conclusion, name, study
 * times, accession number, exam, sex and age. An avatar image is chosen from the sex value. Row
 * views are reused through a ViewHolder stored as each view's tag, so lookups happen only when a
 * row is first inflated. getCount and getItem treat a null list as empty, while getView indexes
 * the list directly.
 */
package com.dalvovik.eradmicroimage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.R;
import com.dalvovik.eradmicroimage.modle.MyPatient;

import java.util.ArrayList;

public class MyPatientAdapter extends BaseAdapter {
	Context mContext;
	private LayoutInflater inflater;
	ArrayList<MyPatient.datas> mInformationList;
	public MyPatientAdapter(Context mContext, ArrayList<MyPatient.datas> mInformationList) {
		super();
		this.mContext = mContext;
		this.mInformationList = mInformationList;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list yields a count of 0, so the list never asks getView for a row.
		return mInformationList != null ? mInformationList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return  mInformationList != null ? mInformationList.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_wdhz, null);
			holder = new ViewHolder();
			holder.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txt_jcsj = (TextView) convertView.findViewById(R.id.txt_jctime);
			holder.txt_jch = (TextView) convertView.findViewById(R.id.txt_jch);
			holder.txt_jcxm = (TextView) convertView.findViewById(R.id.txt_jcxm);
			holder.txt_shsj = (TextView) convertView.findViewById(R.id.txt_shtime);
			holder.img_sex=(ImageView) convertView.findViewById(R.id.img_sex);
			holder.txt_sex = (TextView) convertView.findViewById(R.id.txt_sex);
			holder.txt_age = (TextView) convertView.findViewById(R.id.txt_age);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The conclusion is trimmed and its newlines are turned into tabs, so "Normal.\nNo
		// lesion." becomes "Normal.\tNo lesion."; a null conclusion throws on trim().
		String content=mInformationList.get(position).getReportsConclusion().trim().replace("\n", "\t");
		
		holder.txt_content.setText(content+"");
		holder.txt_name.setText(mInformationList.get(position).getPatientsName()+"");
		holder.txt_jcsj.setText(mInformationList.get(position).getStudiesDoneDateTime());
		holder.txt_jch.setText(mInformationList.get(position).getAccessionNumber());
		holder.txt_jcxm.setText(mInformationList.get(position).getStudiesExamineAlias());
		holder.txt_shsj.setText(mInformationList.get(position).getApproveDateTime());
		// Sex and age must be non-null, since both are trimmed.
		holder.txt_sex.setText(mInformationList.get(position).getPatientsSex().trim());
		holder.txt_age.setText(mInformationList.get(position).getStudiesAge().trim());
		// Only a trimmed sex equal to 女 selects the female avatar; every other value shows the
		// male one.
		if(mInformationList.get(position).getPatientsSex().trim().equals("女"))
			holder.img_sex.setImageResource(R.drawable.headf);
		else
			holder.img_sex.setImageResource(R.drawable.headm);
		return convertView;
	}

	/**
	 * Holds the row's looked-up views so a recycled row skips findViewById.
	 */
	private class ViewHolder {
		TextView txt_name,txt_sex,txt_age,txt_jcsj,txt_jch,txt_jcxm,txt_shsj,txt_content;
		ImageView img_sex;
	}
}
