package com.dalvovik.eradmicroimage.dicomview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dalvovik.eradmicroimage.R;
import java.util.ArrayList;
import java.util.List;

public class ViewerActivity extends Activity {

	public static int BTNHEIGHT = 45;
	private static int STATUS;
	private static DicomFile dicomFile;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;

	private ArrayList<DrawImageView> DIVSeriesArray = null;
	private List<ProgressBar> m_aryProgress = null;
	private List<TextView> m_aryTxtprog =	null;
	private DrawImageView DIVImage	 = null;
	private DrawImageView DIVSliceImage= null;

    private ViewerActivity m_pViewer = null;
    private SeekBar imgseekbar = null;
    
    private DisplayMetrics display;
    private View 	       view;

    private ArrayList<DrawImageView> DIVSeriesArray_Contrast = null;
	private DrawImageView DIVImage_Contrast	 = null;
	
	private ArrayList<Series> seriesArrayList_Contrast = null;
	
	private boolean m_bHideBtn		=  false;
	private boolean m_bHideSeries	=  false;
    
    /**
     * Returns the status bar height in pixels. frame.top is 0 until the window has been laid out,
     * so reflection on the internal dimension resource is the fallback. Any failure there leaves
     * the result at 0.
     */
    public static int getStatusHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		if (statusBarHeight == 0) {
			// Fall back to the system status bar dimension via reflection
			try {
				Class<?> localClass = Class.forName("com.android.internal.R$dimen");
				Object localObject = localClass.newInstance();
				int size = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
				statusBarHeight = activity.getResources().getDimensionPixelSize(size);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
 	   // Back is only logged. Both paths hand the event to the default handling.
 	   if(keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0)     
 	   { 
 		   System.out.println("keyback:---------------------");
 		   return super.onKeyDown(keyCode, event);
 		  
 	   }

	   return super.onKeyDown(keyCode, event);

    }

    @SuppressLint("NewApi")
	private void InitUI(){
    	int btnwidth;
    	int btnheight;
    	
    	display =  getResources().getDisplayMetrics();
	    mScreenWidth = display.widthPixels;
	    mScreenHeight = display.heightPixels;

		System.out.println("ceshi:mScreenWidth="+mScreenWidth+"---mScreenHeight"+mScreenHeight);
		
	    // scale the button height relative to a 480px wide screen
	    float fRatio = mScreenWidth / 480.0f;
	    // Button height scales with screen width from 45 px at 480 px wide. For example, 720 px
	    // wide gives a ratio of 1.5 and 67 px after truncation.
	    BTNHEIGHT = (int) (45.0f * fRatio);
	    // A landscape screen (wider than tall) takes its own layout. None of the portrait
	    // placement below runs in that case.
	    if(mScreenHeight <mScreenWidth)
	    {
	    	InitUIlandscape();
	    	return;
	    }
	    
	    RelativeLayout frameLayout = (RelativeLayout)this.findViewById(R.id.frameLayout);
	    frameLayout.setBackgroundColor(Color.BLACK);
	    
	    if(DIVImage != null)
        {
        	frameLayout.removeView(DIVImage);
        }
	    if(DIVSliceImage != null)
        {
        	frameLayout.removeView(DIVSliceImage);
        }
	    
	    System.out.println("ceshi:mScreenWidth="+mScreenWidth+"---mScreenHeight"+mScreenHeight+" fRatio="+fRatio);
	    
	    //btnlayout
	    int divwidth=mScreenWidth;
		int divheight=BTNHEIGHT;
		LinearLayout btnlayout = (LinearLayout)this.findViewById(R.id.btnlayout);
		RelativeLayout.LayoutParams lp4=new RelativeLayout.LayoutParams(2, 4);
		lp4.height=BTNHEIGHT;
		lp4.width=divwidth;
		lp4.leftMargin=0;
		lp4.topMargin=0;
		btnlayout.setLayoutParams(lp4);
		btnlayout.bringToFront();
	    
		int divLeft = 0;
	    int divTop = BTNHEIGHT;
	    int imgdivwidth=mScreenWidth;
	    // The image fills the space between the top button bar and the thumbnail row, which is
	    // width/5 tall. For example, 720x1280 with STATUS 50 gives 1280-67-50-144 = 1019. STATUS
	    // is static and set only by InitUIContrast here, so before that call it counts as 0.
	    int imgdivheight = mScreenHeight - divTop - STATUS - mScreenWidth/5;
		if(DIVImage != null)
		{
			frameLayout.removeView(DIVImage);
			DIVImage = null;
		}
		DIVImage=new DrawImageView(this);
		DIVImage.setId(0);
		RelativeLayout.LayoutParams lptemp=new RelativeLayout.LayoutParams(2, 4);
		lptemp.height=imgdivheight;
		lptemp.width=imgdivwidth;
		lptemp.leftMargin=divLeft;
		lptemp.topMargin=divTop;
		DIVImage.setBackgroundColor(Color.BLACK);
		DIVImage.setLayoutParams(lptemp);
		DIVImage.mScreenHeight = imgdivheight;
		DIVImage.mScreenWidth = imgdivwidth;
		frameLayout.addView(DIVImage);
		DIVImage.m_viewer = m_pViewer;

		//imgseekbar
		imgseekbar = (SeekBar)this.findViewById(R.id.fymode);
		// The seek bar spans the middle two thirds of the image width, starting at width/6.
		divwidth=imgdivwidth*2/3;
		divheight=BTNHEIGHT;
		divLeft=imgdivwidth/6 + 0;
		int seekbarTop = divTop + imgdivheight - BTNHEIGHT*3 + (int)(BTNHEIGHT*0.25);
		RelativeLayout.LayoutParams lp0=new RelativeLayout.LayoutParams(2, 4);
		lp0.height=divheight;
		lp0.width=divwidth;
		lp0.leftMargin=divLeft;
		lp0.topMargin=seekbarTop;
		imgseekbar.setLayoutParams(lp0);
		imgseekbar.setVisibility(View.VISIBLE);
		imgseekbar.bringToFront();
		
		
		imgseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()  
        {  
            @Override  
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2)  
            {  
                arg0.setSecondaryProgress(progress);  
                
                Series seriesImage = DIVImage.m_Series;
                
                if(seriesImage == null)
                	return;
                
                int imgCnt = 0;
                // A series without url_files counts its local files instead.
                if(seriesImage.url_files == null)
                	imgCnt = seriesImage.local_files.size();
                else
                	imgCnt = seriesImage.url_files.size();
                
                if(imgCnt<1)
                	imgCnt = 1;
                // The maximum is reset on every change because the series behind DIVImage can
                // differ between calls. The bar runs from 0 to imgCnt, and an empty series still
                // gets a maximum of 1.
                arg0.setMax(imgCnt);
                
                // Progress is 1-based on the bar while m_nImageIndex is 0-based. Progress 0 is
                // clamped to the first image.
                int imgindex = progress;
                if(progress<1)
                	imgindex = 1;
                seriesImage.m_nImageIndex = imgindex-1;
                UpdateDIVImage(seriesImage);
                
                // The scout overlay is refreshed only when a slice view with a scout exists. A
                // fresh SliceStruct is filled each time from the newly shown image file.
                if(DIVSliceImage != null && DIVSliceImage.m_psliceScout != null)
                {
	                DIVSliceImage.m_pMoveScout = new SliceStruct();
	                dicomFile.SliceTag(DIVImage.m_strImageFile, DIVSliceImage.m_pMoveScout);
	                DIVSliceImage.postInvalidate();
                }
            }  
            
            @Override  
            public void onStartTrackingTouch(SeekBar arg0)  
            {  
            }  
            
            @Override  
            public void onStopTrackingTouch(SeekBar arg0)  
            {  
            }  
        });
		
