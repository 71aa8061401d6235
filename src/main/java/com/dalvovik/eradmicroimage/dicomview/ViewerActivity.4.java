package com.dalvovik.eradmicroimage.dicomview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dalvovik.eradmicroimage.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ViewerActivity extends Activity 
{
	private String m_strStudyNO = null;
	
	private DrawImageView DIVImage = null;
	/**
	 * Static, so every ViewerActivity instance shares the same file.
	 */
	private static DicomFile dicomFile;
	private ArrayList<Series> seriesArrayList = null;
	private int m_nBaseSeriesIndex = 0;
	private int m_nSeriesIndex = 0;

	private List<String> m_localAry = null;
	private LocalImageAdapter localAdapter = null;
	
	private int m_nSelectedPos = -1;	//当前选中的本地数组索引
	
	private enum ImagesToolsType {
		ToolsNone,
		ToolsLine,
		ToolsAngle,
		ToolsArrow,
		ToolsRectangle,
		ToolsEllipse,
		ToolsWLRect,
		ToolsText,
		ToolsProbe
	};
	
	private PopupWindow popViewNet = null;
	private TextView m_textStatus = null;
	private EditText m_editrPeer = null;		//存储服务器地址
	private EditText m_editrTitle = null;		//存储服务器AET
	private EditText m_editrPort = null;		//存储服务端口号
	private EditText m_editourTitle = null;		//本地AET
	private EditText m_editourPort = null;		//本地端口号
	private EditText m_editqueryPatID = null;	//病人ID
	private EditText m_editqueryPatName = null;	//病人姓名
	private EditText m_editqueryStudyNO = null; //检查号
	private EditText m_editqueryDateS = null;	//起始日期
	private EditText m_editqueryDateE = null;	//结束日期
	private String m_strStatusMsg = null;		//屏幕提示信息
	
	private ImagesToolsType m_typeImagesTools = ImagesToolsType.ToolsNone;		//图片工具
	private int ImagesTouchCount = 0;	//图片触摸次数
	
	//多帧图片处理
	private View framesView = null;
	private AlertDialog FramesDialog = null;
	private ProgressBar DIVProg =null;
	
	private Timer timer = null;
	private TimerTask task = null;
	/**
	 * Written by both the UI thread and the playback timer thread.
	 */
	private int m_nIndexMFrames = 0;
	/**
	 * True while a playback timer is scheduled.
	 */
	private boolean m_bMFramesPlay = false;
	private SeekBar seekbar = null;
	
	private boolean m_bLayout = false;	
	private boolean m_bReSlice = false;	//重建	
	
	private OnClickListener button_move_listener=new OnClickListener(){
    	public void onClick(View arg0) {
    		Log.i("Coder:", "-------测试连接打开进入--------");
        	if(dicomFile==null||m_editrPeer==null||m_editrTitle==null||m_editrPort==null||m_editourTitle==null) 
        	{
        		return;
        	}
        	else
        	{
        		m_textStatus.setText("C-Move中.......");
        		Thread thread = new Thread() 
        		{
              	    public void run() 
              	    {
              	    	String rPort = m_editrPort.getText().toString();
              	    	String ourPort = m_editourPort.getText().toString();
              	    	// Empty query fields become null. Filled ones are sent as DICOM tag=value
              	    	// pairs: (0010,0020) patient ID, (0010,0010) patient name, (0008,0050)
              	    	// accession number.
              	    	String PatID = ((m_editqueryPatID.getText().toString().length() > 0) ? ("0010,0020=" + m_editqueryPatID.getText().toString()) : null);
              	    	String PaName= ((m_editqueryPatName.getText().toString().length() > 0) ? ("0010,0010=" + m_editqueryPatName.getText().toString()) : null);
              	    	String StudyNO=((m_editqueryStudyNO.getText().toString().length() > 0) ? ("0008,0050=" + m_editqueryStudyNO.getText().toString()) : null);
              	  		// A non-numeric port makes parseInt throw. The catch only logs it, so no
              	  		// status message is posted.
              	  		try 
              			{
	              	  		String strRet = dicomFile.MoveSCUService(m_editrPeer.getText().toString(), m_editrTitle.getText().toString(),
	              	    			Integer.parseInt(rPort), m_editourTitle.getText().toString(), Integer.parseInt(ourPort), PatID, PaName, StudyNO);
	              	  		m_strStatusMsg = strRet;
	              	  		// The move result reaches the UI as message 1 through mHandler,
	              	  		// because this runs off the UI thread.
	              	  		mHandler.obtainMessage(1, m_strStatusMsg).sendToTarget();
              			} 
              			catch (Exception e) 
              			{
              				Log.e("Error:", e.getMessage());
              			}
              	    }
              	};
              	thread.start();
              	
              	// The reload runs on the UI thread right after the thread starts and does not wait
              	// for the move. It loads whatever is stored for the typed study number at that
              	// moment.
              	ResetImage(true);
              	LoadImage(m_editqueryStudyNO.getText().toString(),null);
        	}
    	}//function
	};
	private OnClickListener button_close_listener=new OnClickListener(){
    	public void onClick(View arg0) {
    		if(popViewNet != null)
    		{
    			popViewNet.dismiss();
    		}
    	}//function
	};
	private OnClickListener button_clear_listener=new OnClickListener(){
    	public void onClick(View arg0) {
    		m_editqueryPatID.setText("");
	    	m_editqueryPatName.setText("");
	    	m_editqueryStudyNO.setText("");
	    	// The date fields go back to the placeholder text, not to empty.
	    	m_editqueryDateS.setText("YYYYMMDD");
	    	m_editqueryDateE.setText("YYYYMMDD");
    	}//function
	};
	private OnClickListener button_dellocal_listener=new OnClickListener(){
    	public void onClick(View arg0) 
    	{
    		// m_nSelectedPos must index an entry of m_localAry. That entry names the file under
    		// dicomImage.
    		File file = new File(getFilesDir() + "/dicomImage/" + m_localAry.get(m_nSelectedPos));
	    	if (file.exists()) 
	    	{
	    		System.out.println("delete---------" + 0);
	    		DeleteFile(file);
	    	}
	    	// The list entry is removed even when no file existed, so the list and the adapter
	    	// stay in step.
	    	m_localAry.remove(m_nSelectedPos);
	    	localAdapter.notifyDataSetChanged();
    	}//function
	};
	
	@SuppressLint("NewApi")
	private OnClickListener button_btnline_listener = new OnClickListener(){
    	public void onClick(View arg0) 
    	{
    		m_typeImagesTools = ImagesToolsType.ToolsLine;
    		// Resetting the touch count makes the new tool collect its points from the first
    		// touch.
    		ImagesTouchCount = 0;	
    		// Choosing a tool leaves reslice mode. Exactly one tool button is shown gray.
    		m_bReSlice = false;
    		((ImageButton)(findViewById(R.id.btnline))).setBackgroundColor(Color.GRAY);
    		((ImageButton)(findViewById(R.id.btnangle))).setBackgroundColor(Color.TRANSPARENT);
    		((ImageButton)(findViewById(R.id.btnrectangle))).setBackgroundColor(Color.TRANSPARENT);
    		((ImageButton)(findViewById(R.id.btnprobe))).setBackgroundColor(Color.TRANSPARENT);
    		((ImageButton)(findViewById(R.id.btnbestwl))).setBackgroundColor(Color.TRANSPARENT);
    		
    	}//function
	};
	@SuppressLint("NewApi")
	private OnClickListener button_btnangle_listener = new OnClickListener(){
    	public void onClick(View arg0) 
    	{
    		m_typeImagesTools = ImagesToolsType.ToolsAngle;
    		ImagesTouchCount = 0;
    		m_bReSlice = false;
    		((ImageButton)(findViewById(R.id.btnline))).setBackgroundColor(Color.TRANSPARENT);
    		((ImageButton)(findViewById(R.id.btnangle))).setBackgroundColor(Color.GRAY);
    		((ImageButton)(findViewById(R.id.btnrectangle))).setBackgroundColor(Color.TRANSPARENT);
    		((ImageButton)(findViewById(R.id.btnprobe))).setBackgroundColor(Color.TRANSPARENT);
    		((ImageButton)(findViewById(R.id.btnbestwl))).setBackgroundColor(Color.TRANSPARENT);
    		
    		
    	}//function
	};
	@SuppressLint("NewApi")
	private OnClickListener button_btnrectangle_listener = new OnClickListener(){
    	public void onClick(View arg0) 
    	{
    		m_typeImagesTools = ImagesToolsType.ToolsRectangle;
    		ImagesTouchCount = 0;
    		m_bReSlice = false;
    		((ImageButton)(findViewById(R.id.btnline))).setBackgroundColor(Color.TRANSPARENT);
    		((ImageButton)(findViewById(R.id.btnangle))).setBackgroundColor(Color.TRANSPARENT);
    		((ImageButton)(findViewById(R.id.btnrectangle))).setBackgroundColor(Color.GRAY);
    		((ImageButton)(findViewById(R.id.btnprobe))).setBackgroundColor(Color.TRANSPARENT);
    		((ImageButton)(findViewById(R.id.btnbestwl))).setBackgroundColor(Color.TRANSPARENT);
    	}//function
	};
	
	@SuppressLint("NewApi")
	private OnClickListener button_btnprobe_listener = new OnClickListener(){
    	public void onClick(View arg0) 
    	{
    		m_typeImagesTools = ImagesToolsType.ToolsProbe;
    		m_bReSlice = false;
    		((ImageButton)(findViewById(R.id.btnline))).setBackgroundColor(Color.TRANSPARENT);
    		((ImageButton)(findViewById(R.id.btnangle))).setBackgroundColor(Color.TRANSPARENT);
    		((ImageButton)(findViewById(R.id.btnrectangle))).setBackgroundColor(Color.TRANSPARENT);
    		((ImageButton)(findViewById(R.id.btnprobe))).setBackgroundColor(Color.GRAY);
    		((ImageButton)(findViewById(R.id.btnbestwl))).setBackgroundColor(Color.TRANSPARENT);
    	}//function
	};
	private OnClickListener button_bestwl_listener=new OnClickListener(){
    	public void onClick(View arg0) {
    		m_typeImagesTools = ImagesToolsType.ToolsWLRect;
    		ImagesTouchCount = 0;
    		m_bReSlice = false;
    		((ImageButton)(findViewById(R.id.btnline))).setBackgroundColor(Color.TRANSPARENT);
    		((ImageButton)(findViewById(R.id.btnangle))).setBackgroundColor(Color.TRANSPARENT);
    		((ImageButton)(findViewById(R.id.btnrectangle))).setBackgroundColor(Color.TRANSPARENT);
    		((ImageButton)(findViewById(R.id.btnprobe))).setBackgroundColor(Color.TRANSPARENT);
    		((ImageButton)(findViewById(R.id.btnbestwl))).setBackgroundColor(Color.GRAY);
    	}//function
	};
	
	private OnClickListener button_playframes_listener=new OnClickListener(){
    	public void onClick(View arg0) {
    		if(DIVImage == null) return;
    			
    		// The progress bar is shown before the multi-frame display starts.
    		if(DIVProg != null)	DIVProg.setVisibility(android.view.View.VISIBLE);
    		DisplayMFramesImage();
    	}//function
	};
	private OnClickListener button_mframespre_listener=new OnClickListener(){
    	public void onClick(View arg0) {
    		if(dicomFile == null) return;
    		if(m_nIndexMFrames > 0)	m_nIndexMFrames--;
    		else
    		{
    			// Stepping back from frame 0 wraps to the last frame.
    			m_nIndexMFrames =  dicomFile.GetFramesCount() - 1;
    		}
    		
    		mHandler.obtainMessage(5, "多帧文件显示").sendToTarget();
    	}//function
	};
	private OnClickListener button_mframesplay_listener=new OnClickListener(){
    	public void onClick(View arg0) 
    	{
    		Button btnPlay = (Button)framesView.findViewById(R.id.btnmframesplay);
    		if(!m_bMFramesPlay)
    		{
    			// A cancelled java.util.Timer cannot schedule again, so each start of playback
    			// builds a new daemon Timer and TimerTask.
    			timer = new Timer(true);
	    		task = new TimerTask() 
	    		{
	    	        @Override
	    	        public void run() 
	    	        {
	    	        	// This runs on the timer thread. It only advances the index and asks
	    	        	// mHandler, with code 5, to show the frame, the same code the step buttons
	    	        	// use.
	    	        	if(dicomFile == null) return;
	    	        	
	    	    		// Wraps after the last frame. With 3 frames the index runs 0, 1, 2, 0.
	    	    		if(dicomFile.GetFramesCount() - 1 > m_nIndexMFrames)	m_nIndexMFrames++;
	    	    		else
	    	    		{
	    	    			m_nIndexMFrames = 0;
	    	    		}
	    	    		mHandler.obtainMessage(5, "多帧文件显示").sendToTarget();
	    	        }
	    	    };
	    	    int nTime = 0;
	    	    int nProgress = seekbar.getProgress();
	    	    // The period is 1000 / progress milliseconds, so progress 4 gives 250 ms (4 frames
	    	    // a second) and progress 0 falls back to one frame a second.
	    	    if(nProgress > 0)	nTime = 1000 / nProgress;
	    	    else			nTime = 1000;
	    	    timer.schedule(task, 0, nTime);
	    	    btnPlay.setText("暂停");
    		}
    		else
    		{
    			timer.cancel();
    			btnPlay.setText("播放");
    		}
    		// The flag flips only after the branch, so it stays true exactly while a timer is
    		// scheduled. The close button relies on it to cancel.
    		m_bMFramesPlay = !m_bMFramesPlay;
    	}//function
	};
	private OnClickListener button_mframesnext_listener=new OnClickListener(){
    	public void onClick(View arg0) 
    	{
    		if(dicomFile == null) return;
        		
    		if(dicomFile.GetFramesCount() - 1 > m_nIndexMFrames)	m_nIndexMFrames++;
    		else
    		{
    			m_nIndexMFrames = 0;
    		}
    		mHandler.obtainMessage(5, "多帧文件显示").sendToTarget();
    	}//function
	};
	private OnClickListener button_mframesclose_listener=new OnClickListener(){
    	public void onClick(View arg0) 
    	{
    		// The timer must be cancelled before hiding, or the task keeps posting frames to the
    		// hidden dialog.
    		if(m_bMFramesPlay)
    		{
    			timer.cancel();
    			m_bMFramesPlay = false;
    		}
    		// hide keeps the dialog instance so it can be shown again.
    		FramesDialog.hide();
    	}//function
	};	
	//删除本地所有存储图像
	private OnClickListener button_delallimages_listener=new OnClickListener(){
    	public void onClick(View arg0) 
    	{
    		File fileDir = new File(getFilesDir() + "/dicomImage/");
    		File[] allFiles = fileDir.listFiles();
    		for(int i = 0; i < allFiles.length; i++)
    		{
    			DeleteFile(allFiles[i]);
    		}
    		new AlertDialog.Builder(ViewerActivity.this).setTitle("提示")
			.setMessage("删除成功").setPositiveButton("确定", null).show();
    		
    		// Both branches clear the series list. The refresh follows the layout mode in use.
    		if(m_bLayout) 
    		{
    			seriesArrayList.clear();
    			UpdateLayoutDrawImageView();
    		}
    		else 
    		{
    			seriesArrayList.clear();
    			UpdateDrawImageView();
    		}
			
    	}//function
	};
	//删除当前studyno关联图像
	private OnClickListener button_delcurimages_listener=new OnClickListener(){
    	public void onClick(View arg0) 
    	{
    		// m_strStudyNO names the entry under dicomImage. The series list and view are cleared
    		// only when that entry existed.
    		File file = new File(getFilesDir() + "/dicomImage/" + m_strStudyNO);
    		if (file.exists()) 
    		{
    			DeleteFile(file);
    			new AlertDialog.Builder(ViewerActivity.this).setTitle("提示")
    			.setMessage("删除成功").setPositiveButton("确定", null).show();
    			if(m_bLayout) 
        		{
        			seriesArrayList.clear();
        			UpdateLayoutDrawImageView();
        		}
        		else 
        		{
        			seriesArrayList.clear();
        			UpdateDrawImageView();
        		}
    		}
    	}//function
	};		
	//删除30天前的图像
	private OnClickListener button_del30images_listener=new OnClickListener(){
    	public void onClick(View arg0) 
    	{
    		File fileDir = new File(getFilesDir() + "/dicomImage/");
    		File[] allFiles = fileDir.listFiles();
    		Calendar c=Calendar.getInstance();
	        // Calendar is lenient by default, so a day below 1 rolls back into the previous month.
	        // On the 10th, 10 - 30 = -20 lands twenty days into the prior month. The cutoff keeps
	        // the current time of day.
	        c.set(Calendar.DATE,c.get(Calendar.DATE)-30);
    		for(int i = allFiles.length - 1; i >= 0; i--)
    		{
    			java.util.Date date= c.getTime();
    			java.sql.Date dateStart = new java.sql.Date(allFiles[i].lastModified());
    			long duration = date.getTime() - dateStart.getTime();
    			// A non-negative gap means the file was last modified at or before the cutoff.
    			if(duration >= 0) DeleteFile(allFiles[i]);
    		}
    		new AlertDialog.Builder(ViewerActivity.this).setTitle("提示")
			.setMessage("删除成功").setPositiveButton("确定", null).show();
    	}//function
	};	
	//删除7天前的图像
	private OnClickListener button_del7images_listener=new OnClickListener(){
    	public void onClick(View arg0) 
    	{
    		File fileDir = new File(getFilesDir() + "/dicomImage/");
    		File[] allFiles = fileDir.listFiles();
    		Calendar c = Calendar.getInstance();
	        c.set(Calendar.DATE, c.get(Calendar.DATE) - 7);
	        
    		for(int i = allFiles.length - 1; i >= 0 ; i--)
    		{
    			java.util.Date date = c.getTime();
    			java.sql.Date dateStart = new java.sql.Date(allFiles[i].lastModified());
    			long duration = date.getTime() - dateStart.getTime();
    			if(duration >= 0) DeleteFile(allFiles[i]);
    		}
    		new AlertDialog.Builder(ViewerActivity.this).setTitle("提示")
			.setMessage("删除成功").setPositiveButton("确定", null).show();
    	}//function
	};	
	//删除1天前的图像
	private OnClickListener button_del1images_listener=new OnClickListener(){
    	public void onClick(View arg0) {
    		File fileDir = new File(getFilesDir() + "/dicomImage/");
    		File[] allFiles = fileDir.listFiles();
    		Calendar c=Calendar.getInstance();
	        c.set(Calendar.DATE,c.get(Calendar.DATE)-1);
    		for(int i = allFiles.length - 1; i >= 0; i--)
    		{
    			java.util.Date date= c.getTime();
    			java.sql.Date dateStart = new java.sql.Date(allFiles[i].lastModified());
    			long duration = date.getTime() - dateStart.getTime();
    			if(duration >= 0) DeleteFile(allFiles[i]);
    		}
    		new AlertDialog.Builder(ViewerActivity.this).setTitle("提示")
			.setMessage("删除成功").setPositiveButton("确定", null).show();
    	}//function
	};
	private OnClickListener button_prechangeser_listener=new OnClickListener(){
    	public void onClick(View arg0) 
    	{
    		// The current series is the page base plus the offset within the page.
    		int nIndex = m_nBaseSeriesIndex + m_nSeriesIndex;
    		Series seriesPre = (nIndex < seriesArrayList.size() ? seriesArrayList.get(nIndex) : null);
    		// Nothing moves unless the current slot holds a series with at least one local file.
    		Series ser_cur = (seriesPre != null && seriesPre.local_files.size() > 0) ? seriesPre : null;
    		if(ser_cur == null) return;
    		if(nIndex == 0)	return;
    		Series seriesPreCur = seriesArrayList.get(nIndex - 1);
        	
	    	Series series_new = new Series();
        	// The copy shares the name, info and file lists of the series it replaces.
        	series_new.strSeriesName = seriesPreCur.strSeriesName;
        	series_new.local_imageInfo = seriesPreCur.local_imageInfo;
        	series_new.local_files = seriesPreCur.local_files;
        	series_new.url_files = seriesPreCur.url_files;
        	
        	// Swaps the current series with the previous one. With [A, B, C] and B current, a copy
        	// of A goes in after B, giving [A, B, A', C]. Removing the original A, which comes
        	// first, leaves [B, A', C].
        	seriesArrayList.add(m_nBaseSeriesIndex + m_nSeriesIndex + 1, series_new);
        	seriesArrayList.remove(seriesPreCur);
        	
        	UpdateLayoutDrawImageView();
    	}//function
	};
	private OnClickListener button_nextchangeser_listener=new OnClickListener(){
    	public void onClick(View arg0) {
    		int nIndex = m_nBaseSeriesIndex + m_nSeriesIndex;
    		Series seriesPre = (nIndex < seriesArrayList.size() ? seriesArrayList.get(nIndex) : null);
    		Series ser_cur = (seriesPre != null && seriesPre.local_files.size() > 0) ? seriesPre : null;
    		if(ser_cur == null) return;
    		if(nIndex == seriesArrayList.size() - 1)	return;
    		Series seriesNextCur = seriesArrayList.get(nIndex);
        	
	    	Series series_new = new Series();
        	series_new.strSeriesName = seriesNextCur.strSeriesName;
        	series_new.local_imageInfo = seriesNextCur.local_imageInfo;
        	series_new.local_files = seriesNextCur.local_files;
        	series_new.url_files = seriesNextCur.url_files;
        	
        	// Swaps the current series with the next one. With [A, B, C] and B current, a copy of
        	// B goes in after C, and removing the original B leaves [A, C, B'].
        	seriesArrayList.add(m_nBaseSeriesIndex + m_nSeriesIndex + 2, series_new);
        	seriesArrayList.remove(seriesNextCur);
        	UpdateLayoutDrawImageView();
    	}//function
	};
	private OnClickListener button_lastchangeser_listener=new OnClickListener(){
    	public void onClick(View arg0) {
    		int nIndex = m_nBaseSeriesIndex + m_nSeriesIndex;
    		Series seriesPre = (nIndex < seriesArrayList.size() ? seriesArrayList.get(nIndex) : null);
    		Series ser_cur = (seriesPre != null && seriesPre.local_files.size() > 0) ? seriesPre : null;
    		if(ser_cur == null) return;
    		if(nIndex == seriesArrayList.size() - 1)	return;
    		Series lastSeries = seriesArrayList.get(nIndex);
        	
        	Series series_new = new Series();
        	series_new.strSeriesName = lastSeries.strSeriesName;
        	series_new.local_imageInfo = lastSeries.local_imageInfo;
        	series_new.local_files = lastSeries.local_files;
        	series_new.url_files = lastSeries.url_files;
        	
        	// Moves the current series to the end. With [A, B, C, D] and B current, the result is
        	// [A, C, D, B'].
        	seriesArrayList.add(series_new);
        	seriesArrayList.remove(lastSeries);
        	UpdateLayoutDrawImageView();
    	}//function
	};
}
