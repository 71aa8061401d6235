package com.dalvovik.eradmicroimage.dicomview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dalvovik.eradmicroimage.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Viewer screen with two modes. Landscape mode shows one large image, a button bar and five series
 * thumbnails down the right edge. Layout mode shows a 2x2 grid of cells. Every view decodes
 * through the shared dicomFile into jpg files under getFilesDir()/dicomImage.
 */
public class ViewerActivity extends Activity {
	public static int BTNHEIGHT=45;
	/**
	 * Status bar height, set by InitUIlandscape. Both layouts subtract it from the screen height,
	 * so it must be set before InitLayout runs.
	 */
	private  static int STATUS=0;
	/**
	 * One decoder shared by all views. Each Open writes its output to the jpg path it is given.
	 */
	private static DicomFile dicomFile=null;
	private DisplayMetrics display;
	private View view;
	private int mScreenWidth=0;
	private int mScreenHeight=0;
	private ArrayList<DrawImageView> DIVSeriesArray=null;
	private List<ProgressBar> m_aryProgress = null;
	private List<TextView> m_aryTxtprog = null;
	private DrawImageView DIVImage=null;
	private DrawImageView DIVSliceImage=null;
	private ArrayList<Series> seriesArrayList=null;
	private ViewerActivity m_pViewer=null;
	private SeekBar imgseekbar=null;
	private ArrayList<DrawImageView> DIVSeriesArray_Contrast=null;
	private DrawImageView DIVImage_Contrast=null;
	private ArrayList<Series> seriesArrayList_Contrast=null;
	private int m_nBaseSeriesIndex_Contrast=0;
	private int m_nBaseSeriesIndex=0;
	private int m_nSeriesIndex=0;
	private boolean m_bContrast=false;
	private ArrayList<DrawImageView> DIVSeriesArrayLayout=null;
	private boolean m_bLayout=false;
	
	
	// Lays out a 2x2 grid of image views and fills it with the current series
	private void InitLayout(){
		RelativeLayout layout=(RelativeLayout)findViewById(R.id.frameLayout);
		if(imgseekbar!=null)
			imgseekbar.setVisibility(View.INVISIBLE);

		if (DIVImage!=null){

			layout.removeView(DIVImage);
			DIVImage=null;
		}

		if (DIVSeriesArray!=null){
			if (DIVSeriesArray.size()>0)
			{
				// When non-empty, the list is expected to hold exactly five thumbnails; fewer
				// would throw here.
				for(int i=0;i<5;i++)
				{
					layout.removeView(DIVSeriesArray.get(i));
				}
				layout.invalidate();
				DIVSeriesArray.clear();
			}
		}
		if (DIVSeriesArray_Contrast!=null){
			if (DIVSeriesArray_Contrast.size()>0)
			{
				for(int i=0;i<5;i++)
				{
					layout.removeView(DIVSeriesArray_Contrast.get(i));
				}
				layout.invalidate();
				DIVSeriesArray_Contrast.clear();
			}
		}

		if (DIVSeriesArrayLayout!=null && DIVSeriesArrayLayout.size()>0)
		{
			for(int i=0;i<4;i++)
			{
				layout.removeView(DIVSeriesArrayLayout.get(i));
			}
			layout.invalidate();
			DIVSeriesArrayLayout.clear();
		}
		else
			DIVSeriesArrayLayout=new ArrayList<DrawImageView>();
		display = getResources().getDisplayMetrics();
		mScreenWidth = display.widthPixels;
		mScreenHeight = display.heightPixels;

		int width = mScreenWidth/2;
		// Example: a 1920x1080 screen with a 60 px status bar gives cells of 960 x (1080-45-60)/2
		// = 487.
		int height = (mScreenHeight-BTNHEIGHT-STATUS)/2;

		int nLayoutSeriesCount = 0;
		if(seriesArrayList!=null)nLayoutSeriesCount=seriesArrayList.size();
		int nLoopSeriesCount = 0;

		for(int i=0;i<2;i++)
		{
			for (int j=0;j<2;j++)
			{
				// Rows start below the BTNHEIGHT button bar.
				int top=height*i+BTNHEIGHT;
				DrawImageView odi=new DrawImageView(this);

				RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.height=height;
				lp.width=width;
				lp.leftMargin=width*j;
				lp.topMargin=top;
				odi.setLayoutParams(lp);
				odi.mScreenHeight=height;
				odi.mScreenWidth=width;
				odi.setBackgroundColor(Color.BLACK);

				// the top-left view starts out selected
				if(i==0&&j==0)
				{
					odi.m_bViewSelected=true;
					DIVImage=odi;	
				}
				else
					odi.m_bViewSelected=false;
				layout.addView(odi);
				DIVSeriesArrayLayout.add(odi);
				odi.m_viewer=this.m_pViewer;
				Series s =null;
				if(nLoopSeriesCount<nLayoutSeriesCount) {
					// Cells take series in reading order, starting at m_nBaseSeriesIndex. Cells
					// past the series count, or holding a null series, stay blank.
					s=seriesArrayList.get(m_nBaseSeriesIndex+nLoopSeriesCount);
					nLoopSeriesCount++;
					if(s==null) continue;
				}
				else continue;
				odi.clearImagePatInfo();
				if (s!=null)
				{
					String filepath=null;
					// An out-of-range image index falls back to the first file of the series.
					filepath =s.local_files.get(s.m_nImageIndex>=s.local_files.size() ? 0 : s.m_nImageIndex);

					ImagePatInfo info = new ImagePatInfo();
					info.m_nLevel	= s.nLevel;
					info.m_nWidth	= s.nWidth;
					info.m_nLevelOffset = s.nLevelOffset;
					info.m_nWidthOffset = s.nWidthOffset;
					StringBuffer buffer = new StringBuffer();
					buffer.append(getFilesDir());
					buffer.append("/dicomImage/test");
					// i*2+j numbers the cells 0..3, so each cell has its own test0..test3.jpg.
					// Thumbnails use the same names, test0..test4.
					buffer.append(String.valueOf(i*2+j));
					buffer.append(".jpg");
					File jpgFile=new File(buffer.toString());
					// The old jpg is deleted first, so its presence after Open tells whether Open
					// produced an image.
					if (jpgFile.exists()){
						jpgFile.delete();
					}
					dicomFile.Open(filepath,buffer.toString(),info);
					// no image produced: the file may hold ECG data instead
					if(!jpgFile.exists())
					{
						odi.m_strImageJpg=null;
						odi.m_aryECGChannel=dicomFile.GetECGInfo(filepath);
						// With neither an image nor ECG data, this returns from InitLayout
						// entirely. The remaining cells and the button placement below are then
						// skipped.
						if (odi.m_aryECGChannel==null) return;
					}		
					else 
					{
						odi.m_aryECGChannel=null;
					}

					odi.m_ImagePatInfo=info;
					odi.m_strImageFile=filepath;
					odi.m_strImageJpg=buffer.toString();
					odi.m_Series=s;
					// An ECG cell keeps no jpg path, so it draws its channels instead.
					if (odi.m_aryECGChannel!=null) odi.m_strImageJpg=null;
					odi.postInvalidate();	
				}
			}
		}

		ImageButton imagebtn =(ImageButton)findViewById(R.id.hidebtn);
		RelativeLayout.LayoutParams  lBtnparaHide = new RelativeLayout.LayoutParams(2,4);
		lBtnparaHide.height=96;
		lBtnparaHide.width=96;
		lBtnparaHide.leftMargin=10;
		lBtnparaHide.topMargin=height;
		imagebtn.setLayoutParams(lBtnparaHide);
		imagebtn.bringToFront();

		ImageButton seriesbtn=(ImageButton)findViewById(R.id.hideseries);
		RelativeLayout.LayoutParams lBtnparaSeries = new RelativeLayout.LayoutParams(2, 4);
		lBtnparaSeries.height=96;
		lBtnparaSeries.width=96;
		lBtnparaSeries.leftMargin=width*2-96;
		lBtnparaSeries.topMargin=height;
		seriesbtn.setLayoutParams(lBtnparaSeries);
		seriesbtn.bringToFront();

		LinearLayout btnlay=(LinearLayout)findViewById(R.id.btnchangeserlayout);

		RelativeLayout.LayoutParams lBtnparaChange = new RelativeLayout.LayoutParams(2,4);
		lBtnparaChange.height=144;
		lBtnparaChange.width=48;
		// The column is 144 high, so height/2-72 centres it on half a cell height. Its right edge
		// meets the vertical split.
		lBtnparaChange.leftMargin=width-48;
		lBtnparaChange.topMargin=height/2-72;
		btnlay.setLayoutParams(lBtnparaChange);
		btnlay.setVisibility(View.VISIBLE);
		btnlay.bringToFront();
	}