		ImageButton sliderleft=(ImageButton)this.findViewById(R.id.sliderleft);
		divwidth=BTNHEIGHT;
		divheight=BTNHEIGHT;
		RelativeLayout.LayoutParams lprleft=new RelativeLayout.LayoutParams(2, 4);
		lprleft.height=(int)(divheight*1.5);
		lprleft.width=(int)(divwidth*1.5);
		// The left arrow ends exactly where the seek bar starts: 1.5 button widths to the left of
		// width/6.
		lprleft.leftMargin=divLeft-(int)(divwidth*1.5);
		lprleft.topMargin=divTop + imgdivheight - BTNHEIGHT*3;
		sliderleft.setLayoutParams(lprleft);
		sliderleft.bringToFront();
		
		
		ImageButton sliderright=(ImageButton)this.findViewById(R.id.sliderright);
		divwidth=BTNHEIGHT;
		divheight=BTNHEIGHT;
		RelativeLayout.LayoutParams lprright=new RelativeLayout.LayoutParams(2, 4);
		lprright.height=(int)(divheight*1.5);
		lprright.width=(int)(divwidth*1.5);
		// The right arrow starts where the seek bar ends, at 5/6 of the width.
		lprright.leftMargin=imgdivwidth*5/6 + 0;
		lprright.topMargin=divTop + imgdivheight - BTNHEIGHT*3;
		sliderright.setLayoutParams(lprright);
		sliderright.bringToFront();
		
		
		//button-hide/show buttons
		ImageButton hidebtn=(ImageButton)this.findViewById(R.id.hidebtn);
		RelativeLayout.LayoutParams lpsh=new RelativeLayout.LayoutParams(2, 4);
		lpsh.height=BTNHEIGHT;
		lpsh.width=BTNHEIGHT;
		// Centred horizontally: half the screen width minus half a button.
		lpsh.leftMargin=mScreenWidth/2+0- BTNHEIGHT/2;
        lpsh.topMargin=divTop + 2;
		hidebtn.setLayoutParams(lpsh);
		hidebtn.bringToFront();
		
		
		
		
		//button-hide/show series
		ImageButton hideseries=(ImageButton)this.findViewById(R.id.hideseries);
		RelativeLayout.LayoutParams lpsr=new RelativeLayout.LayoutParams(2, 4);
		lpsr.height=BTNHEIGHT;
		lpsr.width=BTNHEIGHT;
		lpsr.leftMargin=mScreenWidth/2+0- BTNHEIGHT/2;
        lpsr.topMargin=divTop + imgdivheight - BTNHEIGHT - 2;
		hideseries.setLayoutParams(lpsr);
		hideseries.setVisibility(View.VISIBLE);
		hideseries.bringToFront();
		
