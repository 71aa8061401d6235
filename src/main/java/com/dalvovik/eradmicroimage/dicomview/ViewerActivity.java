package com.dalvovik.eradmicroimage.dicomview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import com.dalvovik.eradmicroimage.R;
import com.dalvovik.eradmicroimage.help.MyApplication;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This is the viewer screen. It holds the main image view, an optional contrast view and a
 * multi-series layout, and its toolbar listeners switch between those modes.
 */
public class ViewerActivity extends Activity {

	/**
	 * These are the annotation tools an image touch can apply. ToolsNone means touches are not
	 * drawn as a tool.
	 */
	private enum ImagesToolsType
	{
		ToolsNone,
		ToolsLine,
		ToolsAngle,
		ToolsArrow,
		ToolsRectangle,
		ToolsEllipse,
		ToolsWLRect,
		ToolsText,
		ToolsProbe
	}

	private View view;
	private View viewLocalImage;
	private View framesView = null;

	//  the height of button group
	public static int BTNHEIGHT = 45;
	
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private String m_strStudyNO = null;
	private String m_strStudyUID = null;

	private ArrayList<DrawImageView>		DIVSeriesArray = null;
	private List<ProgressBar>				m_aryProgress = null;
	private List<TextView>					m_aryTxtprog = null;

	private DrawImageView					DIVImage = null;
	private DrawImageView					DIVSliceImage = null;

	private ArrayList<Series>				seriesArrayList = null;

	private ViewerActivity m_pViewer = null;	
	private SeekBar imgseekbar=null;

	private ArrayList<DrawImageView>		DIVSeriesArray_Contrast = null;
	private DrawImageView					DIVImage_Contrast = null;
	private ArrayList<Series>				seriesArrayList_Contrast = null;	
	private int m_nBaseSeriesIndex_Contrast = 0;

	private int	m_nBaseSeriesIndex = 0;
	private int m_nSeriesIndex = 0;
	private boolean mIsFirst = true;
	private boolean m_bRotateS = false;
	private boolean m_bWL = true;	
	private PopupWindow popLocalImage = null;
	private List<String> m_localAry = null;
	private ListView lv_localImage=null;
	private LocalImageAdapter localAdapter = null;

	PopupWindow popupDel = null;
	private boolean m_bContrast = false;
	private PopupWindow popView = null;
	private List<WLSetting> groups;
	private ListView lv_group;
	private GroupAdapter groupAdapter = null;
	private int m_nSelectedPos = -1;
	private EditText edit_name=null;
	private EditText edit_w=null;
	private EditText edit_l=null;
	private PopupWindow popViewNet = null;
	private TextView m_textStatus = null;
	private EditText m_editrPeer = null;
	private EditText m_editrTitle = null;
	private EditText m_editrPort = null;
	private EditText m_editourTitle = null;
	private EditText m_editourPort = null;

	private EditText m_editqueryPatID = null;
	private EditText m_editqueryPatName = null;
	private EditText m_editqueryStudyNO = null;
	private EditText m_editqueryDateS = null;
	private EditText m_editqueryDateE = null;
	
	private ListView lv_findpat=null;
	private List<FindPatInfo> findPatInfoArray = null;
	private FindPatAdapter findpatAdapter = null;

	private String m_strStatusMsg = null;
	private ImagesToolsType m_typeImagesTools = ImagesToolsType.ToolsNone;
	private int ImagesTouchCount = 0;	
	private TimerTask task;
	private static DicomFile dicomFile;
	private static Object lockObject = new Object();
	private static int STATUS;

	private float mOriginalLength;
	private float mCurrentLength;

	private AlertDialog FramesDialog = null;
	private ProgressBar DIVProg = null;
	private List<String> m_MFramesJPGAry = null;
	private Timer timer = null;
	private int m_nIndexMFrames = 0;
	private boolean m_bMFramesPlay = false;
	private SeekBar seekbar=null;
	private TextView framesSecodtext = null;
	private Point m_ptLDown;	
	private Point m_ptLMove;		
	private Point m_ptLUp;

	private DisplayMetrics display;