	@SuppressLint("InlinedApi")
	private void InitUIlandscape()
	{
		display = getResources().getDisplayMetrics();
		mScreenWidth = display.widthPixels;
		mScreenHeight = display.heightPixels;
		RelativeLayout layout=(RelativeLayout)findViewById(R.id.frameLayout);
		layout.setBackgroundColor(Color.BLACK);
		System.out.println("display: landscape w="+String.valueOf(mScreenWidth)+" h="+String.valueOf(mScreenHeight));
		// InitLayout relies on STATUS, so it is fetched here first.
		STATUS = getStatusHeight(ViewerActivity.this);
		System.out.println("y="+String.valueOf(STATUS));
		// The thumbnail column is as wide as one thumbnail is tall. Example: 1920x1080 with STATUS
		// 60 gives 1020/5 = 204 px squares, starting at x = 1716.
		int newleft=mScreenWidth-(mScreenHeight-STATUS)/5;

		if (DIVSeriesArray!=null && DIVSeriesArray.size()>0)
		{
			for(int i=0;i<5;i++)
			{
				layout.removeView(DIVSeriesArray.get(i));
			}
			layout.invalidate();
			DIVSeriesArray.clear();
		}
		else
			DIVSeriesArray=new ArrayList<DrawImageView>();


		// five square series thumbnails stacked along the right edge
		int height=(mScreenHeight-STATUS)/5;
		int id=0;
		for(int i=0;i<5;i++)
		{
			int top=height*i;
			DrawImageView odi=new DrawImageView(this);

			// Thumbnail views get ids 0..4 in top-to-bottom order.
			odi.setId(id);
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.height=height;
			lp.width=height;
			lp.leftMargin=newleft;
			lp.topMargin=top;
			odi.setBackgroundColor(Color.BLACK);
			odi.setLayoutParams(lp);
			odi.mScreenHeight=height;
			odi.mScreenWidth=height;
			if(i==0)
			{
				// UpdateDrawImageView copies the selected thumbnail's series into the main view,
				// so the first one starts selected.
				odi.m_bSelected=true;
			}
			layout.addView(odi);
			DIVSeriesArray.add(odi);

			RelativeLayout.LayoutParams cParms = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			cParms.height=25;
			cParms.width=height;
			cParms.leftMargin=newleft;
			// A 25 px caption strip along the bottom of each thumbnail.
			cParms.topMargin=top+height-cParms.height;

			// m_aryTxtprog and m_aryProgress must already hold at least five entries.
			TextView txtprog=m_aryTxtprog.get(i);
			txtprog.setLayoutParams(cParms);
			txtprog.bringToFront();
			cParms= new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			cParms.height=height/2;
			cParms.width=height/2;
			// The bar is half a thumbnail wide and inset by a quarter, which centres it. With 204
			// px thumbnails that is a 102 px bar at a 51 px inset.
			int margin=height/4;
			cParms.leftMargin=newleft+margin;
			cParms.topMargin=top+margin;

			ProgressBar pbar = m_aryProgress.get(i);
			pbar.setLayoutParams(cParms);
			pbar.setVisibility(View.INVISIBLE);
			id+=1;
		}
		int width = mScreenWidth- (mScreenHeight-STATUS)/5;
		LinearLayout btnlay=(LinearLayout)findViewById(R.id.btnlayout);

		RelativeLayout.LayoutParams lBtnpara = new RelativeLayout.LayoutParams(2, 4);
		lBtnpara.height=BTNHEIGHT;
		lBtnpara.width=width;
		lBtnpara.leftMargin=0;
		lBtnpara.topMargin=0;

		btnlay.setLayoutParams(lBtnpara);
		btnlay.bringToFront();

		int btntop=BTNHEIGHT;
		int imgheight=mScreenHeight-BTNHEIGHT-STATUS;
		DIVImage=new DrawImageView(this);
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(2, 4);
		lp.height=imgheight;
		lp.width=width;
		lp.leftMargin=0;
		lp.topMargin=btntop;
		DIVImage.setBackgroundColor(Color.BLACK);
		DIVImage.setLayoutParams(lp);
		DIVImage.mScreenHeight=imgheight;
		DIVImage.mScreenWidth=width;

		layout.addView(DIVImage);
		DIVImage.m_viewer=this.m_pViewer;

		ImageButton imagebtn =(ImageButton)findViewById(R.id.hidebtn);

		lp = new RelativeLayout.LayoutParams(2, 4);
		lp.height=BTNHEIGHT;
		lp.width=BTNHEIGHT;
		// Centred horizontally over the main image, just under the button bar.
		lp.leftMargin=width/2+0-(BTNHEIGHT)/2;
		lp.topMargin=btntop+2;
		imagebtn.setLayoutParams(lp);
		imagebtn.bringToFront();

		imagebtn =(ImageButton) findViewById(R.id.hideseries);
		imagebtn.setVisibility(View.INVISIBLE);
		imagebtn = (ImageButton)findViewById(R.id.imageButton1);

		lp = new RelativeLayout.LayoutParams(2, 4);
		lp.height=60;
		lp.width=60;
		lp.leftMargin=mScreenWidth-150;
		lp.topMargin=mScreenHeight-150-STATUS;
		imagebtn.setLayoutParams(lp);
		imagebtn.bringToFront();
		// Kept hidden here; UpdateDrawImageView shows it only when the file has more than one
		// frame.
		imagebtn.setVisibility(View.GONE);
	}