		//imagebutton
		ImageButton imageView=(ImageButton)this.findViewById(R.id.imageButton1);
		RelativeLayout.LayoutParams lpr=new RelativeLayout.LayoutParams(2, 4);
		lpr.height=60;
		lpr.width=60;
		lpr.leftMargin=mScreenWidth-150;
		lpr.topMargin=mScreenHeight-150-STATUS;
		imageView.setLayoutParams(lpr);
		imageView.bringToFront();
		imageView.setVisibility(View.GONE);
		
		//logolayout
		LinearLayout llayout = (LinearLayout)this.findViewById(R.id.logolayout);
		RelativeLayout.LayoutParams lpll=new RelativeLayout.LayoutParams(2, 4);
		lpll.height=BTNHEIGHT;
		lpll.width=imgdivwidth;
		lpll.leftMargin=0;
		lpll.topMargin=mScreenHeight-BTNHEIGHT*2-STATUS;
		llayout.setLayoutParams(lpll);
		llayout.bringToFront();
		
		
		
		
		//Series div--------------------------------------------------------------------
		int seriesdivLeft = 0;
		int seriesdivwidth=mScreenWidth/5;
		int seriesdivTop = mScreenHeight - STATUS - seriesdivwidth;
		int id = 1;
		// Both layout methods fill this list with exactly five views. Removing indices 0 to 4
		// therefore takes every old thumbnail off the frame before new ones are built.
		if(DIVSeriesArray == null || DIVSeriesArray.size() <= 0)
		{
			DIVSeriesArray = new ArrayList<DrawImageView>();
		}
		else
		{
			for (int i = 0; i < 5; i++)
	        {
	            DrawImageView theSubDIView	= DIVSeriesArray.get(i);
	            frameLayout.removeView(theSubDIView);
	        }
			frameLayout.invalidate();
	        DIVSeriesArray.clear();
		}
		// Five equal square thumbnails sit along the bottom, each width/5 wide. Their ids run 1 to
		// 5 after DIVImage's id 0. The first one starts selected.
		for (int i = 0; i < 5; i++)
        {
			RelativeLayout.LayoutParams lpimages;
			seriesdivLeft = seriesdivwidth * i;
			DrawImageView theSubDIView = new DrawImageView(this);
			
			theSubDIView.setId(id++);
            lpimages=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpimages.height=seriesdivwidth;
            lpimages.width=seriesdivwidth;
            lpimages.leftMargin=seriesdivLeft;
            lpimages.topMargin=seriesdivTop;
            theSubDIView.setLayoutParams(lpimages);
            theSubDIView.mScreenHeight = seriesdivwidth;
            theSubDIView.mScreenWidth = seriesdivwidth;
            
            theSubDIView.setBackgroundColor(Color.GRAY);
            if( i == 0)
            	theSubDIView.m_bSelected = true;
            frameLayout.addView(theSubDIView);
            DIVSeriesArray.add(theSubDIView);
            
			
            RelativeLayout.LayoutParams lptxt= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			lptxt.height=BTNHEIGHT/2;
			lptxt.width=seriesdivwidth;
			lptxt.leftMargin=seriesdivLeft;
			lptxt.topMargin=seriesdivTop + seriesdivwidth - BTNHEIGHT/2;
			// m_aryTxtprog and m_aryProgress must already hold at least five entries, one per
			// thumbnail.
			TextView txt = m_aryTxtprog.get(i);
			txt.setLayoutParams(lptxt);
			txt.bringToFront();

			RelativeLayout.LayoutParams lppro= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			lppro.height=lppro.width=seriesdivwidth/2;
			lppro.leftMargin=seriesdivLeft+seriesdivwidth/4;
			lppro.topMargin=seriesdivTop+seriesdivwidth/4;
			ProgressBar pBar = m_aryProgress.get(i);
			pBar.setLayoutParams(lppro);
			// INVISIBLE keeps each progress bar's position reserved while it is not shown.
			pBar.setVisibility(View.INVISIBLE);
        }
		
		
        //btnmorelayout
	    divwidth=mScreenWidth/5;
		divheight=BTNHEIGHT;
		divLeft = divwidth;
	    divTop = BTNHEIGHT;
		LinearLayout morelayout = (LinearLayout)this.findViewById(R.id.btnmorelayout);
		RelativeLayout.LayoutParams lpml=new RelativeLayout.LayoutParams(2, 4);
		lpml.height=divheight;
		// The panel starts one thumbnail width in and is five thumbnail widths wide.
		lpml.width=divwidth*5;
		lpml.leftMargin=divLeft;
		lpml.topMargin=divTop;
		morelayout.setLayoutParams(lpml);
		morelayout.setActivated(false);
		morelayout.setVisibility(View.INVISIBLE);
		
