package com.dalvovik.eradmicroimage.dicomview;

import Decoder.BASE64Decoder;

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
import android.app.Service;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.dalvovik.eradmicroimage.R;
import com.dalvovik.eradmicroimage.help.MyApplication;
import com.dalvovik.eradmicroimage.help.HttpUtils;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.dalvovik.eradmicroimage.ActivityLogin;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

/**
 * The viewer screen: the main image view, an optional contrast view and a multi-series layout,
 * which its toolbar listeners switch between. It has two modes. Landscape mode shows one large
 * image, a button bar and five series thumbnails down the right edge. Layout mode shows a 2x2
 * grid of cells. Every view decodes
 * through the shared dicomFile into jpg files under getFilesDir()/dicomImage.
 */
public class ViewerActivity extends Activity {
	/**
	 * Measurement tool chosen on the toolbar. onTouchEvent, MotionEventActionDown and
	 * MotionEventActionUp dispatch on it, and ToolsNone hands a one-finger drag to window/level or
	 * to paging instead of drawing.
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

    /**
     * Content view of the window/level settings popup. button_wlsetting_listener inflates it once,
     * then looks up its edit fields and buttons again each time the popup opens.
     */
    private View 	       view;

	/**
	 * Inflated content of the local-study popup, built on the first open and reused after that.
	 */
	private View viewLocalImage = null;

	
	//多帧图片处理
	private View framesView = null;

	//  the height of button group
	/**
	 * The height of the top button bar: the image's top margin while the bar shows, and the
	 * height kept for the bar, subtracted from the popup height.
	 */
	public static int BTNHEIGHT = 45;

    /**
     * Screen width in pixels. It sizes the popups and thumbnails, sets the centre used by the
     * paging interval and decides portrait or landscape. InitUI, InitUIlandscape, InitUIContrast
     * and InitLayout all reload it from the display metrics.
     */
    private int mScreenWidth = 0;

    /**
     * Screen height in pixels, except after InitUIContrast. That method sets it to half the height
     * left below the button bar and status bar, which is the height of one contrast half.
     */
    private int mScreenHeight = 0;

	/**
	 * Study (accession) number on screen. It names the folder under dicomImage that LoadImage
	 * reads and the delete-current button removes. GetStudyUID overwrites it with its
	 * Base64-decoded form, and a click in the local-study list sets it to the folder name.
	 */
	private String		 m_strStudyNO = null;

    /**
     * Study instance UID, taken from the intent or from the StudyReport reply. GetImagePathURL
     * returns at once while it is null.
     */
    private String m_strStudyUID = null;

    // 系列图像窗口数组
    private ArrayList<DrawImageView> DIVSeriesArray = null;

	/**
	 * The five per-thumbnail spinners from the layout, in slot order. Slot i belongs to
	 * seriesArrayList[m_nBaseSeriesIndex + i], and message 6 shows or hides it.
	 */
	private List<ProgressBar>				m_aryProgress = null;

	/**
	 * The five per-thumbnail labels showing downloaded/total counts. They are indexed like
	 * m_aryProgress and written by handler messages 6 and 7.
	 */
	private List<TextView>					m_aryTxtprog = null;

  // 当前选中的图像窗口
  private DrawImageView DIVImage = null;      // 当前绘图视图类实例

	/**
	 * View chosen by the slice button as the scout. While its m_psliceScout is set, every image
	 * change in the main view stores the new image's slice tags in its m_pMoveScout and redraws
	 * it. ResetImage clears both fields.
	 */
	private DrawImageView					DIVSliceImage = null;

  /**
   * Series of the main study in folder-name order, filled by LoadImage. Thumbnails and layout
   * cells show entries starting at m_nBaseSeriesIndex, and the reorder buttons move entries inside
   * it.
   */
  private ArrayList<Series> seriesArrayList = null;        // 序列列表

    /**
     * This activity, stored in onCreate and handed to each DrawImageView and DownLoadImage as its
     * m_viewer.
     */
    private ViewerActivity m_pViewer = null;

    /**
     * Image slider under the main view. Its progress is 1-based, so progress p shows image p-1 of
     * DIVImage's series. Its maximum is the server file count when one is known, otherwise the
     * local count.
     */
    private SeekBar imgseekbar = null;

    /**
     * Five thumbnails of the lower (contrast) half. InitUIContrast creates them, and InitUI and
     * InitLayout remove them and clear the list.
     */
    private ArrayList<DrawImageView> DIVSeriesArray_Contrast = null;

	/**
	 * Large view of the contrast half. It is non-null only while the contrast layout stands, and
	 * window/level, flips, rotation, zoom and pan applied to DIVImage are copied onto it.
	 */
	private DrawImageView					DIVImage_Contrast = null;

	/**
	 * Series of the study loaded into the contrast half. LoadImage fills this list instead of
	 * seriesArrayList when the contrast view is the selected one.
	 */
	private ArrayList<Series>				seriesArrayList_Contrast = null;

    /**
     * Index in seriesArrayList_Contrast of the series shown in the first contrast thumbnail. A
     * vertical swipe on the lower column moves it by one.
     */
    private int m_nBaseSeriesIndex_Contrast = 0;

	/**
	 * Index in seriesArrayList of the series in the first thumbnail or the first layout cell.
	 * Swipes on the thumbnail strip move it by one, and the layout page buttons move it by two.
	 */
	private int						m_nBaseSeriesIndex = 0;

    /**
     * Layout cell (0-3) touched last. In layout mode UpdateDIVImage writes testN.jpg with this N,
     * and the reorder buttons work on seriesArrayList[m_nBaseSeriesIndex + m_nSeriesIndex].
     */
    private int m_nSeriesIndex = 0;

    /**
     * True until a two-finger move records its starting distance. It is cleared then and set back
     * by the lift that ends a zoom, so each pinch starts from a fresh baseline.
     */
    private boolean mIsFirst = true; // 是否为两触点的第一次触碰

    /**
     * Set by every 90-degree rotation and cleared by flips and resets. While it is set, rotating a
     * flipped image just adds 90 degrees instead of taking the flip-folding cases in
     * button_rotate90_listener.
     */
    private boolean m_bRotateS = false; // 旋转与翻转开关

    /**
     * When true and no tool is chosen, a one-finger drag changes window/level rather than paging.
     * The W/L button and ResetImage set it; the next, tools, reslice and 2x2 buttons clear it.
     */
    private boolean m_bWL = true; // 是否设置窗宽、窗位

	/**
	 * Local-study popup, built on first use and reused. Its folder list is read only when it is
	 * first built.
	 */
	private PopupWindow 	popLocalImage = null;

	/**
	 * Names of the study folders under dicomImage, in listFiles order, backing the local-study
	 * list. The local delete button removes entries from it.
	 */
	private List<String> m_localAry = null;

	private ListView lv_localImage=null;

	/**
	 * Adapter over m_localAry that highlights the selected row.
	 */
	private LocalImageAdapter localAdapter = null;

	/**
	 * Storage-cleanup popup. It is built once, but its free and used space labels are recomputed
	 * on every open.
	 */
	PopupWindow popupDel = null;

    /**
     * True while the screen is split into main and contrast halves. Touch handling then goes to
     * the _Contrast handlers, and the 2x2 and reslice buttons do nothing.
     */
    private boolean m_bContrast = false; // 是否是对比

	/**
	 * Window/level settings popup, built once and reused.
	 */
	private PopupWindow popView = null;

    /**
     * Window/level presets. Index 0 is the reset entry created in onCreate, and WriteSettingInfo
     * starts at index 1, so that entry is not stored. Entries 1..n mirror WLName/Level/Width 1..n
     * in SETTING_INFOS, and entries 1-5 feed the five quick buttons.
     */
    private List<WLSetting> groups;

	private ListView lv_group;

    /**
     * Adapter over groups. It holds the row selected in the settings list, which the edit and
     * delete buttons act on.
     */
    private GroupAdapter groupAdapter = null;

	
	/**
	 * Written by three lists: the local-study list, the settings list and the find result list
	 * each store their clicked row here. Only button_dellocal_listener reads it, and it
	 * bounds-checks it against m_localAry before deleting.
	 */
	private int m_nSelectedPos = -1;	//当前选中的本地数组索引

    /**
     * Name field of the settings popup. Clicking a preset row fills it, and the add and edit
     * buttons read it.
     */
    private EditText edit_name = null;

    /**
     * Width field of the settings popup. Its text must parse as an int for add or edit to go on.
     */
    private EditText edit_w = null;

    /**
     * Level field of the settings popup. Its text must parse as an int for add or edit to go on.
     */
    private EditText edit_l = null;

    /**
     * DICOM network popup, as wide as the screen and as tall as the screen minus the button bar,
     * built once.
     */
    private PopupWindow popViewNet = null;

    /**
     * Status line of the network popup. Handler messages 1 and 2 write into it, and the move
     * button sets it directly.
     */
    private TextView m_textStatus = null;

	private EditText m_editrPeer = null;		//存储服务器地址

	private EditText m_editrTitle = null;		//存储服务器AET

	private EditText m_editrPort = null;		//存储服务端口号

	private EditText m_editourTitle = null;		//本地AET

	private EditText m_editourPort = null;		//本地端口号

	private EditText m_editqueryPatID = null;	//病人ID

	private EditText m_editqueryPatName = null;	//病人姓名

	private EditText m_editqueryStudyNO = null; //检查号

	/**
	 * Start of the study date range as yyyyMMdd text. The find request joins it with the end date,
	 * separated by '-', under the DICOM study date tag 0008,0020.
	 */
	private EditText m_editqueryDateS = null;	//起始日期

	private EditText m_editqueryDateE = null;	//结束日期

    private ListView lv_findpat = null;

    /**
     * Rows of the find result list. Row 0 is a header row of column titles in both the initial
     * list and each result list, and real results follow it.
     */
    private List<FindPatInfo> findPatInfoArray = null;

    private FindPatAdapter findpatAdapter = null;

	/**
	 * Written by worker threads just before they post it. Each posted message carries its own
	 * reference, so the handler reads msg.obj rather than this field.
	 */
	private String m_strStatusMsg = null;		//屏幕提示信息

    private ImagesToolsType m_typeImagesTools = ImagesToolsType.ToolsNone;			//当前使用的测量工具

    /**
     * Step of the measurement in progress. 0 means the next touch starts a new shape, and 1 or 2
     * mean moves and the lift set the second or third point. The line, angle, rectangle and W/L
     * rectangle buttons reset it to 0.
     */
    private int ImagesTouchCount = 0;												//记录画测量线的点数

	/**
	 * Timer task of multi-frame playback. It is replaced whenever the rate slider moves during
	 * playback.
	 */
	private TimerTask task = null;

	/**
	 * One decoder shared by all views, and static, so every instance of this activity shares it.
	 * It is replaced on each full onCreate and is also read from the playback timer thread. Each
	 * Open writes its output to the jpg path it is given.
	 */
	private static DicomFile dicomFile=null;

	private static Object lockObject = new Object();

	/**
	 * Status bar height in pixels. It is subtracted from layout heights and from touch y before a
	 * point is stored in view coordinates. It is 0 until InitUIlandscape or InitUIContrast
	 * measures it.
	 */
	private  static int STATUS=0;

    /**
     * Finger distance at the previous pinch step. The zoom scale is the current distance divided
     * by this value, and the value is then replaced, so each step scales relative to the one
     * before.
     */
    private float mOriginalLength; // 两触点距离

    /**
     * Finger distance in the current two-finger move event.
     */
    private float mCurrentLength; // 两触点距离

    /**
     * Dialog that shows framesView. onCreate creates it, and message 5 shows it when its text is
     * "1".
     */
    private AlertDialog FramesDialog = null;

    /**
     * Centred spinner over the whole content, created hidden in onCreate. It shows while a single
     * image or the multi-frame set is being fetched, and message 5 or 6 hides it.
     */
    private ProgressBar DIVProg = null;

    /**
     * Paths tmp/0.jpg to tmp/(n-1).jpg of the frames OpenMFrames wrote, with n taken from
     * GetFramesCount. Message 5 decodes entry m_nIndexMFrames.
     */
    private List<String> m_MFramesJPGAry = null;

    /**
     * Playback timer. It is created anew for each play and each rate change, because a cancelled
     * java.util.Timer cannot schedule again.
     */
    private Timer timer = null;

	/**
	 * Frame shown in the frames dialog. The previous and next buttons and the timer wrap it within
	 * 0..GetFramesCount()-1.
	 */
	private int m_nIndexMFrames = 0;

	/**
	 * True while the playback timer runs. The close button and the play toggle clear it.
	 */
	private boolean m_bMFramesPlay = false;

    /**
     * Playback rate slider in frames per second. The timer period is 1000 / progress ms, so 25
     * gives 40 ms, and 0 falls back to 1000 ms.
     */
    private SeekBar seekbar = null;

    /**
     * Label showing the chosen playback rate.
     */
    private TextView framesPerSecondText = null;

    /**
     * Also moved along by some drag handlers, so each step measures from the previous one.
     * ACTION_UP sets it back to 0,0.
     */
    private Point m_ptLDown;														//鼠标按下时的位置

    /**
     * Last point of a pinch or pan, used to turn absolute finger positions into per-event pan
     * offsets. It is also the current corner of a W/L rectangle while the finger moves.
     */
    private Point m_ptLMove;

    /**
     * Lift point, used as the final corner of a W/L rectangle.
     */
    private Point m_ptLUp;

    
    /**
     * Display metrics read at each layout build.
     */
    private DisplayMetrics display;

	public ArrayList<ECGChannel> m_aryECGChannel = null;

	private RectanglesPix m_pRectPix = null;

	
	/**
	 * True while the button bar is hidden and the main view has grown by BTNHEIGHT into its place.
	 * InitUI resets it.
	 */
	private boolean m_bHideBtn		=  false;

	/**
	 * True while the thumbnail strip is hidden and the main view has grown by one thumbnail
	 * height. InitUI resets it.
	 */
	private boolean m_bHideSeries	=  false;


  /**
   * Four cells of the 2x2 layout in reading order: top-left, top-right, bottom-left, bottom-right.
   * Cell k shows seriesArrayList[m_nBaseSeriesIndex + k] and decodes into testk.jpg.
   */
  private ArrayList<DrawImageView> DIVSeriesArrayLayout = null;      // 全部绘图视图类实例

    /**
     * While it is set, DIVImage points at the touched layout cell rather than a separate large
     * view.
     */
    private boolean m_bLayout = false; // 布局显示方式标记

	static final int ZERO = 0;

	static final int ONE = 1;

	
	static final int TWO = 2;

	
	/**
	 * Number of thumbnails in single and contrast modes. The loops that remove or select
	 * thumbnails call get(i) for each of these five slots, so the lists must hold all five.
	 */
	static final int SERIESNUM = 5;

	/**
	 * Number of cells in the 2x2 layout.
	 */
	static final int LAYOUTSERIESNUM = 4;

    /**
     * Time of the last page turn by drag, or of the last down. The next drag page turn waits
     * preTime ms after it.
     */
    private long m_nStartTime = 0L;

    /**
     * Auto-download setting, stored as bDownLoad in SETTING_INFOS. Message 3 passes it to each
     * DownLoadImage: false and index -1 when it is set, true and index 0 when it is clear.
     */
    private boolean m_bDownLoad = false;

	
	/**
	 * In reslice mode a down in the layout marks a point for the touched cell and turns on its
	 * reverse-slice drawing. All other down, move and up handling is skipped.
	 */
	private boolean m_bReSlice = false;	//重建	

  /**
   * Last position given to CalMoveDistance, along with the next two fields.
   */
  private float m_scoutPosx = 0;

  private float m_scoutPosy = 0;

  private float m_scoutPosz = 0;

    /**
     * Holds the server address, token and doctor data. An empty hospital URL in onCreate means no
     * login has happened, so login runs first.
     */
    private MyApplication mApp; //内存全局变量管理类

    /**
     * True once the activity has been reused through onNewIntent; onCreate clears it.
     */
    private boolean m_bNewIntent = false;