	public void LoadImage(String szUrl,List<Series> seriesArrayList_loca) {
		if (null == szUrl || szUrl.length() <= 0)
		{
			return;
		}

		// The contrast list is the target only when contrast mode is on and the contrast view is
		// selected. The same test repeats at the add and update steps and must stay in agreement.
		if (m_bContrast && DIVImage_Contrast!= null && DIVImage_Contrast.m_bViewSelected){
			if (seriesArrayList_Contrast == null)
				seriesArrayList_Contrast = new ArrayList<Series>();
			else
				seriesArrayList_Contrast.clear();
		}else{
			if (seriesArrayList == null)
				seriesArrayList = new ArrayList<Series>();
			else
				seriesArrayList.clear();
		}
		String imageFilePath;
		StringBuffer buffer = new StringBuffer();
		buffer.append(getFilesDir());
		imageFilePath = buffer.toString();
		File file = new File(imageFilePath+"/dicomImage/" + szUrl);
		if(!file.exists()){
			mHandler.obtainMessage(0, "\u6ca1\u6709\u7b26\u5408\u6761\u4ef6\u7684\u56fe\u50cf\u6587\u4ef6\uff01").sendToTarget();
			return ;
		}
		// each sub-directory is one series
		File[] files = file.listFiles();
		// szUrl must name a directory under dicomImage; listFiles gives null otherwise.
		int length = files.length;
		List<String> Files = new ArrayList<String>();
		for(int i=0; i<length; i++){
			Files.add(files[i].toString());
			System.out.println("ceshi:\u904d\u5386\u6587\u4ef6\u5939"+files[i].toString());
		}
		// The sort is on path strings, so series named "10" come before "2".
		Collections.sort(Files);
		for(int i=0; i<length; i++){
			Series series = new Series();
			File file2 = new File(Files.get(i));
			series.strSeriesName = file2.getName();
			System.out.println("ceshi:\u904d\u5386\u6587\u4ef6\u5939"+series.strSeriesName+" "+String.valueOf(i));

			if(seriesArrayList_loca !=null){
				for(int j=0; j<seriesArrayList_loca.size(); j++){
					Series series_loca = seriesArrayList_loca.get(j);
					if (series_loca.strSeriesName.equals(file2.getName())){
						// Remote file lists carry over from the earlier list by series name. The
						// first match wins.
						series.url_files = series_loca.url_files;
						break;
					}
				}
			}

			if(file2.isDirectory()){
				File[] files2 = file2.listFiles();
				int length2 = files2.length;				
				List<String> Files2 = new ArrayList<String>();
				series.local_imageInfo = new ArrayList<SliceStruct>();

				Files2.clear();
				if (length2 > 0){
					for (int k=0; k<length2; k++){
						String imageFile2 = files2[k].getAbsolutePath();
						Files2.add(imageFile2);
						System.out.println("ceshi \u8f93\u51fa\u957f\u6587\u4ef61\uff1a"+files2[k].getName());
					}
					Collections.sort(Files2);
				}
				series.local_files = Files2;
				// Every directory series is marked m_bOne. Update then posts message 6 with its
				// name.
				series.m_bOne = true;
				for (int f=0;f<series.local_files.size();f++){
					String imageFile3 = series.local_files.get(f);
					SliceStruct sliceStruct = new SliceStruct();
					// local_imageInfo runs parallel to local_files: entry f describes file f.
					dicomFile.SliceTag(imageFile3,sliceStruct);
					series.local_imageInfo.add(sliceStruct);
				}
			}

			// Plain files at the top level leave local_files null and are dropped.
			if (series.local_files != null){
				if(m_bContrast && DIVImage_Contrast.m_bViewSelected){
					seriesArrayList_Contrast.add(series);
				}else{
					seriesArrayList.add(series);
				}
			}
		}


		if(m_bContrast && DIVImage_Contrast.m_bViewSelected){
			m_nBaseSeriesIndex_Contrast=0;
			UpdateDrawImageView();
			UpdateDrawImageView_Contrast();
		}else{
			m_nBaseSeriesIndex = 0;
			UpdateDrawImageView();
			int max = 1;
			if(DIVImage.m_Series!= null && DIVImage.m_Series.local_files != null && DIVImage.m_Series.local_files.size() >0){
				max = DIVImage.m_Series.local_files.size();
			}
			// The seek bar spans the files of the series shown in the main view, with at least 1.
			imgseekbar.setMax(max);
			imgseekbar.setProgress(1);
		}

		System.out.println("ceshi:20190428-----------\u52a0\u8f7d\u5b8c\u6210----------");
	}