	public ArrayList<ECGChannel> m_aryECGChannel = null;

	private RectanglesPix m_pRectPix = null;

	private boolean m_bHideBtn = false;
	private boolean m_bHideSeries = false;
	private long mHits[] = new long[2];		
	private ArrayList<DrawImageView> DIVSeriesArrayLayout = null;

	private boolean m_bLayout = false;
	static final int ZERO = 0;
	static final int ONE = 1;	
	static final int TWO = 2;
	
	static final int SERIESNUM = 5;
	static final int LAYOUTSERIESNUM = 4;	
	private long m_nStartTime = 0;
	private boolean m_bDownLoad = false;
	private boolean m_bReSlice = false;	
	private float m_scoutPosx = 0;
	private float m_scoutPosy = 0;
	private float m_scoutPosz = 0;
	private MyApplication mApp;	
	private boolean m_bNewIntent = false;
	private View.OnClickListener button_return_listener = new Button.OnClickListener()
	{
		public void onClick(View v)
		{

			System.out.println("---fan  hui-----");

			// When m_bNewIntent is set, the task is sent to the background instead of finishing
			// this activity.
			if(m_bNewIntent) {
				moveTaskToBack(true);

			}
			else
			{
				onBackPressed();
			}
		}
	};

	private View.OnClickListener button_next_listener = new Button.OnClickListener()
	{
		public void onClick(View v)
		{	
			// Next mode clears the drawing tool, window/level and reslice, and hides the
			// window/level presets.
			m_typeImagesTools = ImagesToolsType.ToolsNone;
			m_bWL = false;
			m_bReSlice = false;			
			ImageButton btnnext = (ImageButton) ViewerActivity.this.findViewById(R.id.btnnext);
			btnnext.setBackgroundColor(Color.GRAY);
			
			ImageButton btnwl = (ImageButton) ViewerActivity.this.findViewById(R.id.btnwl);
			btnwl.setBackgroundColor(0x00000000);
			ImageButton btnreslice = (ImageButton) ViewerActivity.this.findViewById(R.id.btnreslice);
			btnreslice.setBackgroundColor(Color.BLACK);			
			
			LinearLayout btnwllayout = (LinearLayout) findViewById(R.id.btnwllayout);
			btnwllayout.setVisibility(LinearLayout.INVISIBLE);
		}
	};
	@SuppressLint("NewApi")
	private View.OnClickListener button_wl_listener = new Button.OnClickListener()
	{
		public void onClick(View v)
		{	
			// Window/level mode shows its preset bar and hides the tools bar. Only one of the two
			// bars is visible after this click.
			m_typeImagesTools = ImagesToolsType.ToolsNone;
			m_bWL = true;
			m_bReSlice = false;
			ImageButton btnnext = (ImageButton) ViewerActivity.this.findViewById(R.id.btnnext);
			btnnext.setBackgroundColor(0x00000000);
			
			ImageButton btnwl = (ImageButton) ViewerActivity.this.findViewById(R.id.btnwl);
			btnwl.setBackgroundColor(Color.GRAY);
		
			ImageButton btnreslice = ( ImageButton) ViewerActivity.this.findViewById(R.id.btnreslice);
			btnreslice.setBackgroundColor(Color.BLACK);

			LinearLayout btnwllayout = (LinearLayout) findViewById(R.id.btnwllayout);
			btnwllayout.setVisibility(LinearLayout.VISIBLE);
			btnwllayout.bringToFront();
			
			LinearLayout btntoolslayout = (LinearLayout) findViewById(R.id.btntoolslayout);
			btntoolslayout.setVisibility(LinearLayout.GONE);
			btntoolslayout.bringToFront();
		}
	};