    // When m_bNewIntent is set, the task is sent to the background instead of finishing
    // this activity.
    //返回
    private View.OnClickListener button_return_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            System.out.println("---fan  hui-----");
            if (m_bNewIntent) {
                moveTaskToBack(true);
            } else {
                onBackPressed();
            }
        }
    };

	/**
	 * Switches a one-finger drag to paging. It clears the tool, window/level and reslice modes,
	 * highlights the next button and hides the W/L preset column. Paging then runs in the
	 * ToolsNone, !m_bWL branch of onTouchEvent.
	 */
	private View.OnClickListener button_next_listener = new Button.OnClickListener()
	{
		public void onClick(View v)
		{	
			m_typeImagesTools = ImagesToolsType.ToolsNone;
			m_bWL = false;
			m_bReSlice = false;			
			ImageButton btnnext = (ImageButton) ViewerActivity.this.findViewById(R.id.btnnext);
			btnnext.setBackgroundColor(Color.GRAY);
			
			ImageButton btnwl = (ImageButton) ViewerActivity.this.findViewById(R.id.btnwl);
			btnwl.setBackgroundColor(Color.TRANSPARENT);
			ImageButton btnreslice = (ImageButton) ViewerActivity.this.findViewById(R.id.btnreslice);
			btnreslice.setBackgroundColor(Color.BLACK);			
			
			LinearLayout btnwllayout = (LinearLayout) findViewById(R.id.btnwllayout);
			btnwllayout.setVisibility(LinearLayout.INVISIBLE);
		}
	};

	/**
	 * Switches a one-finger drag to window/level. It shows the preset column on top and hides the
	 * tool column, so the two columns never show together.
	 */
	@SuppressLint("NewApi")
	private View.OnClickListener button_wl_listener = new Button.OnClickListener()
	{
		public void onClick(View v)
		{	
			m_typeImagesTools = ImagesToolsType.ToolsNone;
			m_bWL = true;
			m_bReSlice = false;
			ImageButton btnnext = (ImageButton) ViewerActivity.this.findViewById(R.id.btnnext);
			btnnext.setBackgroundColor(Color.TRANSPARENT);
			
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

	/**
	 * Toggles the extra button row. The row's activated flag records whether it is open, and
	 * InitUI resets it to closed and invisible.
	 */
	@SuppressLint("NewApi")
	private View.OnClickListener button_more_listener = new Button.OnClickListener()
	{
		public void onClick(View v)
		{

			LinearLayout btnmorelayout = (LinearLayout) findViewById(R.id.btnmorelayout);					
			ImageButton btnmore = (ImageButton) ViewerActivity.this.findViewById(R.id.btnmore);

			if (btnmorelayout.isActivated())
			{			      
				btnmore.setBackgroundColor(Color.TRANSPARENT);				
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

	
	/**
	 * Opens the storage popup. The popup and its button and switch listeners are set up on first
	 * use only, while the free and used space labels are recomputed on every open.
	 */
	private View.OnClickListener button_del_listener = new Button.OnClickListener()
	{
		public void onClick(View v)
		{  
			m_typeImagesTools = ImagesToolsType.ToolsNone;

			// A layout is inflated on every click, but it becomes the popup content only while
			// popupDel is still null.
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.dicom_del_view, null);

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

				// The switch starts from the stored bAutoDelAllImages, which onCreate reads to
				// empty dicomImage at start.
				SharedPreferences tSharedPreferences = getSharedPreferences("SETTING_INFOS", MODE_PRIVATE);
				autoswitch.setChecked(tSharedPreferences.getBoolean("bAutoDelAllImages", false));

				// Portrait gives full width and half that as height; landscape gives half the
				// screen height as width and a third of the screen width as height.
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

			// Free space is measured on the external files dir, while used space is summed over
			// the internal dicomImage folder.
			String s_data_path1 = ViewerActivity.this.getExternalFilesDir("/dicomImage/").getAbsolutePath();
			System.out.println("ceshi:-------"+s_data_path1);

			StatFs sf = new StatFs(s_data_path1);
			sf.restat(s_data_path1);
			int availCount = sf.getAvailableBlocks();
			int blockSize = sf.getBlockSize();


			// free space on external storage in MB
			float lSDSpace;	
			// Both factors are divided by 1024 in integer math before multiplying. For example,
			// 2,000,000 free blocks of 4096 bytes give 1953 * 4 = 7812 MB.
			lSDSpace = (availCount / 1024)*(blockSize / 1024);
			System.out.println("ceshi:lSDSpace="+String.valueOf(lSDSpace));

			// The pattern .00 prints two decimals and no leading zero below 1, so 0.5 prints as
			// .50.
			DecimalFormat sFormat = new DecimalFormat(".00");
			String s_data_path = context.getFilesDir() + "/dicomImage/";

			File s_data_file = new File(s_data_path);
			float lInternalFreeSpace = 0;
			try {
				// getFileSize recurses through the folder. If it throws, for example because
				// listFiles returns null on a missing folder, the used space stays 0.
				lInternalFreeSpace = getFileSize(s_data_file) / 1024.0f / 1024.0f;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The free space shown is the external free space minus what the image folder uses.
			String sFreeSpace = sFormat.format(lSDSpace-lInternalFreeSpace);
			TextView sTextSpace = (TextView) view.findViewById(R.id.freespace);
			sTextSpace.setText("  剩余空间："+sFreeSpace+"  MB");

			TextView appSpace = (TextView) view.findViewById(R.id.appspace);
			// Up to 1024 MB the usage is shown in MB with two decimals; above that it is shown in
			// GB without formatting.
			if(lInternalFreeSpace <= 1024.0f)
				appSpace.setText("  占用空间："+sFormat.format(lInternalFreeSpace)+"  MB");
			else
				appSpace.setText("  占用空间："+String.valueOf(lInternalFreeSpace/1024.0f)+"  G");

			// Focusable plus outside-touchable with a background drawable lets a tap outside close
			// the popup.
			popupDel.setFocusable(true);  
			popupDel.setOutsideTouchable(true);  
			popupDel.setBackgroundDrawable(new BitmapDrawable());  
			popupDel.showAsDropDown(v,0,0); 
		}
	};

	/**
	 * Toggles the 2x2 layout. Leaving it removes the four cells, rebuilds the single view through
	 * InitUI, redraws and restores W/L drag mode. Entering it builds the grid through InitLayout
	 * and switches drag to paging. Contrast mode blocks both ways.
	 */
	private View.OnClickListener button_lay22_listener = new Button.OnClickListener()
	{
		public void onClick(View v)
		{

			if (m_bContrast) {
				return;
			}
			RelativeLayout framelayout = (RelativeLayout) findViewById(R.id.frameLayout);

			// Either way the first thumbnail or cell starts again at the first series.
			m_nBaseSeriesIndex = 0;	
			if(m_bLayout)
			{			
				m_bLayout = !m_bLayout;		

				// The four cells leave the frame before InitUI adds the single view and thumbnails
				// back.
				if(DIVSeriesArrayLayout != null)
				{   
					for(int i=0;i<LAYOUTSERIESNUM;i++){
						framelayout.removeView( DIVSeriesArrayLayout.get(i));
					}  
					framelayout.invalidate();
					DIVSeriesArrayLayout.clear();
				}

				InitUI();				
				UpdateDrawImageView();			
				LinearLayout btnmorelayout = (LinearLayout) findViewById(R.id.btnmorelayout);
				btnmorelayout.bringToFront();

				m_bReSlice = false;
				m_bWL = true;

				ImageButton btnnext = (ImageButton) ViewerActivity.this.findViewById(R.id.btnnext);
				btnnext.setBackgroundColor(Color.TRANSPARENT);		

				ImageButton btnwl = (ImageButton) ViewerActivity.this.findViewById(R.id.btnwl);
				btnwl.setBackgroundColor(Color.GRAY);			
							
				ImageButton btnreslice = ( ImageButton) ViewerActivity.this.findViewById(R.id.btnreslice);
				btnreslice.setBackgroundColor(Color.BLACK);	

				return;
			}		

			m_bLayout = !m_bLayout;			
			InitLayout();	

			LinearLayout btnmorelayout = (LinearLayout) findViewById(R.id.btnmorelayout);
			btnmorelayout.bringToFront();				

			m_bWL = false;

			ImageButton btnnext = (ImageButton) ViewerActivity.this.findViewById(R.id.btnnext);
			btnnext.setBackgroundColor(Color.GRAY);
			
			ImageButton btnwl = (ImageButton) ViewerActivity.this.findViewById(R.id.btnwl);
			btnwl.setBackgroundColor(Color.TRANSPARENT);
		
			ImageButton btnreslice = ( ImageButton) ViewerActivity.this.findViewById(R.id.btnreslice);
			btnreslice.setBackgroundColor(Color.BLACK);
		}
	};

	
	/**
	 * Turns on reslice mode, entering the 2x2 layout first when needed; in contrast mode that step
	 * returns. From then on onTouchEvent only selects cells and marks the reslice point, until
	 * another mode button clears the flag.
	 */
	private View.OnClickListener button_reslice_listener = new Button.OnClickListener()
	{
		public void onClick(View v)
		{		
			if(!m_bLayout)
			{
				if (m_bContrast) {
					return;
				}
				
				m_nBaseSeriesIndex = 0;
				m_bLayout = !m_bLayout;			
				InitLayout();
			}

			m_bReSlice = true;
			m_bWL = false;				
			
			ImageButton btnnext = (ImageButton) ViewerActivity.this.findViewById(R.id.btnnext);
			btnnext.setBackgroundColor(Color.TRANSPARENT);

			ImageButton btnwl = (ImageButton) ViewerActivity.this.findViewById(R.id.btnwl);
			btnwl.setBackgroundColor(Color.TRANSPARENT);
		
			ImageButton btnreslice = ( ImageButton) ViewerActivity.this.findViewById(R.id.btnreslice);
			btnreslice.setBackgroundColor(Color.GRAY);			

		}
	};

	
	
	/**
	 * Applies preset 1 (groups[1], the first stored preset) to the main series, then redraws. When
	 * the contrast view exists, the same width and level go to its series and it is redrawn too.
	 */
	private View.OnClickListener button_fwl_listener = new Button.OnClickListener()
	{
		public void onClick(View v)
		{		
			// groups[0] is the reset entry, so preset 1 needs at least two entries; with fewer the
			// button does nothing.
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

			// In contrast mode the contrast series takes the same width and level as the main one.
			if(DIVImage_Contrast != null){
				tmpSeries = DIVImage_Contrast.m_Series;
				tmpSeries.nWidth = tmpwl.m_nWidth;
				tmpSeries.nLevel =  tmpwl.m_nLevel;			
				UpdateDrawImageView_Contrast();
			}
		}
	};

	/**
	 * Same as the first preset button, using groups[2] when at least three entries exist.
	 */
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

	/**
	 * Same as the first preset button, using groups[3] when at least four entries exist.
	 */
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

	/**
	 * Same as the first preset button, using groups[4] when at least five entries exist.
	 */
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

	/**
	 * Same as the first preset button, using groups[5] when at least six entries exist.
	 */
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

	//隐藏窗宽窗位栏
	private View.OnClickListener button_wlhide_listener = new Button.OnClickListener()
	{
		// Hides the preset column and keeps its space in the layout (INVISIBLE).
		public void onClick(View v)
		{		
			LinearLayout btnwllayout = (LinearLayout) findViewById(R.id.btnwllayout);
			btnwllayout.setVisibility(LinearLayout.INVISIBLE);
		}
	};

	//隐藏工具栏
	
	private View.OnClickListener button_toolshide_listener = new Button.OnClickListener()
	{
		// Hides the tool column and keeps its space in the layout (INVISIBLE).
		public void onClick(View v)
		{		
			LinearLayout btntoolslayout = (LinearLayout) findViewById(R.id.btntoolslayout);
			btntoolslayout.setVisibility(LinearLayout.INVISIBLE);
		}
	};

	
    /**
     * In layout mode this button pages the grid back by two series. Otherwise it hides or shows
     * the top button bar: the main view moves to the top and grows by BTNHEIGHT, or moves back
     * down and shrinks by the same amount.
     */
    private View.OnClickListener button_hidebtn_listener = new ImageButton.OnClickListener()
    {
	public void onClick(View v)
	{	
	    if(m_bLayout)
	    {		
		// Steps back by two, matching the forward step of the series button; at base 0 or 1 the
		// base does not change.
		if(m_nBaseSeriesIndex >= 2)
		    m_nBaseSeriesIndex -= 2; 

		UpdateLayoutDrawImageView();
		return;
	    }
	    
	    ImageButton btnHide = (ImageButton) ViewerActivity.this.findViewById(R.id.hidebtn);		
	    Resources res = ViewerActivity.this.getResources();

	    RelativeLayout.LayoutParams dicomparams = (RelativeLayout.LayoutParams) DIVImage.getLayoutParams();
	    
	    if(!m_bHideBtn)
	    {
		// Hiding the bar: the view starts at the top and gains the bar's height, so with BTNHEIGHT
		// 101 a 2023 px view becomes 2124 px. DIVImage.mScreenHeight is kept equal to the layout
		// height.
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
	    // The toggle button stays 2 px below the main view's top edge in both states.
	    btnparams.topMargin = dicomparams.topMargin + 2;
	    btnHide.setLayoutParams(btnparams);
	    btnHide.bringToFront();
	    // Both toggle buttons are raised again after DIVImage, so they stay above it.
	    ImageButton hidebtn = (ImageButton) ViewerActivity.this.findViewById(R.id.hideseries);
	    hidebtn.bringToFront();

	    m_bHideBtn = !m_bHideBtn;
	}
    };

    // m_nSelectedPos is also written by the local image list, so this removes the row selected
    // in the settings list itself before the settings are saved.
    private View.OnClickListener button_deletewlset_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This removes the selected entry, clears the selection and then writes out the
            // shortened list.
            if (groupAdapter.getSelectedPosition() < 0 || groupAdapter.getSelectedPosition() >= groups.size())
                return;
            groups.remove(groupAdapter.getSelectedPosition());
            groupAdapter.setSelectedPosition(-1);
            // WriteSettingInfo stores one entry fewer and relabels the quick buttons up to the new
            // count; labels at positions past that count are left as they are.
            WriteSettingInfo();
        }
    };

	/**
	 * In layout mode this pages the grid forward by two series while more than four series remain
	 * from the base on. Otherwise it hides or shows the thumbnail strip by growing or shrinking
	 * the main view by one thumbnail height, a fifth of the screen width.
	 */
	private OnClickListener button_hideseries_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			System.out.println("20190428//1*1 模式下为向下隐藏序列，2*2模式下为序列翻页");
			if (m_bLayout)
			{
				// With 7 series the base goes 0, then 2, then 4 and stops, since 4 + 4 is not
				// below 7.
				if (m_nBaseSeriesIndex + 4 < seriesArrayList.size()) {
					m_nBaseSeriesIndex += 2;
				}
				UpdateLayoutDrawImageView();
				return;
			}

			// Thumbnails are squares of width / 5, so this is the strip height in portrait.
			int nSubSize = mScreenWidth / 5;
			int nParentSize = 0;
			// The main view starts below the bar unless the bar is hidden.
			if (!m_bHideBtn)
				nParentSize += BTNHEIGHT;
			ImageButton imgbtn = (ImageButton)findViewById(R.id.hideseries);
			Resources resource = (Resources) getResources();
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) DIVImage.getLayoutParams();
			linearParams.setMargins(0, nParentSize, 0, 0);
			if (!m_bHideSeries)
			{
				linearParams.height += nSubSize;
				DIVImage.mScreenHeight += nSubSize;
				Drawable img = resource.getDrawable(R.drawable.vups);
				imgbtn.setImageDrawable(img);
			}
			else
			{
				linearParams.height -= nSubSize;
				DIVImage.mScreenHeight -= nSubSize;
				Drawable img = resource.getDrawable(R.drawable.vdowns);
				imgbtn.setImageDrawable(img);
			}
			DIVImage.setLayoutParams(linearParams);
			DIVImage.bringToFront();

			RelativeLayout.LayoutParams linearParams1 = (RelativeLayout.LayoutParams) imgbtn.getLayoutParams();
			// Places the toggle 2 px above the main view's new bottom edge: top + view height -
			// button height - 2.
			linearParams1.topMargin = nParentSize+linearParams.height-linearParams1.height- 2;
			imgbtn.setLayoutParams(linearParams1);
			imgbtn.bringToFront();

			ImageButton imgbtnmore = (ImageButton)findViewById(R.id.hidebtn);
			imgbtnmore.bringToFront();

			m_bHideSeries = !m_bHideSeries;
		}
	};

	/**
	 * Opens the list of studies stored under dicomImage; in layout mode it does nothing. Picking a
	 * row makes that folder the current study, resets the selected view and posts message 4, which
	 * loads the folder through LoadImage on the UI thread.
	 */
	private OnClickListener button_localimage_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (m_bLayout)
				return;
			LinearLayout btnlayout = (LinearLayout)findViewById(R.id.btnmorelayout);
			btnlayout.bringToFront();

			m_typeImagesTools = ImagesToolsType.ToolsNone;
			// 一个自定义的布局，作为显示的内容
			if (popLocalImage == null) {
				LayoutInflater layoutInflater = (LayoutInflater) ViewerActivity.this.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
				viewLocalImage = layoutInflater.inflate(R.layout.local_image_view, null);
				lv_localImage = (ListView) viewLocalImage.findViewById(R.id.listlocal);

				CheckBox btncb = (CheckBox) viewLocalImage.findViewById(R.id.cbxcontrast);
				btncb.setOnCheckedChangeListener(cbx_contrast);

				CheckBox dowloadcb = (CheckBox) viewLocalImage.findViewById(R.id.cbxdown);
				dowloadcb.setOnCheckedChangeListener(cbx_AutoDown);
				// The download checkbox starts from the stored bDownLoad flag, and m_bDownLoad is
				// reloaded from it.
				SharedPreferences sharedPrefs = getSharedPreferences("SETTING_INFOS",	Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = sharedPrefs.edit();
				m_bDownLoad	= sharedPrefs.getBoolean("bDownLoad", false);
				dowloadcb.setChecked(m_bDownLoad);

				m_localAry = new ArrayList<String>();

				// Each sub-folder of dicomImage is one study, named by its study number. Plain
				// files there, such as the decoded jpgs, are skipped.
				File file=new File(ViewerActivity.this.getFilesDir()+"/dicomImage/");
				// A missing folder only posts a notice; listFiles then returns null and the list
				// stays empty.
				if (!file.exists())
					mHandler.obtainMessage(0, "本地无图像文件！").sendToTarget();

				File[] array = file.listFiles();
				if (array != null) {
					for(int i=0;i<array.length;i++) {
						if (array[i].isDirectory()) {
							m_localAry.add(array[i].getName());
							System.out.println("ceshi:-------" + array[i].getName());
						}
					}
				}


				localAdapter = new LocalImageAdapter(ViewerActivity.this, m_localAry);
				lv_localImage.setAdapter(localAdapter);

				// Portrait gives half the width by a quarter of the height; landscape gives a
				// third of the height by a quarter of the width.
				if (mScreenWidth < mScreenHeight) {
					popLocalImage = new PopupWindow(viewLocalImage, mScreenWidth / 2, mScreenHeight / 4);
				} else {
					popLocalImage = new PopupWindow(viewLocalImage, mScreenHeight / 3, mScreenWidth / 4);
				}
			}
			popLocalImage.setFocusable(true);
			popLocalImage.setOutsideTouchable(true);
			popLocalImage.setBackgroundDrawable(new BitmapDrawable());
			popLocalImage.showAsDropDown(v, 0,0);
			// The item listener is set again on every open, replacing the previous one.
			lv_localImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// 修改listview中被选中项的背景颜色
					localAdapter.setSelectedPosition(position);
					localAdapter.notifyDataSetInvalidated();
					m_nSelectedPos = position;
					// The folder name becomes the study number used by LoadImage and by the
					// delete-current button.
					m_strStudyNO = m_localAry.get(position);
					// When the contrast view is the selected half, the study goes there, so only
					// that half is reset.
					if (m_bContrast && DIVImage_Contrast != null && DIVImage_Contrast.m_bViewSelected)
						ResetImage_Contrast(true);
					else
						ResetImage(true);

					// The post comes from a new thread, but the load itself runs in handleMessage
					// on the UI thread after this click returns.
					new Thread(){
						public void run(){

							mHandler.obtainMessage(4, m_strStudyNO).sendToTarget();
						}
					}.start();

					// view is the clicked row, so the delete button inside that row is wired only
					// once the row has been clicked and m_nSelectedPos points at it.
					Button btn = (Button) view.findViewById(R.id.btndel);
					btn.setOnClickListener(button_dellocal_listener);

				}
			});


		}
	};

	/**
	 * Stores the auto-download choice as bDownLoad and applies it to loaders that message 3 starts
	 * later.
	 */
	private OnCheckedChangeListener cbx_AutoDown = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			SharedPreferences sharedPrefs = getSharedPreferences("SETTING_INFOS",	Context.MODE_PRIVATE);
			int ii = sharedPrefs.getInt("WLCount", 0);
			SharedPreferences.Editor ed = sharedPrefs.edit();
			if (isChecked)
				ed.putBoolean("bDownLoad", true);
			else
				ed.putBoolean("bDownLoad", false);

			ed.apply();
			m_bDownLoad = isChecked;

		}
	};

	/**
	 * Switches between the split contrast layout and the single view. Then it resets both halves
	 * to the first series with default window/level and redraws the main half.
	 */
	private OnCheckedChangeListener cbx_contrast = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			if (isChecked)
			{
				m_bContrast = true;
				InitUIContrast();
			}
			else
			{
				m_bContrast = false;
				InitUI();
			}
			// Once InitUI has removed the contrast view, ResetImage_Contrast returns at once.
			ResetImage(true);
			ResetImage_Contrast(true);

			UpdateDrawImageView();
			LinearLayout btnlayout = (LinearLayout)findViewById(R.id.btnmorelayout);
			btnlayout.bringToFront();
		}
	};

	/**
	 * Makes the selected thumbnail, or the selected cell in layout mode, the scout view and reads
	 * its image's slice tags into m_psliceScout. From then on each image change in the main view
	 * stores the new image's tags in the scout's m_pMoveScout and redraws it.
	 */
	private OnClickListener button_slice_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			m_typeImagesTools = ImagesToolsType.ToolsNone;

			System.out.println("ceshi:----测试定位线－－－－－－－－0");
			if (seriesArrayList == null)
				return;

			System.out.println("ceshi:----测试定位线－－－－－－－－1");

			DrawImageView DIV;
			int seriesSize = seriesArrayList.size();
			// Scans at most five thumbnails, or four cells in layout mode, and no more slots than
			// there are series.
			int length = 5;
			if (m_bLayout)
				length = 4;
			if (seriesSize < length)
				length = seriesSize;
			for(int i=0;i<length;i++)
			{
				if (m_bLayout)
					DIV = DIVSeriesArrayLayout.get(i);
				else
					DIV = DIVSeriesArray.get(i);
				System.out.println("ceshi:----测试定位线－－－－－－－－2");
				if (DIV != null)
				{
					if (seriesSize <= i)
					{
						DIV.m_strImageJpg = null;
					}
					else
					{
						System.out.println("ceshi:----测试定位线－－－－－－－－3");
						// && binds tighter than ||, so this is a selected thumbnail, or layout
						// mode with a view-selected cell.
						if (DIV.m_bSelected || m_bLayout && DIV.m_bViewSelected)
						{
							DIVSliceImage = DIV;
							System.out.println("ceshi:----测试定位线－－－－－－－－4");
							DIVSliceImage.m_psliceScout = new SliceStruct();

							dicomFile.SliceTag(DIVSliceImage.m_strImageFile, DIVSliceImage.m_psliceScout);

							break;
						}
					}
				}
			}
		}
	};

	/**
	 * Restores the default view. It clears tool and reslice modes, resets zoom, flips, rotation
	 * and window/level of the main image (and of the contrast image), decodes them again and sets
	 * the button highlights back to W/L drag mode.
	 */
	@SuppressLint("NewApi")
	private OnClickListener button_resetimage_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			m_typeImagesTools = ImagesToolsType.ToolsNone;
			ImagesTouchCount = 0;
			m_bReSlice = false;

			// false keeps the current thumbnail page and selection.
			ResetImage(false);
			UpdateDIVImage(DIVImage.m_Series);
			if (DIVImage_Contrast != null) {
				ResetImage_Contrast(false);
				UpdateDIVImage_Contrast(DIVImage_Contrast.m_Series);
			}

  				ImageButton imgreview = (ImageButton)findViewById(R.id.btnline);
				imgreview.setBackgroundColor(Color.TRANSPARENT);

  				imgreview = (ImageButton)findViewById(R.id.btnangle);
				imgreview.setBackgroundColor(Color.TRANSPARENT);

  				imgreview = (ImageButton)findViewById(R.id.btnrectangle);
				imgreview.setBackgroundColor(Color.TRANSPARENT);

 				imgreview = (ImageButton)findViewById(R.id.btnprobe);
				imgreview.setBackgroundColor(Color.TRANSPARENT);

				imgreview = (ImageButton)findViewById(R.id.btnnext);
				imgreview.setBackgroundColor(Color.TRANSPARENT);

				imgreview = (ImageButton)findViewById(R.id.btnwl);
				imgreview.setBackgroundColor(Color.GRAY);
				imgreview = (ImageButton)findViewById(R.id.btnreslice);
				imgreview.setBackgroundColor(Color.BLACK);
		}
	};

	/**
	 * Opens the preset editor. Clicking a row applies that preset to the main series (and copies
	 * it to the contrast series) and fills the edit fields. The reset row writes width -1 and
	 * level 0 instead, the same values ResetImage uses.
	 */
	private OnClickListener button_wlsetting_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			m_typeImagesTools = ImagesToolsType.ToolsNone;

			// 一个自定义的布局，作为显示的内容
			if (popView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) ViewerActivity.this.getSystemService(Service.LAYOUT_INFLATER_SERVICE);

				view = layoutInflater.inflate(R.layout.group_list, null);
				lv_group = (ListView) view.findViewById(R.id.lvGroup);
				groupAdapter = new GroupAdapter(ViewerActivity.this, groups);
				lv_group.setAdapter(groupAdapter);

				popView = new PopupWindow(view, mScreenWidth / 2, mScreenHeight / 4);
			}
			popView.setFocusable(true);
			popView.setOutsideTouchable(true);
			popView.setBackgroundDrawable(new BitmapDrawable());

			WindowManager wm = (WindowManager) ViewerActivity.this.getSystemService(Context.WINDOW_SERVICE);
			// Logs where a centred popup would start; the popup itself drops down from the button.
			Log.i("coder", "xPos:" + (wm.getDefaultDisplay().getWidth() / 2 - popView.getWidth() / 2));
			popView.showAsDropDown(v, 0,0);
			lv_group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					Log.e("Coder:" ,"－－－－选中一条－－－－－－");

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					Log.e("Coder:" ,"什么也没选中");
				}
			});
			// These lookups run on each open against the same inflated view, so they find the same
			// widgets each time.
			edit_name = (EditText)view.findViewById(R.id.editwlsetname);
			edit_l = (EditText)view.findViewById(R.id.editlset);
			edit_w = (EditText)view.findViewById(R.id.editwset);

			Button btn = (Button)view.findViewById(R.id.btnadd);
			btn.setOnClickListener(button_addwlset_listener);
			btn.bringToFront();

			btn = (Button)view.findViewById(R.id.btnedit);
			btn.setOnClickListener(button_editwlset_listener);
			btn.bringToFront();

			lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 修改listview中被选中项的背景颜色
					groupAdapter.setSelectedPosition(position);
					groupAdapter.notifyDataSetInvalidated();
					m_nSelectedPos = position;

					WLSetting wlBean = groups.get(position);
					Series series = DIVImage.m_Series;
					if (series == null)
						return;
					// The reset row is recognised by its name, the one onCreate gives groups[0].
					if (wlBean.m_strName.compareTo("复位") == 0) {
						series.nWidth = -1;
						series.nLevel = 0;
					} else {
						series.nWidth = wlBean.m_nWidth;
						series.nLevel = wlBean.m_nLevel;
						edit_name.setText(wlBean.m_strName);
						edit_l.setText(String.valueOf(wlBean.m_nLevel));
						edit_w.setText(String.valueOf(wlBean.m_nWidth));
					}

					// view here is the clicked row, so this wires the delete button inside that
					// row.
					Button btn = (Button)view.findViewById(R.id.btndel);
					btn.setOnClickListener(button_deletewlset_listener);
					btn.bringToFront();

					UpdateDrawImageView();
					if (DIVImage_Contrast != null) {
						Series contrastSeries = DIVImage_Contrast.m_Series;
						contrastSeries.nWidth = series.nWidth;
						contrastSeries.nLevel = series.nLevel;
						UpdateDrawImageView_Contrast();
					}
				}
			});


		}
	};

	/**
	 * Toggles horizontal flip of the main view and copies the flip state to the contrast view.
	 * Clearing m_bRotateS makes the next rotation go through the flip-folding cases again.
	 */
	private OnClickListener button_fliph_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			m_typeImagesTools = ImagesToolsType.ToolsNone;

			if (DIVImage != null && DIVImage.m_bFlipHorz) {
				DIVImage.m_bFlipHorz = false;
			} else if (DIVImage != null && !DIVImage.m_bFlipHorz)
			{
				DIVImage.m_bFlipHorz = true;
			}

			// A flip clears m_bFlipToDe, which only a rotation of a flipped image sets.
			DIVImage.m_bFlipToDe = false;
			DIVImage.postInvalidate();
			if (DIVImage_Contrast != null) {
				DIVImage_Contrast.m_bFlipHorz = DIVImage.m_bFlipHorz;
				DIVImage_Contrast.m_bFlipToDe = DIVImage.m_bFlipToDe;
				DIVImage_Contrast.postInvalidate();
			}

			m_bRotateS = false;

		}
	};

    /**
     * Toggles vertical flip the same way as the horizontal button: the state goes to the contrast
     * view, and the next rotation may fold into the flip.
     */
    private View.OnClickListener button_flipv_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_typeImagesTools = ImagesToolsType.ToolsNone;

            if ((DIVImage != null) && (DIVImage.m_bFlipVert == true)) {
                DIVImage.m_bFlipVert = false;
            } else if ((DIVImage != null) && (DIVImage.m_bFlipVert == false)) {
                DIVImage.m_bFlipVert = true;
            }
            DIVImage.m_bFlipToDe = false;
            DIVImage.postInvalidate();

            if (DIVImage_Contrast != null) {
                DIVImage_Contrast.m_bFlipVert = DIVImage.m_bFlipVert;
                DIVImage_Contrast.m_bFlipToDe = DIVImage.m_bFlipToDe;
                DIVImage_Contrast.postInvalidate();
            }
            m_bRotateS = false;
        }
    };

    /**
     * Rotates the main view by 90 degrees. Without a flip the angle simply grows. With exactly one
     * flip and no rotation since that flip, the step folds into the flip: a horizontal flip at 0
     * turns to 90, at 90 goes back to 0, and at 270 becomes a vertical flip at 270. Every other
     * case adds 90, and the result is copied to the contrast view.
     */
    private View.OnClickListener button_rotate90_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_typeImagesTools = ImagesToolsType.ToolsNone;
            // No flip: a plain rotation, with m_bFlipToDe cleared.
            if ((DIVImage.m_bFlipVert == false) && (DIVImage.m_bFlipHorz == false)) {
                DIVImage.m_bFlipToDe = false;
                DIVImage.m_nDegree += 90;
            } else {
                // Any flip marks m_bFlipToDe.
                DIVImage.m_bFlipToDe = true;
                if ((DIVImage.m_bFlipHorz == true)
                        && (DIVImage.m_bFlipVert == false)
                        && (m_bRotateS == false)) {
                    if (DIVImage.m_nDegree == 90) {
                        DIVImage.m_nDegree = 0;
                    } else if (DIVImage.m_nDegree == 270) {
                        DIVImage.m_bFlipHorz = false;
                        DIVImage.m_bFlipVert = true;
                    } else {
                        DIVImage.m_nDegree += 90;
                    }
                } else if ((DIVImage.m_bFlipHorz == false)
                        && (DIVImage.m_bFlipVert == true)
                        && (m_bRotateS == false)) {
                    if (DIVImage.m_nDegree == 90) {
                        DIVImage.m_nDegree = 0;
                    } else if (DIVImage.m_nDegree == 270) {
                        DIVImage.m_bFlipHorz = true;
                        DIVImage.m_bFlipVert = false;
                    } else {
                        DIVImage.m_nDegree += 90;
                    }
                } else {
                    DIVImage.m_nDegree += 90;
                }
            }

            // 360 wraps to 0, so an angle that starts at a multiple of 90 below 360 stays within
            // 0..270.
            if (DIVImage.m_nDegree == 360) {
                DIVImage.m_nDegree = 0;
            }

            // Set after every rotation, so a second tap on a flipped image takes the plain +90
            // path.
            m_bRotateS = true;
            DIVImage.postInvalidate();

            if (DIVImage_Contrast != null) {
                DIVImage_Contrast.m_nDegree = DIVImage.m_nDegree;
                DIVImage_Contrast.m_bFlipHorz = DIVImage.m_bFlipHorz;
                DIVImage_Contrast.m_bFlipVert = DIVImage.m_bFlipVert;
                DIVImage_Contrast.m_bFlipToDe = DIVImage.m_bFlipToDe;
                DIVImage_Contrast.postInvalidate();
            }
        }
    };

    /**
     * Opens the DICOM network popup. On the first open it wires the peer and local fields, the
     * listen, echo, find, move, close and clear buttons and the study/patient root radio group. It
     * also selects study root and fills both date fields with today's date as yyyyMMdd.
     */
    @SuppressLint("SimpleDateFormat")
    private View.OnClickListener button_net_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_typeImagesTools = ImagesToolsType.ToolsNone;
            if (popViewNet == null) {
                // Starts with no row selected; the find list also writes this field.
                m_nSelectedPos = -1;
                LayoutInflater lay = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View worklay = lay.inflate(R.layout.net_pacsservice_view, null);
                lv_findpat = (ListView) worklay
                        .findViewById(R.id.listfindpatinfo);

                // Row 0 is a header of column titles, kept first in every result list.
                findPatInfoArray = new ArrayList<>();
                FindPatInfo fPatInfo = new FindPatInfo();
                fPatInfo.m_strStudyNO = "检查号";
                fPatInfo.m_strPatName = "病人姓名";
                fPatInfo.m_strPatID = "病人ID";
                fPatInfo.m_strStudyDate = "检查时间";
                findPatInfoArray.add(fPatInfo);
                findpatAdapter = new FindPatAdapter(ViewerActivity.this, findPatInfoArray);
                lv_findpat.setAdapter(findpatAdapter);

                // Study root is the query model until the radio group selects patient root.
                if (dicomFile != null)
                    dicomFile.SetQMStudyRoot();

                popViewNet = new PopupWindow(worklay, mScreenWidth,
                        mScreenHeight - BTNHEIGHT);

                m_textStatus = (TextView) worklay.findViewById(R.id.textstatus);
                m_editrPeer = (EditText) worklay.findViewById(R.id.editrip);
                m_editrTitle = (EditText) worklay.findViewById(R.id.editrtitle);
                m_editrPort = (EditText) worklay.findViewById(R.id.editrport);
                m_editourTitle = (EditText) worklay.findViewById(R.id.editltitle);
                m_editourPort = (EditText) worklay.findViewById(R.id.editlport);
                m_editqueryPatID = (EditText) worklay.findViewById(R.id.editquerypatid);
                m_editqueryPatName = (EditText) worklay.findViewById(R.id.editquerypatname);
                m_editqueryStudyNO = (EditText) worklay.findViewById(R.id.editstudyno);

                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                // Today in yyyyMMdd form, the format that the 0008,0020 range in the find request
                // uses.
                String ymd = formatter.format(new Date(System.currentTimeMillis()));

                m_editqueryDateS = (EditText) worklay.findViewById(R.id.editsdate);
                m_editqueryDateE = (EditText) worklay.findViewById(R.id.editedate);
                m_editqueryDateS.setText(ymd);
                m_editqueryDateE.setText(ymd);

                RadioGroup radioGroup = (RadioGroup) worklay.findViewById(R.id.radioGroupquery);
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        int radiobtnid = group.getCheckedRadioButtonId();
                        if (radiobtnid == R.id.radiopat) {
                            dicomFile.SetQMPatientRoot();
                        } else if (radiobtnid == R.id.radiostudy) {
                            dicomFile.SetQMStudyRoot();
                        }
                    }
                });

                Button button_close = (Button) worklay.findViewById(R.id.btnswitch);
                button_close.setOnClickListener(button_switchlistener_listener);
                button_close.bringToFront();

                Button button_save = (Button) worklay.findViewById(R.id.btntestlink);
                button_save.setOnClickListener(button_testlink_listener);
                button_save.bringToFront();

                Button button_find = (Button) worklay.findViewById(R.id.btnfind);
                button_find.setOnClickListener(button_find_listener);
                button_find.bringToFront();

                Button button_move = (Button) worklay.findViewById(R.id.btnmove);
                button_move.setOnClickListener(button_move_listener);
                button_move.bringToFront();

                Button button_cancel = (Button) worklay.findViewById(R.id.btnclose);
                button_cancel.setOnClickListener(button_close_listener);
                button_cancel.bringToFront();

                Button button_clear = (Button) worklay.findViewById(R.id.btnclear);
                button_clear.setOnClickListener(button_clear_listener);
                button_clear.bringToFront();
            }
            popViewNet.setFocusable(true);
            popViewNet.setOutsideTouchable(true);
            popViewNet.setBackgroundDrawable(new BitmapDrawable());
            popViewNet.showAsDropDown(v, 0, 0);

            // Clicking a result copies its patient ID, name and study number into the query
            // fields, ready for a move. The header row clears them instead.
            lv_findpat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    findpatAdapter.setSelectedPosition(position);
                    findpatAdapter.notifyDataSetInvalidated();
                    m_nSelectedPos = position;
                    FindPatInfo fPat = findPatInfoArray.get(position);
                    // the first row is the header row
                    if (position == 0) {
                        m_editqueryPatID.setText("");
                        m_editqueryPatName.setText("");
                        m_editqueryStudyNO.setText("");
                        return;
                    }
                    m_editqueryPatID.setText(fPat.m_strPatID);
                    m_editqueryPatName.setText(fPat.m_strPatName);
                    m_editqueryStudyNO.setText(fPat.m_strStudyNO);
                }
            });
        }
    };

    /**
     * Shows the tool column in place of the W/L column and turns off W/L drag. No tool is active
     * until one of the tool buttons is pressed.
     */
    @SuppressLint("NewApi")
    private View.OnClickListener button_tools_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_bWL = false;
            m_typeImagesTools = ImagesToolsType.ToolsNone;
            LinearLayout linearwl = (LinearLayout) findViewById(R.id.btnwllayout);
            linearwl.setVisibility(LinearLayout.INVISIBLE);

            LinearLayout linear = (LinearLayout) findViewById(R.id.btntoolslayout);
            linear.setVisibility(LinearLayout.VISIBLE);
            linear.bringToFront();
        }
    };

    private View.OnClickListener button_editwlset_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row selected in the settings list is edited; with none there is nothing to edit.
            if (groups == null || groupAdapter.getSelectedPosition() < 0)
                return;
            WLSetting wSetting = groups.get(groupAdapter.getSelectedPosition());
            wSetting.m_strName = edit_name.getText().toString();


            String str;
            str = edit_l.getText().toString();
            // A plain string-order check. Text that sorts at or after "L", such as "L" itself,
            // stops the edit, while digits and a leading minus sign sort before it and go on to
            // parseInt.
            if (str.compareTo("L") >= 0)
                return;

            // The level is parsed first, and a failure returns before anything is saved.
            try { wSetting.m_nLevel = Integer.parseInt(str); } catch (NumberFormatException e) { return; }

            str = edit_w.getText().toString();
            if (str.compareTo("W") >= 0)
                return;
            try { wSetting.m_nWidth = Integer.parseInt(str); } catch (NumberFormatException e) { return; }


            // Saves all presets and refreshes the quick-button labels.
            WriteSettingInfo();
        }
    };

    /**
     * Appends a preset built from the three fields and saves it. It becomes a quick button only
     * when it lands in positions 1-5 of groups.
     */
    private View.OnClickListener button_addwlset_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (groups == null)
                return;

            WLSetting wSetting = new WLSetting();
            wSetting.m_strName = edit_name.getText().toString();

            String str;
            str = edit_l.getText().toString();
            if (str.compareTo("L") >= 0)
                return;

            try { wSetting.m_nLevel = Integer.parseInt(str); } catch (NumberFormatException e) { return; }

            str = edit_w.getText().toString();
            if (str.compareTo("W") >= 0)
                return;
            try { wSetting.m_nWidth = Integer.parseInt(str); } catch (NumberFormatException e) { return; }

            groups.add(wSetting);
            WriteSettingInfo();
        }
    };

    /**
     * Restarts the local storage listener. It closes any running one, then calls StoreSCPService
     * on a worker thread with the local AE title and port. A port that is not a number ends in the
     * catch and is only logged.
     */
    private View.OnClickListener button_switchlistener_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i("Coder:", "-------端口打开进入--------");
            if (dicomFile == null || m_editourTitle == null || m_editourPort == null)
                return;
            String str_status = dicomFile.CloseStoreSCP();
            Log.i("Coder:", str_status);

            Thread th = new Thread() {
                @Override
                public void run() {
                    // The status text is posted before the service call; the call's own result
                    // only goes to the log.
                    m_strStatusMsg = "监听打开";
                    mHandler.obtainMessage(1, m_strStatusMsg).sendToTarget();

                    String str_port;
                    str_port = m_editourPort.getText().toString();
                    try {
                        // 注册StoreSCP的端口为
                        String str = dicomFile.StoreSCPService(m_editourTitle.getText().toString(), Integer.parseInt(str_port));
                        Log.i("Coder:", str);
                    } catch (Exception ex) {
                        Log.e("Error:", ex.getMessage());
                    }
                }
            };
            th.start();
        }
    };

    /**
     * Runs an echo against the peer address, AE title and port on a worker thread and posts the
     * returned text to the status line through message 1. A non-numeric port is only logged.
     */
    private View.OnClickListener button_testlink_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i("Coder:", "-------测试连接打开进入--------");
            if (dicomFile == null || m_editrPeer == null || m_editrTitle == null || m_editrPort == null || m_editourTitle == null)
                return;
            new Thread() {
                @Override
                public void run() {
                    String str_port;
                    str_port = m_editrPort.getText().toString();
                    try {
                        m_strStatusMsg = dicomFile.EchoNetwork(m_editrPeer.getText().toString(), m_editrTitle.getText().toString(), Integer.parseInt(str_port), m_editourTitle.getText().toString());
                        Log.i("Coder:", m_strStatusMsg);
                        mHandler.obtainMessage(1, m_strStatusMsg).sendToTarget();
                    } catch (Exception ex) {
                        Log.e("Error:", ex.getMessage());
                    }
                }
            }.start();
        }
    };

    /**
     * Runs a find on a worker thread. Results arrive as one file each in getFilesDir()/tmp, which
     * is emptied first. Each file is read into a FindPatInfo, the shown list is swapped on the UI
     * thread, and message 2 then sets the status and refreshes the list.
     */
    private View.OnClickListener button_find_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i("Coder:", "-------测试Find打开进入--------");
            if (dicomFile == null || m_editrPeer == null || m_editrTitle == null || m_editrPort == null || m_editourTitle == null)
                return;
            new Thread() {
                @Override
                public void run() {
                    String desFile = getFilesDir().getPath() + "/tmp";
                    File dir = new File(desFile);
                    if (!dir.exists())
                        dir.mkdirs();

                    // Clears earlier results so that only this query's files are read afterwards.
                    for (File c : dir.listFiles())
                        if (c.exists())
                            c.delete();

                    dicomFile.SetOutputDirFind(desFile);

                    // Only filled fields become matching keys: 0010,0020 is patient ID, 0010,0010
                    // patient name and 0008,0050 accession number.
                    String str_patid = null;
                    if (m_editqueryPatID.getText().toString().length() > 0)
                        str_patid = "0010,0020=" + m_editqueryPatID.getText().toString();
                    String str_patname = null;
                    if (m_editqueryPatName.getText().toString().length() > 0)
                        str_patname = "0010,0010=" + m_editqueryPatName.getText().toString();
                    String str_studynum = null;
                    if (m_editqueryStudyNO.getText().toString().length() > 0)
                        str_studynum = "0008,0050=" + m_editqueryStudyNO.getText().toString();
                    else
                        str_studynum = "0008,0050";

                    String str_datestart = m_editqueryDateS.getText().toString();
                    String str_dateend = m_editqueryDateE.getText().toString();
                    String str_date = null;
                    // Dates form a start-end range; with only a start filled the range reads
                    // "start-", leaving it open at the end.
                    if (str_datestart.length() > 0 || str_dateend.length() > 0) {
                        str_date = "0008,0020=" + m_editqueryDateS.getText().toString() + "-" + m_editqueryDateE.getText().toString();
                        System.out.println(str_date);
                    }

                    boolean bResult = false;
                    String str_port;
                    str_port = m_editrPort.getText().toString();
                    try {
                        bResult = dicomFile.FindSCUService(m_editrPeer.getText().toString(), m_editrTitle.getText().toString(), Integer.parseInt(str_port), m_editourTitle.getText().toString()
                                , str_patid, str_patname, str_studynum, str_date);
                    } catch (Exception ex) {
                        Log.e("Error:", ex.getMessage());
                    }
                    // A false result and a thrown call both end here with a failure status.
                    if (!bResult) {
                        m_strStatusMsg = "检索失败";
                        mHandler.obtainMessage(1, m_strStatusMsg).sendToTarget();
                        return;
                    }

                    // listFiles order decides the row order.
                    File[] files = dir.listFiles();
                    final ArrayList<FindPatInfo> found = new ArrayList<>();

                    FindPatInfo fPatInfo = new FindPatInfo();
                    fPatInfo.m_strStudyNO = "检查号";
                    fPatInfo.m_strPatName = "病人姓名";
                    fPatInfo.m_strPatID = "病人ID";
                    fPatInfo.m_strStudyDate = "检查时间";
                    found.add(fPatInfo);

                    Log.i("Coder:", String.valueOf(files.length));
                    for (int i = 0; i < files.length; i++) {
                        String strFileName = files[i].toString();
                        Log.i("Coder:", strFileName);

                        FindPatInfo fPatInfot = new FindPatInfo();
                        dicomFile.GetFindPatInfo(strFileName, fPatInfot);
                        found.add(fPatInfot);
                        Log.i("Coder:", fPatInfot.m_strPatName + " " + fPatInfot.m_strPatID);
                    }

                    m_strStatusMsg = "开始加载病人信息";
                    // The shown list is changed on the UI thread only, just before message 2.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (findPatInfoArray == null) {
                                findPatInfoArray = new ArrayList<>();
                            } else
                                findPatInfoArray.clear();
                            findPatInfoArray.addAll(found);
                        }
                    });
                    // Message 2 falls through to case 1 in the handler, so the status text is set
                    // twice.
                    mHandler.obtainMessage(2, m_strStatusMsg).sendToTarget();
                }
            }.start();

        }
    };

	private OnClickListener button_close_listener=new OnClickListener(){
    	public void onClick(View arg0) {
    		if(popViewNet != null)
    		{
    			popViewNet.dismiss();
    		}
    	}//function
	};

	
	/**
	 * Runs a move for the query fields on a worker thread, passing both the peer port and the
	 * local port to MoveSCUService. Then it posts the returned status and reloads, on the UI
	 * thread, the study named in the study-number field.
	 */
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
              	    	// Empty fields go as null, so they are left out of the request.
              	    	String PatID = ((m_editqueryPatID.getText().toString().length() > 0) ? ("0010,0020=" + m_editqueryPatID.getText().toString()) : null);
              	    	String PaName= ((m_editqueryPatName.getText().toString().length() > 0) ? ("0010,0010=" + m_editqueryPatName.getText().toString()) : null);
              	    	String StudyNO=((m_editqueryStudyNO.getText().toString().length() > 0) ? ("0008,0050=" + m_editqueryStudyNO.getText().toString()) : null);
              	  		try 
              			{
	              	  		String strRet = dicomFile.MoveSCUService(m_editrPeer.getText().toString(), m_editrTitle.getText().toString(),
	              	    			Integer.parseInt(rPort), m_editourTitle.getText().toString(), Integer.parseInt(ourPort), PatID, PaName, StudyNO);
	              	  		m_strStatusMsg = strRet;
	              	  		mHandler.obtainMessage(1, m_strStatusMsg).sendToTarget();
	              	  		// The moved images are loaded on the UI thread once the move has ended.
	              	  		runOnUiThread(new Runnable() {
	              	  			public void run() {
	              	  				ResetImage(true);
	              	  				// LoadImage returns at once when the study-number field is
	              	  				// empty.
	              	  				LoadImage(m_editqueryStudyNO.getText().toString(),null);
	              	  			}
	              	  		});
              			} 
              			catch (Exception e) 
              			{
              				Log.e("Error:", e.getMessage());
              			}
              	    }
              	};
              	thread.start();
        	}
    	}//function
	};

	/**
	 * Empties the search fields and puts the text YYYYMMDD into both date fields.
	 */
	private OnClickListener button_clear_listener=new OnClickListener(){
    	public void onClick(View arg0) {
    		m_editqueryPatID.setText("");
	    	m_editqueryPatName.setText("");
	    	m_editqueryStudyNO.setText("");
	    	m_editqueryDateS.setText("YYYYMMDD");
	    	m_editqueryDateE.setText("YYYYMMDD");
    	}//function
	};

	private OnClickListener button_dellocal_listener=new OnClickListener(){
    	public void onClick(View arg0) 
    	{
    		// m_nSelectedPos must index an entry of m_localAry. That entry names the file under
    		// dicomImage; with none selected there is nothing to delete.
    		if (m_nSelectedPos < 0 || m_nSelectedPos >= m_localAry.size())
    			return;
    		File file = new File(getFilesDir() + "/dicomImage/" + m_localAry.get(m_nSelectedPos));
	    	if (file.exists()) 
	    	{
	    		System.out.println("delete---------" + 0);
	    		DeleteFile(file);
	    	}
	    	// The list entry is removed even when the folder was already missing. The selection is
	    	// cleared, so a second tap does nothing.
	    	m_localAry.remove(m_nSelectedPos);
	    	m_nSelectedPos = -1;
	    	localAdapter.setSelectedPosition(-1);
	    	localAdapter.notifyDataSetChanged();
    	}//function
	};

	
	/**
	 * Selects the line tool and highlights its button. ImagesTouchCount 0 makes the next touch
	 * start a new line.
	 */
	@SuppressLint("NewApi")
	private OnClickListener button_btnline_listener = new OnClickListener(){
    	public void onClick(View arg0) 
    	{
    		m_typeImagesTools = ImagesToolsType.ToolsLine;
    		ImagesTouchCount = 0;	
    		m_bReSlice = false;
    		((ImageButton)(findViewById(R.id.btnline))).setBackgroundColor(Color.GRAY);
    		((ImageButton)(findViewById(R.id.btnangle))).setBackgroundColor(Color.TRANSPARENT);
    		((ImageButton)(findViewById(R.id.btnrectangle))).setBackgroundColor(Color.TRANSPARENT);
    		((ImageButton)(findViewById(R.id.btnprobe))).setBackgroundColor(Color.TRANSPARENT);
    		((ImageButton)(findViewById(R.id.btnbestwl))).setBackgroundColor(Color.TRANSPARENT);
    		
    	}//function
	};

	/**
	 * Selects the angle tool. The first drag sets one arm and a second touch and drag sets the
	 * other.
	 */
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

	/**
	 * Selects the rectangle tool: one drag from corner to corner.
	 */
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

	
	/**
	 * Selects the probe. The probe is placed on lift from the down point and does not use
	 * ImagesTouchCount.
	 */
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

	/**
	 * Selects the W/L rectangle. A drag draws the rectangle in DIVImage.m_pRectPix, whose m_bOver
	 * is set on lift.
	 */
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

	
	/**
	 * Shows the spinner and extracts the frames of the main image on a worker thread;
	 * DisplayMFramesImage then opens the dialog through message 5.
	 */
	private OnClickListener button_playframes_listener=new OnClickListener(){
    	public void onClick(View arg0) {
    		if(DIVImage == null) return;
    			
    		if(DIVProg != null)	DIVProg.setVisibility(android.view.View.VISIBLE);
    		DisplayMFramesImage();
    	}//function
	};

	/**
	 * Steps back one frame, wrapping from the first to the last; with 10 frames, going back from
	 * frame 0 shows index 9.
	 */
	private OnClickListener button_mframespre_listener=new OnClickListener(){
    	public void onClick(View arg0) {
    		if(dicomFile == null) return;
    		if(m_nIndexMFrames > 0)	m_nIndexMFrames--;
    		else
    		{
    			m_nIndexMFrames =  dicomFile.GetFramesCount() - 1;
    		}
    		
    		mHandler.obtainMessage(5, "多帧文件显示").sendToTarget();
    	}//function
	};

	/**
	 * Toggles playback. A daemon Timer advances the frame on its own thread and posts message 5,
	 * so the bitmap is set on the UI thread.
	 */
	private OnClickListener button_mframesplay_listener=new OnClickListener(){
    	public void onClick(View arg0) 
    	{
    		Button btnPlay = (Button)framesView.findViewById(R.id.btnmframesplay);
    		if(!m_bMFramesPlay)
    		{
    			timer = new Timer(true);
	    		task = new TimerTask() 
	    		{
	    	        @Override
	    	        public void run() 
	    	        {
	    	        	if(dicomFile == null) return;
	    	        	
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
	    	    // The rate comes from the rate slider: period = 1000 / fps ms, so 20 fps gives 50
	    	    // ms, and 0 gives 1000 ms.
	    	    if(nProgress > 0)	nTime = 1000 / nProgress;
	    	    else			nTime = 1000;
	    	    timer.schedule(task, 0, nTime);
	    	    btnPlay.setText("暂停");
    		}
    		else
    		{
    			// A cancelled Timer cannot be reused, which is why play creates a new one.
    			timer.cancel();
    			btnPlay.setText("播放");
    		}
    		m_bMFramesPlay = !m_bMFramesPlay;
    	}//function
	};

	/**
	 * Steps forward one frame, wrapping from the last to the first.
	 */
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

	/**
	 * Stops playback before hiding the dialog. hide keeps the dialog object for message 5 to show
	 * again.
	 */
	private OnClickListener button_mframesclose_listener=new OnClickListener(){
    	public void onClick(View arg0) 
    	{
    		if(m_bMFramesPlay)
    		{
    			timer.cancel();
    			m_bMFramesPlay = false;
    		}
    		FramesDialog.hide();
    	}//function
	};

	
	//删除本地所有存储图像
	private OnClickListener button_delallimages_listener=new OnClickListener(){
    	// Deletes everything under dicomImage, the decoded jpgs and every study folder, then
    	// empties the series list and redraws the current mode.
    	public void onClick(View arg0) 
    	{
    		File fileDir = new File(getFilesDir() + "/dicomImage/");
    		File[] allFiles = fileDir.listFiles();
    		// A missing folder gives null from listFiles, so the empty array makes the loop run
    		// zero times.
    		if (allFiles == null) allFiles = new File[0];
    		for(int i = 0; i < allFiles.length; i++)
    		{
    			DeleteFile(allFiles[i]);
    		}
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
			
    	}//function
	};

	//删除当前studyno关联图像
	private OnClickListener button_delcurimages_listener=new OnClickListener(){
    	// Deletes the folder of m_strStudyNO, clears the series list and redraws. Nothing happens
    	// when the folder is missing.
    	public void onClick(View arg0) 
    	{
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
    	// Deletes top-level entries of dicomImage, whole study folders included, whose last
    	// modification is at or before this moment 30 days ago.
    	public void onClick(View arg0) 
    	{
    		File fileDir = new File(getFilesDir() + "/dicomImage/");
    		File[] allFiles = fileDir.listFiles();
    		if (allFiles == null) allFiles = new File[0];
    		Calendar c=Calendar.getInstance();
	        // Cutoff = now minus 30 days at the same time of day. The lenient Calendar rolls the
	        // month and year back as needed.
	        c.set(Calendar.DATE,c.get(Calendar.DATE)-30);
    		for(int i = allFiles.length - 1; i >= 0; i--)
    		{
    			// duration >= 0 means the entry was last modified at or before the cutoff.
    			java.util.Date date= c.getTime();
    			java.sql.Date dateStart = new java.sql.Date(allFiles[i].lastModified());
    			long duration = date.getTime() - dateStart.getTime();
    			if(duration >= 0) DeleteFile(allFiles[i]);
    		}
    		new AlertDialog.Builder(ViewerActivity.this).setTitle("提示")
			.setMessage("删除成功").setPositiveButton("确定", null).show();
    	}//function
	};

	
	//删除7天前的图像
	private OnClickListener button_del7images_listener=new OnClickListener(){
    	// Same as the 30-day button, with a cutoff of 7 days before now.
    	public void onClick(View arg0) 
    	{
    		File fileDir = new File(getFilesDir() + "/dicomImage/");
    		File[] allFiles = fileDir.listFiles();
    		if (allFiles == null) allFiles = new File[0];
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
    	// Same as the 30-day button, with a cutoff of 1 day before now.
    	public void onClick(View arg0) {
    		File fileDir = new File(getFilesDir() + "/dicomImage/");
    		File[] allFiles = fileDir.listFiles();
    		if (allFiles == null) allFiles = new File[0];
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

	/**
	 * Moves the touched cell's series one place earlier. It inserts a copy of the series before it
	 * just after it, removes the original, then redraws the grid. For [A, B, C] with B touched
	 * (index 1): inserting A' at 2 gives [A, B, A', C], and removing A gives [B, A', C].
	 */
	private OnClickListener button_prechangeser_listener=new OnClickListener(){
    	public void onClick(View arg0) 
    	{
    		int nIndex = m_nBaseSeriesIndex + m_nSeriesIndex;
    		Series seriesPre = (nIndex < seriesArrayList.size() ? seriesArrayList.get(nIndex) : null);
    		Series ser_cur = (seriesPre != null && seriesPre.local_files.size() > 0) ? seriesPre : null;
    		if(ser_cur == null) return;
    		// The first series cannot move earlier.
    		if(nIndex == 0)	return;
    		Series seriesPreCur = seriesArrayList.get(nIndex - 1);
        	
	    	// The copy takes only the name and the three lists; its other fields start as in a new
	    	// Series.
	    	Series series_new = new Series();
        	series_new.strSeriesName = seriesPreCur.strSeriesName;
        	series_new.local_imageInfo = seriesPreCur.local_imageInfo;
        	series_new.local_files = seriesPreCur.local_files;
        	series_new.url_files = seriesPreCur.url_files;
        	
        	seriesArrayList.add(m_nBaseSeriesIndex + m_nSeriesIndex + 1, series_new);
        	seriesArrayList.remove(seriesPreCur);
        	
        	UpdateLayoutDrawImageView();
    	}//function
	};

	/**
	 * Moves the touched cell's series one place later by inserting a copy two places on and
	 * removing the original. For [A, B, C] with A touched: [A, B, A', C], then [B, A', C].
	 */
	private OnClickListener button_nextchangeser_listener=new OnClickListener(){
    	public void onClick(View arg0) {
    		int nIndex = m_nBaseSeriesIndex + m_nSeriesIndex;
    		Series seriesPre = (nIndex < seriesArrayList.size() ? seriesArrayList.get(nIndex) : null);
    		Series ser_cur = (seriesPre != null && seriesPre.local_files.size() > 0) ? seriesPre : null;
    		if(ser_cur == null) return;
    		// The last series cannot move later, and this also keeps the insert index within the
    		// list size.
    		if(nIndex == seriesArrayList.size() - 1)	return;
    		Series seriesNextCur = seriesArrayList.get(nIndex);
        	
	    	Series series_new = new Series();
        	series_new.strSeriesName = seriesNextCur.strSeriesName;
        	series_new.local_imageInfo = seriesNextCur.local_imageInfo;
        	series_new.local_files = seriesNextCur.local_files;
        	series_new.url_files = seriesNextCur.url_files;
        	
        	seriesArrayList.add(m_nBaseSeriesIndex + m_nSeriesIndex + 2, series_new);
        	seriesArrayList.remove(seriesNextCur);
        	UpdateLayoutDrawImageView();
    	}//function
	};

	/**
	 * Moves the touched cell's series to the end: [A, B, C] with A touched gives [B, C, A'].
	 */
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
        	
        	seriesArrayList.add(series_new);
        	seriesArrayList.remove(lastSeries);
        	UpdateLayoutDrawImageView();
    	}//function
	};

    /**
     * Steps the main image back by one, wrapping from the first to the last downloaded image. Only
     * the slider is moved; its change listener decodes the new image when the progress value
     * changes.
     */
    private View.OnClickListener button_sliderleft_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DrawImageView DIVImage = ViewerActivity.this.DIVImage;
            Series m_Series = DIVImage.m_Series;
            if (m_Series.m_nImageIndex == 0) {
                m_Series.m_nImageIndex = m_Series.local_files.size() - 1;
            } else {
                m_Series.m_nImageIndex--;
            }
            ViewerActivity.this.imgseekbar.setProgress(m_Series.m_nImageIndex + 1);
            System.out.println("滑动在哪里3：" + (m_Series.m_nImageIndex + 1));
        }
    };

    /**
     * Steps forward. Inside the downloaded range it just advances. Past it, while the index is
     * still within the server's file list, it starts a DownLoadImage for that index and shows the
     * spinner. Past the server list it wraps to 0. Then the slider and the thumbnails are updated.
     */
    private View.OnClickListener button_sliderright_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DrawImageView DIVImage = ViewerActivity.this.DIVImage;
            Series m_Series = DIVImage.m_Series;
            if (m_Series.local_files.size() - 1 > m_Series.m_nImageIndex) {
                m_Series.m_nImageIndex++;
            } else {
                m_Series.m_nImageIndex++;
                // With 3 files on disk, 10 on the server and index 2, index 3 is fetched. With all
                // 10 on disk and index 9, the step goes to 10, fails the check and wraps to 0.
                if ((m_Series.url_files.size() != 0) && (m_Series.m_nImageIndex <= (m_Series.url_files.size() - 1))) {
                    // m_bOne makes message 6 hide this series' thumbnail spinner and DIVProg on
                    // its next report.
                    m_Series.m_bOne = true;
                    System.out.println("20190428ceshi  qingsao:" + String.valueOf(m_Series.m_nImageIndex));
                    DownLoadImage image = new DownLoadImage(ViewerActivity.this, m_Series, ViewerActivity.this.m_strStudyNO, true, m_Series.m_nImageIndex);
                    image.m_viewer = ViewerActivity.this.m_pViewer;
                    image.DownLoadStart();
                    ViewerActivity.this.DIVProg.setVisibility(View.VISIBLE);
                } else {
                    m_Series.m_nImageIndex = 0;
                }
            }
            ViewerActivity.this.imgseekbar.setProgress(m_Series.m_nImageIndex + 1);
            System.out.println("滑动在哪里4:" + String.valueOf(m_Series.m_nImageIndex));
            ViewerActivity.this.UpdateDrawImageView();
        }
    };

    /**
     * Stores the start-up wipe setting that onCreate reads.
     */
    private CompoundButton.OnCheckedChangeListener switch_autodelallimages = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SharedPreferences sharedPreferences = ViewerActivity.this.getSharedPreferences("SETTING_INFOS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("bAutoDelAllImages", isChecked);
            editor.apply();
        }
    };

    /**
     * Receives the work that threads and timers post, and runs it on the UI thread; msg.what picks
     * the action.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 0: shows the text as an alert.
                case 0: {
                    String str = (String) msg.obj;
                    new AlertDialog.Builder(ViewerActivity.this).setTitle("提示").setMessage(str).setPositiveButton("确定", null).show();
                    break;
                }
                // 2: find results are ready. It sets the status and refreshes the list, then falls
                // through into case 1, which sets the same text again.
                case 2: {
                    String strStatus = (String) msg.obj;
                    ViewerActivity.this.m_textStatus.setText(strStatus);
                    ViewerActivity.this.findpatAdapter.notifyDataSetChanged();
                    Log.i("Coder:", strStatus);
                }
                // 1: status line of the network popup.
                case 1: {
                    String strStatus = (String) msg.obj;
                    ViewerActivity.this.m_textStatus.setText(strStatus);
                    break;
                }
                // 3: series list parsed from the server. It makes a folder per series under the
                // study folder, loads what is already on disk, then starts one loader per series.
                case 3: {
                    @SuppressWarnings("unchecked")
                    List<Series> seriesArrayList = (List<Series>) msg.obj;
                    for (int i = 0; i < seriesArrayList.size(); i++) {
                        Series series = seriesArrayList.get(i);
                        String strFolder = String.valueOf(getFilesDir()) + "/dicomImage/" + m_strStudyNO + "/" + series.strSeriesName;
                        File folder = new File(strFolder);
                        // isInsideFolder stops a series name that resolves outside dicomImage,
                        // such as one containing .., from creating a folder there.
                        if (isInsideFolder(new File(getFilesDir(), "dicomImage"), folder) && !folder.exists()) {
                            folder.mkdirs();
                        }
                    }
                    // LoadImage receives the parsed list, so each local series takes its server
                    // file list (url_files) by folder name.
                    ResetImage(true);
                    LoadImage(m_strStudyNO, seriesArrayList);
                    for (int i = 0; i < seriesArrayList.size(); i++) {
                        Series series = seriesArrayList.get(i);
                        // When auto-download is off each loader gets true and index 0; when it is
                        // on, false and -1.
                        DownLoadImage downLoad = new DownLoadImage(ViewerActivity.this, series, m_strStudyNO, !m_bDownLoad, m_bDownLoad ? -1 : 0);
                        downLoad.m_viewer = m_pViewer;
                        downLoad.DownLoadStart();
                    }
                    break;
                }
                // 4: reloads the current study from disk.
                case 4: {
                    LoadImage(m_strStudyNO, null);
                    break;
                }
                // 5: shows frame m_nIndexMFrames in the frames dialog. Text "1" comes from
                // DisplayMFramesImage after extraction and also opens the dialog and hides the
                // spinner; posts from the timer and step buttons only change the frame.
                case 5: {
                    ImageView m_ivDICOM = (ImageView) framesView.findViewById(R.id.imageJPG);
                    // decodeFile returns null when the frame file is missing or cannot be decoded,
                    // and setImageBitmap(null) clears the image.
                    Bitmap bitmap = BitmapFactory.decodeFile(m_MFramesJPGAry.get(m_nIndexMFrames));
                    m_ivDICOM.setImageBitmap(bitmap);
                    TextView m_FramesText = (TextView) framesView.findViewById(R.id.framestext);
                    m_FramesText.setText("第" + String.valueOf(m_nIndexMFrames + 1) + "帧");
                    String txt = (String) msg.obj;
                    if (txt.equals("1")) {
                        if (null == FramesDialog) {
                            FramesDialog = new AlertDialog.Builder(ViewerActivity.this).setView(framesView).show();
                        } else {
                            FramesDialog.show();
                        }
                        DIVProg.setVisibility(View.GONE);
                    }
                    break;
                }
                // 6: progress of a series, found by name. Only the five visible thumbnails are
                // searched. The label shows downloaded/total, with the total taken from the server
                // list, or from the local count when there is none.
                case 6: {
                    String strSeriesName = (String) msg.obj;
                    int nCount = seriesArrayList.size();
                    if (nCount >= 5) {
                        nCount = 5;
                    }
                    for (int i = 0; i < nCount; i++) {
                        Series series = seriesArrayList.get(m_nBaseSeriesIndex + i);
                        if (series.strSeriesName.equals(strSeriesName)) {
                            ProgressBar m_proProgress = m_aryProgress.get(i);
                            TextView m_Txtprog = m_aryTxtprog.get(i);
                            int nfilesize = series.local_files.size();
                            int nurlsize;
                            if (series.url_files != null && series.url_files.size() > 0) {
                                nurlsize = series.url_files.size();
                            } else {
                                nurlsize = nfilesize;
                            }
                            // Downloaded counts above the total are capped, so 12 local and 10 on
                            // the server show 10/10.
                            if (nfilesize > nurlsize) {
                                nfilesize = nurlsize;
                            }
                            // The spinner stays only while files are missing and the series is not
                            // flagged m_bOne. Otherwise this spinner and DIVProg both hide and the
                            // flag is set.
                            if (nurlsize > nfilesize && !series.m_bOne) {
                                m_proProgress.setVisibility(View.VISIBLE);
                            } else {
                                m_proProgress.setVisibility(View.INVISIBLE);
                                DIVProg.setVisibility(View.INVISIBLE);
                                series.m_bOne = true;
                            }
                            m_proProgress.bringToFront();
                            m_Txtprog.setText(String.valueOf(nfilesize) + "/" + String.valueOf(nurlsize));
                            // Compares name references, so it matches when both Series hold the
                            // same String instance, as a list entry and its reorder copies do.
                            if (DIVImage.m_Series != null && DIVImage.m_Series.strSeriesName == series.strSeriesName) {
                                if (DIVImage.m_Series.url_files != null) {
                                    // While the main series has a server list, the slider spans
                                    // all server images, downloaded or not.
                                    imgseekbar.setMax(DIVImage.m_Series.url_files.size());
                                    imgseekbar.setProgress(DIVImage.m_Series.m_nImageIndex + 1);
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                // 7: the series at list index n got files. When n is in one of the five visible
                // slots, its file list is sorted and its label refreshed.
                case 7: {
                    String strSeriesNo = (String) msg.obj;
                    int nIndex = Integer.valueOf(strSeriesNo) - m_nBaseSeriesIndex;
                    if (nIndex < 5 && nIndex >= 0 && seriesArrayList.size() > 0) {
                        Series series = seriesArrayList.get(Integer.valueOf(strSeriesNo));
                        if (series != null) {
                            for (String fileName : series.local_files) {
                                System.out.println("---排序前-----20190430-----" + fileName);
                            }
                            // AddFilesToSeries appends files at the end of the list, so sorting
                            // restores path order.
                            Collections.sort(series.local_files);
                            for (String fileName : series.local_files) {
                                System.out.println("---排序后-----20190430-----" + fileName);
                            }
                            TextView m_textProg = m_aryTxtprog.get(nIndex);
                            int nfilesize = series.local_files.size();
                            int nurlsize;
                            if (series.url_files != null && series.url_files.size() > 0) {
                                nurlsize = series.url_files.size();
                            } else {
                                nurlsize = nfilesize;
                            }
                            m_textProg.setText(String.valueOf(nfilesize > nurlsize ? nurlsize : nfilesize) + "/" + String.valueOf(nurlsize));
                        }
                    }
                    break;
                }
                // 8: the StudyReport reply has been read, so the image list is fetched next.
                case 8: {
                    System.out.println("ceshi" + " StudyNO=" + m_strStudyNO + " StudyUID=" + m_strStudyUID);
                    String filePath = getFilesDir() + "/dicomImage/";
                    GetImagePathURL(filePath);
                    break;
                }
            }
        }
    };

    // 动态加载 ProgressBar
    private ProgressBar createProgressBar(Activity activity, Drawable drawable) {
        // Adds the spinner to the window's root content frame, centred and hidden, so it floats
        // above every layout the viewer builds.
        FrameLayout layout = (FrameLayout) activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        ProgressBar pb = new ProgressBar(activity);
        pb.setVisibility(View.GONE);
        pb.setLayoutParams(layoutParams);
        pb.bringToFront();
        if (drawable != null) {
            pb.setIndeterminateDrawable(drawable);
        }
        layout.addView(pb);
        return pb;
    }

    /**
     * True when target resolves to base itself or to a path under it, after getCanonicalPath has
     * folded .. and links; a resolve error counts as outside. Appending the separator keeps a
     * sibling such as dicomImage2 from matching dicomImage.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the stream to its end in 4 KB chunks and turns each chunk into text with the platform
     * charset.
     */
    public static String inputStreamToString(InputStream stream) throws IOException {
        StringBuffer result = new StringBuffer();
        byte[] buffer = new byte[4096];
        int count = -1;
        while ((count = stream.read(buffer)) != -1)
            result.append(new String(buffer, 0, count));
        return result.toString();
    }

    /**
     * Resolves the study UID on a worker thread. It Base64-decodes the study number and stores the
     * plain form, sends it through Encode to the StudyReport endpoint with the bearer token, and
     * reads data.StudiesInstUID from the JSON reply. Success posts message 8, which goes on to
     * GetImagePathURL; any exception posts a connection-failure alert.
     */
    public void GetStudyUID(final String strStudyNO) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String strDecStudyNO = strStudyNO;
                    // With a null number decoding is skipped, Encode then throws on it, and the
                    // catch posts the failure alert.
                    if (strStudyNO != null) {
                        BASE64Decoder decoder = new BASE64Decoder();
                        // new String(bytes) uses the platform default charset.
                        byte[] bytes = decoder.decodeBuffer(strStudyNO);
                        strDecStudyNO = new String(bytes);
                    }
                    m_strStudyNO = strDecStudyNO;
                    String strEncStudyNO = Encode(strDecStudyNO);
                    String ServerURL = mApp.getHospitalUrl();
                    String Path = ServerURL + "/app/Doctor/StudyReport?accessionNumber=" + strEncStudyNO;
                    System.out.println("ceshi:----Path:" + Path);
                    URL url = new URL(Path);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("Content-type", "application/json");
                    connection.setRequestProperty("Authorization", "Bearer " + mApp.getAccess_token());
                    InputStream inputStream = connection.getInputStream();
                    JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
                    // The reply must be an object whose data member is an object holding
                    // StudiesInstUID; every other member at both levels is skipped.
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String tagName = reader.nextName();
                        if (tagName.equals("data")) {
                            reader.beginObject();
                            while (reader.hasNext()) {
                                tagName = reader.nextName();
                                if (tagName.equals("StudiesInstUID")) {
                                    m_strStudyUID = reader.nextString();
                                } else {
                                    reader.skipValue();
                                }
                            }
                            reader.endObject();
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    reader.close();
                    // Posted even when data had no StudiesInstUID; GetImagePathURL then returns
                    // while the UID is null.
                    Message msg = mHandler.obtainMessage(8, "连接成功！");
                    msg.sendToTarget();//发消息
                } catch (Exception e) {
                    System.out.println("ceshi:JSON" + "---" + "Exception=" + e.toString());
                    mHandler.obtainMessage(0, "连接失败,请检查连接").sendToTarget();
                }
            }
        }.start();
    }

    /**
     * Loads a study. It shows the local copy at once when its folder exists. Then, on a worker
     * thread, it asks the Wado endpoint for the study's file list, hands the parsed series to
     * message 3 and posts a view record to the server. Without both a study number and a UID it
     * does nothing.
     */
    public void GetImagePathURL(final String imagePath) {
        //判断StudyNO、StudyUID是否为空
        if (m_strStudyNO == null || m_strStudyUID == null) {
            return;
        }
        //判断本地存在此StudyNO，直接加载
        File imageDir = new File(imagePath + m_strStudyNO);
        // A study number that resolves outside the image folder is refused.
        if (!isInsideFolder(new File(imagePath), imageDir)) {
            return;
        }
        if (imageDir.exists()) {
            LoadImage(m_strStudyNO, null);
        }

        new Thread() {
            @Override
            public void run() {
                String ServerURL = mApp.getHospitalUrl();

                // With no server address configured, the local copy, if any, stays on screen.
                if (ServerURL.isEmpty()) {
                    return;
                }
                // seriesCategory and seriesFileFormat are sent as fixed values. parseJson reads
                // the reply as a JSON array with one object per image file.
                String Path = ServerURL + "/api/Wado?studyUid=" + m_strStudyUID + "&seriesUid=&objectUid=&seriesCategory=1&seriesFileFormat=1&accessionNumber=" + m_strStudyNO;
                System.out.println("20190107ceshi:----Path:" + Path);
                URL url;
                HttpURLConnection connection;
                InputStream inputStream;
                try {
                    url = new URL(Path);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("Content-type", "application/json");
                    inputStream = connection.getInputStream();

                    // parseJson returns null for an empty array, which leads to the not-found
                    // alert below.
                    List<Series> seriesArrayList = parseJson(inputStream);

                    if (seriesArrayList != null) {
                        Message msg = mHandler.obtainMessage(3, seriesArrayList);
                        msg.sendToTarget();
                        /*记录用户查看图像的操作日志*/
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = new Date(System.currentTimeMillis());
                        String STROPERATE_TIME = sdf.format(date);
                        // Each backslash-quote pair written here keeps this inner object as
                        // escaped text inside the OPERATE_CONTENT string of the outer JSON.
                        String STROPERATE_CONTENT = "{\\\"StudiesIndex\\\":0,\\\"StudiesInstUID\\\":\\\"" + m_strStudyUID + "\\\"";
                        STROPERATE_CONTENT += ",\\\"SID\\\":\\\"\\\",\\\"RID\\\":\\\"\\\"";
                        STROPERATE_CONTENT += ",\\\"ResultsIndex\\\":0,\\\"PatientsID\\\":\\\"\\\",\\\"PatientsName\\\":\\\"\\\",\\\"PatientsSex\\\":\\\"\\\",\\\"StudiesAge\\\":\\\"\\\"";
                        STROPERATE_CONTENT += ",\\\"StudiesModalities\\\":\\\"\\\",\\\"AccessionNumber\\\":\\\"" + m_strStudyNO + "\\\",\\\"StudiesExamineAlias\\\":\\\"\\\",\\\"StudiesDoneDate\\\":\\\"\\\",\\\"StudiesDoneDateTime\\\":\\\"\\\",\\\"ApproveDateTime\\\":\\\"\\\"";
                        STROPERATE_CONTENT += ",\\\"Hospital\\\":0,\\\"HospitalName\\\":\\\"\\\",\\\"ReportsEvidences\\\":\\\"\\\",\\\"ReportsConclusion\\\":\\\"\\\",\\\"ReportsIndex\\\":0";
                        STROPERATE_CONTENT += ",\\\"RequestDepartmentAlias\\\":\\\"\\\",\\\"RequestDoctorAlias\\\":\\\"\\\",\\\"StudiesSeries\\\":0,\\\"StudiesImages\\\":0";
                        STROPERATE_CONTENT += ",\\\"ReportsDateTime\\\":\\\"\\\",\\\"ReportsDoctorAlias\\\":\\\"\\\",\\\"ApproveDoctorAlias\\\":\\\"\\\"";
                        STROPERATE_CONTENT += ",\\\"JPGReportList\\\":[\\\"\\\"],\\\"JPGFilmList\\\":[],\\\"HasImging\\\":true}";
                        Gson gson = new Gson();
                        String json= "{\"monitorRecords\":[{\"APP_NAME\":\"微影医生\",\"PAGE_CODE\":\"queryImg\",\"ELEMENT_CODE\":\"影像浏览\",\"Patient_ID\":\"\",\"Patient_NAME\":\"\",";
                        json += "\"ACCESSION_NUMBER\":\"\",\"OPERATE_TIME\":\""+STROPERATE_TIME+"\",\"OPERATE_CONTENT\":\""+STROPERATE_CONTENT+"\"";
                        json += ",\"USER_ID\":\""+mApp.getDoctorCode()+"\",\"HOSPITAL_CODE\":\""+mApp.getHospitalCode()+"\",\"HOSPITAL_NAME\":\""+mApp.getHospitalName()+"\",";
                        json += "\"USER_NAME\":\""+mApp.getDoctorName()+"\"}]}";
                        Path = mApp.getHospitalUrl() + "/Api/User/OperationRecords";
                        // An exception in the post lands in the catch below and shows the
                        // connection alert, even though message 3 has already been posted.
                        String result = HttpUtils.sendPost(Path, json, mApp.getAccess_token());
                        System.out.println("ceshi:>>submit请求结果>" + result);
                    } else {
                        mHandler.obtainMessage(0, "连接失败，或图像不存在").sendToTarget();
                    }

                } catch (Exception e) {
                    mHandler.obtainMessage(0, "连接失败,请检查连接").sendToTarget();
                }
            }
        }.start();
    }

    /**
     * Handles a reused viewer that receives another study. It takes StudyNO from the extra, or
     * from the text after the first ? of the data URI, alerts on an empty number and starts
     * GetStudyUID with it. The screen is not rebuilt; the new series arrive through messages 8 and
     * 3.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        System.out.println("ceshi:---ViewerActivity:onNewIntent(Intent intent)");
        m_bNewIntent = true;
        m_strStudyNO = intent.getStringExtra("StudyNO");
        String strDataString = intent.getDataString();
        if (strDataString != null && (m_strStudyNO == null || m_strStudyNO.isEmpty())) {
            // A data string ending in ?12345 gives 12345; with no ? indexOf returns -1, so the
            // whole string is kept.
            m_strStudyNO = strDataString.substring(strDataString.indexOf("?") + 1);

            System.out.println("ceshi: ---ViewerActivity.java" + "  onCreate(Bundle)" + "  m_strStudyNO=" + m_strStudyNO);
        }
        if (m_strStudyNO == null || m_strStudyNO.isEmpty()) {
            // An empty number still goes to GetStudyUID.
            m_strStudyNO = "";
            new AlertDialog.Builder(ViewerActivity.this).setTitle("提示").setMessage("检查号为空").setPositiveButton("确定", null).show();
        }

        GetStudyUID(m_strStudyNO);
        super.onNewIntent(intent);
    }

    /**
     * Starts the viewer. It optionally empties stored images and warns on low space. Then it
     * either hands off to login when no server is configured, or builds the screen, loads the
     * presets, wires the multi-frame dialog and makes the first study request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        m_bNewIntent = false;
        SharedPreferences setting = getSharedPreferences("SETTING_INFOS", MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        //每次启动读取设置-->是否删除PACS数据
        if (setting.getBoolean("bAutoDelAllImages", false) == true) {
            File[] files;
            files = new File(ViewerActivity.this.getFilesDir() + "/dicomImage/").listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    DeleteFile(files[i]);
                }
            }
        }
        //获取SD 判断系统中剩余空间
        String path = ViewerActivity.this.getExternalFilesDir("/dicomImage/").getAbsolutePath();
        final StatFs fs = new StatFs(path);
        // 拿到存储卡上，也就是说程序要安装到存储卡上剩余空间大小
        fs.restat(path);                            //更新空闲信息
        fs.getFreeBlocks();                         //空闲扇区数
        // Same integer math as the storage popup: available blocks / 1024 times block size / 1024
        // gives MB.
        float fValue = fs.getAvailableBlocks() / 1024 * (fs.getBlockSize() / 1024);//空闲大小M
        DecimalFormat decimalFormat = new DecimalFormat(".00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
        String strImageParentPath = getFilesDir() + "/dicomImage/";
        File file1 = new File(strImageParentPath);
        float ImageUsedValue = 0;
        try {
            ImageUsedValue = getFileSize(file1) / 1024.0F / 1024.0F;
        } catch (Exception e) {
            e.printStackTrace();
        }
        fValue = fValue - (float) (ImageUsedValue);    //有效空闲大小-已用部分
        decimalFormat.format(fValue);
        // Warns when free space minus the image folder's size is under 50 MB.
        if (fValue < 50) {
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setTitle("提示").setMessage("存储空间不满50M，建议清除历史影像或应用！").setPositiveButton("确定", null);
            ab.show();
        }

        super.onCreate(savedInstanceState);


        //确认是第三方进入还是院内启动进入
        mApp = (MyApplication) this.getApplication();    //内存全局变量管理类
        System.out.println("ceshi: ---ViewerActivity.java  onCreate(Bundle)");
        System.out.println("ceshi: ---ViewerActivity.java  医院地址" + mApp.getHospitalUrl());
        // An empty hospital URL means no login in this process. The study number from the intent
        // is parked in MyApplication, login starts and this instance finishes.
        if (mApp.getHospitalUrl().isEmpty()) {
            //拿到第三方点击的信息StudyNO
            mApp.m_bThirdApp = true;
            Intent intent = getIntent();
            mApp.m_strStudyNO = intent.getStringExtra("StudyNO");
            String info = intent.getDataString();
            if (info != null) {
                int iLen = info.length();
                if (mApp.m_strStudyNO == null || mApp.m_strStudyNO.isEmpty()) {
                    // Same ? rule as in onNewIntent.
                    mApp.m_strStudyNO = info.substring(info.indexOf("?") + 1, iLen);
                    System.out.println("ceshi: ---ViewerActivity.java  onCreate(Bundle)  m_strStudyNO=" + mApp.m_strStudyNO);
                }
            }
            if (mApp.m_strStudyNO == null || mApp.m_strStudyNO.isEmpty()) {
                mApp.m_strStudyNO = "";
                AlertDialog.Builder ab = new AlertDialog.Builder(this);
                ab.setTitle("提示").setMessage("检查号为空").setPositiveButton("确定", null);
                ab.show();
            }
            System.out.println("ceshi:第三方进入 " + mApp.m_strStudyNO);
            Intent intent1 = new Intent(ViewerActivity.this, ActivityLogin.class);
            ViewerActivity.this.startActivity(intent1);
            ViewerActivity.this.finish();
            // Returns right after finish, so none of the viewer setup below runs.
            return;
        }

        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_viewer);
        m_pViewer = this;
        m_ptLDown = new Point(0, 0);
        m_ptLUp = new Point(0, 0);
        m_ptLMove = new Point(0, 0);
        // RegisterCodecs runs once on the new decoder, before its first Open.
        dicomFile = new DicomFile();
        dicomFile.RegisterCodecs();
        // Move output goes to the same dicomImage folder that LoadImage reads.
        dicomFile.SetOutputDirMove(strImageParentPath);
        //Current UI
        setProgressBarVisibility(true);
        // Spinners and labels are gathered in slot order 1-5, and the layout builders place entry
        // i over thumbnail i.
        m_aryProgress = new ArrayList<ProgressBar>();
        ProgressBar pro1 = (ProgressBar) findViewById(R.id.progressBar1);
        m_aryProgress.add(pro1);
        pro1 = (ProgressBar) findViewById(R.id.progressBar2);
        m_aryProgress.add(pro1);
        pro1 = (ProgressBar) findViewById(R.id.progressBar3);
        m_aryProgress.add(pro1);
        pro1 = (ProgressBar) findViewById(R.id.progressBar4);
        m_aryProgress.add(pro1);
        pro1 = (ProgressBar) findViewById(R.id.progressBar5);
        m_aryProgress.add(pro1);
        m_aryTxtprog = new ArrayList<TextView>();
        TextView txtprog1 = (TextView) findViewById(R.id.txtprog1);
        txtprog1.setGravity(Gravity.CENTER);
        m_aryTxtprog.add(txtprog1);
        txtprog1 = (TextView) findViewById(R.id.txtprog2);
        txtprog1.setGravity(Gravity.CENTER);
        m_aryTxtprog.add(txtprog1);
        txtprog1 = (TextView) findViewById(R.id.txtprog3);
        txtprog1.setGravity(Gravity.CENTER);
        m_aryTxtprog.add(txtprog1);
        txtprog1 = (TextView) findViewById(R.id.txtprog4);
        txtprog1.setGravity(Gravity.CENTER);
        m_aryTxtprog.add(txtprog1);
        txtprog1 = (TextView) findViewById(R.id.txtprog5);
        txtprog1.setGravity(Gravity.CENTER);
        m_aryTxtprog.add(txtprog1);

        ImageButton btn;
        btn = (ImageButton) findViewById(R.id.btnreturn);
        btn.setOnClickListener(button_return_listener);
        btn.bringToFront();

        // The W/L button starts highlighted, matching m_bWL starting true.
        btn = (ImageButton) findViewById(R.id.btnwl);
        btn.setOnClickListener(button_wl_listener);
        btn.setBackgroundColor(Color.GRAY);           //灰色背景色
        btn.bringToFront();

        btn = (ImageButton) findViewById(R.id.btnnext);
        btn.setOnClickListener(button_next_listener);
        btn.bringToFront();

        btn = (ImageButton) findViewById(R.id.btnrotate90);
        btn.setOnClickListener(button_rotate90_listener);
        btn.bringToFront();

        btn = (ImageButton) findViewById(R.id.btnreset);
        btn.setOnClickListener(button_resetimage_listener);
        btn.bringToFront();

        btn = (ImageButton) findViewById(R.id.btntools);
        btn.setOnClickListener(button_tools_listener);
        btn.bringToFront();

        btn = (ImageButton) findViewById(R.id.btnmore);
        btn.setOnClickListener(button_more_listener);
        btn.bringToFront();

        btn = (ImageButton) findViewById(R.id.btnslice);
        btn.setOnClickListener(button_slice_listener);
        btn.bringToFront();

        btn = (ImageButton) findViewById(R.id.btndelimage);
        btn.setOnClickListener(button_del_listener);
        btn.bringToFront();

        btn = (ImageButton) findViewById(R.id.btnlocalimage);
        btn.setOnClickListener(button_localimage_listener);
        btn.bringToFront();

        btn = (ImageButton) findViewById(R.id.btnlay22);
        btn.setOnClickListener(button_lay22_listener);
        btn.bringToFront();

        btn = (ImageButton) findViewById(R.id.btnreslice);
        btn.setOnClickListener(button_reslice_listener);
        // These three buttons are wired without bringToFront.
        findViewById(R.id.btnfliph).setOnClickListener(button_fliph_listener);
        findViewById(R.id.btnflipv).setOnClickListener(button_flipv_listener);
        findViewById(R.id.btnnet).setOnClickListener(button_net_listener);
        btn.bringToFront();

        //Read WL Setting
        groups = new ArrayList<WLSetting>();
        // groups[0] is the reset entry; WriteSettingInfo starts at index 1, so it is not stored.
        WLSetting item = new WLSetting();
        item.m_strName = "复位";
        groups.add(item);
        //Use the following settings to write defaults if the data does not exist in SharedPreference
        if (setting.getInt("WLCount", 0) == 0) {
            // Five defaults are written when no count is stored. A stored WLCount of 0, left after
            // deleting every preset, also brings them back.
            editor.putInt("WLCount", 5);
            editor.putString("WLName1", "肺窗");
            editor.putInt("Level1", -650);
            editor.putInt("Width1", 1000);
            editor.putString("WLName2", "纵隔窗");
            editor.putInt("Level2", 40);
            editor.putInt("Width2", 350);
            editor.putString("WLName3", "骨窗");
            editor.putInt("Level3", 500);
            editor.putInt("Width3", 1400);
            editor.putString("WLName4", "脑窗");
            editor.putInt("Level4", 35);
            editor.putInt("Width4", 100);
            editor.putString("WLName5", "血窗");
            editor.putInt("Level5", 35);
            editor.putInt("Width5", 350);
        }
        // apply() updates the in-memory preferences at once, so the reads below already see the
        // defaults.
        editor.apply();
        int iWLCount = setting.getInt("WLCount", 0);
        // Entries are keyed 1..WLCount, so WLName1, Level1 and Width1 become groups[1].
        for (int i = 0; i < iWLCount; i++) {
            item = new WLSetting();
            item.m_strName = setting.getString("WLName" + String.valueOf(i + 1), "");
            item.m_nLevel = setting.getInt("Level" + String.valueOf(i + 1), -1);
            item.m_nWidth = setting.getInt("Width" + String.valueOf(i + 1), 0);
            groups.add(item);
        }

        m_bDownLoad = setting.getBoolean("bDownLoad", false);
        btn = (ImageButton) findViewById(R.id.btnfwl);
        btn.setOnClickListener(button_fwl_listener);
        btn.bringToFront();

        TextView txt;
        txt = (TextView) findViewById(R.id.txtfwl);
        // Each quick label shows preset k's name when it exists; otherwise the layout's own text
        // stays.
        if (groups.size() >= 2)
            txt.setText(groups.get(1).m_strName);
        txt.setGravity(Gravity.CENTER);
        txt.bringToFront();

        btn = (ImageButton) findViewById(R.id.btnzgwl);
        btn.setOnClickListener(button_zgwl_listener);
        btn.bringToFront();

        txt = (TextView) findViewById(R.id.txtzgwl);
        if (groups.size() >= 3)
            txt.setText(groups.get(2).m_strName);
        txt.setGravity(Gravity.CENTER);
        txt.bringToFront();

        btn = (ImageButton) findViewById(R.id.btngwl);
        btn.setOnClickListener(button_gwl_listener);
        btn.bringToFront();

        txt = (TextView) findViewById(R.id.txtgwl);
        if (groups.size() >= 4)
            txt.setText(groups.get(3).m_strName);
        txt.setGravity(Gravity.CENTER);
        txt.bringToFront();

        btn = (ImageButton) findViewById(R.id.btnnwl);
        btn.setOnClickListener(button_nwl_listener);
        btn.bringToFront();

        txt = (TextView) findViewById(R.id.txtnwl);
        if (groups.size() >= 5)
            txt.setText(groups.get(4).m_strName);
        txt.setGravity(Gravity.CENTER);
        txt.bringToFront();

        btn = (ImageButton) findViewById(R.id.btnxwl);
        btn.setOnClickListener(button_xwl_listener);
        btn.bringToFront();

        txt = (TextView) findViewById(R.id.txtxwl);
        if (groups.size() >= 6)
            txt.setText(groups.get(5).m_strName);
        txt.setGravity(Gravity.CENTER);
        txt.bringToFront();

        btn = (ImageButton) findViewById(R.id.btnwlset);
        btn.setOnClickListener(button_wlsetting_listener);
        btn.bringToFront();

        btn = (ImageButton) findViewById(R.id.btnwlhide);
        btn.setOnClickListener(button_wlhide_listener);
        btn.bringToFront();

        //工具栏
        btn = (ImageButton) findViewById(R.id.btnline);
        btn.setOnClickListener(button_btnline_listener);
        btn.bringToFront();
        btn = (ImageButton) findViewById(R.id.btnangle);
        btn.setOnClickListener(button_btnangle_listener);
        btn.bringToFront();
        btn = (ImageButton) findViewById(R.id.btnrectangle);
        btn.setOnClickListener(button_btnrectangle_listener);
        btn.bringToFront();
        btn = (ImageButton) findViewById(R.id.btnprobe);
        btn.setOnClickListener(button_btnprobe_listener);
        btn.bringToFront();

        btn = (ImageButton) findViewById(R.id.btnbestwl);
        btn.setOnClickListener(button_bestwl_listener);
        btn.bringToFront();

        btn = (ImageButton) findViewById(R.id.btntoolshide);
        btn.setOnClickListener(button_toolshide_listener);
        btn.bringToFront();

        //左侧隐藏按钮
        btn = (ImageButton) findViewById(R.id.hidebtn);
        btn.setOnClickListener(button_hidebtn_listener);
        btn.bringToFront();
        //选序栏的最小化设置
        btn = (ImageButton) findViewById(R.id.hideseries);
        btn.setOnClickListener(button_hideseries_listener);
        btn.bringToFront();

        //切换上一序列
        btn = (ImageButton) findViewById(R.id.btnprechangeser);
        btn.setOnClickListener(button_prechangeser_listener);
        btn.bringToFront();

        //切换下一序列
        btn = (ImageButton) findViewById(R.id.btnnextchangeser);
        btn.setOnClickListener(button_nextchangeser_listener);
        btn.bringToFront();

        //切换首尾序列
        btn = (ImageButton) findViewById(R.id.btnlastchangeser);
        btn.setOnClickListener(button_lastchangeser_listener);
        btn.bringToFront();

        ImageButton btnplayframes = (ImageButton) findViewById(R.id.imageButton1);
        btnplayframes.setOnClickListener(button_playframes_listener);

        btn = (ImageButton) findViewById(R.id.sliderleft);
        btn.setOnClickListener(button_sliderleft_listener);
        btn.bringToFront();

        btn = (ImageButton) findViewById(R.id.sliderright);
        btn.setOnClickListener(button_sliderright_listener);
        btn.bringToFront();

        //多帧播放
        framesView = View.inflate(this, R.layout.framesdisplay_view, null);     //载入XML
        // The dialog is only created here; message 5 shows it.
        FramesDialog = new AlertDialog.Builder(this).create();
        FramesDialog.setView(framesView);

        Button btnframes;
        btnframes = (Button) framesView.findViewById(R.id.btnmframespre);
        btnframes.setOnClickListener(button_mframespre_listener);

        btnframes = (Button) framesView.findViewById(R.id.btnmframesplay);
        btnframes.setOnClickListener(button_mframesplay_listener);

        btnframes = (Button) framesView.findViewById(R.id.btnmframesnext);
        btnframes.setOnClickListener(button_mframesnext_listener);

        btnframes = (Button) framesView.findViewById(R.id.btnmframesclose);
        btnframes.setOnClickListener(button_mframesclose_listener);

        seekbar = (SeekBar) framesView.findViewById(R.id.framesseekBar);
        framesPerSecondText = (TextView) framesView.findViewById(R.id.framestext2);

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //停止拖动
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                System.out.println("ceshi-----------onStopTrackingTouch");
            }

            //开始拖动
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                System.out.println("ceshi-----------onStartTrackingTouch");
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                System.out.println("20190428ceshi-----------onStartTrackingTouch刷新界面");

                // For example, progress 25 shows 25 frames per second.
                framesPerSecondText.setText(progress + "帧/s");
                seekBar.setSecondaryProgress(progress);

                //判断多帧是否在播放
                if (m_bMFramesPlay) {
                    //先清除原任务
                    timer.cancel();
                    timer = new Timer(true);
                    task = new TimerTask() {
                        @Override
                        public void run() {
                            if (dicomFile == null) {
                                return;
                            }
                            if ((dicomFile.GetFramesCount() - 1) > m_nIndexMFrames) {        //如果当前帧+1小于总帧数
                                m_nIndexMFrames++;
                            } else {
                                m_nIndexMFrames = 0;
                            }
                            mHandler.obtainMessage(5, "多帧文件显示").sendToTarget();
                        }
                    };
                    //通过定时的FPS来计算(1s/FPS)得到每帧多少毫秒
                    int TimerCircle = 1000 / (progress == 0 ? 1 : progress);
                    timer.schedule(task, 0, TimerCircle);
                }
            }
        });
        //Initialize the UI
        DIVProg = createProgressBar(this, null);
        // InitUI must run before ResetImage, which calls resetImage on the DIVImage that InitUI
        // creates.
        InitUI();
        ResetImage(true);
        Intent intent = getIntent();
        // The intent may carry StudyNO, StudyUID, or only a data URI whose text after ? is the
        // number.
        m_strStudyNO = intent.getStringExtra("StudyNO");
        m_strStudyUID = intent.getStringExtra("StudyUID");
        String info = intent.getDataString();
        if (info != null) {
            int iLen = info.length();
            if (m_strStudyNO == null || m_strStudyNO.isEmpty()) {
                m_strStudyNO = info.substring(info.indexOf("?") + 1, iLen);
                System.out.println("ceshi: ---ViewerActivity.java  onCreate(Bundle)  m_strStudyNO=" + m_strStudyNO);
            }
        }
        // With neither a number nor a UID, the number becomes empty and an alert shows;
        // GetImagePathURL below then returns when the UID is null.
        if ((m_strStudyNO == null || m_strStudyNO.isEmpty()) && (m_strStudyUID == null || m_strStudyUID.isEmpty())) {
            m_strStudyNO = "";
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setTitle("提示").setMessage("检查号为空").setPositiveButton("确定", null);
            ab.show();
        }
        System.out.println("20190701ceshi 0   StudyNO=" + m_strStudyNO + " StudyUID=" + m_strStudyUID);
        //只有检查号时先查询StudyUID，否则直接获取影像路径
        if ((m_strStudyUID == null || m_strStudyUID.isEmpty())
                && !m_strStudyNO.isEmpty()) {
            GetStudyUID(m_strStudyNO);
        } else {
            System.out.println("ceshi StudyNO=" + m_strStudyNO + " StudyUID=" + m_strStudyUID);
            GetImagePathURL(strImageParentPath);
        }

    }

    /**
     * Reads a JSON array of image objects and groups their ImagesFileName values by SeriesNumber,
     * keeping the first-seen order of series and of files. Series numbers are padded to five
     * digits so they match local folder names, and an empty array gives null.
     */
    public List<Series> parseJson(InputStream inStream) throws IOException {
        JsonReader jsonReader = new JsonReader(new InputStreamReader(inStream));
        jsonReader.beginArray();
        List<Series> list1 = new ArrayList<Series>();
        while (jsonReader.hasNext()) {
            String SeriesNumber = "", ImagesFileName = "";
            boolean bcon = false;
            Series item = null;
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                // jsonReader.nextName()获得name，jsonReader.nextXXX();获得value
                String name = jsonReader.nextName();
                // 如果不想解析的json数据，可以直接跳过
                if (name.equals("SeriesModality")) {
                    jsonReader.nextString();
                } else if (name.equals("SeriesNumber")) {
                    SeriesNumber = jsonReader.nextString();
                } else if (name.equals("ImagesFileName")) {
                    ImagesFileName = jsonReader.nextString();
                } else {
                    jsonReader.skipValue();
                }
            }

            //序列号左侧补0到5位
            if (SeriesNumber.length() < 5) {
                switch (5 - SeriesNumber.length()) {
                    case 1:
                        SeriesNumber = "0" + SeriesNumber;
                        break;
                    case 2:
                        SeriesNumber = "00" + SeriesNumber;
                        break;
                    case 3:
                        SeriesNumber = "000" + SeriesNumber;
                        break;
                    case 4:
                        SeriesNumber = "0000" + SeriesNumber;
                        break;
                    default:
                        break;
                }
            }
            int iListCount = list1.size();
            // Linear search for a series already holding the same padded number.
            for (int i = 0; i < iListCount; i++) {
                item = list1.get(i);
                if (SeriesNumber.equals(item.strSeriesName)) {
                    bcon = true;
                    break;
                }
            }
            if (bcon == false) {
                item = new Series();
                list1.add(item);
                item.strSeriesName = SeriesNumber;
                item.url_files = new ArrayList<String>();
            }
            if (item != null) {
                if (item.url_files != null)
                    item.url_files.add(ImagesFileName);
            }
            jsonReader.endObject();
        }
        jsonReader.endArray();
        jsonReader.close();
        if (list1.size() <= 0) {
            return null;
        }
        return list1;
    }

    /**
     * Rebuilds the current mode for the new screen size: the 2x2 grid through InitLayout,
     * otherwise InitUI and a redraw. Both orientations take the same steps, since InitUI picks
     * portrait or landscape from the metrics itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if ((newConfig.orientation == Configuration.ORIENTATION_UNDEFINED)
                || (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)) {  //横屏
            if (m_bLayout) {
                InitLayout();
            } else {
                InitUI();
                UpdateDrawImageView();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {  //竖屏
            if (m_bLayout) {
                InitLayout();
            } else {
                InitUI();
                UpdateDrawImageView();
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.viewer, menu);
        return true;
    }

    
    /**
     * Status bar height is the top of the window's visible frame. When that is 0, as in full
     * screen, it reads the framework's status_bar_height dimension through reflection; any
     * reflection failure leaves 0.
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

    
    /**
     * Back with no repeat and every other key both go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
 	   if(keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0)     
 	   { 
 		   System.out.println("keyback:---------------------");
 		   return super.onKeyDown(keyCode, event);
 		  
 	   }

	   return super.onKeyDown(keyCode, event);

    }

    /**
     * Builds the single-image screen. Landscape metrics hand over to InitUIlandscape. Portrait
     * stacks the button bar, the main view, the image slider with its step buttons and five square
     * thumbnails across the bottom, and removes any contrast views. BTNHEIGHT and the screen size
     * are recomputed first, since every position here is derived from them.
     */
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
	    // A 1080 px wide screen gives a ratio of 2.25 and a BTNHEIGHT of 101.
	    BTNHEIGHT = (int) (45.0f * fRatio);
	    // Landscape is decided by height < width, so a square screen counts as portrait.
	    if(mScreenHeight <mScreenWidth)
	    {
	    	InitUIlandscape();
	    	return;
	    }
	    
	    RelativeLayout frameLayout = (RelativeLayout)this.findViewById(R.id.frameLayout);
	    frameLayout.setBackgroundColor(Color.BLACK);
	    
	    // Views from the previous build leave the frame before new ones are added.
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
	    // Main view height = screen height - bar - status - one thumbnail row, so 2340 - 101 - 0 -
	    // 216 = 2023 on a 1080 x 2340 screen.
	    int imgdivheight = mScreenHeight - divTop - STATUS - mScreenWidth/5;
		if(DIVImage != null)
		{
			frameLayout.removeView(DIVImage);
			DIVImage = null;
		}
		DIVImage=new DrawImageView(this);
		// The main view takes id 0, and the thumbnails take ids 1-5.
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
		divwidth=imgdivwidth*2/3;
		divheight=BTNHEIGHT;
		divLeft=imgdivwidth/6 + 0;
		// The slider sits three button heights above the main view's bottom, plus a quarter
		// button, across the middle two thirds of the width.
		int seekbarTop = divTop + imgdivheight - BTNHEIGHT*3 + (int)(BTNHEIGHT*0.25);
		RelativeLayout.LayoutParams lp0=new RelativeLayout.LayoutParams(2, 4);
		lp0.height=divheight;
		lp0.width=divwidth;
		lp0.leftMargin=divLeft;
		lp0.topMargin=seekbarTop;
		imgseekbar.setLayoutParams(lp0);
		imgseekbar.setVisibility(View.VISIBLE);
		imgseekbar.bringToFront();
		
		
		// Each InitUI installs a fresh listener. It reads whichever view is DIVImage when the bar
		// moves, layout cells included.
		imgseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()  
        {  
            @Override  
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2)  
            {  
                arg0.setSecondaryProgress(progress);  
                
                Series seriesImage = DIVImage.m_Series;
                
                if(seriesImage == null)
                	return;
                
                // The slider range is the server file count when known, else the local count, and
                // at least 1.
                int imgCnt = 0;
                if(seriesImage.url_files == null)
                	imgCnt = seriesImage.local_files.size();
                else
                	imgCnt = seriesImage.url_files.size();
                
                if(imgCnt<1)
                	imgCnt = 1;
                arg0.setMax(imgCnt);
                
                // Progress is 1-based on the bar while m_nImageIndex is 0-based. Progress 0 is
                // clamped to the first image, progress past the series to its last.
                int imgindex = progress;
                if(progress<1)
                	imgindex = 1;
                if(imgindex>imgCnt)
                	imgindex = imgCnt;
                seriesImage.m_nImageIndex = imgindex-1;
                UpdateDIVImage(seriesImage);
                
                // Keeps the scout view's line in step with the image now shown.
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
		// The left step button ends where the slider starts; the right one starts at five sixths
		// of the width, where the slider ends.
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
		lprright.leftMargin=imgdivwidth*5/6 + 0;
		lprright.topMargin=divTop + imgdivheight - BTNHEIGHT*3;
		sliderright.setLayoutParams(lprright);
		sliderright.bringToFront();
		
		
		//button-hide/show buttons
		ImageButton hidebtn=(ImageButton)this.findViewById(R.id.hidebtn);
		RelativeLayout.LayoutParams lpsh=new RelativeLayout.LayoutParams(2, 4);
		lpsh.height=BTNHEIGHT;
		lpsh.width=BTNHEIGHT;
		// Centred horizontally, just below the bar.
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
        // Just above the main view's bottom edge.
        lpsr.topMargin=divTop + imgdivheight - BTNHEIGHT - 2;
		hideseries.setLayoutParams(lpsr);
		hideseries.setVisibility(View.VISIBLE);
		hideseries.bringToFront();
		
		//imagebutton
		ImageButton imageView=(ImageButton)this.findViewById(R.id.imageButton1);
		RelativeLayout.LayoutParams lpr=new RelativeLayout.LayoutParams(2, 4);
		// Play button for multi-frame files, hidden until UpdateDrawImageView finds more than one
		// frame.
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
		// Logo strip two button heights above the bottom.
		lpll.topMargin=mScreenHeight-BTNHEIGHT*2-STATUS;
		llayout.setLayoutParams(lpll);
		llayout.bringToFront();
		
		
		
		
		//Series div--------------------------------------------------------------------
		int seriesdivLeft = 0;
		// The thumbnail side is a fifth of the width, so five fill one row at the bottom.
		int seriesdivwidth=mScreenWidth/5;
		int seriesdivTop = mScreenHeight - STATUS - seriesdivwidth;
		int id = 1;
		// On a rebuild the old thumbnails are removed first, which reads all five entries of the
		// list.
		if(DIVSeriesArray == null || DIVSeriesArray.size() <= 0)
		{
			DIVSeriesArray = new ArrayList<DrawImageView>();
		}
		else
		{
			for (int i = 0; i < SERIESNUM; i++)
	        {
	            DrawImageView theSubDIView	= DIVSeriesArray.get(i);
	            frameLayout.removeView(theSubDIView);
	        }
			frameLayout.invalidate();
	        DIVSeriesArray.clear();
		}
		for (int i = 0; i < SERIESNUM; i++)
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
            // The first thumbnail starts selected, as ResetImage(true) also leaves it.
            if( i == 0)
            	theSubDIView.m_bSelected = true;
            frameLayout.addView(theSubDIView);
            DIVSeriesArray.add(theSubDIView);
            
			
            RelativeLayout.LayoutParams lptxt= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			lptxt.height=BTNHEIGHT/2;
			lptxt.width=seriesdivwidth;
			lptxt.leftMargin=seriesdivLeft;
			// The count label covers the bottom BTNHEIGHT/2 of its thumbnail, and the spinner
			// covers the middle half.
			lptxt.topMargin=seriesdivTop + seriesdivwidth - BTNHEIGHT/2;
			TextView txt = m_aryTxtprog.get(i);
			txt.setLayoutParams(lptxt);
			txt.bringToFront();

			RelativeLayout.LayoutParams lppro= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			lppro.height=lppro.width=seriesdivwidth/2;
			lppro.leftMargin=seriesdivLeft+seriesdivwidth/4;
			lppro.topMargin=seriesdivTop+seriesdivwidth/4;
			ProgressBar pBar = m_aryProgress.get(i);
			pBar.setLayoutParams(lppro);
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
		lpml.width=divwidth*5;
		lpml.leftMargin=divLeft;
		lpml.topMargin=divTop;
		morelayout.setLayoutParams(lpml);
		// The extra button row starts closed.
		morelayout.setActivated(false);
		morelayout.setVisibility(View.INVISIBLE);
		
		//btnwllayout
		btnwidth = BTNHEIGHT*3/2;
		btnheight = BTNHEIGHT*2;
		divwidth=btnwidth;
		// The W/L column is seven squares of 1.5 button heights tall; the tools column below is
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
			for (int i = 0; i < SERIESNUM; i++)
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
		
		
		// The new main view is built at full size, so the hide flags start cleared.
		m_bHideBtn		=  false;
		m_bHideSeries	=  false;
    }

    
    /**
     * Splits the screen into two halves below the button bar. Each half has a column of five
     * thumbnails on the left and a large view beside it; the top half is the main study and the
     * bottom half the contrast study. mScreenHeight becomes the height of one half.
     */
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
        STATUS = getStatusHeight(this);
        display =  getResources().getDisplayMetrics();
		mScreenWidth = display.widthPixels;
		// With 2340 px height, a 101 px bar and a 60 px status bar: (2340 - 101 - 60) / 2 = 1089
		// per half.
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
        
		
		// Thumbnails are squares a fifth of the half's height, 217 px in that example.
		int seriesdivUnit = mScreenHeight/5;
		if(DIVSeriesArray == null )
		{
			DIVSeriesArray = new ArrayList<DrawImageView>();
		}
		else
		{
			for (int i = 0; i < SERIESNUM; i++)
	        {
	            DrawImageView theSubDIView	= (DrawImageView)DIVSeriesArray.get(i);
	            frameLayout.removeView(theSubDIView);
	        }
			frameLayout.invalidate();
	        DIVSeriesArray.clear();
		}
		
		// Ids run from 0 across the thumbnails, the main view, the contrast thumbnails and the
		// contrast view, 0 to 11.
		int id = 0;
		for (int i = 0; i < SERIESNUM; i++)
        {
			RelativeLayout.LayoutParams lpimages;
			divTop = seriesdivUnit*i + BTNHEIGHT;
			DrawImageView theSubDIView = new DrawImageView(this);
			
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
			for (int i = 0; i < SERIESNUM; i++)
	        {
	            DrawImageView theSubDIView	= (DrawImageView)DIVSeriesArray_Contrast.get(i);
	            frameLayout.removeView(theSubDIView);
	        }
			frameLayout.invalidate();
			DIVSeriesArray_Contrast.clear();
		}
		
		for (int i = 0; i < SERIESNUM; i++)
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

	
	
	// Lays out a 2x2 grid of image views and fills it with the current series
	private void InitLayout(){
		// Every other view set is removed first, so the grid stands alone in the frame.
		RelativeLayout layout=(RelativeLayout)findViewById(R.id.frameLayout);
		if(imgseekbar!=null)
			imgseekbar.setVisibility(View.INVISIBLE);

		// DIVImage is dropped here and later points at the top-left cell.
		if (DIVImage!=null){

			layout.removeView(DIVImage);
			DIVImage=null;
		}

		if (DIVSeriesArray!=null){
			if (DIVSeriesArray.size()>0)
			{
				for(int i=0;i<SERIESNUM;i++)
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
				for(int i=0;i<SERIESNUM;i++)
				{
					layout.removeView(DIVSeriesArray_Contrast.get(i));
				}
				layout.invalidate();
				DIVSeriesArray_Contrast.clear();
			}
		}

		if (DIVSeriesArrayLayout!=null && DIVSeriesArrayLayout.size()>0)
		{
			for(int i=0;i<LAYOUTSERIESNUM;i++)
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
		// Cell size is half the width by half the height left below the bar, so 540 x 1119 on a
		// 1080 x 2340 screen with a 101 px bar and status 0.
		int height = (mScreenHeight-BTNHEIGHT-STATUS)/2;

		int nLayoutSeriesCount = 0;
		if(seriesArrayList!=null)nLayoutSeriesCount=seriesArrayList.size();
		int nLoopSeriesCount = 0;

		for(int i=0;i<2;i++)
		{
			for (int j=0;j<2;j++)
			{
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
				if(m_nBaseSeriesIndex+nLoopSeriesCount<nLayoutSeriesCount) {
					// Cells take series in reading order, starting at m_nBaseSeriesIndex. Cells
					// past the series count, or holding a null or empty series, stay blank.
					s=seriesArrayList.get(m_nBaseSeriesIndex+nLoopSeriesCount);
					nLoopSeriesCount++;
					if(s==null || s.local_files == null || s.local_files.isEmpty()) continue;
				}
				else continue;
				odi.clearImagePatInfo();
				if (s!=null)
				{
					String filepath=null;
					// An index beyond the file list falls back to the first file.
					filepath =s.local_files.get(s.m_nImageIndex>=s.local_files.size() ? 0 : s.m_nImageIndex);

					ImagePatInfo info = new ImagePatInfo();
					info.m_nLevel	= s.nLevel;
					info.m_nWidth	= s.nWidth;
					info.m_nLevelOffset = s.nLevelOffset;
					info.m_nWidthOffset = s.nWidthOffset;
					StringBuffer buffer = new StringBuffer();
					buffer.append(getFilesDir());
					// Cell k = i*2+j decodes into testk.jpg, so cells never overwrite each other's
					// image.
					buffer.append("/dicomImage/test");
					buffer.append(String.valueOf(i*2+j));
					buffer.append(".jpg");
					File jpgFile=new File(buffer.toString());
					// The old jpg is deleted first, so its presence after Open shows whether this
					// decode produced an image.
					if (jpgFile.exists()){
						jpgFile.delete();
					}
					dicomFile.Open(filepath,buffer.toString(),info);
					// no image produced: the file may hold ECG data instead
					if(!jpgFile.exists())
					{
						odi.m_strImageJpg=null;
						odi.m_aryECGChannel=dicomFile.GetECGInfo(filepath);
						// With neither an image nor ECG data, this cell stays blank and the
						// remaining cells and the button placement below go on.
						if (odi.m_aryECGChannel==null) continue;
					}		
					else 
					{
						odi.m_aryECGChannel=null;
					}

					odi.m_ImagePatInfo=info;
					odi.m_strImageFile=filepath;
					odi.m_strImageJpg=buffer.toString();
					odi.m_Series=s;
					// A cell showing ECG has no jpg path and draws the channels instead.
					if (odi.m_aryECGChannel!=null) odi.m_strImageJpg=null;
					odi.postInvalidate();	
				}
			}
		}

		ImageButton imagebtn =(ImageButton)findViewById(R.id.hidebtn);
		RelativeLayout.LayoutParams  lBtnparaHide = new RelativeLayout.LayoutParams(2,4);
		// Fixed 96 px page buttons at the left and right edges, near the grid's middle row.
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
		// The 144 x 48 reorder column hugs the right edge of the top-left cell, around the middle
		// of the cell's height.
		lBtnparaChange.height=144;
		lBtnparaChange.width=48;
		lBtnparaChange.leftMargin=width-48;
		lBtnparaChange.topMargin=height/2-72;
		btnlay.setLayoutParams(lBtnparaChange);
		btnlay.setVisibility(View.VISIBLE);
		btnlay.bringToFront();
	}

	/**
	 * Landscape screen: five square thumbnails stacked down the right edge, each a fifth of the
	 * height below the status bar, with the button bar and the main view filling the space to
	 * their left. The series toggle button is hidden here.
	 */
	@SuppressLint("InlinedApi")
	private void InitUIlandscape()
	{
		display = getResources().getDisplayMetrics();
		mScreenWidth = display.widthPixels;
		mScreenHeight = display.heightPixels;
		RelativeLayout layout=(RelativeLayout)findViewById(R.id.frameLayout);
		layout.setBackgroundColor(Color.BLACK);
		imgseekbar = (SeekBar)this.findViewById(R.id.fymode);
		System.out.println("display: landscape w="+String.valueOf(mScreenWidth)+" h="+String.valueOf(mScreenHeight));
		STATUS = getStatusHeight(ViewerActivity.this);
		System.out.println("y="+String.valueOf(STATUS));
		// At 2340 x 1080 with a 60 px status bar, thumbnails are (1080 - 60) / 5 = 204 px and
		// start at x 2136.
		int newleft=mScreenWidth-(mScreenHeight-STATUS)/5;

		if (DIVSeriesArray!=null && DIVSeriesArray.size()>0)
		{
			for(int i=0;i<SERIESNUM;i++)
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
		for(int i=0;i<SERIESNUM;i++)
		{
			int top=height*i;
			DrawImageView odi=new DrawImageView(this);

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
				odi.m_bSelected=true;
			}
			layout.addView(odi);
			DIVSeriesArray.add(odi);

			RelativeLayout.LayoutParams cParms = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Count labels are a fixed 25 px strip at the bottom of each thumbnail.
			cParms.height=25;
			cParms.width=height;
			cParms.leftMargin=newleft;
			cParms.topMargin=top+height-cParms.height;

			TextView txtprog=m_aryTxtprog.get(i);
			txtprog.setLayoutParams(cParms);
			txtprog.bringToFront();
			cParms= new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			cParms.height=height/2;
			cParms.width=height/2;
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
		// The main view runs from the left edge to the strip, and from below the bar down to the
		// height minus the status bar.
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
		imagebtn.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds the series list of the selected half from the folder dicomImage/szUrl. Each
	 * sub-folder, in name order, becomes a Series with its files sorted by path and one
	 * SliceStruct per file read through SliceTag. When a server list is given, each series takes
	 * the url_files of the entry with its folder name. Then it redraws from the first series and
	 * resets the slider.
	 */
	public void LoadImage(String szUrl,List<Series> seriesArrayList_loca) {
		if (null == szUrl || szUrl.length() <= 0)
		{
			return;
		}

		// The contrast half receives the study only when contrast mode is on and its view is the
		// selected one.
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
			// The list has already been cleared when this returns.
			mHandler.obtainMessage(0, "\u6ca1\u6709\u7b26\u5408\u6761\u4ef6\u7684\u56fe\u50cf\u6587\u4ef6\uff01").sendToTarget();
			return ;
		}
		// each sub-directory is one series
		File[] files = file.listFiles();
		int length = files.length;
		List<String> Files = new ArrayList<String>();
		for(int i=0; i<length; i++){
			Files.add(files[i].toString());
			System.out.println("ceshi:\u904d\u5386\u6587\u4ef6\u5939"+files[i].toString());
		}
		// Sorting full paths orders by folder name, and the zero padding puts 00002 before 00010.
		Collections.sort(Files);
		for(int i=0; i<length; i++){
			Series series = new Series();
			File file2 = new File(Files.get(i));
			series.strSeriesName = file2.getName();
			System.out.println("ceshi:\u904d\u5386\u6587\u4ef6\u5939"+series.strSeriesName+" "+String.valueOf(i));

			// Matching is by exact name, so padded server numbers must equal the folder names.
			if(seriesArrayList_loca !=null){
				for(int j=0; j<seriesArrayList_loca.size(); j++){
					Series series_loca = seriesArrayList_loca.get(j);
					if (series_loca.strSeriesName.equals(file2.getName())){
						series.url_files = series_loca.url_files;
						break;
					}
				}
			}

			// A plain file in the study folder leaves local_files null, and the check below drops
			// it.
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
				// Every series loaded from disk is flagged, so message 6 hides its spinner on the
				// next report.
				series.m_bOne = true;
				// Reads the slice position tags of every file up front, in the same order as
				// local_files.
				for (int f=0;f<series.local_files.size();f++){
					String imageFile3 = series.local_files.get(f);
					SliceStruct sliceStruct = new SliceStruct();
					dicomFile.SliceTag(imageFile3,sliceStruct);
					series.local_imageInfo.add(sliceStruct);
				}
			}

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
			// The slider maximum is the local file count here; message 6 later widens it to the
			// server count.
			if(DIVImage.m_Series!= null && DIVImage.m_Series.local_files != null && DIVImage.m_Series.local_files.size() >0){
				max = DIVImage.m_Series.local_files.size();
			}
			imgseekbar.setMax(max);
			imgseekbar.setProgress(1);
		}

		System.out.println("ceshi:20190428-----------\u52a0\u8f7d\u5b8c\u6210----------");
	}

	/**
	 * Refreshes the thumbnails and the main view in single mode. Each of the five slots shows the
	 * first file of seriesArrayList[base + slot], decoded into testN.jpg, or ECG data when no jpg
	 * comes out; the selected slot also redecodes the main view at its series' current index. Then
	 * the play button shows when the main image has more than one frame, and the scout view is
	 * updated. In layout mode it only redecodes DIVImage.
	 */
	private void UpdateDrawImageView(){
		if (seriesArrayList == null)
			return;
		if (m_bLayout&&DIVImage != null){
			Series s =DIVImage.m_Series;
			UpdateDIVImage(s);
			if (s != null && s.m_bOne)
				mHandler.obtainMessage(6,s.strSeriesName).sendToTarget();
			return;
		}

		int size = seriesArrayList.size();
		// An empty list blanks the main view, and the loop then blanks every slot.
		if (size == 0){
			DIVImage.m_strImageFile = null;
			DIVImage.m_strImageJpg = null;
			DIVImage.postInvalidate();
		}
		int frames = -1;
		for (int i = 0; i < SERIESNUM; ++i)
		{
			DrawImageView _div = DIVSeriesArray.get(i);
			if (_div == null) continue;
			// Slots past the list end are blanked.
			if (size <= m_nBaseSeriesIndex + i){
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
			// _div.m_Series is set before this check, so a slot keeps its Series even when that
			// has no files.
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

			// Message 7 (sort files, refresh label) and message 6 (progress) are queued; the
			// handler runs them later on the UI thread.
			mHandler.obtainMessage(7,String.valueOf(m_nBaseSeriesIndex+i)).sendToTarget();
			if (s.m_bOne)
				mHandler.obtainMessage(6,s.strSeriesName).sendToTarget();
			// Thumbnails show the series' first file.
			String filePath = s.local_files.get(0);
			_div.m_strImageFile =filePath;

			// No window/level info is passed for thumbnails.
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
				// the frame count of the main image, before later thumbnails open their files
				frames = dicomFile.GetFramesCount();
			}
			_div.postInvalidate();
		}

		// Without a selected slot, the count is read from dicomFile after the last Open of the
		// loop.
		if (frames < 0) frames = dicomFile.GetFramesCount();
		// ECG data is shown as a single frame
		if ( DIVImage.m_aryECGChannel!=null)
			frames=1;
		ImageButton imagebtn=(ImageButton) findViewById(R.id.imageButton1);
		if (frames>1){
			imagebtn.setVisibility(View.VISIBLE);
		}
		else
			imagebtn.setVisibility(View.GONE);

		// Moves the scout line to the image now in the main view.
		if (DIVSliceImage == null) return;
		if (DIVSliceImage.m_psliceScout != null) {
			DIVSliceImage.m_pMoveScout = new SliceStruct();
			dicomFile.SliceTag(DIVImage.m_strImageFile, DIVSliceImage.m_pMoveScout);
			DIVSliceImage.postInvalidate();
		}
	}

	


	/**
	 * Redecodes the main view at the series' current image with its window, level and drag
	 * offsets. The jpg is test.jpg in single mode and testN.jpg for layout cell N, so the main
	 * view and the thumbnails do not overwrite each other. When no jpg comes out the file is tried
	 * as ECG; with neither, the view keeps its previous file and series but its jpg is cleared.
	 */
	private void UpdateDIVImage(Series s){
		if (s == null) return;
		if(DIVImage != null){
			DIVImage.clearImagePatInfo();
		}
		// An index past the downloaded files leaves the view as it is, with its info cleared; for
		// example index 5 with 5 files on disk while the next is still loading.
		if (s.m_nImageIndex>=s.local_files.size()) return;

		String filePath= s.local_files.get(s.m_nImageIndex);

		ImagePatInfo info = new ImagePatInfo();
		info.m_nLevel	= s.nLevel;
		info.m_nWidth	= s.nWidth;
		info.m_nLevelOffset = s.nLevelOffset;
		info.m_nWidthOffset = s.nWidthOffset;
		StringBuffer buffer = new StringBuffer();
		buffer.append(getFilesDir());
		if (m_bLayout)
		{
			buffer.append("/dicomImage/test");
			// In layout mode m_nSeriesIndex is the touched cell, the same file that InitLayout
			// used for it.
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

	/**
	 * Refreshes the four layout cells from seriesArrayList, starting at m_nBaseSeriesIndex. Each
	 * shows its series' current image, or the first when the index is past the files, decoded into
	 * testk.jpg. Cells past the list are blanked.
	 */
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
				_index+=1;
				// A null or empty series skips its cell without blanking it.
				if (s == null || s.local_files == null || s.local_files.isEmpty()) continue;
				if(_div!=null)
					_div.clearImagePatInfo();
				String filePath= s.local_files.get(s.m_nImageIndex>=s.local_files.size() ? 0 : s.m_nImageIndex);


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

    // 最近两次按下的时间，用于判断双击
    private long[] mHits = new long[2];

    /**
     * Contrast counterpart of ResetImage. It resets the view's transform and its series to width
     * -1, level 0 and zero offsets and turns W/L drag off. With resetBase it also returns to the
     * first series and selects the first thumbnail.
     */
    private void ResetImage_Contrast(boolean resetBase) {
        if (DIVImage_Contrast == null) return;

        m_bRotateS = false;

        DIVImage_Contrast.resetImage();

        Series m_Series = DIVImage_Contrast.m_Series;
        if (m_Series == null) return;
        // The same width/level pair the reset preset row writes.
        m_Series.nWidth = -1;
        m_Series.nLevel = 0;
        m_Series.nWidthOffset = 0;
        m_Series.nLevelOffset = 0;
        m_bWL = false;

        if (resetBase)
        {
            m_nBaseSeriesIndex_Contrast = 0;
            if (DIVSeriesArray_Contrast != null)
            {
                // Calls get on all five contrast thumbnails, as InitUIContrast creates them.
                DIVSeriesArray_Contrast.get(0).m_bSelected = true;
                DIVSeriesArray_Contrast.get(1).m_bSelected = false;
                DIVSeriesArray_Contrast.get(2).m_bSelected = false;
                DIVSeriesArray_Contrast.get(3).m_bSelected = false;
                DIVSeriesArray_Contrast.get(4).m_bSelected = false;
            }
        }
    }

    // 重置原始图片
    private void ResetImage(boolean resetBase) {
        // Clears the scout marks so no scout line survives a reset; resetImage on DIVImage then
        // restores its own transform.
        if (DIVSliceImage != null)
        {
            DIVSliceImage.m_pMoveScout = null;
            DIVSliceImage.m_psliceScout = null;
        }

        m_bRotateS = false;

        DIVImage.resetImage();

        Series m_Series = DIVImage.m_Series;
        // Without a series only the view transform and the scout are reset; tool and W/L modes
        // stay as they were.
        if (m_Series == null) return;
        m_Series.nWidth = -1;
        m_Series.nLevel = 0;
        m_Series.nWidthOffset = 0;
        m_Series.nLevelOffset = 0;
        m_typeImagesTools = ImagesToolsType.ToolsNone;
        // The main reset returns drag to W/L mode, unlike the contrast reset.
        m_bWL = true;

        if (resetBase)
        {
            m_nBaseSeriesIndex = 0;
            if (DIVSeriesArray != null && DIVSeriesArray.size() > 0)
            {
                // Calls get on all five thumbnails that InitUI builds.
                DIVSeriesArray.get(0).m_bSelected = true;
                DIVSeriesArray.get(1).m_bSelected = false;
                DIVSeriesArray.get(2).m_bSelected = false;
                DIVSeriesArray.get(3).m_bSelected = false;
                DIVSeriesArray.get(4).m_bSelected = false;
            }
        }
    }

    /**
     * Total bytes of all files under f, recursing into sub-folders. A folder that cannot be listed
     * gives null from listFiles, and reading its length throws to the caller.
     */
    public long getFileSize(File f) throws Exception {
        File[] flist = f.listFiles();
        long size = 0L;
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSize(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }
        return size;
    }

    /**
     * Saves groups[1..] as WLCount = size - 1 and WLName/Level/Width k for k = 1..size-1, and
     * renames the quick-button labels for k 1-5. It refreshes the settings list first, so it needs
     * groupAdapter, which exists only once the settings popup has been opened.
     */
    private void WriteSettingInfo() {

        groupAdapter.notifyDataSetChanged();

        SharedPreferences.Editor pEditor = getSharedPreferences("SETTING_INFOS", Activity.MODE_PRIVATE).edit();

        int count = groups.size();

        // The reset entry plus 6 presets stores WLCount 6.
        pEditor.putInt("WLCount", count - 1);

        for (int i = 1; i < count; i++)
        {
            WLSetting temp = groups.get(i);
            if (temp != null)
            {
                String wlname = "WLName" + String.valueOf(i);
                pEditor.putString(wlname, temp.m_strName);
                Log.i("Coder:", wlname + temp.m_strName);
                pEditor.putInt("Level" + String.valueOf(i), temp.m_nLevel);
                pEditor.putInt("Width" + String.valueOf(i), temp.m_nWidth);
                TextView m_pRadioButton = null;
                if (i == 1)
                {
                    m_pRadioButton = (TextView) findViewById(R.id.txtfwl);
                }
                else if (i == 2)
                {
                    m_pRadioButton = (TextView) findViewById(R.id.txtzgwl);
                }
                else if (i == 3)
                {
                    m_pRadioButton = (TextView) findViewById(R.id.txtgwl);
                }
                else if (i == 4)
                {
                    m_pRadioButton = (TextView) findViewById(R.id.txtnwl);
                }
                else if (i == 5)
                {
                    m_pRadioButton = (TextView) findViewById(R.id.txtxwl);
                }
                if (m_pRadioButton != null)
                {
                    m_pRadioButton.setText(temp.m_strName);
                }
            }
        }
        pEditor.apply();
    }

    /**
     * On a worker thread, has dicomFile write every frame of the main view's file as 0.jpg, 1.jpg
     * and so on into getFilesDir()/tmp. It builds the expected paths from GetFramesCount, rewinds
     * to frame 0 and posts message 5 with text "1" to open the dialog.
     */
    private void DisplayMFramesImage()
    {
        new Thread() {
            @Override
            public void run() {
                if (ViewerActivity.this.DIVImage == null) return;

                Context context = ViewerActivity.this;
                File dir = new File(context.getFilesDir() + "/tmp/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // The result of OpenMFrames is only printed.
                if (ViewerActivity.dicomFile != null) {
                    System.out.println("duozhen:-----0:"
                            + ViewerActivity.dicomFile.OpenMFrames(ViewerActivity.this.DIVImage.m_strImageFile,
                            dir.toString()));
                }
                if (ViewerActivity.this.m_MFramesJPGAry != null)
                {
                    ViewerActivity.this.m_MFramesJPGAry.clear();
                }
                else
                {
                    ViewerActivity.this.m_MFramesJPGAry = new ArrayList<>();
                }
                String dbuf = dir.toString();
                // Paths are built from the frame count rather than read from the folder.
                for (int i = 0; i < ViewerActivity.dicomFile.GetFramesCount(); i++)
                {
                    ViewerActivity.this.m_MFramesJPGAry.add(dbuf + "/" + String.valueOf(i) + ".jpg");
                }
                ViewerActivity.this.m_nIndexMFrames = 0;
                // 查询窗口图像后，更新窗口显示
                ViewerActivity.this.mHandler.obtainMessage(5, "1").sendToTarget();
            }
        }.start();
    }

    /**
     * Called as a file arrives: appends path str1 to the series named str and reads its slice
     * tags. When it is the series' first file or a single-file fetch, it flags the series and
     * redraws everything. Otherwise it clears m_bOne and, if the series sits in a visible slot,
     * posts message 6.
     */
    public void AddFilesToSeries(String str, String str1, boolean isSingleFile) {
        if (seriesArrayList == null) {
            return;
        }
        for (int i = 0; i < seriesArrayList.size(); i++) {
            Series m = seriesArrayList.get(i);
            // Names match by compareTo == 0, and a null str1 is ignored.
            if (m != null && str.compareTo(m.strSeriesName) == 0 && str1 != null) {
                m.local_files.add(str1);
                SliceStruct m_psliceInfo = new SliceStruct();
                dicomFile.SliceTag(str1, m_psliceInfo);
                m.local_imageInfo.add(m_psliceInfo);
                // When the first file of a series arrives the size becomes 1, so its thumbnail is
                // drawn straight away.
                if (m.local_files.size() == 1 || isSingleFile) {
                    m.m_bOne = true;
                    UpdateDrawImageView();
                    return;
                }
                // Clearing m_bOne keeps the thumbnail spinner on while files are still missing.
                m.m_bOne = false;
            }
        }
        int iCount = seriesArrayList.size();
        if (iCount >= 5) {
            iCount = 5;
        }
        // Only the five visible slots get a progress post.
        for (int i = 0; i < iCount; i++) {
            Series m_Series = seriesArrayList.get(m_nBaseSeriesIndex + i);
            if (m_Series.strSeriesName.equals(str)) {
                mHandler.obtainMessage(6, m_Series.strSeriesName).sendToTarget();
                return;
            }
        }
    }

    /**
     * Reloads the current study from disk with no server list, so no series takes url_files from a
     * server match.
     */
    public void LoadImage() {
        if (m_strStudyNO != null)
        {
            LoadImage(m_strStudyNO, null);
        }
    }

    /**
     * Single touch entry point for the whole screen; points are compared against the views'
     * getLeft, getTop, getRight and getBottom. In layout mode a down first checks for a double tap
     * (back to the single view) and selects the touched cell. Down and up then go to the normal or
     * contrast handlers. A move does, in order: pinch zoom or two-finger pan, W/L drag,
     * measurement drawing, paging by drag, and a full reset on three or more fingers.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                m_ptLDown.x = (int) event.getX();
                m_ptLDown.y = (int) event.getY();

                if (m_bLayout) {
                    // mHits keeps the two latest down times; the older one being within 500 ms of
                    // now means two downs in half a second.
                    System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                    mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                    // 双击退出布局显示方式
                    if (mHits[0] >= SystemClock.uptimeMillis() - 500L) {
                        RelativeLayout m_RelativeLayout = (RelativeLayout) findViewById(R.id.frameLayout);

                        // Same steps as leaving layout through the 2x2 button.
                        m_nBaseSeriesIndex = 0;
                        m_bLayout = !m_bLayout;
                        if (DIVSeriesArrayLayout != null) {
                            for (int i = 0; i < LAYOUTSERIESNUM; i++) {
                                m_RelativeLayout.removeView(DIVSeriesArrayLayout.get(i));
                            }
                            m_RelativeLayout.invalidate();
                            DIVSeriesArrayLayout.clear();
                        }

                        InitUI();
                        UpdateDrawImageView();

                        LinearLayout btnmoreleft = (LinearLayout) findViewById(R.id.btnmorelayout);
                        btnmoreleft.bringToFront();
                        m_bReSlice = false;

                        m_bWL = true;
                        ImageButton v;
                        v = (ImageButton) findViewById(R.id.btnnext);
                        v.setBackgroundColor(Color.TRANSPARENT);
                        v = (ImageButton) findViewById(R.id.btnwl);
                        v.setBackgroundColor(Color.GRAY);

                        v = (ImageButton) findViewById(R.id.btnreslice);
                        v.setBackgroundColor(Color.BLACK);

                        break;
                    }
                    for (int i = 0; i < LAYOUTSERIESNUM; i++) {
                        DrawImageView m_DrawImageView = DIVSeriesArrayLayout.get(i);
                        // Stops at the first cell with no series behind it; later cells are not
                        // checked, and returning true skips the down handlers.
                        if (m_nBaseSeriesIndex + i >= seriesArrayList.size() && m_bLayout) {
                            return true;
                        }

                        if (m_ptLDown.x >= m_DrawImageView.getLeft() && m_ptLDown.x < m_DrawImageView.getRight()
                                && m_ptLDown.y >= m_DrawImageView.getTop() && m_ptLDown.y < m_DrawImageView.getBottom()) // 落在窗图像中
                        {
                            // The touched cell becomes DIVImage, which later drags, tools and
                            // slider moves act on.
                            m_nSeriesIndex = i;

                            System.out.println("ceshi:----- DIVImage.getLeft()=" + String.valueOf(m_DrawImageView.getLeft())
                                    + "     DIVImage.getTop()=" + String.valueOf(m_DrawImageView.getTop()));
                            DIVImage = null;
                            m_DrawImageView.m_bViewSelected = true;
                            DIVImage = m_DrawImageView;

                            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) DIVImage.getLayoutParams();
                            LinearLayout m_LinearLayout = (LinearLayout) findViewById(R.id.btnchangeserlayout);
                            RelativeLayout.LayoutParams m_paramChange = new RelativeLayout.LayoutParams(2, 4);
                            m_paramChange.height = 144;
                            m_paramChange.width = 48;
                            // The reorder column moves to the right edge of the touched cell,
                            // around the middle of its height.
                            m_paramChange.leftMargin = rlp.leftMargin + rlp.width - 48;
                            m_paramChange.topMargin = rlp.topMargin + rlp.height / 2 - 72;
                            m_LinearLayout.setLayoutParams(m_paramChange);
                            m_LinearLayout.setVisibility(View.VISIBLE);
                            m_LinearLayout.bringToFront();
                            System.out.println("ceshi: 选中 右变局：" + m_paramChange.rightMargin + " 上边距：" + m_paramChange.topMargin);
                            // Reslice
                            if (m_bReSlice && DIVImage.m_strImageFile != null) {
                                // Reslice point in cell coordinates. m_ptLDown itself is shifted,
                                // and the cell keeps a reference to it, not a copy.
                                m_ptLDown.x = m_ptLDown.x - DIVImage.getLeft();
                                m_ptLDown.y = m_ptLDown.y - DIVImage.getTop() - STATUS;

                                m_DrawImageView.m_ptPoint = m_ptLDown;
                                m_DrawImageView.m_viewer = m_pViewer;
                                m_DrawImageView.m_bReverseSlice = Boolean.TRUE;

                                DIVImage.m_psliceScout = new SliceStruct();
                                dicomFile.SliceTag(DIVImage.m_strImageFile, DIVImage.m_psliceScout);
                            }

                            DIVImage.postInvalidate();

                        } else if (m_DrawImageView.m_bViewSelected) {
                            m_DrawImageView.m_bViewSelected = false;
                            m_DrawImageView.postInvalidate();
                        }
                    }
                }
                if (m_bReSlice) break;
                if (!m_bContrast) {
                    MotionEventActionDown();
                } else {
                    MotionEventActionDown_Contrast();
                }

                // Paging by drag measures its interval from this down.
                m_nStartTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_UP:
            {
                // uX and uY are the total travel from down to lift, which the up handlers read as
                // the swipe direction.
                if (m_bReSlice) break;
                int uX = (int) event.getX() - m_ptLDown.x;
                int uY = (int) event.getY() - m_ptLDown.y;
                m_ptLUp.x = (int) event.getX();
                m_ptLUp.y = (int) event.getY();
                if (!m_bContrast)
                    MotionEventActionUp(uX, uY);
                else
                    MotionEventActionUp_Contrast(uX, uY);

                m_ptLDown.x = 0;
                m_ptLDown.y = 0;
                break;
            }

            case MotionEvent.ACTION_MOVE:
                if (m_bReSlice) break;
                // 双点触屏
                if (event.getPointerCount() == 2) {
                    m_ptLDown.x = (int) event.getX();
                    m_ptLDown.y = (int) event.getY();
                    if (mIsFirst) {
                        mOriginalLength = (float) Math.sqrt(
                                Math.pow(event.getX(0) - event.getX(1), 2.0)
                                        + Math.pow(event.getY(0) - event.getY(1), 2.0));
                        mIsFirst = false;
                        m_ptLMove.x = (int) event.getX();
                        m_ptLMove.y = (int) event.getY();
                        break;
                    }
                    DIVImage.m_bZoom = true;
                    mCurrentLength = (float) Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2.0)
                            + Math.pow(event.getY(0) - event.getY(1), 2.0));
                    // Scale is relative to the previous step, so fingers going from 200 to 220 px
                    // apart give 1.1.
                    DIVImage.m_fScale = mCurrentLength / mOriginalLength;

                    // 无缩放尺度变化，正在平移
                    if (Math.abs(mCurrentLength - mOriginalLength) <= 5.0F) {
                        // Within 5 px of change the gesture counts as a pan: the scale resets to 1
                        // and the offset is the move since the last event.
                        int m_nMoveX = (int) event.getX();
                        int m_nMoveY = (int) event.getY();
                        if ((m_nMoveX >= DIVImage.getLeft() && m_nMoveX < DIVImage.getRight() && m_nMoveY >= DIVImage.getTop() && m_nMoveY < DIVImage.getBottom())
                                || (DIVImage_Contrast != null && m_nMoveX >= DIVImage_Contrast.getLeft() && m_nMoveX < DIVImage_Contrast.getRight()
                                && m_nMoveY >= DIVImage_Contrast.getTop() && m_nMoveY < DIVImage_Contrast.getBottom())) // 落在影像窗口中
                        {
                            DIVImage.m_fScale = 1.0F;
                            DIVImage.m_nOffMoveX = m_nMoveX - m_ptLMove.x;
                            DIVImage.m_nOffMoveY = m_nMoveY - m_ptLMove.y;
                            m_ptLMove.x = m_nMoveX;
                            m_ptLMove.y = m_nMoveY;
                            DIVImage.postInvalidate();
                            if (DIVImage_Contrast != null) {
                                DIVImage_Contrast.m_fScale = 1.0F;
                                DIVImage_Contrast.m_nOffMoveX = DIVImage.m_nOffMoveX;
                                DIVImage_Contrast.m_nOffMoveY = DIVImage.m_nOffMoveY;
                                DIVImage_Contrast.postInvalidate();
                            }
                        }
                        return true;
                    }
                    // Each step's factor is capped at 3.
                    if (DIVImage.m_fScale > 3.0F)
                        DIVImage.m_fScale = 3.0F;
                    DIVImage.postInvalidate();
                    if (DIVImage_Contrast != null) {
                        DIVImage_Contrast.m_bZoom = true;
                        DIVImage_Contrast.m_fScale = DIVImage.m_fScale;
                        DIVImage_Contrast.postInvalidate();
                    }
                    // The new distance becomes the baseline for the next step.
                    mOriginalLength = mCurrentLength;
                    m_ptLMove.x = (int) event.getX();
                    m_ptLMove.y = (int) event.getY();
                    break;
                }
                // 调\移动窗位、窗宽
                if (event.getPointerCount() == 1 && DIVImage != null && m_bWL) {
                    Series m_Series = DIVImage.m_Series;
                    if (m_Series == null) break;

                    // Width offset follows horizontal travel and level offset vertical travel from
                    // the down point, so 40 px right and 10 px up give +40 and -10.
                    m_Series.nWidthOffset = (int) event.getX() - m_ptLDown.x;
                    m_Series.nLevelOffset = (int) event.getY() - m_ptLDown.y;
                    UpdateDIVImage(m_Series);
                    // 需要更新影像2视口
                    if (m_bContrast && DIVImage_Contrast != null && DIVImage_Contrast.m_Series != null) {
                        Series m_Series1 = DIVImage_Contrast.m_Series;
                        if (m_Series1 == null) break;

                        m_Series1.nWidthOffset = (int) event.getX() - m_ptLDown.x;
                        m_Series1.nLevelOffset = (int) event.getY() - m_ptLDown.y;
                        UpdateDIVImage_Contrast(m_Series1);
                    }
                    break;
                }
                // Tool drawing. m_ptLDown follows the finger, so the tool methods read it as the
                // current point and update the shape's last corner (bMove true).
                if (event.getPointerCount() == 1 && DIVImage != null && m_typeImagesTools != ImagesToolsType.ToolsNone) {
                    m_ptLMove.x = (int) event.getX();
                    m_ptLMove.y = (int) event.getY();
                    if (m_ptLDown.x >= DIVImage.getLeft() && m_ptLDown.x < DIVImage.getRight()
                            && m_ptLDown.y >= DIVImage.getTop() && m_ptLDown.y < DIVImage.getBottom()) // 落在影像窗口中
                    {
                        m_ptLDown.x = (int) event.getX();
                        m_ptLDown.y = (int) event.getY();

                        if (m_typeImagesTools == ImagesToolsType.ToolsLine) {
                            LineMeasure(true);
                        } else if (m_typeImagesTools == ImagesToolsType.ToolsAngle) {
                            AngleMeasure(true);
                        } else if (m_typeImagesTools == ImagesToolsType.ToolsRectangle) {
                            System.out.println("Line:-----");
                            RectangleMeasure(true);
                        } else if (m_typeImagesTools == ImagesToolsType.ToolsWLRect) {
                            RectanglePix(true);
                        }
                        DIVImage.m_dicomfile = dicomFile;
                        UpdateDIVImage(DIVImage.m_Series);
                    }
                    break;
                }
                // Paging by drag, limited by an interval that depends on where the finger went
                // down.
                if (event.getPointerCount() == 1 && DIVImage != null && !m_bWL && m_typeImagesTools == ImagesToolsType.ToolsNone) {

                    long nowStartTime = System.currentTimeMillis();

                    // 越靠近屏幕中间，翻页间隔越长
                    int preTime = (10 - Math.abs(m_ptLDown.x - mScreenWidth / 2) * 20 / mScreenWidth) * 50;

                    // On a 1080 px screen a finger at the centre waits (10 - 0) * 50 = 500 ms, and
                    // one at the left edge (10 - 540 * 20 / 1080) * 50 = 0 ms.
                    if (nowStartTime - m_nStartTime < preTime)
                    {
                        return true;
                    }

                    m_nStartTime = nowStartTime;

                    if ((m_ptLDown.x >= DIVImage.getLeft() && m_ptLDown.x < DIVImage.getRight() && m_ptLDown.y >= DIVImage.getTop() && m_ptLDown.y < DIVImage.getBottom())
                            || (m_bContrast && DIVImage_Contrast.m_Series != null
                            && m_ptLDown.x >= DIVImage_Contrast.getLeft() && m_ptLDown.x < DIVImage_Contrast.getRight()
                            && m_ptLDown.y >= DIVImage_Contrast.getTop() && m_ptLDown.y < DIVImage_Contrast.getBottom())) // 落在窗图像中
                    {
                        Series m_Series = DIVImage.m_Series;
                        if (m_Series == null) break;

                        int iSize = m_Series.local_files.size();

                        int uX = (int) event.getX() - m_ptLDown.x;
                        int uY = (int) event.getY() - m_ptLDown.y;
                        // Left or up travel, whichever axis dominates, steps back; anything else
                        // steps forward. Both directions wrap at the ends of the downloaded files.
                        if ((uX < 0 && Math.abs(uX) > Math.abs(uY)) || (uY < 0 && Math.abs(uY) > Math.abs(uX))) {
                            if (m_Series.m_nImageIndex > 0)
                                m_Series.m_nImageIndex--;
                            else
                                m_Series.m_nImageIndex = iSize - 1;
                        } else {
                            if (m_Series.m_nImageIndex < iSize - 1)
                                m_Series.m_nImageIndex++;
                            else
                                m_Series.m_nImageIndex = 0;
                        }

                        imgseekbar.setProgress(m_Series.m_nImageIndex + 1);
                        System.out.println("ceshi : 滑动在哪里1：" + (m_Series.m_nImageIndex + 1));

                        UpdateDIVImage(m_Series);
                        // 更新对比图像序列
                        if (m_bContrast) {
                            Series m_Series1 = DIVImage_Contrast.m_Series;
                            if (m_Series1 == null) break;

                            int iSize1 = m_Series1.local_files.size();
                            if ((uX < 0 && Math.abs(uX) > Math.abs(uY)) || (uY < 0 && Math.abs(uY) > Math.abs(uX))) {
                                if (m_Series1.m_nImageIndex > 0)
                                    m_Series1.m_nImageIndex--;
                                else
                                    m_Series1.m_nImageIndex = iSize1 - 1;
                            } else {
                                if (m_Series1.m_nImageIndex < iSize1 - 1)
                                    m_Series1.m_nImageIndex++;
                                else
                                    m_Series1.m_nImageIndex = 0;
                            }
                            UpdateDIVImage_Contrast(m_Series1);
                        }

                        // The down point follows the finger, so each page step needs new travel.
                        m_ptLDown.x = (int) event.getX();
                        m_ptLDown.y = (int) event.getY();
                    }
                    break;
                }
                // 三触点以上恢复默认，方便误操作
                if (event.getPointerCount() > 2) {
                    ResetImage(false);
                    UpdateDIVImage(DIVImage.m_Series); // 显示图像

                    if (DIVImage_Contrast != null) {
                        ResetImage_Contrast(false);
                        UpdateDIVImage_Contrast(DIVImage_Contrast.m_Series); // 显示影像2
                    }
                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Down in single (non-contrast) mode. Inside the main view it starts the active tool's first
     * point, or in W/L mode hands the decoder to the view. Outside it, a tap on a thumbnail
     * selects it and shows its series in the main view, and a double tap on a thumbnail whose
     * server list is longer than its local files starts three loaders.
     */
    private void MotionEventActionDown(){
        if (m_ptLDown.x >= DIVImage.getLeft() && m_ptLDown.x < DIVImage.getRight() &&
                m_ptLDown.y >= DIVImage.getTop() && m_ptLDown.y < DIVImage.getBottom())
        {
            // No tool with W/L on: nothing to start, only the decoder is handed to the view.
            if (m_typeImagesTools == ImagesToolsType.ToolsNone && m_bWL == true) {

                DIVImage.m_dicomfile = dicomFile;
            } else {

                // Selecting the main view also deselects the contrast view.
                DIVImage.m_bViewSelected = true;

                if (DIVImage_Contrast != null)
                    DIVImage_Contrast.m_bViewSelected = false;

                DIVImage.postInvalidate();
                if (DIVImage_Contrast != null)
                    DIVImage_Contrast.postInvalidate();

                if (m_typeImagesTools == ImagesToolsType.ToolsLine) {

                    LineMeasure(true);
                    DIVImage.m_dicomfile = dicomFile;
                    UpdateDIVImage(DIVImage.m_Series);

                } else if (m_typeImagesTools == ImagesToolsType.ToolsAngle) {

                    AngleMeasure(true);
                    DIVImage.m_dicomfile = dicomFile;
                    UpdateDIVImage(DIVImage.m_Series);

                } else if (m_typeImagesTools == ImagesToolsType.ToolsRectangle) {

                    System.out.println("Line:-----");
                    RectangleMeasure(true);
                    DIVImage.m_dicomfile = dicomFile;
                    UpdateDIVImage(DIVImage.m_Series);

                } else if (m_typeImagesTools == ImagesToolsType.ToolsWLRect) {

                    DIVImage.m_dicomfile = dicomFile;
                    // The W/L rectangle returns before the redecode that the other tools do.
                    RectanglePix(true);
                    return;
                }
            }
        } else {

            //复制数组，实现按钮连接
            System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
            //为数组最后一位赋值
            mHits[mHits.length - 1] = SystemClock.uptimeMillis();

            for (int i = 0; i < SERIESNUM; i++) {
                DrawImageView DIV = DIVSeriesArray.get(i);
                if (DIV == null)
                    continue;

                if (m_ptLDown.x >= DIV.getLeft() && m_ptLDown.x < DIV.getRight() &&
                        m_ptLDown.y >= DIV.getTop() && m_ptLDown.y < DIV.getBottom())
                {
                    // Double tap: the earlier of the last two downs (mHits[0]) is within 600 ms of
                    // now.
                    if (mHits[0] >= (SystemClock.uptimeMillis() - 600)){
                        if (DIV.m_Series != null
                                && DIV.m_Series.url_files != null
                                && DIV.m_Series.url_files.size() > DIV.m_Series.local_files.size()) {

                            m_aryProgress.get(i).setVisibility(View.VISIBLE);
                            System.out.println("ceshi 3:------双击--------");
                            //双击影像后所要加载的线程
                            DownLoadImage thread = new DownLoadImage(this, DIV.m_Series, m_strStudyNO, false, -1);
                            // The three loaders share the series and study and differ only in the
                            // first setStartInterval argument (0, 1, 2), all with the same step of 3.
                            thread.setStartInterval(0, 3);
                            thread.m_viewer = m_pViewer;
                            thread.DownLoadStart();

                            DownLoadImage thread1 = new DownLoadImage(this, DIV.m_Series, m_strStudyNO, false, -1);
                            thread1.setStartInterval(1, 3);
                            thread1.m_viewer = m_pViewer;
                            thread1.DownLoadStart();

                            DownLoadImage thread2 = new DownLoadImage(this, DIV.m_Series, m_strStudyNO, false, -1);
                            thread2.setStartInterval(2, 3);
                            thread2.m_viewer = m_pViewer;
                            thread2.DownLoadStart();

                        }
                    }

                    // Tapping the thumbnail that is already selected changes nothing more.
                    if (DIV.m_bSelected) {
                        //之前的传出，不做处理
                        return;
                    }

                    DIV.m_bSelected = true;

                    DIV.postInvalidate();

                    // The main view shows the thumbnail's series at that series' own current
                    // index.
                    UpdateDIVImage(DIV.m_Series);
                    //如果存在当前序列文件，则更新滑动滚轮的值
                    if(DIV.m_Series != null && DIV.m_Series.url_files != null &&  DIV.m_Series.url_files.size()  >0){
                        imgseekbar.setMax(DIV.m_Series.url_files.size());
                        imgseekbar.setProgress(1);
                    }

                } else {
                    if (DIV.m_bSelected) {

                        DIV.m_bSelected = false;

                        DIV.postInvalidate();

                    }
                }
            }
        }
    }

    /**
     * Down in contrast mode. A tap on either large view makes it the selected half, where
     * LoadImage puts the next study. A tap on an upper thumbnail selects it, rewinds its series to
     * image 0 and redraws the upper half; otherwise a tap on a lower thumbnail does the same for
     * the contrast half.
     */
    private void MotionEventActionDown_Contrast(){
        if (DIVImage == null && DIVImage_Contrast == null)
            return;

        if (DIVImage_Contrast != null && m_ptLDown.x >= DIVImage_Contrast.getLeft() && m_ptLDown.x < DIVImage_Contrast.getRight() &&
                m_ptLDown.y >= DIVImage_Contrast.getTop() && m_ptLDown.y < DIVImage_Contrast.getBottom())
        {
            DIVImage.m_bViewSelected = false;
            DIVImage_Contrast.m_bViewSelected = true;
            DIVImage.postInvalidate();

            DIVImage_Contrast.postInvalidate();
        }
        else if (DIVImage != null && m_ptLDown.x >= DIVImage.getLeft() && m_ptLDown.x < DIVImage.getRight() &&
                m_ptLDown.y >= DIVImage.getTop() && m_ptLDown.y < DIVImage.getBottom())
        {
            DIVImage.m_bViewSelected = true;
            DIVImage_Contrast.m_bViewSelected = false;
            DIVImage.postInvalidate();

            DIVImage_Contrast.postInvalidate();
        }
        else
        {

            // Finds which upper thumbnail, if any, holds the point; the last match wins.
            int _nSelectedIndex_Series = -1;
            for (int i=0; i<SERIESNUM; i++)
            {
                DrawImageView DIV = DIVSeriesArray.get(i);
                if (DIV == null)
                    continue;

                if (m_ptLDown.x >= DIV.getLeft() && m_ptLDown.x < DIV.getRight() &&
                        m_ptLDown.y >= DIV.getTop() && m_ptLDown.y < DIV.getBottom())
                {
                    _nSelectedIndex_Series = i;
                }
            }	// for (int i=0; i<SERIESNUM; i++)

            if (_nSelectedIndex_Series >= 0)
            {
                for ( int i=0; i<SERIESNUM; i++)
                {
                    DrawImageView DIV = DIVSeriesArray.get(i);

                    if (DIV == null)
                        continue;

                    if (_nSelectedIndex_Series == i)
                    {
                        DIV.m_bSelected = true;
                        if (DIV.m_Series != null)
                        {
                            DIV.m_Series.m_nImageIndex = 0;
                        }
                    }
                    else
                    {
                        DIV.m_bSelected = false;
                    }
                }

                UpdateDrawImageView();
                return;
            }



            {
                for ( int i=0; i<SERIESNUM; i++)
                {
                    DrawImageView DIV = DIVSeriesArray_Contrast.get(i);

                    if (DIV == null)
                        continue;

                    if (m_ptLDown.x >= DIV.getLeft() && m_ptLDown.x < DIV.getRight() &&
                            m_ptLDown.y >= DIV.getTop() && m_ptLDown.y < DIV.getBottom())
                    {
                        // the slot selected before, also one later in the strip, lets go first
                        for (DrawImageView other : DIVSeriesArray_Contrast) if (other != null) other.m_bSelected = false;
                        DIV.m_bSelected = true;
                        if (DIV.m_Series != null)
                        {
                            DIV.m_Series.m_nImageIndex = 0;
                        }

                        UpdateDrawImageView_Contrast();
                    }
                    else
                    {
                        DIV.m_bSelected = false;
                    }
                }
            }
        }
    }

    /**
     * Lift in single mode. With a tool, the lift inside the main view completes the shape or
     * places the probe. Without one, a lift inside the main view ends a zoom or turns one page by
     * swipe direction, fetching the next image from the server when it is not yet on disk. A lift
     * outside it moves the thumbnail base by one series.
     */
    private void MotionEventActionUp( int nX, int nY ){
        System.out.println("20190428MotionEventActionUp");
        if (m_typeImagesTools != ImagesToolsType.ToolsNone) {
            if (m_ptLDown.x >= DIVImage.getLeft() && m_ptLDown.x < DIVImage.getRight() &&
                    m_ptLDown.y >= DIVImage.getTop() && m_ptLDown.y < DIVImage.getBottom()) {

                if (m_typeImagesTools == ImagesToolsType.ToolsProbe) {					//探头测试
                    DIVImage.m_ptProbe = new Point();
                    // Probe position in view coordinates: screen point minus the view's left, and
                    // minus its top and the status bar.
                    DIVImage.m_ptProbe.x = m_ptLDown.x - DIVImage.getLeft();
                    DIVImage.m_ptProbe.y = m_ptLDown.y - DIVImage.getTop() - STATUS;
                } else if (m_typeImagesTools == ImagesToolsType.ToolsLine) {			//直线测量

                    LineMeasure(false);

                } else if (m_typeImagesTools == ImagesToolsType.ToolsAngle) {

                    AngleMeasure(false);

                } else if (m_typeImagesTools == ImagesToolsType.ToolsRectangle) {

                    RectangleMeasure(false);

                } else if (m_typeImagesTools == ImagesToolsType.ToolsWLRect) {

                    DIVImage.m_dicomfile = dicomFile;
                    RectanglePix(false);
                    return;
                }

                DIVImage.m_dicomfile = dicomFile;

                UpdateDIVImage(DIVImage.m_Series);

            }
            return;
        } else {

            if (m_ptLDown.x >= DIVImage.getLeft() && m_ptLDown.x < DIVImage.getRight() &&
                    m_ptLDown.y >= DIVImage.getTop() && m_ptLDown.y < DIVImage.getBottom()) {

                if (m_bWL) {
                    DIVImage.m_dicomfile = dicomFile;
                    return;
                }

                // The lift that ends a pinch resets the scale to 1; if mIsFirst was cleared it is
                // set back and no page turn happens.
                if (DIVImage.m_bZoom) {
                    DIVImage.m_fScale = 1.0f;
                    if (!mIsFirst) {
                        mIsFirst = true;
                        return;
                    }
                }
                // Pan offsets reset before paging.
                DIVImage.m_nOffMoveY = DIVImage.m_nOffMoveX = 0;

                //获取最大翻页值
                Series series = DIVImage.m_Series;
                if (series == null)
                    return;

                int _nLength = 0;
                // The paging range is the server count when known.
                if (series.url_files != null)
                    _nLength = series.url_files.size();
                else
                    _nLength = series.local_files.size();

                //向前翻到第一张之前时，跳到已下载的最后一张

                if (nX < 0 && Math.abs(nX) > Math.abs(nY) && Math.abs(nX) > 15
                        || nY < 0 && Math.abs(nY) > Math.abs(nX) && Math.abs(nY) > 15) {
                    if (series.m_nImageIndex > 0)
                        series.m_nImageIndex--;
                    else
                        series.m_nImageIndex = _nLength > series.local_files.size() ? series.local_files.size() - 1 : _nLength - 1;
                } else if (nX > 0 && Math.abs(nX) > Math.abs(nY) && Math.abs(nX) > 15
                        || nY > 0 && Math.abs(nY) > Math.abs(nX) && Math.abs(nY) > 15) {

                    // Forward past the last server image wraps to 0.
                    if (series.m_nImageIndex < _nLength - 1) {
                        series.m_nImageIndex++;

                        // With 4 local files, moving to index 4 fetches that image alone and shows
                        // the spinner, returning before the slider update below.
                        if (series.url_files != null && series.m_nImageIndex >= series.local_files.size()) {

                            series.m_bOne = true;
                            //当前翻页如果超出已下载的数量，则去服务器点下一张
                            final DownLoadImage thread = new DownLoadImage(this, series, m_strStudyNO, true, series.m_nImageIndex);
                            thread.m_viewer = m_pViewer;
                            thread.DownLoadStart();
                            DIVProg.setVisibility(View.VISIBLE);
                            return;
                        }
                    } else
                        series.m_nImageIndex = 0;
                }
                System.out.println("ceshi fanye:----------0");

                imgseekbar.setProgress(series.m_nImageIndex + 1);
                System.out.println("ceshi : 滑动在哪里2：" + (series.m_nImageIndex + 1));
                if(DIVSliceImage != null && DIVSliceImage.m_psliceScout != null) {


                    DIVSliceImage.m_pMoveScout = new SliceStruct();
                    dicomFile.SliceTag(DIVImage.m_strImageFile, DIVSliceImage.m_pMoveScout);
                    DIVSliceImage.postInvalidate();
                }
            } else {
                //在序列缩略图区域滑动，横屏时按纵向位移，竖屏时按横向位移

                if (mScreenHeight < mScreenWidth) {
                    // A strip swipe needs 25 px along the strip's axis: x travel in portrait, y
                    // travel in landscape.
                    if (Math.abs(nY) < 25)
                        return;
                } else {
                    if (Math.abs(nX) < 25)
                        return;
                }

                if (seriesArrayList == null)
                    return;

                int _nSeriesLength = seriesArrayList.size();
                // With five or fewer series the base cannot move.
                if (_nSeriesLength <= 5)
                    return;

                if (mScreenHeight < mScreenWidth)
                    nX = nY;

                // A swipe right, or down in landscape, moves back one series; the other way moves
                // forward while a series remains past the fifth slot.
                if (nX > 0) {
                    if (m_nBaseSeriesIndex > 0)
                        m_nBaseSeriesIndex--;
                } else {
                    if (m_nBaseSeriesIndex + 5 < _nSeriesLength)
                        m_nBaseSeriesIndex++;
                }

                System.out.println("aaa滑动1-－－－4－UP---nX="+String.valueOf(nX)+"----nY="+String.valueOf(nY));

            }
        }
        System.out.println("20190428MotionEventActionUp----DONE");
    }

    /**
     * Lift in contrast mode. On either large view a swipe turns both halves one image in the same
     * direction, stopping at the ends instead of wrapping, and a lift that ends a zoom only resets
     * the scale. On a thumbnail column a vertical swipe of 25 px or more scrolls that column by
     * one series.
     */
    private void MotionEventActionUp_Contrast( int nX, int nY ){
        Series series = DIVImage.m_Series;
        // && binds tighter than ||: the main view hit with a series, or the contrast view hit with
        // a series.
        if (series != null && m_ptLDown.x >= DIVImage.getLeft() && m_ptLDown.x < DIVImage.getRight() &&
                m_ptLDown.y >= DIVImage.getTop() && m_ptLDown.y < DIVImage.getBottom() ||
                DIVImage_Contrast.m_Series != null && m_ptLDown.x >= DIVImage_Contrast.getLeft() && m_ptLDown.x < DIVImage_Contrast.getRight() &&
                        m_ptLDown.y >= DIVImage_Contrast.getTop() && m_ptLDown.y < DIVImage_Contrast.getBottom()) {
            if (m_bWL)
                return;

            if (DIVImage.m_bZoom || DIVImage_Contrast.m_bZoom) {
                DIVImage.m_fScale = 1.0f;
                DIVImage_Contrast.m_fScale = 1.0f;
                mIsFirst = true;
                return;
            }

            //获取最大翻页值
            Series _series = DIVImage.m_Series;
            Series _series_contrast = DIVImage_Contrast.m_Series;
            if (_series == null && _series_contrast == null)
                return;

            //翻页不允许超过已下载文件的数量
            int size = 0;
            int size_contrast = 0;
            if (_series != null)
                size = _series.local_files.size();
            if (_series_contrast != null)
                size_contrast = _series_contrast.local_files.size();

            if (nX < 0 && Math.abs(nX) > Math.abs(nY) && Math.abs(nX) > 15 ||
                    nY < 0 && Math.abs(nY) > Math.abs(nX) && Math.abs(nY) > 15) {
                if (_series != null) {
                    if (_series.m_nImageIndex > 0)
                        _series.m_nImageIndex--;
                    UpdateDIVImage(_series);
                }
                if (_series_contrast != null) {
                    if (_series_contrast.m_nImageIndex > 0)
                        _series_contrast.m_nImageIndex--;
                    UpdateDIVImage_Contrast(_series_contrast);
                }
            } else if (nX > 0 && Math.abs(nX) > Math.abs(nY) && Math.abs(nX) > 15 ||
                    nY > 0 && Math.abs(nY) > Math.abs(nX) && Math.abs(nY) > 15) {
                if (_series != null) {
                    if (_series.m_nImageIndex < size - 1)
                        _series.m_nImageIndex++;
                    UpdateDIVImage(_series);
                }
                if (_series_contrast != null) {
                    if (_series_contrast.m_nImageIndex < size_contrast - 1)
                        _series_contrast.m_nImageIndex++;
                    UpdateDIVImage_Contrast(_series_contrast);
                }
            }
        } else {

            if (Math.abs(nY) < 25)
                return;

            for (	int i=0; i<SERIESNUM; i++)
            {
                DrawImageView DIV = DIVSeriesArray.get(i);
                if (DIV == null)
                    continue;

                if (m_ptLDown.x >= DIV.getLeft() && m_ptLDown.x < DIV.getRight() &&
                        m_ptLDown.y >= DIV.getTop() && m_ptLDown.y < DIV.getBottom())
                {
                    if (seriesArrayList == null)
                        continue;

                    int _nSeriesLength = seriesArrayList.size();
                    if (_nSeriesLength <= 5)
                        return;

                    if (nY > 0)
                    {
                        if (m_nBaseSeriesIndex > 0)
                            m_nBaseSeriesIndex--;
                    }
                    else
                    {
                        if (m_nBaseSeriesIndex + 5 < _nSeriesLength)
                            m_nBaseSeriesIndex++;
                    }

                    UpdateDrawImageView();
                    return;
                }
            }

            for (	int i=0; i<SERIESNUM; i++)
            {
                DrawImageView DIV = DIVSeriesArray_Contrast.get(i);
                if (DIV == null)
                    continue;

                if (m_ptLDown.x >= DIV.getLeft() && m_ptLDown.x < DIV.getRight() &&
                        m_ptLDown.y >= DIV.getTop() && m_ptLDown.y < DIV.getBottom())
                {
                    if (seriesArrayList_Contrast == null)
                        continue;

                    int _nSeriesLength = seriesArrayList_Contrast.size();
                    if (_nSeriesLength <= 5)
                        return;

                    if (nY > 0)
                    {
                        if (m_nBaseSeriesIndex_Contrast > 0)
                            m_nBaseSeriesIndex_Contrast--;
                    }
                    else
                    {
                        if (m_nBaseSeriesIndex_Contrast + 5 < _nSeriesLength)
                            m_nBaseSeriesIndex_Contrast++;
                    }

                    UpdateDrawImageView_Contrast();
                    return;
                }
            }
        }
    }

    /**
     * Contrast counterpart of UpdateDrawImageView. Each lower thumbnail shows the first file of
     * seriesArrayList_Contrast[base + slot], decoded into tes_contrastN.jpg, and the selected slot
     * redecodes the contrast view. No ECG read is tried here.
     */
    private void UpdateDrawImageView_Contrast(){
        if (seriesArrayList_Contrast == null)
            return;

        int _nSeriesLength = seriesArrayList_Contrast.size();

        for (int i=0; i<SERIESNUM; i++)
        {
            DrawImageView DIV = DIVSeriesArray_Contrast.get(i);

            if (DIV == null)
                continue;

            if (_nSeriesLength <= i)
            {
                DIV.m_strImageFile = null;
                DIV.m_strImageJpg = null;
                DIV.postInvalidate();
                continue;
            }

            StringBuffer sbJpg = new StringBuffer();
            sbJpg.append(ViewerActivity.this.getFilesDir());
            sbJpg.append("/dicomImage/tes_contrast");
            sbJpg.append(String.valueOf(i));
            sbJpg.append(".jpg");

            // The old jpg is deleted first, so its presence after Open shows the decode worked.
            File file = new File(sbJpg.toString());
            if (file.exists())
                file.delete();

            Series series = seriesArrayList_Contrast.get(m_nBaseSeriesIndex_Contrast + i);
            DIV.m_Series = series;
            if (series == null || series.local_files == null)
                continue;

            if (series.local_files.size() <= 0)
            {
                DIV.m_strImageJpg = null;
                DIV.postInvalidate();

                if (DIV.m_bSelected == true)
                    DIVImage_Contrast.m_strImageJpg = null;

                continue;
            }

            String strFDBFiles = series.local_files.get(0);
            DIV.m_strImageFile = strFDBFiles;
            dicomFile.Open(strFDBFiles, sbJpg.toString(), null);

            File _file = new File(sbJpg.toString());
            if (!_file.exists())
            {
                DIV.m_strImageJpg = null;
                DIV.postInvalidate();

                if (DIV.m_bSelected == true)
                    DIVImage_Contrast.m_strImageJpg = null;
            }
            else
            {
                DIV.m_strImageJpg = sbJpg.toString();

                if (DIV.m_bSelected == true)
                {
                    UpdateDIVImage_Contrast(DIV.m_Series);
                }
                DIV.postInvalidate();
            }
        }	// for (int i=0; i<SERIESNUM; i++)
    }

    /**
     * Redecodes the contrast view at the series' current image with its window settings into
     * test_contrast.jpg. When no jpg comes out, only the jpg path is cleared.
     */
    private void UpdateDIVImage_Contrast(Series series){
        if (DIVImage_Contrast != null)
        {
            DIVImage_Contrast.clearImagePatInfo();
        }

        String sPathFDB = series.local_files.get(series.m_nImageIndex);
        ImagePatInfo ImageInfo = new ImagePatInfo();
        ImageInfo.m_nLevel = series.nLevel;
        ImageInfo.m_nWidth = series.nWidth;
        ImageInfo.m_nLevelOffset = series.nLevelOffset;
        ImageInfo.m_nWidthOffset = series.nWidthOffset;

        StringBuffer sbFileJpg = new StringBuffer();
        sbFileJpg.append(ViewerActivity.this.getFilesDir());
        sbFileJpg.append("/dicomImage/test_contrast.jpg");
        File fileJpg = new File(sbFileJpg.toString());
        if (fileJpg.exists())
            fileJpg.delete();
        //得到jpeg文件地址
        dicomFile.Open(sPathFDB, sbFileJpg.toString(), ImageInfo);
        fileJpg = new File(sbFileJpg.toString());
        if (!fileJpg.exists())
        {
            DIVImage_Contrast.m_strImageJpg = null;

            return;
        }

        DIVImage_Contrast.m_ImagePatInfo = ImageInfo;
        DIVImage_Contrast.m_strImageFile = sPathFDB;
        DIVImage_Contrast.m_strImageJpg = sbFileJpg.toString();
        DIVImage_Contrast.m_Series = series;
        DIVImage_Contrast.postInvalidate();
    }

    /**
     * Deletes a file, or a folder depth-first: its contents go first, because java.io.File deletes
     * a folder only when it is empty.
     */
    public void DeleteFile(File srcfile) {
        if (!srcfile.exists()) return;

        if (srcfile.isFile()) {
            srcfile.delete();
        } else if (srcfile.isDirectory()) {
            File[] fileList = srcfile.listFiles();
            // 如果文件夹里面没有文件了 则直接删除
            if (fileList == null || fileList.length == 0) {
                srcfile.delete();

            } else {
                for (File file : fileList) {
                    // 再递归
                    DeleteFile(file);
                }

                //先删除完里面文件夹后删除文件夹
                srcfile.delete();

            }
        }
    }

    /**
     * Two-step line. With count 0 a new line starts at the down point with both ends equal; with
     * count 1 the last line's second end follows the point, and a lift (bMove false) finishes it.
     * Points are in view coordinates: screen minus the view's left, and minus its top and STATUS.
     */
    private void LineMeasure(boolean bMove){
        if (ImagesTouchCount == 0)
        {
            if (DIVImage.m_aryLines == null)
            {
                DIVImage.m_aryLines = new ArrayList<Line>();
            }

            Line line = new Line();
            Point pt = new Point();
            pt.x = m_ptLDown.x - DIVImage.getLeft();
            pt.y = m_ptLDown.y - DIVImage.getTop() - STATUS;
            // Both ends share one Point object until the second end is replaced.
            line.ptPointA = pt;
            line.ptPointB = pt;
            DIVImage.m_aryLines.add(line);
            ImagesTouchCount = 1;
        }
        else if (ImagesTouchCount == 1)
        {
            if (DIVImage.m_aryLines == null)
                return;

            int line_count = DIVImage.m_aryLines.size();
            if (line_count <= 0)
                return;

            Line line = DIVImage.m_aryLines.get(line_count-1);
            if (line == null)
                return;

            Point pt = new Point();
            pt.x = m_ptLDown.x - DIVImage.getLeft();
            pt.y = m_ptLDown.y - DIVImage.getTop() - STATUS;
            line.ptPointB = pt;

            if (!bMove)
                ImagesTouchCount = 0;
        }
    }

  /**
   * Three-point angle. The start puts A, B and C on the down point; with count 1, B follows the
   * finger until a lift; with count 2, the next touch moves C until a lift, which ends the angle.
   */
  private void AngleMeasure(boolean bMove) {
    if (ImagesTouchCount == 0) {
      if (DIVImage.m_aryAngles == null) {
        DIVImage.m_aryAngles = new ArrayList<>(); // 角度列表
      }

      Angles pAngleTemp = new Angles();
      Point pt = new Point();
      pt.x = m_ptLDown.x - DIVImage.getLeft();
      pt.y = m_ptLDown.y - DIVImage.getTop() - STATUS;
      pAngleTemp.ptPointA = pt;
      pAngleTemp.ptPointB = pt;
      pAngleTemp.ptPointC = pt;
      DIVImage.m_aryAngles.add(pAngleTemp);

      ImagesTouchCount = 1;
    } else if (ImagesTouchCount == 1) {
      if (DIVImage.m_aryAngles == null) {
        return;
      }
      int n = DIVImage.m_aryAngles.size();
      if (n <= 0) {
        return;
      }
      Angles pAngleTemp = DIVImage.m_aryAngles.get(n - 1);
      Point pt = new Point();
      pt.x = m_ptLDown.x - DIVImage.getLeft();
      pt.y = m_ptLDown.y - DIVImage.getTop() - STATUS;

      if (pAngleTemp == null) {
        return;
      }

      pAngleTemp.ptPointB = pt;
      if (!bMove) {
        ImagesTouchCount = 2;
      }
    } else if (ImagesTouchCount == 2) {
      if (DIVImage.m_aryAngles == null) {
        return;
      }

      int n = DIVImage.m_aryAngles.size();
      if (n <= 0) {
        return;
      }
      Angles pAngleTemp = DIVImage.m_aryAngles.get(n - 1);
      Point pt = new Point();
      pt.x = m_ptLDown.x - DIVImage.getLeft();
      pt.y = m_ptLDown.y - DIVImage.getTop() - STATUS;

      if (pAngleTemp == null) {
        return;
      }

      pAngleTemp.ptPointC = pt;

      if (!bMove) {
        ImagesTouchCount = 0;
      }
    }
  }

  /**
   * Two-corner rectangle: corner A at the down point, corner B follows the finger and is fixed on
   * lift.
   */
  private void RectangleMeasure(boolean bMove) {
    Point pt;
    if (ImagesTouchCount == 0) {
      if (DIVImage.m_aryRectangles == null) {
        DIVImage.m_aryRectangles = new ArrayList<>(); // 矩形列表
      }

      Rectangles pRectTemp = new Rectangles();
      pt = new Point();
      pt.x = m_ptLDown.x - DIVImage.getLeft();
      pt.y = m_ptLDown.y - DIVImage.getTop() - STATUS;
      pRectTemp.ptPointA = pt;
      pRectTemp.ptPointB = pt;
      DIVImage.m_aryRectangles.add(pRectTemp);

      ImagesTouchCount = 1;
    } else if (ImagesTouchCount == 1) {
      if (DIVImage.m_aryRectangles == null) {
        return;
      }

      int n = DIVImage.m_aryRectangles.size();
      if (n <= 0) {
        return;
      }
      Rectangles pRectTemp = DIVImage.m_aryRectangles.get(n - 1);
      pt = new Point();
      pt.x = m_ptLDown.x - DIVImage.getLeft();
      pt.y = m_ptLDown.y - DIVImage.getTop() - STATUS;

      if (pRectTemp == null) {
        return;
      }

      pRectTemp.ptPointB = pt;
      if (!bMove) {
        ImagesTouchCount = 0;
      }
    }

  }

  /**
   * W/L rectangle, one at a time in DIVImage.m_pRectPix. A down sets both corners; moves put
   * corner B at the move point, the lift puts it at the lift point and sets m_bOver, and the view
   * then redraws.
   */
  private void RectanglePix(boolean bMove) {
    Point pt;

    if (ImagesTouchCount == 0) {
      DIVImage.m_pRectPix = new RectanglesPix();
      pt = new Point();
      pt.x = m_ptLDown.x - DIVImage.getLeft();
      pt.y = m_ptLDown.y - DIVImage.getTop() - STATUS;

      DIVImage.m_pRectPix.ptPointA = pt;
      DIVImage.m_pRectPix.ptPointB = pt;
      ImagesTouchCount = 1;
    } else if (ImagesTouchCount == 1) {
      if (DIVImage.m_pRectPix == null) {
        return;
      }
      pt = new Point();
      if (bMove) {
        pt.x = m_ptLMove.x - DIVImage.getLeft();
        pt.y = m_ptLMove.y - DIVImage.getTop() - STATUS;
      } else {
        pt.x = m_ptLUp.x - DIVImage.getLeft();
        pt.y = m_ptLUp.y - DIVImage.getTop() - STATUS;

        ImagesTouchCount = 0;
        DIVImage.m_pRectPix.m_bOver = true;

        System.out.println("---Up x=" + String.valueOf(pt.x) + "---y="
            + String.valueOf(pt.y) + "\n");
      }
      DIVImage.m_pRectPix.ptPointB = pt;
    }

    if(DIVImage != null){
      DIVImage.postInvalidate();
    }
  }

  /**
   * Stores a 3-D position. For each layout cell other than the selected one, the cell's
   * LoadReverseMove picks a file index of its series for that position; that file is decoded into
   * the cell's testN.jpg with the series' window settings, and the cell redraws.
   */
  public void CalMoveDistance(float Posx, float Posy, float Posz){
    m_scoutPosx = Posx;
    m_scoutPosy = Posy;
    m_scoutPosz = Posz;
    // At most four cells, and only those with a series behind them.
    for(int i=0;DIVSeriesArrayLayout != null && i<DIVSeriesArrayLayout.size() && i<4;i++){
      DrawImageView divimage= null;
      divimage =  DIVSeriesArrayLayout.get(i);

      if(!divimage.m_bViewSelected){
        if(i<DIVSeriesArrayLayout.size() && m_nBaseSeriesIndex+i <seriesArrayList.size()){
          Series series = seriesArrayList.get(m_nBaseSeriesIndex + i);
          int nIndexFiles = divimage.LoadReverseMove(series, Posx, Posy, Posz);
          System.out.println("ceshi:-----nIndexFiles=" + String.valueOf(nIndexFiles));
          // The chosen index is kept in series.nIndexFiles; m_nImageIndex is left as it was.
          series.nIndexFiles =nIndexFiles;
          divimage.m_bReverseMove = true;
          divimage.m_strImageFile = series.local_files.get(nIndexFiles);
          StringBuffer ImageJgpName = new StringBuffer();
          ImageJgpName.append(getFilesDir()+"/dicomImage/test");
          ImageJgpName.append(String.valueOf(i));
          ImageJgpName.append(".jpg");
          divimage.m_strImageJpg = ImageJgpName.toString();
          File file = new File(ImageJgpName.toString());
          if (file.exists()) {
            file.delete();
          }
          ImagePatInfo imagePatInfo = new ImagePatInfo();
          imagePatInfo.m_nLevel = series.nLevel;
          imagePatInfo.m_nWidth = series.nWidth;
          imagePatInfo.m_nLevelOffset = series.nLevelOffset;
          imagePatInfo.m_nWidthOffset = series.nWidthOffset;
          dicomFile.Open(series.local_files.get(nIndexFiles), ImageJgpName.toString(), imagePatInfo);
          divimage.m_ImagePatInfo = imagePatInfo;
          // 更新界面
          divimage.postInvalidate();
        }
      }
    }

  }

  @Override
  public void onDestroy()
  {
    System.out.println("ceshi    ------onDestroy");
    super.onDestroy();
  }

  /**
   * Inverse of Encode. The first digit is the key k. Each following hex digit is reduced by a
   * shift that starts at k + 3 and drops by one per digit, going back to k + 3 when it reaches 1;
   * results below 0 wrap by adding 16. The recovered hex digits are read in pairs as character
   * codes.
   */
  public static String Decode(String mtext) {//解码
    StringBuffer HexSection = new StringBuffer();
    StringBuffer TailSection = new StringBuffer();
    // "073" gives key 0 and shift 3: 7 - 3 = 4, then with shift 2, 3 - 2 = 1, so the hex is 41,
    // the character A.
    int Flag = Integer.parseInt(mtext.substring(0,1));
    long Shift_Key = Flag + 3L;
    long Num_Section = Shift_Key;
    for (int i = 1; i < mtext.length(); i++) {
      //循环的目的就是将字符串解密后再16进制转换为字符串, "SectionNumber"是截取加密文本中每个字符(hex解密前)
      int SectionNumber = Integer.valueOf(mtext.substring(i,i+1),16);
      //这里就是hex解密的改变key值的过程
      SectionNumber = SectionNumber - (int)Shift_Key;
      Shift_Key = Shift_Key - 1;
      // With key 0 the shifts cycle 3, 2, 3, 2 and so on.
      if (Shift_Key == 1) {//把key还原成一开始key的值
        Shift_Key = Num_Section;
      }
      if (SectionNumber < 0) {//注意字符的值不能小于0
        SectionNumber = SectionNumber + 16;
      }
      //toHexString是得到对应ascii码的16进制(除了位数是奇数时,估计得到时十六进制数前边是不会出现"0").toUpperCase是字符转换为大写,与加密时对应
      String Section_Encode = Integer.toHexString(SectionNumber).toUpperCase();
      HexSection.append(Section_Encode);
    }
    int Num = HexSection.length();
    //示例16进制解密后是“416C61”,对16进制两两截取,得到ascii码对应的字符
    for (int j = 0; j < Num; j = j+2) {
      String text = HexSection.substring(j,j+2);
      int bMapped = Integer.valueOf(text,16);
      String bMappedString=String.valueOf((char)bMapped);
    //在输出的字符串TailSection后追加新的字符
    TailSection.append(bMappedString);
    }
    return TailSection.toString();
  }

  /**
   * Writes each character's code as uppercase hex, then outputs a key digit followed by each hex
   * digit shifted up by a cycling amount, modulo 16. GetStudyUID sends the study number in this
   * form.
   */
  public static String Encode(String mtext) {//加密
    StringBuffer HexSection = new StringBuffer();
    StringBuffer TailSection = new StringBuffer();
    for (int d = 0; d < mtext.length(); d++) {
      //将字符转换成16进制,然后将16进制小写转换成大写
      HexSection.append(Integer.toHexString((int)mtext.charAt(d)).toUpperCase());
    }
    Long MaxINT = Long.valueOf("7fffffff",16);
    // 9 * random is below 9 and MaxINT is 2147483647, so the quotient is below 1 and the cast
    // gives 0: the key digit written is 0 and the shift starts at 3.
    Long ShiftKey = (long) ((9.0*Math.random())/MaxINT);
    Long ForKey = ShiftKey;
    TailSection.append(String.valueOf(ShiftKey));//利用随机数得到一位密钥
    //shift_key表示从第(1~shift_key)位取字符,num表示每个shift_key循环过后next_shift_key=num
    ShiftKey = ShiftKey + 3;
    Long Num = ShiftKey;
    //Num_Section表示HexSection的长度
    int Num_Section = HexSection.length();
    for (int k = 0; k < Num_Section; k++) {
      //hex表示从HexSection中截取的一位,示例:41,6C,61
      String hex = HexSection.substring(k,k+1);
      //hexcode表示hex对应的数值
      int HexCode = Integer.valueOf(hex,16);
      // A digit F with shift 3 gives 18, which the next check wraps to 2.
      int EncodeNum = (int)(HexCode + ShiftKey);
      ShiftKey = ShiftKey - 1;
        if (ShiftKey == 1) { //为了将Hex截取的个数划分成一组一组组成循环数组
          ShiftKey = Num;
        }
        //加密
        if (EncodeNum > 15) {
          EncodeNum = EncodeNum - 16;
        }
        String MapCode = Integer.toHexString(EncodeNum).toUpperCase();
        TailSection.append(MapCode);
      }
    return TailSection.toString();//返回加密字符串
    }

  /**
   * Doctor code for callers, with null turned into an empty string.
   */
  public String GetLoginCode() {
    return mApp.getDoctorCode() == null? "" : mApp.getDoctorCode();
  }

  /**
   * Doctor name for callers, with null turned into an empty string.
   */
  public String GetLoginName() {
    return mApp.getDoctorName() == null? "" : mApp.getDoctorName();
  }
}