		//btnwllayout
		btnwidth = BTNHEIGHT*3/2;
		btnheight = BTNHEIGHT*2;
		divwidth=btnwidth;
		// The panel height fits seven square buttons of btnwidth, and the tools panel below fits
		// six.
		divheight=btnwidth*7;
		divLeft = 0;
	    divTop = btnheight;
		LinearLayout btnwllayout = (LinearLayout)this.findViewById(R.id.btnwllayout);
		RelativeLayout.LayoutParams lpll1=new RelativeLayout.LayoutParams(2, 4);
		lpll1.height=divheight;
		lpll1.width=divwidth;
		lpll1.leftMargin=divLeft;
		lpll1.topMargin=divTop;
		btnwllayout.setLayoutParams(lpll1);
		btnwllayout.setVisibility(View.GONE);
		
		//btntoolslayout
		btnwidth = BTNHEIGHT*3/2;
		btnheight = BTNHEIGHT*2;
		divwidth=btnwidth;
		divheight=btnwidth*6;
		divLeft = 0;
	    divTop = btnheight;
		LinearLayout btntoolslayout = (LinearLayout)this.findViewById(R.id.btntoolslayout);
		RelativeLayout.LayoutParams lptl1=new RelativeLayout.LayoutParams(2, 4);
		lptl1.height=divheight;
		lptl1.width=divwidth;
		lptl1.leftMargin=divLeft;
		lptl1.topMargin=divTop;
		btntoolslayout.setLayoutParams(lptl1);
		btntoolslayout.setVisibility(View.GONE);

