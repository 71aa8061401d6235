package com.dalvovik.eradmicroimage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.dalvovik.eradmicroimage.ActivityCloudGuide;

import java.util.List;
import java.util.Map;

/**
 * A SimpleAdapter over a list of rows that open below themselves: a row's children are inserted
 * right after it, one level deeper, and taken out again when it closes.
 */
public class MultiExpandableAdapter extends SimpleAdapter {
	private static final String KEY_EXPANDED = "KEY_EXPANDED";
	private List<Map<String, Object>> mData;
	private int mSelectItem = -1;

	public MultiExpandableAdapter(Context context, List<Map<String, Object>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		mData = data;
	}

	public void setSelectItem(int selectItem) {
		mSelectItem = selectItem;
	}

	private int level(int position) {
		return (Integer) mData.get(position).get(ActivityCloudGuide.KEY_LEVEL);
	}

	/** Opens the row at position with these children below it. */
	public void addChildListData(List<Map<String, Object>> children, int position) {
		mData.addAll(position + 1, children);
		mData.get(position).put(KEY_EXPANDED, true);
		notifyDataSetChanged();
	}

	/** Closes the row at position: every deeper row that follows it goes. */
	public void removeChildListData(int position) {
		int level = level(position);
		while (position + 1 < mData.size() && level(position + 1) > level) {
			mData.remove(position + 1);
		}
		mData.get(position).put(KEY_EXPANDED, false);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.setPadding(40 * (level(position) - 1), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
		view.setBackgroundColor(position == mSelectItem ? Color.rgb(200, 225, 255) : Color.WHITE);
		return view;
	}
}