	private void UpdateDrawImageView(){
		if (seriesArrayList == null)
			return;
		// In layout mode only the selected cell is refreshed; the thumbnails are left alone.
		if (m_bLayout&&DIVImage != null){
			Series s =DIVImage.m_Series;
			UpdateDIVImage(s);
			if (s.m_bOne)
				mHandler.obtainMessage(6,s.strSeriesName).sendToTarget();
			return;
		}

		int size = seriesArrayList.size();
		if (size == 0){
			DIVImage.m_strImageFile = null;
			DIVImage.m_strImageJpg = null;
			DIVImage.postInvalidate();
		}
		for (int i = 0; i < 5; ++i)
		{
			DrawImageView _div = DIVSeriesArray.get(i);
			if (_div == null) continue;
			// Thumbnails beyond the series count are cleared rather than left showing an older
			// series.
			if (size <= i){
				_div.m_strImageFile = null;
				_div.m_strImageJpg = null;
				_div.postInvalidate();
				continue;
			}
			StringBuffer buffer = new StringBuffer();
			buffer.append(getFilesDir());
			buffer.append("/dicomImage/test");
			buffer.append(String.valueOf(i));
			buffer.append(".jpg");
			File jpgFile = new File(buffer.toString());
			if (jpgFile.exists()) {
				jpgFile.delete();
			}
			Series s =seriesArrayList.get(m_nBaseSeriesIndex+i);
			_div.m_Series = s;
			if (s == null || s.local_files==null) continue;
			if(s.local_files.size() <=0){
				_div.m_strImageJpg = null;
				_div.postInvalidate();
				if (_div.m_bSelected) {
					DIVImage.m_strImageJpg = null;
				}
				DIVImage.postInvalidate();
				continue;
			}

			// Message 7 carries the absolute series index, not the thumbnail slot.
			mHandler.obtainMessage(7,String.valueOf(m_nBaseSeriesIndex+i)).sendToTarget();
			if (s.m_bOne)
				mHandler.obtainMessage(6,s.strSeriesName).sendToTarget();
			// Thumbnails always show the first file; the main view uses m_nImageIndex.
			String filePath = s.local_files.get(0);
			_div.m_strImageFile =filePath;

			dicomFile.Open(filePath,buffer.toString(),null);				
			if(!jpgFile.exists()){
				_div.m_strImageJpg = null;
				_div.m_aryECGChannel=dicomFile.GetECGInfo(filePath);
				_div.postInvalidate();
				if (_div.m_bSelected) {
					DIVImage.m_strImageJpg = null;
				}
				if (_div.m_aryECGChannel == null) continue;
			}
			else
			{
				_div.m_aryECGChannel=null;
			}
			if (_div.m_aryECGChannel ==null)
			{
				_div.m_strImageJpg = buffer.toString();
			}
			if (_div.m_bSelected) {
				UpdateDIVImage(s);
			}
			_div.postInvalidate();
		}

		int frames = dicomFile.GetFramesCount();
		// ECG data is shown as a single frame
		if ( DIVImage.m_aryECGChannel!=null)
			frames=1;
		ImageButton imagebtn=(ImageButton) findViewById(R.id.imageButton1);
		if (frames>1){
			imagebtn.setVisibility(View.VISIBLE);
		}
		else
			imagebtn.setVisibility(View.GONE);

		if (DIVSliceImage == null) return;
		if (DIVSliceImage.m_psliceScout != null) {
			// A fresh SliceStruct is read from the current main image so the scout view redraws
			// the present slice position.
			DIVSliceImage.m_pMoveScout = new SliceStruct();
			dicomFile.SliceTag(DIVImage.m_strImageFile, DIVSliceImage.m_pMoveScout);
			DIVSliceImage.postInvalidate();
		}
	}	


