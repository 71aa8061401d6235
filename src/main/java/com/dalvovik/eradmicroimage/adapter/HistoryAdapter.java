/*
 * Shows a patient's earlier reports, one row per entry of the list it was given, with a female or
 * male head icon chosen from the sex field.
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
import com.dalvovik.eradmicroimage.modle.HistoryReports;

import java.util.List;

/**
 * The patient's history reports, one row each.
 */
public class HistoryAdapter extends BaseAdapter {
	private List<HistoryReports.AppendDatas> mList;
	private LayoutInflater inflater;

	public HistoryAdapter(Context context, List<HistoryReports.AppendDatas> list) {
		// The list is held, not copied, so changes to it show after notifyDataSetChanged.
		this.mList = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row looks up its views once and keeps them in a ViewHolder tag; a recycled row
		// reuses that holder and only its texts change.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.hisgroup_list_item, null);
			holder = new ViewHolder();
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txt_sex = (TextView) convertView.findViewById(R.id.txt_sex);
			holder.txt_age = (TextView) convertView.findViewById(R.id.txt_age);
			holder.txt_jch = (TextView) convertView.findViewById(R.id.txt_jch);
			holder.txt_jcxm = (TextView) convertView.findViewById(R.id.txt_jcxm);
			holder.txt_jcsj = (TextView) convertView.findViewById(R.id.txt_jctime);
			holder.txt_shsj = (TextView) convertView.findViewById(R.id.txt_shtime);
			holder.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
			holder.img_sex = (ImageView) convertView.findViewById(R.id.img_sex);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each bind, so a recycled row keeps no text from its previous
		// entry.
		HistoryReports.AppendDatas data = mList.get(position);
		holder.txt_name.setText(data.getPatientsName() + "");
		holder.txt_sex.setText(data.getPatientsSex());
		holder.txt_age.setText(data.getStudiesAge());
		holder.txt_jch.setText(data.getAccessionNumber());
		holder.txt_jcxm.setText(data.getStudiesExamineAlias());
		holder.txt_jcsj.setText(data.getStudiesDoneDateTime());
		holder.txt_shsj.setText(data.getApproveDateTime());
		holder.txt_content.setText(data.getReportsConclusion());
		// The sex is trimmed before the compare, so " 女 " still gives the female icon; null or any
		// other value gives the male one.
		holder.img_sex.setImageResource("女".equals(data.getPatientsSex() == null ? null : data.getPatientsSex().trim())
				? R.drawable.headf : R.drawable.headm);
		return convertView;
	}

	/**
	 * Holds the row's views so findViewById runs once per inflated row.
	 */
	private class ViewHolder {
		TextView txt_name, txt_sex, txt_age, txt_jch, txt_jcxm, txt_jcsj, txt_shsj, txt_content;
		ImageView img_sex;
	}
}
