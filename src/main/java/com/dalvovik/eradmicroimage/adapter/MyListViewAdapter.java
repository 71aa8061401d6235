/*
 * Shows StudiesModalities.datas items as checkbox rows with alternating backgrounds. Each
 * position's checked state lives in a static map, so recycled row views still show the right
 * state. Each constructor replaces that map with a new all-false one. Because the map is static,
 * every instance and outside code share it through getIsSelected and setIsSelected. getView only
 * reads the map, so changing a checkbox state is up to callers.
 */
package com.dalvovik.eradmicroimage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.R;
import com.dalvovik.eradmicroimage.modle.StudiesModalities;

import java.util.ArrayList;
import java.util.HashMap;

public class MyListViewAdapter extends BaseAdapter{

	//填充数据的list
	private ArrayList<StudiesModalities.datas> modalityList;
	//用来控制CheckBox的选中状况
	private static HashMap<Integer,Boolean> isSelected;
	//上下文
	private Context context;
	//用来导入布局
	private LayoutInflater inflater = null;

	//构造器
	public MyListViewAdapter(ArrayList<StudiesModalities.datas> modalityList,Context context) {
		this.context = context;
		this.modalityList = modalityList;
		inflater = LayoutInflater.from(context);
		isSelected = new HashMap<Integer,Boolean>();
		// 初始化数据
		initData();
	}

	// 初始化isSelected的数据
	private void initData(){
		// Every position starts unchecked. Items added to modalityList later have no entry.
		for(int i=0;i<modalityList.size();i++){
			getIsSelected().put(i,false);
		}	
		
		
	}

	@Override
	public int getCount() {
		return modalityList.size();
	}
	@Override
	public Object getItem(int position) {
		return modalityList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}


	/**
	 * 由于复用convertView导致某些item的中的checkbox的状态不正确问题， 加入一个HashMap<Integer,
	 * Boolean> 用于保存CheckBox的选中状态
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.checkboxitem, null);
			holder.txt1=(TextView) convertView.findViewById(R.id.food_name);
			holder.cb = (CheckBox) convertView.findViewById(R.id.check_box);
			holder.lay_backg=(LinearLayout)convertView.findViewById(R.id.lay_backg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Even positions get #f5f5f5 and odd ones #ffffff, so position 0 is grey and position 1 is
		// white.
		if(position % 2 == 0)
		{
			holder.lay_backg.setBackgroundColor(Color.parseColor("#f5f5f5"));
		}
		else
		{
			holder.lay_backg.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		StudiesModalities.datas myContent = modalityList.get(position);
		holder.txt1.setText(myContent.getText());
		
		holder.txt1.setTextColor(Color.parseColor("#000000"));
		// get returns null for a position with no entry, and unboxing that null throws, so the map
		// needs an entry for every shown position.
		holder.cb.setChecked(getIsSelected().get(position));
		return convertView;
	}
	public static class ViewHolder {
		public TextView txt1;
		public CheckBox cb;
		public LinearLayout lay_backg;
		
	}

	public static HashMap<Integer,Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * The map passed in replaces the shared state and must cover every position the list shows.
	 */
	public static void setIsSelected(HashMap<Integer,Boolean> isSelected) {
		MyListViewAdapter.isSelected = isSelected;
	}
}