	private void UpdateDIVImage(Series s){
		if (s == null) return;
		if(DIVImage != null){
			DIVImage.clearImagePatInfo();
		}
		// An out-of-range index leaves the main view with its patient info cleared and nothing new
		// loaded.
		if (s.m_nImageIndex>=s.local_files.size()) return;

		String filePath= s.local_files.get(s.m_nImageIndex);

		ImagePatInfo info = new ImagePatInfo();
		info.m_nLevel	= s.nLevel;
		info.m_nWidth	= s.nWidth;
		info.m_nLevelOffset = s.nLevelOffset;
		info.m_nWidthOffset = s.nWidthOffset;
		StringBuffer buffer = new StringBuffer();
		buffer.append(getFilesDir());
		// In layout mode the main view writes to its cell's file, test<m_nSeriesIndex>.jpg,
		// otherwise to test.jpg.
		if (m_bLayout)
		{
			buffer.append("/dicomImage/test");
			buffer.append(String.valueOf(m_nSeriesIndex));
			buffer.append(".jpg");
		}
		else
		{

			buffer.append("/dicomImage/test.jpg");
		}
		File jpgFile=new File(buffer.toString());
		if (jpgFile.exists()){
			jpgFile.delete();
		}
		dicomFile.Open(filePath,buffer.toString(),info);
		if(!jpgFile.exists())
		{
			DIVImage.m_strImageJpg=null;
			DIVImage.m_aryECGChannel=dicomFile.GetECGInfo(filePath);
			if (DIVImage.m_aryECGChannel==null) return;
		}
		else
		{
			DIVImage.m_aryECGChannel=null;
		}

		DIVImage.m_ImagePatInfo=info;
		DIVImage.m_strImageFile=filePath;
		DIVImage.m_strImageJpg=buffer.toString();
		DIVImage.m_Series=s;
		if (DIVImage.m_aryECGChannel!=null) DIVImage.m_strImageJpg=null;
		DIVImage.postInvalidate();		
	}

