/*
 * Backs a grid of film thumbnails: each cell reuses or inflates gridview_item and passes its
 * address and image view to ImageLoaderUtils.
 */
package com.dalvovik.eradmicroimage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalvovik.eradmicroimage.R;
import com.dalvovik.eradmicroimage.help.ImageLoaderUtils;

import java.util.List;

/**
 * The report's films as a grid of thumbnails, loaded from their addresses.
 */
public class MygridViewAdapter extends BaseAdapter {
	private List<String> mList;
	private LayoutInflater inflater;

	public MygridViewAdapter(Context context, List<String> list) {
		this.mList = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid instead of failing.
		return mList == null ? 0 : mList.size();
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_image);
		// Called on every bind, so a recycled cell is given the new address; loading and caching
		// are left to ImageLoaderUtils.
		ImageLoaderUtils.displayImageUrl(mList.get(position), image, null);
		return convertView;
	}
}
