/*
 * Pages through the report's film images held in MyApplication, one ImageView per address,
 * starting at the index passed as "key", and shows the position as "n/total".
 */
package com.dalvovik.eradmicroimage;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.adapter.ViewPagerAdapter;
import com.dalvovik.eradmicroimage.help.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: ActivityFilm 
 * @Description: 胶片：逐张翻看报告的胶片，从点击的那张开始
 */
public class ActivityFilm extends BaseActivity {
	private ViewPager viewPager;
	private TextView page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_film);
		MyApplication mApp = (MyApplication) getApplication();
		// A missing list is treated as empty, so the pager has no pages and the label reads 0/0.
		final List<String> films = mApp.getJPGFilmList() != null ? mApp.getJPGFilmList() : new ArrayList<String>();
		List<Map<String, Object>> viewLists = new ArrayList<Map<String, Object>>();
		for (String url : films) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("view", new ImageView(this));
			map.put("url", url);
			viewLists.add(map);
		}
		page = (TextView) findViewById(R.id.page);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new ViewPagerAdapter(viewLists, this));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions are zero-based, so the third page of 10 shows "3/10".
				page.setText((position + 1) + "/" + films.size());
			}
		});
		int key = getIntent().getIntExtra("key", 0);
		viewPager.setCurrentItem(key);
		// Set here as well because onPageSelected does not fire when key is already the current
		// item, such as 0.
		page.setText((films.isEmpty() ? 0 : key + 1) + "/" + films.size());
		findViewById(R.id.btn_backf).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
