package com.dalvovik.eradmicroimage.dicomview;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dalvovik.eradmicroimage.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ViewerActivity extends Activity {

    private static int STATUS;
    private static DicomFile dicomFile;

    private List<WLSetting> groups;

    private float mCurrentLength; // 两触点距离
    private float mOriginalLength; // 两触点距离

    private Point m_ptLDown;
    private Point m_ptLMove;
    private Point m_ptLUp;

    private View view;

    private int mScreenWidth = 0;
    private String m_strStudyNO = null;

    // 系列图像窗口数组
    private ArrayList<DrawImageView> DIVSeriesArray = null;
    // 当前选中的图像窗口
    private DrawImageView DIVImage = null;
    private DrawImageView DIVSliceImage = null;
    private ArrayList<Series> seriesArrayList = null;
    private ViewerActivity m_pViewer = null;

    private SeekBar imgseekbar = null;

    private ArrayList<DrawImageView> DIVSeriesArray_Contrast = null;
    private DrawImageView DIVImage_Contrast = null;

    private int m_nBaseSeriesIndex_Contrast = 0;
    private int m_nBaseSeriesIndex = 0;
    private int m_nSeriesIndex = 0;

    private boolean mIsFirst = true; // 是否为两触点的第一次触碰
    private boolean m_bRotateS = false; // 旋转与翻转开关
    private boolean m_bWL = true; // 是否设置窗宽、窗位
    private boolean m_bContrast = false; // 是否是对比

    private GroupAdapter groupAdapter = null;

    private ImagesToolsType m_typeImagesTools = ImagesToolsType.ToolsNone;

    private List<String> m_MFramesJPGAry = null;
    private int m_nIndexMFrames = 0;

    // 最近两次按下的时间，用于判断双击
    private long[] mHits = new long[2];

    private ArrayList<DrawImageView> DIVSeriesArrayLayout = null;
    private boolean m_bLayout = false; // 布局显示方式标记
    private long m_nStartTime = 0L;
    private boolean m_bReSlice = false;

    private enum ImagesToolsType {
        ToolsNone, ToolsLine, ToolsAngle, ToolsArrow, ToolsRectangle, ToolsEllipse, ToolsWLRect, ToolsText, ToolsProbe
    }

    private void ResetImage_Contrast(boolean resetBase) {
        if (DIVImage_Contrast == null) return;

        m_bRotateS = false;

        DIVImage_Contrast.resetImage();

        Series m_Series = DIVImage_Contrast.m_Series;
        if (m_Series == null) return;
        m_Series.nWidth = -1;
        m_Series.nLevel = 0;
        m_Series.nWidthOffset = 0;
        m_Series.nLevelOffset = 0;
        // Unlike ResetImage, this turns window/level dragging off.
        m_bWL = false;

        if (resetBase)
        {
            m_nBaseSeriesIndex_Contrast = 0;
            if (DIVSeriesArray_Contrast != null)
            {
                // The base selection assumes the thumbnail list holds at least five views. Only
                // the first is marked selected.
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
        if (DIVSliceImage != null)
        {
            DIVSliceImage.m_pMoveScout = null;
            DIVSliceImage.m_psliceScout = null;
        }

        m_bRotateS = false;

        DIVImage.resetImage();

        Series m_Series = DIVImage.m_Series;
        if (m_Series == null) return;
        m_Series.nWidth = -1;
        m_Series.nLevel = 0;
        m_Series.nWidthOffset = 0;
        m_Series.nLevelOffset = 0;
        m_typeImagesTools = ImagesToolsType.ToolsNone;
        // A full reset returns to window/level dragging with no measuring tool.
        m_bWL = true;

        if (resetBase)
        {
            m_nBaseSeriesIndex = 0;
            if (DIVSeriesArray != null && DIVSeriesArray.size() > 0)
            {
                DIVSeriesArray.get(0).m_bSelected = true;
                DIVSeriesArray.get(1).m_bSelected = false;
                DIVSeriesArray.get(2).m_bSelected = false;
                DIVSeriesArray.get(3).m_bSelected = false;
                DIVSeriesArray.get(4).m_bSelected = false;
            }
        }
    }

    /**
     * f must be a directory. Sizes of nested directories are summed recursively.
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

    private void WriteSettingInfo() {

        groupAdapter.notifyDataSetChanged();

        SharedPreferences.Editor pEditor = getSharedPreferences("SETTING_INFOS", Activity.MODE_PRIVATE).edit();

        int count = groups.size();

        // Entry 0 is never stored, so the saved count is one less than the list size and the keys
        // are numbered from 1.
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
                // Only entries 1 to 5 have a label on screen. Later entries are saved but not
                // shown.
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
        // apply() writes the preferences asynchronously and does not report failure.
        pEditor.apply();
    }

    private void DisplayMFramesImage()
    {
        // Frames are unpacked off the main thread. The result reaches the UI through handler
        // message 5 rather than by touching views here.
        new Thread() {
            @Override
            public void run() {
                if (ViewerActivity.this.DIVImage == null) return;

                Context context = ViewerActivity.this;
                File dir = new File(context.getFilesDir() + "/tmp/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }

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
                for (int i = 0; i < ViewerActivity.dicomFile.GetFramesCount(); i++)
                {
                    // Frame images are expected as 0.jpg to n-1.jpg in files/tmp, matching the
                    // frame order.
                    ViewerActivity.this.m_MFramesJPGAry.add(dbuf + "/" + String.valueOf(i) + ".jpg");
                }
                // Playback restarts at the first frame whenever a multi-frame file is opened.
                ViewerActivity.this.m_nIndexMFrames = 0;
                // 查询窗口图像后，更新窗口显示
                ViewerActivity.this.mHandler.obtainMessage(5, "1").sendToTarget();
            }
        }.start();
    }

    public void AddFilesToSeries(String str, String str1, boolean isSingleFile) {
        if (seriesArrayList == null) {
            return;
        }
        for (int i = 0; i < seriesArrayList.size(); i++) {
            Series m = seriesArrayList.get(i);
            if (m != null && str.compareTo(m.strSeriesName) == 0 && str1 != null) {
                m.local_files.add(str1);
                SliceStruct m_psliceInfo = new SliceStruct();
                dicomFile.SliceTag(str1, m_psliceInfo);
                m.local_imageInfo.add(m_psliceInfo);
                // The first file of a series, or a single-file series, marks the series as one
                // image and redraws at once. Nothing further is done for that file.
                if (m.local_files.size() == 1 || isSingleFile) {
                    m.m_bOne = true;
                    UpdateDrawImageView();
                    return;
                }
                m.m_bOne = false;
            }
        }
        int iCount = seriesArrayList.size();
        // Only up to five series starting at m_nBaseSeriesIndex are on screen. A file for one of
        // them triggers a redraw message with the series name.
        if (iCount >= 5) {
            iCount = 5;
        }
        for (int i = 0; i < iCount; i++) {
            Series m_Series = seriesArrayList.get(m_nBaseSeriesIndex + i);
            if (m_Series.strSeriesName.equals(str)) {
                mHandler.obtainMessage(6, m_Series.strSeriesName).sendToTarget();
                return;
            }
        }
    }

    public void LoadImage() {
        if (m_strStudyNO != null)
        {
            // Reloading does nothing until a study number has been set.
            LoadImage(m_strStudyNO, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                m_ptLDown.x = (int) event.getX();
                m_ptLDown.y = (int) event.getY();

                if (m_bLayout) {
                    // Shift the last two press times left so mHits[0] is the older press. A double
                    // tap means that older press came within 500 ms of now.
                    System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                    mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                    // 双击退出布局显示方式
                    if (mHits[0] >= SystemClock.uptimeMillis() - 500L) {
                        RelativeLayout m_RelativeLayout = (RelativeLayout) findViewById(R.id.frameLayout);

                        // Leaving layout mode removes the four layout views, rebuilds the normal
                        // UI and restores the window/level button as the active tool.
                        m_nBaseSeriesIndex = 0;
                        m_bLayout = !m_bLayout;
                        if (DIVSeriesArrayLayout != null) {
                            for (int i = 0; i < 4; i++) {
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
                    for (int i = 0; i < 4; i++) {
                        DrawImageView m_DrawImageView = DIVSeriesArrayLayout.get(i);
                        // In layout mode a press on a cell with no series behind it is consumed
                        // and ignored.
                        if (m_nBaseSeriesIndex + i >= seriesArrayList.size() && m_bLayout) {
                            return true;
                        }

                        if (m_ptLDown.x >= m_DrawImageView.getLeft() && m_ptLDown.x < m_DrawImageView.getRight()
                                && m_ptLDown.y >= m_DrawImageView.getTop() && m_ptLDown.y < m_DrawImageView.getBottom()) // 落在窗图像中
                        {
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
                            // The series-change strip is 48 wide and 144 high. It is pinned to the
                            // right edge of the selected view and centred vertically. For example,
                            // a view at topMargin 100 with height 600 puts the strip at 100 + 300
                            // - 72 = 328.
                            m_paramChange.leftMargin = rlp.leftMargin + rlp.width - 48;
                            m_paramChange.topMargin = rlp.topMargin + rlp.height / 2 - 72;
                            m_LinearLayout.setLayoutParams(m_paramChange);
                            m_LinearLayout.setVisibility(View.VISIBLE);
                            m_LinearLayout.bringToFront();
                            System.out.println("ceshi: 选中 右变局：" + m_paramChange.rightMargin + " 上边距：" + m_paramChange.topMargin);
                            // Reslice
                            if (m_bReSlice && DIVImage.m_strImageFile != null) {
                                // Convert the touch point to view-local coordinates, also removing
                                // the STATUS offset, before it is handed to the view as the
                                // reslice point.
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
                // In reslice mode a press only selects the view and sets the slice point. The
                // normal press handling and every move or release are skipped.
                if (m_bReSlice) break;
                if (!m_bContrast) {
                    MotionEventActionDown();
                } else {
                    MotionEventActionDown_Contrast();
                }

                m_nStartTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_UP:
            {
                if (m_bReSlice) break;
                int uX = (int) event.getX() - m_ptLDown.x;
                int uY = (int) event.getY() - m_ptLDown.y;
                m_ptLUp.x = (int) event.getX();
                m_ptLUp.y = (int) event.getY();
                if (!m_bContrast)
                    MotionEventActionUp(uX, uY);
                else
                    MotionEventActionUp_Contrast(uX, uY);

                // Clearing the press point after release means a later move without a new press
                // measures from the origin.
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
                    // The first two-finger move only records the baseline distance and position.
                    // No zoom is applied until the next move.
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
                    // The scale is the ratio of the current finger distance to the distance at the
                    // previous move event, not at the first one, because mOriginalLength is
                    // replaced after every zoom step. For example, going from 200 px to 220 px
                    // gives 1.1 for that step.
                    DIVImage.m_fScale = mCurrentLength / mOriginalLength;

                    // 无缩放尺度变化，正在平移
                    if (Math.abs(mCurrentLength - mOriginalLength) <= 5.0F) {
                        int m_nMoveX = (int) event.getX();
                        int m_nMoveY = (int) event.getY();
                        if ((m_nMoveX >= DIVImage.getLeft() && m_nMoveX < DIVImage.getRight() && m_nMoveY >= DIVImage.getTop() && m_nMoveY < DIVImage.getBottom())
                                || (DIVImage_Contrast != null && m_nMoveX >= DIVImage_Contrast.getLeft() && m_nMoveX < DIVImage_Contrast.getRight()
                                && m_nMoveY >= DIVImage_Contrast.getTop() && m_nMoveY < DIVImage_Contrast.getBottom())) // 落在影像窗口中
                        {
                            DIVImage.m_fScale = 1.0F;
                            // Pan offsets are deltas since the last move event, because m_ptLMove
                            // is advanced right after. The contrast view copies the same delta so
                            // both images move together.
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
                    // Only the upper bound is clamped, so a single step can enlarge by at most 3x.
                    // Shrinking is not limited here.
                    if (DIVImage.m_fScale > 3.0F)
                        DIVImage.m_fScale = 3.0F;
                    DIVImage.postInvalidate();
                    if (DIVImage_Contrast != null) {
                        DIVImage_Contrast.m_bZoom = true;
                        DIVImage_Contrast.m_fScale = DIVImage.m_fScale;
                        DIVImage_Contrast.postInvalidate();
                    }
                    mOriginalLength = mCurrentLength;
                    m_ptLMove.x = (int) event.getX();
                    m_ptLMove.y = (int) event.getY();
                    break;
                }
                // 调\移动窗位、窗宽
                if (event.getPointerCount() == 1 && DIVImage != null && m_bWL) {
                    Series m_Series = DIVImage.m_Series;
                    if (m_Series == null) break;

                    // Offsets are measured from the press point, which is not moved during this
                    // drag, so they hold the total drag distance. The same offsets are applied to
                    // the contrast series.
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
                if (event.getPointerCount() == 1 && DIVImage != null && m_typeImagesTools != ImagesToolsType.ToolsNone) {
                    m_ptLMove.x = (int) event.getX();
                    m_ptLMove.y = (int) event.getY();
                    if (m_ptLDown.x >= DIVImage.getLeft() && m_ptLDown.x < DIVImage.getRight()
                            && m_ptLDown.y >= DIVImage.getTop() && m_ptLDown.y < DIVImage.getBottom()) // 落在影像窗口中
                    {
                        // Moving the down point to the current position makes each measurement
                        // update relative to the last move. It also keeps the in-window test above
                        // following the finger.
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
                if (event.getPointerCount() == 1 && DIVImage != null && !m_bWL && m_typeImagesTools == ImagesToolsType.ToolsNone) {

                    long nowStartTime = System.currentTimeMillis();

                    // 越靠近屏幕中间，翻页间隔越长
                    int preTime = (10 - Math.abs(m_ptLDown.x - mScreenWidth / 2) * 20 / mScreenWidth) * 50;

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
                        // A drag that is mostly leftward or mostly upward steps to the previous
                        // image. Anything else steps to the next one. Both directions wrap around,
                        // so index 0 goes to the last image and the last goes to 0.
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

                        // The seek bar is 1-based while m_nImageIndex is 0-based.
                        imgseekbar.setProgress(m_Series.m_nImageIndex + 1);
                        System.out.println("ceshi : 滑动在哪里1：" + (m_Series.m_nImageIndex + 1));

                        UpdateDIVImage(m_Series);
                        // 更新对比图像序列
                        if (m_bContrast) {
                            Series m_Series1 = DIVImage_Contrast.m_Series;
                            if (m_Series1 == null) break;

                            int iSize1 = m_Series1.local_files.size();
                            // The contrast series steps in the same direction but wraps on its own
                            // size, so series of different lengths stay independent at their ends.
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

                        // Re-anchor the down point so the next flip is judged from here rather
                        // than from the original press.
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
}
