package com.dalvovik.eradmicroimage.dicomview;

import android.app.Activity;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ViewerActivity extends Activity {

    private static int STATUS;
    private static DicomFile dicomFile;
    private View view;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private String m_strStudyNO = null;
    private ArrayList<DrawImageView> DIVSeriesArray = null;
    private List<ProgressBar> m_aryProgress = null;
    private DrawImageView DIVImage = null;                                  //显示图像
    private DrawImageView DIVSliceImage = null;
    private ArrayList<Series> seriesArrayList = null;
    private ViewerActivity m_pViewer = null;
    private SeekBar imgseekbar = null;
    private ArrayList<DrawImageView> DIVSeriesArray_Contrast = null;
    private DrawImageView DIVImage_Contrast = null;
    private ArrayList<Series> seriesArrayList_Contrast = null;
    private int m_nBaseSeriesIndex_Contrast = 0;
    private int m_nBaseSeriesIndex = 0;
    private boolean mIsFirst = true;
    private boolean m_bWL = true;
    private Point m_ptLDown;														//鼠标按下时的位置
    private int ImagesTouchCount = 0;												//记录画测量线的点数
    private ProgressBar DIVProg = null;

    private enum ImagesToolsType {													//测量类型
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
    private ImagesToolsType m_typeImagesTools = ImagesToolsType.ToolsNone;			//当前使用的测量工具
    /**
     * Two-slot tap history for double-tap detection. Each tap outside the main image shifts the
     * older time into slot 0 and stores the newest in slot 1, so slot 0 always holds the previous
     * tap.
     */
    private long[] mHits = new long[2];


    private void MotionEventActionDown(){
        // Hit tests throughout use half-open bounds: left/top inclusive, right/bottom exclusive.
        if (m_ptLDown.x >= DIVImage.getLeft() && m_ptLDown.x < DIVImage.getRight() &&
                m_ptLDown.y >= DIVImage.getTop() && m_ptLDown.y < DIVImage.getBottom())
        {
            // With no tool and window-level mode on, a press only reattaches dicomFile to the main
            // view.
            if (m_typeImagesTools == ImagesToolsType.ToolsNone && m_bWL == true) {

                DIVImage.m_dicomfile = dicomFile;
            } else {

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
                    RectanglePix(true);
                    // WLRect returns without UpdateDIVImage; RectanglePix handles that tool on its
                    // own.
                    return;
                }
            }
        } else {

            //复制数组，实现按钮连接
            System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
            //为数组最后一位赋值
            mHits[mHits.length - 1] = SystemClock.uptimeMillis();

            // Expects DIVSeriesArray to hold at least five entries, because get(i) throws
            // otherwise. Null slots are skipped.
            for (int i = 0; i < 5; i++) {
                DrawImageView DIV = DIVSeriesArray.get(i);
                if (DIV == null)
                    continue;

                if (m_ptLDown.x >= DIV.getLeft() && m_ptLDown.x < DIV.getRight() &&
                        m_ptLDown.y >= DIV.getTop() && m_ptLDown.y < DIV.getBottom())
                {
                    // A double tap means the previous tap was within 600 ms of now. For example,
                    // taps at 1000 ms and 1450 ms count; taps at 1000 ms and 1700 ms do not.
                    if (mHits[0] >= (SystemClock.uptimeMillis() - 600)){
                        // Loading starts only while the series lists more remote files than local
                        // ones. This also assumes local_files is non-null whenever url_files is.
                        if (DIV.m_Series != null
                                && DIV.m_Series.url_files != null
                                && DIV.m_Series.url_files.size() > DIV.m_Series.local_files.size()) {

                            m_aryProgress.get(i).setVisibility(View.VISIBLE);
                            System.out.println("ceshi 3:------双击--------");
                            //双击影像后所要加载的线程
                            DownLoadImage thread = new DownLoadImage(this, DIV.m_Series, m_strStudyNO, false, -1);
                            // The three loaders share the series and study and differ only in the
                            // first downSum argument (0, 1, 2), all with the same count of 3.
                            thread.downSum(0, 3);
                            thread.m_viewer = m_pViewer;
                            thread.DownLoadStart();

                            DownLoadImage thread1 = new DownLoadImage(this, DIV.m_Series, m_strStudyNO, false, -1);
                            thread1.downSum(1, 3);
                            thread1.m_viewer = m_pViewer;
                            thread1.DownLoadStart();

                            DownLoadImage thread2 = new DownLoadImage(this, DIV.m_Series, m_strStudyNO, false, -1);
                            thread2.downSum(2, 3);
                            thread2.m_viewer = m_pViewer;
                            thread2.DownLoadStart();

                        }
                    }

                    // Returning here stops the loop, so thumbnails after this one keep their
                    // current selection flags.
                    if (DIV.m_bSelected) {
                        //之前的传出，不做处理
                        return;
                    }

                    DIV.m_bSelected = true;

                    DIV.postInvalidate();

                    UpdateDIVImage(DIV.m_Series);
                    //如果存在当前序列文件，则更新滑动滚轮的值
                    if(DIV.m_Series != null && DIV.m_Series.url_files != null &&  DIV.m_Series.url_files.size()  >0){
                        // The seek bar is 1-based against the remote file count: progress 1 is
                        // image index 0.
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

    private void MotionEventActionDown_Contrast(){
        if (DIVImage == null && DIVImage_Contrast == null)
            return;

        // Selection between the two large views is exclusive: marking one clears the other, and
        // both are redrawn.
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

            // If thumbnails overlap, the last one hit wins.
            int _nSelectedIndex_Series = -1;
            for (int i=0; i<5; i++)
            {
                DrawImageView DIV = DIVSeriesArray.get(i);
                if (DIV == null)
                    continue;

                if (m_ptLDown.x >= DIV.getLeft() && m_ptLDown.x < DIV.getRight() &&
                        m_ptLDown.y >= DIV.getTop() && m_ptLDown.y < DIV.getBottom())
                {
                    _nSelectedIndex_Series = i;
                }
            }	// for (int i=0; i<5; i++)

            if (_nSelectedIndex_Series >= 0)
            {
                for ( int i=0; i<5; i++)
                {
                    DrawImageView DIV = DIVSeriesArray.get(i);

                    if (DIV == null)
                        continue;

                    if (_nSelectedIndex_Series == i)
                    {
                        DIV.m_bSelected = true;
                        if (DIV.m_Series != null)
                        {
                            // Selecting a series restarts it at its first image.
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
                // The contrast strip is only checked when no main thumbnail was hit.
                for ( int i=0; i<5; i++)
                {
                    DrawImageView DIV = DIVSeriesArray_Contrast.get(i);

                    if (DIV == null)
                        continue;

                    if (m_ptLDown.x >= DIV.getLeft() && m_ptLDown.x < DIV.getRight() &&
                            m_ptLDown.y >= DIV.getTop() && m_ptLDown.y < DIV.getBottom())
                    {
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

    private void MotionEventActionUp( int nX, int nY ){
        System.out.println("20190428MotionEventActionUp");
        // With any tool active, a lift never pages or scrolls. It only finishes the measurement
        // inside the main image.
        if (m_typeImagesTools != ImagesToolsType.ToolsNone) {
            if (m_ptLDown.x >= DIVImage.getLeft() && m_ptLDown.x < DIVImage.getRight() &&
                    m_ptLDown.y >= DIVImage.getTop() && m_ptLDown.y < DIVImage.getBottom()) {

                if (m_typeImagesTools == ImagesToolsType.ToolsProbe) {					//探头测试
                    DIVImage.m_ptProbe = new Point();
                    DIVImage.m_ptProbe.x = m_ptLDown.x - DIVImage.getLeft();
                    // STATUS is subtracted from the y offset here just as in LineMeasure, so probe
                    // and line points share one coordinate frame.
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

                // After a measurement step the file is reattached and the main image redrawn. The
                // WLRect branch returns before this.
                DIVImage.m_dicomfile = dicomFile;

                UpdateDIVImage(DIVImage.m_Series);

            }
            return;
        } else {

            if (m_ptLDown.x >= DIVImage.getLeft() && m_ptLDown.x < DIVImage.getRight() &&
                    m_ptLDown.y >= DIVImage.getTop() && m_ptLDown.y < DIVImage.getBottom()) {

                // In window-level mode a lift only reattaches dicomFile; no paging happens.
                if (m_bWL) {
                    DIVImage.m_dicomfile = dicomFile;
                    return;
                }

                // While zoomed, the scale is reset. If mIsFirst is false, this lift only sets it
                // back to true and does not page.
                if (DIVImage.m_bZoom) {
                    DIVImage.m_fScale = 1.0f;
                    if (!mIsFirst) {
                        mIsFirst = true;
                        return;
                    }
                }
                // The pan offsets are cleared before any paging, so the next image starts
                // unshifted.
                DIVImage.m_nOffMoveY = DIVImage.m_nOffMoveX = 0;

                //获取最大翻页值
                Series series = DIVImage.m_Series;
                if (series == null)
                    return;

                int _nLenght = 0;
                if (series.url_files != null)
                    _nLenght = series.url_files.size();
                else
                    _nLenght = series.local_files.size();

                //向前翻到第一张之前时，跳到已下载的最后一张

                if (nX < 0 && Math.abs(nX) > Math.abs(nY) && Math.abs(nX) > 15
                        || nY < 0 && Math.abs(nY) > Math.abs(nX) && Math.abs(nY) > 15) {
                    if (series.m_nImageIndex > 0)
                        series.m_nImageIndex--;
                    else
                        series.m_nImageIndex = _nLenght > series.local_files.size() ? series.local_files.size() - 1 : _nLenght - 1;
                } else if (nX > 0 && Math.abs(nX) > Math.abs(nY) && Math.abs(nX) > 15
                        || nY > 0 && Math.abs(nY) > Math.abs(nX) && Math.abs(nY) > 15) {

                    // Paging forward past the last image wraps to 0.
                    if (series.m_nImageIndex < _nLenght - 1) {
                        series.m_nImageIndex++;

                        // The new index is not downloaded yet, so one image is fetched for exactly
                        // this index. The method returns before the seek bar and scout line are
                        // updated.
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
                    if (Math.abs(nY) < 25)
                        return;
                } else {
                    if (Math.abs(nX) < 25)
                        return;
                }

                if (seriesArrayList == null)
                    return;

                int _nSeriesLenght = seriesArrayList.size();
                // Scrolling only applies with more than five series. The base then stays within 0
                // .. size-5; with 8 series, that is 0 to 3.
                if (_nSeriesLenght <= 5)
                    return;

                // In landscape the vertical delta is reused as nX, so the direction test below
                // works for both orientations.
                if (mScreenHeight < mScreenWidth)
                    nX = nY;

                // Positive movement shows earlier series; negative movement shows later ones.
                if (nX > 0) {
                    if (m_nBaseSeriesIndex > 0)
                        m_nBaseSeriesIndex--;
                } else {
                    if (m_nBaseSeriesIndex + 5 < _nSeriesLenght)
                        m_nBaseSeriesIndex++;
                }

                System.out.println("aaa滑动1-－－－4－UP---nX="+String.valueOf(nX)+"----nY="+String.valueOf(nY));

            }
        }
        System.out.println("20190428MotionEventActionUp----DONE");
    }

    private void MotionEventActionUp_Contrast( int nX, int nY ){
        Series series = DIVImage.m_Series;
        // && binds tighter than ||, so this reads (main series present and touch in main view) or
        // (contrast series present and touch in contrast view).
        if (series != null && m_ptLDown.x >= DIVImage.getLeft() && m_ptLDown.x < DIVImage.getRight() &&
                m_ptLDown.y >= DIVImage.getTop() && m_ptLDown.y < DIVImage.getBottom() ||
                DIVImage_Contrast.m_Series != null && m_ptLDown.x >= DIVImage_Contrast.getLeft() && m_ptLDown.x < DIVImage_Contrast.getRight() &&
                        m_ptLDown.y >= DIVImage_Contrast.getTop() && m_ptLDown.y < DIVImage_Contrast.getBottom()) {
            if (m_bWL)
                return;

            // Any zoom resets both scales and consumes the lift without paging.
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
                    // The index stops at size - 1. With no local files, size - 1 is -1 and the
                    // index does not move.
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

            // Strip scrolling in contrast mode always uses vertical movement with a 25 px
            // threshold.
            if (Math.abs(nY) < 25)
                return;

            for (	int i=0; i<5; i++)
            {
                DrawImageView DIV = DIVSeriesArray.get(i);
                if (DIV == null)
                    continue;

                if (m_ptLDown.x >= DIV.getLeft() && m_ptLDown.x < DIV.getRight() &&
                        m_ptLDown.y >= DIV.getTop() && m_ptLDown.y < DIV.getBottom())
                {
                    // A null list skips this thumbnail and keeps checking the others. A short list
                    // ends the gesture.
                    if (seriesArrayList == null)
                        continue;

                    int _nSeriesLenght = seriesArrayList.size();
                    if (_nSeriesLenght <= 5)
                        return;

                    if (nY > 0)
                    {
                        if (m_nBaseSeriesIndex > 0)
                            m_nBaseSeriesIndex--;
                    }
                    else
                    {
                        if (m_nBaseSeriesIndex + 5 < _nSeriesLenght)
                            m_nBaseSeriesIndex++;
                    }

                    UpdateDrawImageView();
                    return;
                }
            }

            for (	int i=0; i<5; i++)
            {
                DrawImageView DIV = DIVSeriesArray_Contrast.get(i);
                if (DIV == null)
                    continue;

                if (m_ptLDown.x >= DIV.getLeft() && m_ptLDown.x < DIV.getRight() &&
                        m_ptLDown.y >= DIV.getTop() && m_ptLDown.y < DIV.getBottom())
                {
                    if (seriesArrayList_Contrast == null)
                        continue;

                    int _nSeriesLenght = seriesArrayList_Contrast.size();
                    if (_nSeriesLenght <= 5)
                        return;

                    if (nY > 0)
                    {
                        if (m_nBaseSeriesIndex_Contrast > 0)
                            m_nBaseSeriesIndex_Contrast--;
                    }
                    else
                    {
                        if (m_nBaseSeriesIndex_Contrast + 5 < _nSeriesLenght)
                            m_nBaseSeriesIndex_Contrast++;
                    }

                    UpdateDrawImageView_Contrast();
                    return;
                }
            }
        }
    }

    private void UpdateDrawImageView_Contrast(){
        if (seriesArrayList_Contrast == null)
            return;

        int _nSeriesLenght = seriesArrayList_Contrast.size();

        for (int i=0; i<5; i++)
        {
            DrawImageView DIV = DIVSeriesArray_Contrast.get(i);

            if (DIV == null)
                continue;

            // Slots beyond the series count are cleared and redrawn empty.
            if (_nSeriesLenght <= i)
            {
                DIV.m_strImageFile = null;
                DIV.m_strImageJpg = null;
                DIV.postInvalidate();
                continue;
            }

            // Each slot has its own thumbnail file, tes_contrast0.jpg to tes_contrast4.jpg, under
            // files/dicomImage.
            StringBuffer sbJpg = new StringBuffer();
            sbJpg.append(ViewerActivity.this.getFilesDir());
            sbJpg.append("/dicomImage/tes_contrast");
            sbJpg.append(String.valueOf(i));
            sbJpg.append(".jpg");

            // The old file is deleted first so the exists check after Open reflects only this
            // call's output.
            File file = new File(sbJpg.toString());
            if (file.exists())
                file.delete();

            // Relies on m_nBaseSeriesIndex_Contrast + i < size. The scroll code keeps this by only
            // moving the base when there are more than five series and never past size-5.
            Series series = seriesArrayList_Contrast.get(m_nBaseSeriesIndex_Contrast + i);
            DIV.m_Series = series;
            if (series == null || series.local_files == null)
                continue;

            if (series.local_files.size() <= 0)
            {
                DIV.m_strImageJpg = null;
                DIV.postInvalidate();

                // When the selected slot has no image, the large contrast view is blanked too.
                if (DIV.m_bSelected == true)
                    DIVImage_Contrast.m_strImageJpg = null;

                continue;
            }

            // A thumbnail always shows the first local file of its series.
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
                    // The selected slot also refreshes the large contrast view from its series'
                    // current index.
                    UpdateDIVImage_Contrast(DIV.m_Series);
                }
                DIV.postInvalidate();
            }
        }	// for (int i=0; i<5; i++)
    }

    /**
     * Requires series.m_nImageIndex to be a valid index into local_files; get throws otherwise.
     */
    private void UpdateDIVImage_Contrast(Series series){
        if (DIVImage_Contrast != null)
        {
            DIVImage_Contrast.clearImagePatInfo();
        }

        String sPathFDB = series.local_files.get(series.m_nImageIndex);
        ImagePatInfo ImageInfo = new ImagePatInfo();
        // Window level and width come from the series, so every image in it renders with the same
        // settings.
        ImageInfo.m_nLevel = series.nLevel;
        ImageInfo.m_nWidth = series.nWidth;
        ImageInfo.m_nLevelOffset = series.nLevelOffset;
        ImageInfo.m_nWidthOffset = series.nWidthOffset;

        StringBuffer sbFileJpg = new StringBuffer();
        sbFileJpg.append(ViewerActivity.this.getFilesDir());
        // One shared output file is overwritten on every call. It is deleted first so a failed
        // Open cannot leave the previous image in place.
        sbFileJpg.append("/dicomImage/test_contrast.jpg");
        File fileJpg = new File(sbFileJpg.toString());
        if (fileJpg.exists())
            fileJpg.delete();
        //得到jpeg文件地址
        dicomFile.Open(sPathFDB, sbFileJpg.toString(), ImageInfo);
        fileJpg = new File(sbFileJpg.toString());
        if (!fileJpg.exists())
        {
            // On failure only the jpg path is cleared. The other view fields keep their previous
            // values.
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
     * Deletes recursively, children before their directory. A null listFiles result is treated
     * like an empty directory, and delete results are ignored.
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
     * A two-state line tool. With count 0, a press starts a new line at the touch point. With
     * count 1, the end point of the last line follows the touch. A lift (bMove false) ends the
     * line and resets the count to 0.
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
            line.ptPointA = pt;
            // Both ends share one Point object. This is harmless because the end point is later
            // replaced with a new Point, never changed in place; changing ptPointB in place would
            // move ptPointA too.
            line.ptPointB = pt;
            DIVImage.m_aryLines.add(line);
            ImagesTouchCount = 1;
        }
        else if (ImagesTouchCount == 1)
        {
            // With no line to continue, the count stays at 1 and the touch is ignored.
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
}
