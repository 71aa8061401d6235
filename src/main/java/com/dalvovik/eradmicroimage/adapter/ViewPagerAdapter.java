/*
 * Pages through a list of maps, each holding a ready ImageView under "view" and an image address
 * under "url". Glide loads the image into the view when its page is created. The ImageView itself
 * serves as the page key, which is why isViewFromObject compares by identity.
 */
package com.dalvovik.eradmicroimage.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

public class ViewPagerAdapter extends PagerAdapter {

	List<Map<String, Object>> viewLists;  
	Context context;
	public ViewPagerAdapter(List<Map<String, Object>> viewLists, Context context) {
		super();
		this.viewLists = viewLists;
		this.context = context;
	}

	@Override
	public int getCount() {
		return viewLists.size();
	}
	
	//  页面超出缓存范围时调用，将该页的图片从容器中移除  
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The ImageView stays in the list after removal, so instantiateItem can add the same view
		// back later.
		ImageView iv = (ImageView) viewLists.get(position).get("view");
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER); 
		container.removeView(iv);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {  
		ImageView iv = (ImageView) viewLists.get(position).get("view");
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER); 
		
		// A missing "url" entry makes toString() throw.
		Glide.with(context).load(viewLists.get(position).get("url").toString()).into(iv); 
		// Index 0 inserts the page before the container's existing children.
		container.addView(iv, 0);// 添加页卡  
		return viewLists.get(position).get("view");// 返回页卡  
	}

	@Override
	// 这个方法用来判断instantiateItem(ViewGroup, int)函数所返回来的Key与一个页面视图是否是原来那个key。  
	public boolean isViewFromObject(View arg0, Object arg1) {  
		return arg0 == arg1;
	}
}