	@SuppressLint("NewApi")
	private View.OnClickListener button_more_listener = new Button.OnClickListener()
	{
		public void onClick(View v)
		{

			LinearLayout btnmorelayout = (LinearLayout) findViewById(R.id.btnmorelayout);					
			ImageButton btnmore = (ImageButton) ViewerActivity.this.findViewById(R.id.btnmore);

			// The activated state of the menu layout serves as its open/closed flag.
			if (btnmorelayout.isActivated())
			{			      
				btnmore.setBackgroundColor(0x00000000);				
				btnmorelayout.setActivated(false);
				btnmorelayout.setVisibility(LinearLayout.GONE);				
			} 
			else
			{  		
				btnmore.setBackgroundColor(Color.GRAY);
				btnmorelayout.setActivated(true);
				btnmorelayout.setVisibility(LinearLayout.VISIBLE);	
				btnmorelayout.bringToFront();
			}
		}
	};

	
	private View.OnClickListener button_del_listener = new Button.OnClickListener()
	{
		public void onClick(View v)
		{  
			// Opening the delete popup drops any active drawing tool.
			m_typeImagesTools = ImagesToolsType.ToolsNone;

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.dicom_del_view, null);

			// The popup is built only once. Its button listeners and the switch state are wired on
			// that first click only. Later clicks inflate a view that is thrown away.
			if(popupDel == null)
			{
				Button btnall = (Button) view.findViewById(R.id.btndelall);
				btnall.setOnClickListener(button_delallimages_listener);
				Button btndelcur = (Button) view.findViewById(R.id.btndelcur);
				btndelcur.setOnClickListener(button_delcurimages_listener);

				Button btn30 = (Button) view.findViewById(R.id.btn30);
				btn30.setOnClickListener(button_del30images_listener);
				Button btn7 = (Button) view.findViewById(R.id.btn7);
				btn7.setOnClickListener(button_del7images_listener);
				Button btn1 = (Button) view.findViewById(R.id.btn1);
				btn1.setOnClickListener(button_del1images_listener);

				Switch autoswitch = (Switch)view.findViewById(R.id.autoswitch);
				autoswitch.setOnCheckedChangeListener(switch_autodelallimages);

				// The switch starts from the "bAutoDelAllImages" flag in SETTING_INFOS, which
				// defaults to false. It is read only when the popup is first built.
				SharedPreferences tSharedPreferences = getSharedPreferences("SETTING_INFOS", 0);
				tSharedPreferences.edit();
				autoswitch.setChecked(tSharedPreferences.getBoolean("bAutoDelAllImages", false));

				// In portrait the popup is full width by half the width tall. In landscape it is
				// half the height wide by a third of the width tall.
				if(mScreenWidth < mScreenHeight)
				{
					popupDel = new PopupWindow(view,mScreenWidth,mScreenWidth/2);
				}
				else
				{					
					popupDel = new PopupWindow(view,mScreenHeight/2,mScreenWidth/3);
				}					
			}
			// the space labels live in the view the popup actually shows
			view = popupDel.getContentView();

			Context context=ViewerActivity.this;

			String s_data_path1 = ViewerActivity.this.getExternalFilesDir("/dicomImage/").getAbsolutePath();
			System.out.println("ceshi:-------"+s_data_path1);

			StatFs sf = new StatFs(s_data_path1);
			sf.restat(s_data_path1);
			sf.getFreeBlocks();
			int availCount = sf.getAvailableBlocks();
			int blockSize = sf.getBlockSize();


			// free space on external storage in MB
			float lSDSpace;	
			// Both quotients are integer divisions, truncated before they are multiplied, so the
			// result is whole megabytes. For example, 2,000,000 available blocks of 4096 bytes
			// give 1953 * 4 = 7812 MB.
			lSDSpace = (availCount / 1024)*(blockSize / 1024);
			System.out.println("ceshi:lSDSpace="+String.valueOf(lSDSpace));

			DecimalFormat sFormat = new DecimalFormat(".00");
			String s_data_path = context.getFilesDir() + "/dicomImage/";

			File s_data_file = new File(s_data_path);
			float lInternalFreeSpace = 0;
			try {
				// This is the size in MB of the internal dicomImage folder as summed by
				// getFileSize, not free space. If that call throws, the value stays 0 and the
				// labels still show.
				lInternalFreeSpace = getFileSize(s_data_file) / 1024.0f / 1024.0f;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The shown free figure is external free MB minus the internal folder size. For
			// example, 7812 - 312.5 formats as "7499.50".
			String sFreeSpace = sFormat.format(lSDSpace-lInternalFreeSpace);
			TextView sTextSpace = (TextView) view.findViewById(R.id.freespace);
			sTextSpace.setText("  剩余空间："+sFreeSpace+"  MB");

			TextView appSpace = (TextView) view.findViewById(R.id.appspace);
			// Up to 1024 MB is shown in MB with two decimals. Above that the value is divided by
			// 1024 and printed unformatted, so 2048 MB shows as "2.0 G".
			if(lInternalFreeSpace <= 1024.0f)
				appSpace.setText("  占用空间："+sFormat.format(lInternalFreeSpace)+"  MB");
			else
				appSpace.setText("  占用空间："+String.valueOf(lInternalFreeSpace/1024.0f)+"  G");

			popupDel.setFocusable(true);  
			popupDel.setOutsideTouchable(true);  
			popupDel.setBackgroundDrawable(new BitmapDrawable());  
			popupDel.showAsDropDown(v,0,0); 
		}
	};