	private void UpdateLayoutDrawImageView(){

		int size=seriesArrayList.size();
		int _index=0;
		for(int i=0;i<2;i++)
		{
			for(int j=0;j<2;j++)
			{
				DrawImageView _div = DIVSeriesArrayLayout.get(_index);
				if(m_nBaseSeriesIndex+_index>=size)
				{
					_div.m_strImageFile = null;
					_div.m_strImageJpg = null;
					_div.postInvalidate();
					_index+=1;
					continue;
				}
				Series s =seriesArrayList.get(m_nBaseSeriesIndex+_index);
				// _index advances before the null check, so cells and series stay aligned when a
				// series is null.
				_index+=1;
				if (s == null) continue;
				if(_div!=null)
					_div.clearImagePatInfo();
				String filePath= s.local_files.get(s.m_nImageIndex);


				ImagePatInfo info = new ImagePatInfo();
				info.m_nLevel	= s.nLevel;
				info.m_nWidth	= s.nWidth;
				info.m_nLevelOffset = s.nLevelOffset;
				info.m_nWidthOffset = s.nWidthOffset;
				StringBuffer buffer = new StringBuffer();
				buffer.append(getFilesDir());
				buffer.append("/dicomImage/test");
				buffer.append(String.valueOf(i*2+j));
				buffer.append(".jpg");
				File jpgFile=new File(buffer.toString());
				if (jpgFile.exists())
					jpgFile.delete();
				if (_div == null) return;
				dicomFile.Open(filePath,buffer.toString(),info);
				if(!jpgFile.exists())
				{
					_div.m_aryECGChannel=dicomFile.GetECGInfo(filePath);
					if (_div.m_aryECGChannel==null)
					{
						_div.m_strImageJpg=null;
						_div.m_strImageJpg=null;
						_div.postInvalidate();
						continue;
					}
				}
				else
				{
					_div.m_aryECGChannel=null;
				}
				_div.m_ImagePatInfo=info;
				_div.m_strImageFile=filePath;
				_div.m_strImageJpg=buffer.toString();
				_div.m_Series=s;
				if (_div.m_aryECGChannel!=null) _div.m_strImageJpg=null;	
				_div.postInvalidate();	
			}
		}
	}
}
