/*
 * Shows the report images listed in the application object as pages of a ViewPager, with one
 * PhotoView per image URL. init must run before the adapter is set, because it fills the urls
 * array that the adapter reads for its page count and for each page's image load, and it binds the
 * page label. The page listener keeps that label as current/total and rescales the pages the pager
 * holds, and the back button finishes the activity.
 */
package com.dalvovik.eradmicroimage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.help.ImageLoaderUtils;
import com.dalvovik.eradmicroimage.help.MyApplication;
import com.dalvovik.eradmicroimage.view.PhotoView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;


/**
 * 
 * @ClassName: ActivityPDF 
 * @Description: pdf页面
 */
public class ActivityPDF extends BaseActivity implements OnClickListener{
	MyApplication mApp;
	/**
	 * Starts empty, so the adapter and the label see zero pages until init copies the list in.
	 */
	private String[] urls = new String[0];
	private ViewPager viewPager;
	private RelativeLayout btn_back;
	TextView page;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf2);
		init();
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				int childCount = viewPager.getChildCount();
				// The index is zero-based, so selecting index 2 of 5 URLs shows "3/5".
				page.setText((index + 1) + "/" + urls.length);
				// Only the children the pager currently keeps attached are visited, not every page
				// in the adapter.
				for (int i = 0; i < childCount; i++) {
					View view = viewPager.getChildAt(i);
					if (view != null) {
						try {
							if (view instanceof PhotoView) {
								PhotoView photoView = (PhotoView) view;
								// Each selection switches every held PhotoView to FIT_XY through
								// the attacher it already has.
								photoView.setScaleType(ScaleType.FIT_XY);
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}


	public void init(){
		mApp = (MyApplication) getApplication();
		// Copies the list into a fixed-size array, so later changes to the application's list are
		// not seen by this screen.
		this.urls = new String[mApp.getJPGReportList().size()];
		for (int i = 0; i < mApp.getJPGReportList().size(); i++) {
			urls[i] = (String) mApp.getJPGReportList().get(i);
		}
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		btn_back = (RelativeLayout) findViewById(R.id.btn_backp);
		btn_back.setOnClickListener(this);
		page = (TextView) findViewById(R.id.page);
		// With an empty list the label reads "1/0" and the pager has no pages.
		page.setText("1/" + urls.length);
	}
	


	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so identity is the match.
			return view == object;
		}
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			// All four callbacks are empty, so load start, failure, completion and cancel need no
			// handling here.
			ImageLoaderUtils.displayImageUrl(urls[position], photoView, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
			container.addView(photoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Pages start at FIT_CENTER, and selecting a page later switches the held pages to
			// FIT_XY.
			photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that was used as the key, which undoes the addView in
			// instantiateItem.
			container.removeView((View) object);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_backp:
			this.finish();
			break;
		default:
			break;
		}
	}



}