	private View.OnClickListener button_lay22_listener = new Button.OnClickListener()
	{
		public void onClick(View v)
		{

			// Switching the 2x2 layout is ignored entirely while in contrast mode.
			if (m_bContrast) {
				return;
			}
			RelativeLayout framelayout = (RelativeLayout) findViewById(R.id.frameLayout);

			// Both branches start again from the first series.
			m_nBaseSeriesIndex = 0;	
			if(m_bLayout)
			{			
				m_bLayout = !m_bLayout;		

				if(DIVSeriesArrayLayout != null)
				{   
					// Exactly LAYOUTSERIESNUM views are removed, so the list must hold at least
					// that many whenever it is not null.
					for(int i=0;i<LAYOUTSERIESNUM;i++){
						framelayout.removeView( DIVSeriesArrayLayout.get(i));
					}  
					framelayout.invalidate();
					DIVSeriesArrayLayout.clear();
				}

				// Leaving layout mode rebuilds the single view and returns to window/level as the
				// active mode.
				InitUI();				
				UpdateDrawImageView();			
				LinearLayout btnmorelayout = (LinearLayout) findViewById(R.id.btnmorelayout);
				btnmorelayout.bringToFront();

				m_bReSlice = false;
				m_bWL = true;

				ImageButton btnnext = (ImageButton) ViewerActivity.this.findViewById(R.id.btnnext);
				btnnext.setBackgroundColor(0x00000000);		

				ImageButton btnwl = (ImageButton) ViewerActivity.this.findViewById(R.id.btnwl);
				btnwl.setBackgroundColor(Color.GRAY);			
							
				ImageButton btnreslice = ( ImageButton) ViewerActivity.this.findViewById(R.id.btnreslice);
				btnreslice.setBackgroundColor(Color.BLACK);	

				return;
			}		

			// Entering layout mode turns window/level off and marks the next button as active.
			m_bLayout = !m_bLayout;			
			InitLayout();	

			LinearLayout btnmorelayout = (LinearLayout) findViewById(R.id.btnmorelayout);
			btnmorelayout.bringToFront();				

			m_bWL = false;

			ImageButton btnnext = (ImageButton) ViewerActivity.this.findViewById(R.id.btnnext);
			btnnext.setBackgroundColor(Color.GRAY);
			
			ImageButton btnwl = (ImageButton) ViewerActivity.this.findViewById(R.id.btnwl);
			btnwl.setBackgroundColor(0x00000000);
		
			ImageButton btnreslice = ( ImageButton) ViewerActivity.this.findViewById(R.id.btnreslice);
			btnreslice.setBackgroundColor(Color.BLACK);
		}
	};

	
	private View.OnClickListener button_reslice_listener = new Button.OnClickListener()
	{
		public void onClick(View v)
		{		
			// Reslice needs layout mode and switches to it first. In contrast mode it does nothing
			// at all, and even the buttons are not recoloured.
			if(!m_bLayout)
			{
				if (m_bContrast) {
					return;
				}
				
				m_nBaseSeriesIndex = 0;
				m_bLayout = !m_bLayout;			
				InitLayout();
			}

			// Reslice and window/level are mutually exclusive. Gray marks the active button.
			m_bReSlice = true;
			m_bWL = false;				
			
			ImageButton btnnext = (ImageButton) ViewerActivity.this.findViewById(R.id.btnnext);
			btnnext.setBackgroundColor(0x00000000);

			ImageButton btnwl = (ImageButton) ViewerActivity.this.findViewById(R.id.btnwl);
			btnwl.setBackgroundColor(0x00000000);
		
			ImageButton btnreslice = ( ImageButton) ViewerActivity.this.findViewById(R.id.btnreslice);
			btnreslice.setBackgroundColor(Color.GRAY);			

		}
	};
	
	
	private View.OnClickListener button_fwl_listener = new Button.OnClickListener()
	{
		public void onClick(View v)
		{		
			// These preset buttons use fixed positions in groups: 1 here and 2 to 5 in the buttons
			// below. Position 0 is never applied by them. A list that is too short makes the
			// button do nothing.
			if(groups.size() <= 1)
				return;
			WLSetting tmpwl = groups.get(1);				   
			Series tmpSeries = DIVImage.m_Series;
			if(tmpSeries == null){
				return;
			}

			tmpSeries.nWidth = tmpwl.m_nWidth;
			tmpSeries.nLevel =  tmpwl.m_nLevel;
			UpdateDrawImageView();

			// When a contrast view exists, it is given the same width and level as the main view.
			if(DIVImage_Contrast != null){
				tmpSeries = DIVImage_Contrast.m_Series;
				tmpSeries.nWidth = tmpwl.m_nWidth;
				tmpSeries.nLevel =  tmpwl.m_nLevel;			
				UpdateDrawImageView_Contrast();
			}
		}
	};