		//btnchangeserlayout
		LinearLayout btnchangeserlayout = (LinearLayout)this.findViewById(R.id.btnchangeserlayout);
		btnchangeserlayout.setVisibility(View.GONE);
		
		
		
		//Contrast -------------------------------------------------------------------
		if( DIVSeriesArray_Contrast != null)
		{
			for (int i = 0; i < 5; i++)
	        {
				frameLayout.removeView(DIVSeriesArray_Contrast.get(i));
	        }
			frameLayout.invalidate();
			DIVSeriesArray_Contrast.clear();
			DIVSeriesArray_Contrast = null;
		}
		
		if(DIVImage_Contrast != null)
		{
			frameLayout.removeView(DIVImage_Contrast);
			DIVImage_Contrast = null;
		}
		if( seriesArrayList_Contrast != null)
		{
			seriesArrayList_Contrast.clear();
		}
		
		
		// The layout is rebuilt with buttons and series shown, so both hide flags start false.
		m_bHideBtn		=  false;
		m_bHideSeries	=  false;
    }
    
    @SuppressLint("InlinedApi")
	private void InitUIContrast()
    {
        RelativeLayout frameLayout = (RelativeLayout)this.findViewById(R.id.frameLayout);
        frameLayout.setBackgroundColor(Color.BLACK);
		frameLayout.invalidate();
        
        if(imgseekbar != null)
        {
        	imgseekbar.setVisibility(View.INVISIBLE);
        }
        
    	int divwidth;
		int divheight;
		int divTop=0;
		int divLeft=0;
        // Sets the shared STATUS that InitUI also reads. mScreenHeight then becomes the height of
        // one of two stacked panes. For example, (1280-67-50)/2 = 581.
        STATUS = getStatusHeight(this);
        display =  getResources().getDisplayMetrics();
		mScreenWidth = display.widthPixels;
		mScreenHeight= (display.heightPixels - BTNHEIGHT - STATUS)/2;
		
        //btnlayout
	    divwidth=mScreenWidth;
		divheight=BTNHEIGHT;
		LinearLayout btnlayout = (LinearLayout)this.findViewById(R.id.btnlayout);
		RelativeLayout.LayoutParams lp4=new RelativeLayout.LayoutParams(2, 4);
		lp4.height=BTNHEIGHT;
		lp4.width=divwidth;
		lp4.leftMargin=0;
		lp4.topMargin=0;
		btnlayout.setLayoutParams(lp4);
		btnlayout.bringToFront();
        
		
		// Five thumbnails stack down the left of the top pane, each a square of pane height/5. For
		// 581 that is 116.
		int seriesdivUnit = mScreenHeight/5;
		if(DIVSeriesArray == null )
		{
			DIVSeriesArray = new ArrayList<DrawImageView>();
		}
		else
		{
			for (int i = 0; i < 5; i++)
	        {
	            DrawImageView theSubDIView	= (DrawImageView)DIVSeriesArray.get(i);
	            frameLayout.removeView(theSubDIView);
	        }
			frameLayout.invalidate();
	        DIVSeriesArray.clear();
		}
		
		int id = 0;
		for (int i = 0; i < 5; i++)
        {
			RelativeLayout.LayoutParams lpimages;
			divTop = seriesdivUnit*i + BTNHEIGHT;
			DrawImageView theSubDIView = new DrawImageView(this);
			
			// Ids here run 0 to 4 for thumbnails, 5 for DIVImage, 6 to 10 for contrast thumbnails
			// and 11 for DIVImage_Contrast.
			theSubDIView.setId(id++);
            lpimages=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpimages.height=seriesdivUnit;
            lpimages.width=seriesdivUnit;
            lpimages.leftMargin=divLeft;
            lpimages.topMargin=divTop;
            theSubDIView.setBackgroundColor(Color.BLACK);
            theSubDIView.setLayoutParams(lpimages);
            theSubDIView.mScreenHeight = seriesdivUnit;
            theSubDIView.mScreenWidth = seriesdivUnit;

            if( i == 0)
            	theSubDIView.m_bSelected = true;
            frameLayout.addView(theSubDIView);
            DIVSeriesArray.add(theSubDIView);
        }
        
		// The main image starts one pixel right of the thumbnail column. Its height is one less
		// than the pane, leaving a one-pixel gap above the lower pane.
		divLeft = seriesdivUnit+1;
	    divTop = BTNHEIGHT;
	    divwidth=mScreenWidth - divLeft;
	    divheight=mScreenHeight-1;
		if(DIVImage != null)
		{
			frameLayout.removeView(DIVImage);
			DIVImage = null;
		}
		DIVImage=new DrawImageView(this);
		DIVImage.setId(id++);
		RelativeLayout.LayoutParams lptemp=new RelativeLayout.LayoutParams(2, 4);
		lptemp.height=divheight;
		lptemp.width=divwidth;
		lptemp.leftMargin=divLeft;
		lptemp.topMargin=divTop;
		DIVImage.setBackgroundColor(Color.BLACK);
		DIVImage.setLayoutParams(lptemp);
		DIVImage.mScreenHeight = divheight;
		DIVImage.mScreenWidth = divwidth;
		frameLayout.addView(DIVImage);
		DIVImage.m_viewer = m_pViewer;
		
		//Series Contrast		
		seriesdivUnit = (mScreenHeight-5)/5;
		if(DIVSeriesArray_Contrast == null)
		{
			DIVSeriesArray_Contrast = new ArrayList<DrawImageView>();
		}
		else
		{
			for (int i = 0; i < 5; i++)
	        {
	            DrawImageView theSubDIView	= (DrawImageView)DIVSeriesArray_Contrast.get(i);
	            frameLayout.removeView(theSubDIView);
	        }
			frameLayout.invalidate();
			DIVSeriesArray_Contrast.clear();
		}
		
		for (int i = 0; i < 5; i++)
        {
			divTop = mScreenHeight + seriesdivUnit * i + i + BTNHEIGHT;
			RelativeLayout.LayoutParams lpimages;
			DrawImageView theSubDIView = new DrawImageView(this);
			
			theSubDIView.setId(id++);
			theSubDIView.setBackgroundColor(Color.BLACK);
            lpimages=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpimages.height=seriesdivUnit;
            lpimages.width=seriesdivUnit;
            lpimages.leftMargin=0;
            lpimages.topMargin=divTop;
            theSubDIView.setLayoutParams(lpimages);
            theSubDIView.mScreenHeight = seriesdivUnit;
            theSubDIView.mScreenWidth = seriesdivUnit;

            if( i == 0)
            	theSubDIView.m_bSelected = true;
            frameLayout.addView(theSubDIView);
            DIVSeriesArray_Contrast.add(theSubDIView);
        }
        
		divLeft = seriesdivUnit+1;
	    // The contrast image fills the lower pane, right of its thumbnail column.
	    divTop = BTNHEIGHT+mScreenHeight;
	    divwidth=mScreenWidth - divLeft;
	    divheight=mScreenHeight;
		if(DIVImage_Contrast != null)
		{
			frameLayout.removeView(DIVImage_Contrast);
			DIVImage_Contrast = null;
		}
		DIVImage_Contrast=new DrawImageView(this);
		DIVImage_Contrast.setId(id++);
		RelativeLayout.LayoutParams lpContrast_temp=new RelativeLayout.LayoutParams(2, 4);
		lpContrast_temp.height=divheight;
		lpContrast_temp.width=divwidth;
		lpContrast_temp.leftMargin=divLeft;
		lpContrast_temp.topMargin=divTop;
		DIVImage_Contrast.setBackgroundColor(Color.BLACK);
		DIVImage_Contrast.setLayoutParams(lpContrast_temp);
		DIVImage_Contrast.mScreenHeight = divheight;
		DIVImage_Contrast.mScreenWidth  = divwidth;
		frameLayout.addView(DIVImage_Contrast);
		DIVImage_Contrast.m_viewer = m_pViewer;
		
    }
    
}
