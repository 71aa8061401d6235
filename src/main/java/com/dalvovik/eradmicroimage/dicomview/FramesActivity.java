/*
 * Shows the activity_frames layout, paints BgLayout black and changes its layout params to half
 * the screen width and half the screen height.
 */
package com.dalvovik.eradmicroimage.dicomview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalvovik.eradmicroimage.R;

public class FramesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frames);
		
		int nWidth=0;
		int nHeight=0;
		DisplayMetrics dm = getResources().getDisplayMetrics();
        nWidth = dm.widthPixels;
        // Example: a 1080 by 1920 display gives a layout of 540 by 960. Integer division drops any
        // odd pixel.
        nHeight = dm.heightPixels;
        
        RelativeLayout BgLayout=(RelativeLayout)findViewById(R.id.BgLayout);
        BgLayout.setBackgroundColor(Color.BLACK);
        ViewGroup.LayoutParams params= BgLayout.getLayoutParams();
        params.height=nHeight/2;
        params.width=nWidth/2;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items to the menu.
		return true;
	}

}