	private View.OnClickListener button_zgwl_listener = new Button.OnClickListener()
	{
		public void onClick(View v)
		{		
			if(groups.size() <= 2)
				return;
			WLSetting tmpwl = groups.get(2);				   
			Series tmpSeries = DIVImage.m_Series;
			if(tmpSeries == null){
				return;
			}

			tmpSeries.nWidth = tmpwl.m_nWidth;
			tmpSeries.nLevel =  tmpwl.m_nLevel;
			UpdateDrawImageView();

			if(DIVImage_Contrast != null){
				tmpSeries = DIVImage_Contrast.m_Series;
				tmpSeries.nWidth = tmpwl.m_nWidth;
				tmpSeries.nLevel =  tmpwl.m_nLevel;			
				UpdateDrawImageView_Contrast();
			}
		}
	};

	private View.OnClickListener button_gwl_listener = new Button.OnClickListener()
	{
		public void onClick(View v)
		{		
			if(groups.size() <= 3)
				return;
			WLSetting tmpwl = groups.get(3);				
			
			Series tmpSeries = DIVImage.m_Series;
			if(tmpSeries == null){
				return;
			}

			tmpSeries.nWidth = tmpwl.m_nWidth;
			tmpSeries.nLevel =  tmpwl.m_nLevel;
			UpdateDrawImageView();

			if(DIVImage_Contrast != null){
				tmpSeries = DIVImage_Contrast.m_Series;
				tmpSeries.nWidth = tmpwl.m_nWidth;
				tmpSeries.nLevel =  tmpwl.m_nLevel;			
				UpdateDrawImageView_Contrast();
			}
		}
	};

	private View.OnClickListener button_nwl_listener = new Button.OnClickListener()
	{
		public void onClick(View v)
		{		

			if(groups.size() <= 4)
				return;
			WLSetting tmpwl = groups.get(4);				   
			
			Series tmpSeries = DIVImage.m_Series;
			if(tmpSeries == null){
				return;
			}

			tmpSeries.nWidth = tmpwl.m_nWidth;
			tmpSeries.nLevel =  tmpwl.m_nLevel;
			UpdateDrawImageView();

			if(DIVImage_Contrast != null){
				tmpSeries = DIVImage_Contrast.m_Series;
				tmpSeries.nWidth = tmpwl.m_nWidth;
				tmpSeries.nLevel =  tmpwl.m_nLevel;			
				UpdateDrawImageView_Contrast();
			}
		}
	};

