package com.dalvovik.eradmicroimage.dicomview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.dalvovik.eradmicroimage.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ViewerActivity extends Activity {

	/**
	 * This is the height of the top button bar, used as the image's top margin while the bar
	 * shows.
	 */
	public static int BTNHEIGHT = 45;

	/**
	 * This is static, so it is shared by every instance of this activity.
	 */
	private static DicomFile dicomFile;

	private enum ImagesToolsType {
		ToolsNone,
		ToolsLine,
		ToolsAngle,
		ToolsArrow,
		ToolsRectangle,
		ToolsEllipse,
		ToolsWLRect,
		ToolsText,
		ToolsProbe;
	}

	private int mScreenWidth = 0;
	private int mScreenHeight = 0;

	private String		 m_strStudyNO = null;

	private ArrayList<DrawImageView>    DIVSeriesArray = null;
	private DrawImageView				DIVImage = null;
	private DrawImageView				DIVSliceImage = null;
	private ArrayList<Series>	        seriesArrayList = null;
	private DrawImageView				DIVImage_Contrast = null;
	private int						m_nBaseSeriesIndex = 0;
	private boolean 					m_bRotateS = false;

	private PopupWindow 	popLocalImage = null;

	private View viewLocalImage = null;
	private ListView lv_localImage;
	private LocalImageAdapter localAdapter = null;
	private List<String> m_localAry = null;

	private boolean m_bContrast = false;

	private List<WLSetting> groups;
	private ListView lv_group;

	private PopupWindow popView = null;
	private View view;

	private GroupAdapter groupAdapter = null;
	/**
	 * -1 means no row has been chosen yet.
	 */
	private int m_nSelectedPos = -1;

	private EditText edit_name = null;
	private EditText edit_w = null;
	private EditText edit_l = null;
	private ImagesToolsType  m_typeImagesTools = ImagesToolsType.ToolsNone;
	private int    ImagesTouchCount = 0;

	private boolean m_bHideBtn = false;
	private boolean m_bHideSeries = false;

	private ArrayList<DrawImageView>    DIVSeriesArrayLayout = null;
	private boolean 					m_bLayout = false;
	private boolean	m_bDownLoad	= false;
	private boolean	m_bReSlice = false;

	private OnClickListener button_deletewlset_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// m_nSelectedPos is also written by the local image list, so this removes the position
			// tapped last in either list before the settings are saved.
			groups.remove(m_nSelectedPos);
			WriteSettingInfo();
		}
	};


	private OnClickListener button_hideseries_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			System.out.println("20190428//1*1 模式下为向下隐藏序列，2*2模式下为序列翻页");
			if (m_bLayout)
			{
				// In the 2×2 layout the base index moves forward two series at a time, and only
				// while more than four series lie past it. With seven series it goes 0, then 2,
				// then 4, and stops there.
				if (m_nBaseSeriesIndex + 4 < seriesArrayList.size()) {
					m_nBaseSeriesIndex += 2;
				}
				UpdateLayoutDrawImageView();
				return;
			}

			// The thumbnail strip is one fifth of the screen width, so on a 1080-pixel-wide screen
			// the image grows or shrinks by 216 pixels. The layout height and
			// DIVImage.mScreenHeight must change together.
			int nSubSize = mScreenWidth / 5;
			int nParentSize = 0;
			if (!m_bHideBtn)
				nParentSize += BTNHEIGHT;
			ImageButton imgbtn = (ImageButton)findViewById(R.id.hideseries);
			Resources resource = (Resources) getResources();
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) DIVImage.getLayoutParams();
			// The top margin is BTNHEIGHT (45) while the button bar shows, and 0 once it is
			// hidden.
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
			// Keeps the toggle button sitting 2 pixels above the image's bottom edge. For example,
			// 45 + 1200 - 60 - 2 = 1183.
			linearParams1.topMargin = nParentSize+linearParams.height-linearParams1.height- 2;
			imgbtn.setLayoutParams(linearParams1);
			imgbtn.bringToFront();

			ImageButton imgbtnmore = (ImageButton)findViewById(R.id.hidebtn);
			imgbtnmore.bringToFront();

			// The flag flips last so the branch above acts on the state from before this click.
			m_bHideSeries = !m_bHideSeries;
		}
	};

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
				SharedPreferences sharedPrefs = getSharedPreferences("SETTING_INFOS",	Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = sharedPrefs.edit();
				m_bDownLoad	= sharedPrefs.getBoolean("bDownLoad", false);
				dowloadcb.setChecked(m_bDownLoad);

				m_localAry = new ArrayList<String>();

				File file=new File(ViewerActivity.this.getFilesDir()+"/dicomImage/");
				// A missing folder still falls through. listFiles then returns null, and the list
				// stays empty.
				if (!file.exists())
					mHandler.obtainMessage(0, "本地无图像文件！").sendToTarget();

				File[] array = file.listFiles();
				if (array != null) {
					for(int i=0;i<array.length;i++) {
						// Only subdirectories are listed, and each folder name is used as a study
						// number.
						if (array[i].isDirectory()) {
							m_localAry.add(array[i].getName());
							System.out.println("ceshi:-------" + array[i].getName());
						}
					}
				}


				localAdapter = new LocalImageAdapter(ViewerActivity.this, m_localAry);
				lv_localImage.setAdapter(localAdapter);

				// Portrait uses half the width by a quarter of the height, so 1080×1920 gives
				// 540×480. Landscape uses a third of the height by a quarter of the width.
				if (mScreenWidth < mScreenHeight) {
					popLocalImage = new PopupWindow(viewLocalImage, mScreenWidth / 2, mScreenHeight / 4);
				} else {
					popLocalImage = new PopupWindow(viewLocalImage, mScreenHeight / 3, mScreenWidth / 4);
				}
			}
			popLocalImage.setFocusable(true);
			popLocalImage.setOutsideTouchable(true);
			// A background drawable is needed for outside touches to dismiss the popup on older
			// platform versions.
			popLocalImage.setBackgroundDrawable(new BitmapDrawable());
			popLocalImage.showAsDropDown(v, 0,0);
			lv_localImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// 修改listview中被选中项的背景颜色
					localAdapter.setSelectedPosition(position);
					localAdapter.notifyDataSetInvalidated();
					m_nSelectedPos = position;
					m_strStudyNO = m_localAry.get(position);
					// The contrast view is reset only when contrast mode is on and that view is
					// selected. Otherwise the main view is reset.
					if (m_bContrast && DIVImage_Contrast != null && DIVImage_Contrast.m_bViewSelected)
						ResetImage_Contrast(true);
					else
						ResetImage(true);

					new Thread(){
						public void run(){

							// The study number is passed to mHandler as message 4.
							mHandler.obtainMessage(4, m_strStudyNO).sendToTarget();
						}
					}.start();

					Button btn = (Button) view.findViewById(R.id.btndel);
					btn.setOnClickListener(button_dellocal_listener);

				}
			});


		}
	};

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
			// Both views are reset whichever way the box is set, and then redrawn.
			ResetImage(true);
			ResetImage_Contrast(true);

			UpdateDrawImageView();
			LinearLayout btnlayout = (LinearLayout)findViewById(R.id.btnmorelayout);
			btnlayout.bringToFront();
		}
	};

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
			// This checks at most five thumbnail views, or four in the 2×2 layout, and never more
			// than there are series. The first match becomes the scout source.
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
						// && binds tighter than ||. A view qualifies if it is selected, or if the
						// layout is 2×2 and it is the selected view.
						if (DIV.m_bSelected || m_bLayout && DIV.m_bViewSelected)
						{
							DIVSliceImage = DIV;
							System.out.println("ceshi:----测试定位线－－－－－－－－4");
							// A fresh SliceStruct is attached before SliceTag is given the view's
							// image file.
							DIVSliceImage.m_psliceScout = new SliceStruct();

							dicomFile.SliceTag(DIVSliceImage.m_strImageFile, DIVSliceImage.m_psliceScout);

							break;
						}
					}
				}
			}
		}
	};

	@SuppressLint("NewApi")
	private OnClickListener button_resetimage_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			m_typeImagesTools = ImagesToolsType.ToolsNone;
			ImagesTouchCount = 0;
			m_bReSlice = false;

			ResetImage(false);
			// After the reset, the current series is reloaded. The contrast view is handled only
			// if it exists.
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

				// Once the tool is cleared, the window/level button is shown gray and the reslice
				// button black. All other tool buttons are cleared to transparent.
				imgreview = (ImageButton)findViewById(R.id.btnwl);
				imgreview.setBackgroundColor(Color.GRAY);
				imgreview = (ImageButton)findViewById(R.id.btnreslice);
				imgreview.setBackgroundColor(Color.BLACK);
		}
	};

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

				// Built once; later opens reuse the same view and adapter.
				popView = new PopupWindow(view, mScreenWidth / 2, mScreenHeight / 4);
			}
			popView.setFocusable(true);
			popView.setOutsideTouchable(true);
			popView.setBackgroundDrawable(new BitmapDrawable());

			WindowManager wm = (WindowManager) ViewerActivity.this.getSystemService(Context.WINDOW_SERVICE);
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
					// The entry with this name resets width to -1 and level to 0. Its values are
					// not copied into the edit fields.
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

					Button btn = (Button)view.findViewById(R.id.btndel);
					btn.setOnClickListener(button_deletewlset_listener);
					btn.bringToFront();

					UpdateDrawImageView();
					// The contrast series takes the same width and level as the main series.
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

	private OnClickListener button_fliph_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			m_typeImagesTools = ImagesToolsType.ToolsNone;

			// Toggles horizontal flip.
			if (DIVImage != null && DIVImage.m_bFlipHorz) {
				DIVImage.m_bFlipHorz = false;
			} else if (DIVImage != null && !DIVImage.m_bFlipHorz)
			{
				DIVImage.m_bFlipHorz = true;
			}

			// Any pending flip-to-de state is cleared on every horizontal flip.
			DIVImage.m_bFlipToDe = false;
			DIVImage.postInvalidate();
			if (DIVImage_Contrast != null) {
				// The contrast view copies the main view's flip state rather than toggling its
				// own.
				DIVImage_Contrast.m_bFlipHorz = DIVImage.m_bFlipHorz;
				DIVImage_Contrast.m_bFlipToDe = DIVImage.m_bFlipToDe;
				DIVImage_Contrast.postInvalidate();
			}

			// A horizontal flip also clears the rotate flag.
			m_bRotateS = false;

		}
	};


}