	private View.OnClickListener button_xwl_listener = new Button.OnClickListener()
	{
		public void onClick(View v)
		{		

			if(groups.size() <= 5)
				return;
			WLSetting tmpwl = groups.get(5);				   
			Series tmpSeries = DIVImage.m_Series;
			if(tmpSeries == null){
				return;
			}

			tmpSeries.nWidth = tmpwl.m_nWidth;
			tmpSeries.nLevel =  tmpwl.m_nLevel;
			UpdateDrawImageView();

			if(DIVImage_Contrast != null){
				tmpSeries = DIVImage_Contrast.m_Series;
				tmpSeries.nWidth = tmpwl.m_nWidth;
				tmpSeries.nLevel =  tmpwl.m_nLevel;			
				UpdateDrawImageView_Contrast();
			}
		}
	};


	private View.OnClickListener button_wlhide_listener = new Button.OnClickListener()
	{
		public void onClick(View v)
		{		
			LinearLayout btnwllayout = (LinearLayout) findViewById(R.id.btnwllayout);
			btnwllayout.setVisibility(LinearLayout.INVISIBLE);
		}
	};
	
	private View.OnClickListener button_toolshide_listener = new Button.OnClickListener()
	{
		public void onClick(View v)
		{		
			LinearLayout btntoolslayout = (LinearLayout) findViewById(R.id.btntoolslayout);
			btntoolslayout.setVisibility(LinearLayout.INVISIBLE);
		}
	};
	
    private View.OnClickListener button_hidebtn_listener = new ImageButton.OnClickListener()
    {
	public void onClick(View v)
	{	
	    // In layout mode this button pages back two series and never lets the base index go below
	    // 0. The bar is not toggled in this mode.
	    if(m_bLayout)
	    {		
		if(m_nBaseSeriesIndex >= 2)
		    m_nBaseSeriesIndex -= 2; 

		UpdateLayoutDrawImageView();
		return;
	    }
	    
	    ImageButton btnHide = (ImageButton) ViewerActivity.this.findViewById(R.id.hidebtn);		
	    Resources res = ViewerActivity.this.getResources();

	    RelativeLayout.LayoutParams dicomparams = (RelativeLayout.LayoutParams) DIVImage.getLayoutParams();
	    
	    // Hiding the button bar moves the image to the top and grows it by BTNHEIGHT. Showing the
	    // bar reverses both changes. DIVImage.mScreenHeight must change by the same amount as the
	    // layout height, or the two drift apart over repeated toggles.
	    if(!m_bHideBtn)
	    {
		dicomparams.topMargin = 0;
		dicomparams.height += BTNHEIGHT; 
		DIVImage.mScreenHeight += BTNHEIGHT;
		btnHide.setImageDrawable(res.getDrawable(R.drawable.vdowns));
	    }	    
	    else
	    {
		dicomparams.topMargin = BTNHEIGHT;
		dicomparams.height -= BTNHEIGHT; 
		DIVImage.mScreenHeight -= BTNHEIGHT;
		btnHide.setImageDrawable(res.getDrawable(R.drawable.vups));
	    }
	    
	    DIVImage.setLayoutParams(dicomparams);
	    DIVImage.bringToFront();		
    		

	    RelativeLayout.LayoutParams btnparams = (RelativeLayout.LayoutParams) btnHide.getLayoutParams();
	    // The hide button is kept 2 px below the top edge of the image, whichever way the bar was
	    // toggled.
	    btnparams.topMargin = dicomparams.topMargin + 2;
	    btnHide.setLayoutParams(btnparams);
	    btnHide.bringToFront();
	    ImageButton hidebtn = (ImageButton) ViewerActivity.this.findViewById(R.id.hideseries);
	    hidebtn.bringToFront();

	    // The flag flips only after the layout is applied, so the test above always sees the state
	    // before this click.
	    m_bHideBtn = !m_bHideBtn;
	}
    };

}
