/*
 * Exercises the DICOM viewer activity on the sample studies from the test server and PACS. It
 * covers download and display, browsing, layouts, comparison, rotation, window and level,
 * transforms, measurements and the scout line, plus multi-frame and ECG objects, local storage,
 * PACS network operations, study-number encoding and JSON parsing. Static helpers sign in, open a
 * study, keep its controller in lastController for later lifecycle calls, and read private viewer
 * fields by reflection. Touches go straight to onTouchEvent as synthetic MotionEvents. Views are
 * drawn into bitmaps so that work done while drawing runs, and results are polled because loading
 * happens on background threads.
 */
package com.dalvovik.eradmicroimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalvovik.eradmicroimage.dicomview.DrawImageView;
import com.dalvovik.eradmicroimage.dicomview.Series;
import com.dalvovik.eradmicroimage.dicomview.ViewerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/** J22-J32: the DICOM viewer on the sample studies. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ViewerTest extends AppTest {

    /**
     * Only fields declared on the object's own runtime class are found, not inherited ones; the
     * value is cast unchecked to whatever type the caller expects.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            // Wrapping the checked exception lets callers use this inside waitUntil lambdas.
            throw new RuntimeException(e);
        }
    }

    /** A press and lift at the view's centre, in the frame's coordinates as the viewer reads them. */
    static void tap(ViewerActivity viewer, android.view.View view) {
        // Start and end are the same point, so the move in between covers no distance.
        touch(viewer, view.getLeft() + view.getWidth() / 2, view.getTop() + view.getHeight() / 2,
                view.getLeft() + view.getWidth() / 2, view.getTop() + view.getHeight() / 2);
    }

    /** A press at one point, a move and a lift at another. */
    static void touch(ViewerActivity viewer, int x0, int y0, int x1, int y1) {
        // All three events share down time t and follow 50 and 100 ms after it.
        long t = android.os.SystemClock.uptimeMillis();
        viewer.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y0, 0));
        viewer.onTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, x1, y1, 0));
        viewer.onTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x1, y1, 0));
        waitUntil(() -> true);
    }

    static DrawImageView image(ViewerActivity viewer) {
        return field(viewer, "DIVImage");
    }

    /** The study opened, its series downloaded, and the series at index shown in the main window. */
    static ViewerActivity openSeries(String studyNo, String studyUid, int index) {
        // Download-all makes every image of each series come down, which the wait needs:
        // local_files must reach the size of url_files.
        app().getSharedPreferences("SETTING_INFOS", 0).edit().putBoolean("bDownLoad", true).commit();
        ViewerActivity viewer = open(studyNo, studyUid);
        waitUntil(() -> {
            List<Series> series = field(viewer, "seriesArrayList");
            // An ECG object fills m_aryECGChannel instead of a JPEG, so either one counts as
            // shown.
            return series != null && series.size() > index && series.get(index).local_files != null
                    && series.get(index).local_files.size() == series.get(index).url_files.size()
                    && image(viewer) != null && (image(viewer).m_strImageJpg != null || image(viewer).m_aryECGChannel != null);
        });
        List<DrawImageView> thumbnails = field(viewer, "DIVSeriesArray");
        // Series 0 is shown first; any other index is chosen by tapping its thumbnail and waiting
        // until the main view holds that same Series object.
        if (index > 0) {
            tap(viewer, thumbnails.get(index));
            List<Series> series = field(viewer, "seriesArrayList");
            waitUntil(() -> image(viewer).m_Series == series.get(index));
        }
        return viewer;
    }

    static ViewerActivity openCt() {
        // Index 1 is the CT study's five-image series.
        return openSeries("CT20261201", "1.2.826.0.1.3680043.10.511.1.101", 1);
    }

    static ViewerActivity open(String studyNo, String studyUid) {
        signIn();
        Intent intent = new Intent(app(), ViewerActivity.class).putExtra("StudyNO", studyNo)
                .putExtra("StudyUID", studyUid).putExtra("HospitalUrl", app().getHospitalUrl());
        // Kept in lastController so tests can pause it, change its configuration or send it a new
        // intent.
        lastController = Robolectric.buildActivity(ViewerActivity.class, intent).setup();
        return (ViewerActivity) lastController.get();
    }

    @Test
    public void studyDownloadsAndShowsItsFirstImage() {
        ViewerActivity viewer = open("CT20261201", "1.2.826.0.1.3680043.10.511.1.101");
        waitUntil(() -> {
            DrawImageView image = field(viewer, "DIVImage");
            return image != null && image.m_strImageJpg != null && new File(image.m_strImageJpg).exists();
        });
        List<Series> series = field(viewer, "seriesArrayList");
        assertEquals(2, series.size());
        DrawImageView image = field(viewer, "DIVImage");
        assertNotNull(image.m_ImagePatInfo);
        assertEquals("P0001", image.m_ImagePatInfo.m_strPatID);
        // by default only each series' first image comes down; the next on demand
        waitUntil(() -> "1/5".equals(((android.widget.TextView) viewer.findViewById(R.id.txtprog2)).getText().toString()));
    }

    @Test
    public void browsingBySliderSeekBarTouchAndSeries() {
        ViewerActivity viewer = openCt();
        DrawImageView image = image(viewer);
        Series ct = image.m_Series;
        assertEquals(5, ct.local_files.size());
        // Files are named 10000.DCM upward; one step right gives 10001.DCM, and m_strImageNum
        // counts from 1, so it reads "2".
        assertTrue(image.m_strImageFile.endsWith("10000.DCM"));
        viewer.findViewById(R.id.sliderright).performClick();
        waitUntil(() -> image(viewer).m_strImageFile.endsWith("10001.DCM"));
        assertEquals("2", image(viewer).m_ImagePatInfo.m_strImageNum);
        viewer.findViewById(R.id.sliderleft).performClick();
        waitUntil(() -> image(viewer).m_strImageFile.endsWith("10000.DCM"));
        android.widget.SeekBar seek = viewer.findViewById(R.id.fymode);
        // Progress counts images from 1: progress 4 is the fourth file, 10003.DCM.
        seek.setProgress(4);
        waitUntil(() -> image(viewer).m_strImageFile.endsWith("10003.DCM"));

        // paging by touch: a drag down the image in paging mode
        viewer.findViewById(R.id.btnnext).performClick();
        DrawImageView main = image(viewer);
        // In paging mode a 300-pixel drag down moves on one image, from 10003 to 10004.
        touch(viewer, main.getLeft() + 100, main.getTop() + 100, main.getLeft() + 100, main.getTop() + 400);
        waitUntil(() -> image(viewer).m_strImageFile.endsWith("10004.DCM"));
    }


    /**
     * Width and height are clamped to at least 1 because createBitmap throws on zero size for a
     * view not laid out yet; the bitmap is thrown away and only the drawing's side effects matter.
     */
    static void draw(android.view.View view) {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(1, view.getWidth()),
                Math.max(1, view.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(b));
    }

    /**
     * Unlike draw, this does not clamp, so the view must already be laid out; the bitmap is
     * returned for pixel checks.
     */
    static android.graphics.Bitmap picture(android.view.View view) {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(b));
        return b;
    }

    @Test
    public void layoutsComparisonAndRotation() {
        ViewerActivity viewer = openCt();
        // btnlay22 toggles the 2x2 layout; of its four cells the first two show images because the
        // study has two series.
        viewer.findViewById(R.id.btnlay22).performClick();
        waitUntil(() -> true);
        assertTrue((Boolean) field(viewer, "m_bLayout"));
        List<DrawImageView> cells = field(viewer, "DIVSeriesArrayLayout");
        assertEquals(4, cells.size());
        assertNotNull(cells.get(0).m_strImageJpg);
        assertNotNull(cells.get(1).m_strImageJpg);
        // the scout's cell, chosen, has fewer images than the bar still spans: it shows its last
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));   // one tap, not two
        tap(viewer, cells.get(0));
        List<Series> all = field(viewer, "seriesArrayList");
        assertSame(all.get(0), image(viewer).m_Series);
        ((android.widget.SeekBar) viewer.findViewById(R.id.fymode)).setProgress(3);
        // With the progress past the end of series 0, the shown file is that series' last one.
        assertEquals(all.get(0).local_files.get(all.get(0).local_files.size() - 1), image(viewer).m_strImageFile);
        viewer.findViewById(R.id.btnlay22).performClick();
        waitUntil(() -> true);
        assertTrue(!(Boolean) field(viewer, "m_bLayout"));

        // comparison: a second view beside the first shows a local study
        viewer.findViewById(R.id.btnlocalimage).performClick();
        android.widget.PopupWindow local = org.robolectric.Shadows.shadowOf(app()).getLatestPopupWindow();
        ((android.widget.CheckBox) local.getContentView().findViewById(R.id.cbxcontrast)).setChecked(true);
        DrawImageView contrast = field(viewer, "DIVImage_Contrast");
        assertNotNull(contrast);
        assertTrue(contrast.getParent() != null);
        // the second view, chosen, takes a local study
        waitUntil(() -> contrast.getWidth() > 0);
        tap(viewer, contrast);
        assertTrue(contrast.m_bViewSelected);
        android.widget.ListView studies = local.getContentView().findViewById(R.id.listlocal);
        // A row view is built from the adapter for position 0 and passed to performItemClick.
        studies.performItemClick(studies.getAdapter().getView(0, null, studies), 0, 0);
        waitUntil(() -> {
            DrawImageView second = field(viewer, "DIVImage_Contrast");
            return second.m_strImageJpg != null && second.m_Series != null;
        });

        // turning the phone lays the same viewer out again, the image beside the thumbnails
        ((android.widget.CheckBox) local.getContentView().findViewById(R.id.cbxcontrast)).setChecked(false);
        DrawImageView before = image(viewer);
        RuntimeEnvironment.setQualifiers("+land");
        // configurationChange keeps the same activity instance, yet the main image view is built
        // again, and its screen size now follows landscape.
        lastController.configurationChange();
        waitUntil(() -> true);
        assertSame(viewer, lastController.get());
        assertTrue(image(viewer) != before);
        assertNotNull(image(viewer).getParent());
        assertNotNull(image(viewer).m_strImageJpg);
        assertTrue(image(viewer).mScreenWidth > image(viewer).mScreenHeight);
        RuntimeEnvironment.setQualifiers("+port");
        lastController.configurationChange();
        waitUntil(() -> true);
        assertSame(viewer, lastController.get());
        assertTrue(image(viewer).mScreenWidth < image(viewer).mScreenHeight);
    }

    @Test
    public void studyOpensInLandscapeAndASecondStudyComesToTheOpenViewer() {
        RuntimeEnvironment.setQualifiers("+land");
        ViewerActivity viewer = openSeries("CT20261201", "1.2.826.0.1.3680043.10.511.1.101", 0);
        assertTrue(new File(image(viewer).m_strImageJpg).exists());
        String studyNo = java.util.Base64.getEncoder().encodeToString("US20261202".getBytes());
        // newIntent delivers another Base64 study number to the running viewer, which switches to
        // that study's UID and its US image.
        lastController.newIntent(new Intent(app(), ViewerActivity.class).putExtra("StudyNO", studyNo));
        waitUntil(() -> "1.2.826.0.1.3680043.10.511.1.102".equals(field(viewer, "m_strStudyUID"))
                && image(viewer).m_ImagePatInfo != null && "US".equals(image(viewer).m_ImagePatInfo.m_strModality));
    }

    @Test
    public void windowLevelByDragPresetsBestWindowAndKeptSettings() {
        ViewerActivity viewer = openCt();
        DrawImageView main = image(viewer);
        Series ct = main.m_Series;
        viewer.findViewById(R.id.btnwl).performClick();
        // A drag of 60 px right and 30 px down adds 60 to the width offset and 30 to the level
        // offset.
        touch(viewer, main.getLeft() + 50, main.getTop() + 50, main.getLeft() + 110, main.getTop() + 80);
        assertEquals(60, ct.nWidthOffset);
        assertEquals(30, ct.nLevelOffset);

        viewer.findViewById(R.id.btnfwl).performClick();               // 肺窗
        waitUntil(() -> image(viewer).m_ImagePatInfo.m_nWidth == 1000);
        assertEquals(-650, image(viewer).m_ImagePatInfo.m_nLevel);
        viewer.findViewById(R.id.btngwl).performClick();               // 骨窗
        waitUntil(() -> image(viewer).m_ImagePatInfo.m_nWidth == 1400);

        // best window over a rectangle across the slice
        viewer.findViewById(R.id.btntools).performClick();
        viewer.findViewById(R.id.btnbestwl).performClick();
        touch(viewer, main.getLeft() + 20, main.getTop() + main.getHeight() / 2 - 150,
                main.getRight() - 20, main.getTop() + main.getHeight() / 2 + 150);
        draw(image(viewer));
        // Worked numbers: width 900 - (-1000) = 1900, level (900 + -1000) / 2 = -50; draw runs
        // before the check so the window is computed.
        assertEquals(1900, ct.nWidth);                              // air at -1000 HU to bone at 900 HU
        assertEquals(-50, ct.nLevel);

        // presets: add one, kept in SETTING_INFOS
        viewer.findViewById(R.id.btnwlset).performClick();
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(app()).getLatestPopupWindow();
        android.view.View content = popup.getContentView();
        ((android.widget.EditText) content.findViewById(R.id.editwlsetname)).setText("肝窗");
        ((android.widget.EditText) content.findViewById(R.id.editlset)).setText("60");
        ((android.widget.EditText) content.findViewById(R.id.editwset)).setText("160");
        content.findViewById(R.id.btnadd).performClick();
        android.content.SharedPreferences prefs = app().getSharedPreferences("SETTING_INFOS", 0);
        // Adding the preset raises WLCount to 6 and stores it under the suffix 6.
        assertEquals(6, prefs.getInt("WLCount", 0));
        // with no row chosen there is nothing to edit; a level that is no number adds nothing
        content.findViewById(R.id.btnedit).performClick();
        ((android.widget.EditText) content.findViewById(R.id.editlset)).setText("6o");
        content.findViewById(R.id.btnadd).performClick();
        assertEquals(6, prefs.getInt("WLCount", 0));
        ((android.widget.EditText) content.findViewById(R.id.editlset)).setText("60");
        assertEquals("肝窗", prefs.getString("WLName6", ""));
        assertEquals(160, prefs.getInt("Width6", 0));
        // choose it, edit it, then delete it with its row's button
        android.widget.ListView list = content.findViewById(R.id.lvGroup);
        android.view.View row = list.getAdapter().getView(6, null, list);
        // Choosing the row applies its width, 160, to the shown series.
        list.performItemClick(row, 6, 6);
        assertEquals(160, ct.nWidth);
        ((android.widget.EditText) content.findViewById(R.id.editwset)).setText("180");
        content.findViewById(R.id.btnedit).performClick();
        assertEquals(180, prefs.getInt("Width6", 0));
        row.findViewById(R.id.btndel).performClick();
        assertEquals(5, prefs.getInt("WLCount", 0));
        row.findViewById(R.id.btndel).performClick();                 // nothing is chosen now
        assertEquals(5, prefs.getInt("WLCount", 0));
    }

    @Test
    public void rotateFlipZoomPanAndReset() {
        ViewerActivity viewer = openCt();
        DrawImageView main = image(viewer);
        // Each press rotates by 90 degrees.
        viewer.findViewById(R.id.btnrotate90).performClick();
        assertEquals(90, main.m_nDegree);
        viewer.findViewById(R.id.btnfliph).performClick();
        assertTrue(main.m_bFlipHorz);
        viewer.findViewById(R.id.btnflipv).performClick();
        assertTrue(main.m_bFlipVert);

        // two fingers moving apart zoom in
        long t = android.os.SystemClock.uptimeMillis();
        int cx = main.getLeft() + main.getWidth() / 2, cy = main.getTop() + main.getHeight() / 2;
        viewer.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, cx, cy, 0));
        // The fingers go from 200 px apart to 300 px apart, so the scale is 300 / 200 = 1.5.
        viewer.onTouchEvent(twoFingers(t, cx, cy, 100));
        viewer.onTouchEvent(twoFingers(t, cx, cy, 150));
        assertTrue(main.m_bZoom);
        assertEquals(1.5f, main.m_fScale, 0.01f);
        draw(main);
        // After a draw the pending scale reads 1.0 again.
        assertEquals(1.0f, main.m_fScale, 0.001f);

        viewer.findViewById(R.id.btnreset).performClick();
        waitUntil(() -> true);
        assertEquals(0, image(viewer).m_nDegree);
        assertTrue(!image(viewer).m_bFlipHorz && !image(viewer).m_bFlipVert);
    }

    /**
     * Builds a two-pointer ACTION_MOVE with pointers 0 and 1 placed half pixels left and right of
     * the centre on one row, so they are 2 * half apart.
     */
    static android.view.MotionEvent twoFingers(long t, int cx, int cy, int half) {
        android.view.MotionEvent.PointerProperties[] props = new android.view.MotionEvent.PointerProperties[2];
        android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new android.view.MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new android.view.MotionEvent.PointerCoords();
            coords[i].x = cx + (i == 0 ? -half : half);
            coords[i].y = cy;
        }
        return android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void lineAngleRectangleAndProbeMeasure() {
        ViewerActivity viewer = openCt();
        DrawImageView main = image(viewer);
        viewer.findViewById(R.id.btntools).performClick();
        int cx = main.getLeft() + main.getWidth() / 2, cy = main.getTop() + main.getHeight() / 2;
        // The 64-pixel sample image fills the shorter side; for example, a 640 px side gives 10
        // view pixels per image pixel.
        float scale = Math.min(main.getWidth(), main.getHeight()) / 64f;   // view pixels an image pixel

        viewer.findViewById(R.id.btnline).performClick();
        touch(viewer, cx - 100, cy, cx + 100, cy);
        draw(main);
        assertEquals(1, main.m_aryLines.size());
        // With that example, 200 view px is 20 image px; at 4 mm each that is 80 mm.
        assertEquals(200 / scale * 4, main.m_aryLines.get(0).m_fLength, 0.5f);   // 4 mm a pixel

        viewer.findViewById(R.id.btnangle).performClick();
        // The first drag draws an arm from above the centre down to it; the tap to the right sets
        // the second arm, so the angle is 90 degrees.
        touch(viewer, cx, cy - 100, cx, cy);
        touch(viewer, cx + 100, cy, cx + 100, cy);
        draw(main);
        assertEquals(90f, main.m_aryAngles.get(0).m_fAngleDegree, 0.5f);

        viewer.findViewById(R.id.btnrectangle).performClick();
        // A 120-pixel square centred on the image.
        touch(viewer, cx - 60, cy - 60, cx + 60, cy + 60);
        draw(main);
        assertEquals(40, main.m_aryRectangles.get(0).m_nMin);      // soft tissue

        viewer.findViewById(R.id.btnprobe).performClick();
        // A probe placed 5 px inside the view's top-left corner.
        touch(viewer, main.getLeft() + 5, main.getTop() + 5, main.getLeft() + 5, main.getTop() + 5);
        assertNotNull(main.m_ptProbe);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void scoutLineFollowsTheSlice() {
        ViewerActivity viewer = openSeries("CT20261201", "1.2.826.0.1.3680043.10.511.1.101", 0);
        viewer.findViewById(R.id.btnslice).performClick();
        DrawImageView scout = field(viewer, "DIVSliceImage");
        assertNotNull(scout.m_psliceScout);
        assertEquals("1\\0\\0\\0\\0\\-1", scout.m_psliceScout.m_strOrient);
        List<DrawImageView> thumbnails = field(viewer, "DIVSeriesArray");
        // All five images of series 1 must be local before its thumbnail is tapped.
        waitUntil(() -> ((List<Series>) field(viewer, "seriesArrayList")).get(1).local_files.size() == 5);
        tap(viewer, thumbnails.get(1));
        android.widget.SeekBar seek = viewer.findViewById(R.id.fymode);
        // A SeekBar only reports changes of value, so it is moved to 2 first to make the move to 1
        // fire.
        seek.setProgress(2);
        seek.setProgress(1);
        waitUntil(() -> scout.m_pMoveScout != null && scout.m_pMoveScout.m_strPos.endsWith("\\40"));
        int first = yellowRow(picture(scout));
        seek.setProgress(3);
        waitUntil(() -> scout.m_pMoveScout.m_strPos.endsWith("\\0"));
        int third = yellowRow(picture(scout));
        float scale = Math.min(scout.getWidth(), scout.getHeight()) / 64f;
        // The two positions end in 40 and 0, 40 mm apart; at 4 mm per scout pixel that is 10
        // pixels, times the view scale, within 2 px.
        assertEquals(10 * scale, third - first, 2);                 // 40 mm lower: 10 scout pixels
    }

    /**
     * Returns the first row where more than a third of the pixels are yellow (red and green above
     * 200, blue below 80), or -1 if there is none.
     */
    static int yellowRow(android.graphics.Bitmap b) {
        for (int y = 0; y < b.getHeight(); y++) {
            int count = 0;
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                if (android.graphics.Color.red(p) > 200 && android.graphics.Color.green(p) > 200 && android.graphics.Color.blue(p) < 80) count++;
            }
            if (count > b.getWidth() / 3) return y;
        }
        return -1;
    }

    @Test
    public void multiFrameObjectPlaysFrameByFrame() {
        ViewerActivity viewer = openSeries("US20261202", "1.2.826.0.1.3680043.10.511.1.102", 0);
        viewer.findViewById(R.id.imageButton1).performClick();
        // imageButton1 splits the US object into eight frame JPEGs.
        waitUntil(() -> { List<String> f = field(viewer, "m_MFramesJPGAry"); return f != null && f.size() == 8; });
        android.view.View frames = field(viewer, "framesView");
        assertEquals("第1帧", ((android.widget.TextView) frames.findViewById(R.id.framestext)).getText().toString());
        frames.findViewById(R.id.btnmframesnext).performClick();
        waitUntil(() -> ((android.widget.TextView) frames.findViewById(R.id.framestext)).getText().toString().equals("第2帧"));
        frames.findViewById(R.id.btnmframespre).performClick();
        waitUntil(() -> ((android.widget.TextView) frames.findViewById(R.id.framestext)).getText().toString().equals("第1帧"));
        assertTrue(new File(((List<String>) field(viewer, "m_MFramesJPGAry")).get(7)).exists());
        // playback at the seek bar's frames a second runs through the frames until paused
        ((android.widget.SeekBar) frames.findViewById(R.id.framesseekBar)).setProgress(20);
        android.widget.Button play = frames.findViewById(R.id.btnmframesplay);
        // While playing, the button reads "暂停"; pressing it again pauses and sets it back to "播放".
        play.performClick();
        assertEquals("暂停", play.getText().toString());
        waitUntil(() -> ((android.widget.TextView) frames.findViewById(R.id.framestext)).getText().toString().equals("第8帧"));
        play.performClick();
        assertEquals("播放", play.getText().toString());
    }

    @Test
    public void ecgObjectIsDrawnAsChannels() {
        ViewerActivity viewer = openSeries("EC20261203", "1.2.826.0.1.3680043.10.511.1.103", 0);
        waitUntil(() -> image(viewer).m_aryECGChannel != null);
        List<com.dalvovik.eradmicroimage.dicomview.ECGChannel> channels = image(viewer).m_aryECGChannel;
        // Twelve channels of 1000 samples each; channel 3 is aVR, and sample 150 must be negative.
        assertEquals(12, channels.size());
        assertEquals("I", channels.get(0).m_chLabel);
        assertEquals("aVR", channels.get(3).m_chLabel);
        assertEquals(1000, channels.get(0).m_nSamples);
        assertTrue(channels.get(3).m_lpValue[150] < 0);
        android.graphics.Bitmap b = picture(image(viewer));
        // OR with 0xff000000 forces the alpha to opaque, so only the colour is compared with
        // white.
        assertEquals(android.graphics.Color.WHITE, b.getPixel(1, 1) | 0xff000000);
    }

    /**
     * The local copy of a study sits under the files directory in dicomImage/<accession>.
     */
    static File study(String accession) {
        return new File(app().getFilesDir(), "dicomImage/" + accession);
    }

    static String dialogMessage() {
        waitUntil(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        return org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void localStudiesOpenAndAreDeletedByChoiceAndAge() throws Exception {
        ViewerActivity viewer = openCt();
        // the download-all setting is the local list's checkbox
        viewer.findViewById(R.id.btnlocalimage).performClick();
        android.widget.PopupWindow local = org.robolectric.Shadows.shadowOf(app()).getLatestPopupWindow();
        android.widget.CheckBox all = local.getContentView().findViewById(R.id.cbxdown);
        // The checkbox shows bDownLoad, which openSeries set to true; unchecking it writes false.
        assertTrue(all.isChecked());
        all.setChecked(false);
        assertTrue(!app().getSharedPreferences("SETTING_INFOS", 0).getBoolean("bDownLoad", true));
        android.widget.ListView list = local.getContentView().findViewById(R.id.listlocal);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("CT20261201", list.getAdapter().getItem(0));
        android.view.View localRow = list.getAdapter().getView(0, null, list);
        list.performItemClick(localRow, 0, 0);
        waitUntil(() -> { List<Series> s = field(viewer, "seriesArrayList"); return s != null && s.size() == 2; });

        // old copies of studies, then deletion by age and of the current one
        for (String[] old : new String[][]{{"OLD40", "40"}, {"OLD10", "10"}, {"OLD3", "3"}}) {
            File dir = study(old[0]);
            new File(dir, "00001").mkdirs();
            java.nio.file.Files.write(new File(dir, "00001/10000.DCM").toPath(), new byte[]{1});
            dir.setLastModified(System.currentTimeMillis() - Long.parseLong(old[1]) * 24 * 3600 * 1000);
        }
        viewer.findViewById(R.id.btndelimage).performClick();
        android.view.View del = org.robolectric.Shadows.shadowOf(app()).getLatestPopupWindow().getContentView();
        assertTrue(((android.widget.TextView) del.findViewById(R.id.appspace)).getText().toString().contains("MB"));
        // btn30 removes studies older than 30 days, btn7 those older than 7 days and btn1 those
        // older than 1 day; the freshly opened CT study survives until btndelcur removes it.
        del.findViewById(R.id.btn30).performClick();
        assertEquals("删除成功", dialogMessage());
        assertTrue(!study("OLD40").exists() && study("OLD10").exists());
        del.findViewById(R.id.btn7).performClick();
        assertTrue(!study("OLD10").exists() && study("OLD3").exists());
        del.findViewById(R.id.btn1).performClick();
        assertTrue(!study("OLD3").exists() && study("CT20261201").exists());
        del.findViewById(R.id.btndelcur).performClick();
        assertTrue(!study("CT20261201").exists());
        new File(study("X1"), "00001").mkdirs();
        del.findViewById(R.id.btndelall).performClick();
        assertEquals(0, new File(app().getFilesDir(), "dicomImage").list().length);
        // with no image folder at all there is nothing to delete
        assertTrue(new File(app().getFilesDir(), "dicomImage").delete());
        // With the folder already deleted, both buttons must still run and report "删除成功".
        del.findViewById(R.id.btn30).performClick();
        del.findViewById(R.id.btndelall).performClick();
        assertEquals("删除成功", dialogMessage());
        // the chosen local study's delete takes it off the list once; pressed again, none is chosen
        localRow.findViewById(R.id.btndel).performClick();
        assertEquals(0, list.getAdapter().getCount());
        localRow.findViewById(R.id.btndel).performClick();
        assertEquals(0, list.getAdapter().getCount());

        // auto-delete at start is the popup's switch
        ((android.widget.Switch) del.findViewById(R.id.autoswitch)).setChecked(true);
        assertTrue(app().getSharedPreferences("SETTING_INFOS", 0).getBoolean("bAutoDelAllImages", false));
        new File(study("X2"), "00001").mkdirs();
        // Only create is run: with auto-delete on, starting the viewer removes X2.
        Robolectric.buildActivity(ViewerActivity.class, new Intent(app(), ViewerActivity.class)).create();
        assertTrue(!study("X2").exists());
    }

    @Test
    public void lowStorageIsWarnedAtStart() {
        signIn();
        File external = app().getExternalFilesDir("/dicomImage/");
        // Only a few free blocks are registered, far under the 50 MB threshold.
        org.robolectric.shadows.ShadowStatFs.registerStats(external, 1000, 10, 10);
        Robolectric.buildActivity(ViewerActivity.class, new Intent(app(), ViewerActivity.class)).create();
        // The shown dialogs are searched, not just the latest one, since other dialogs may appear
        // at start.
        assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.AlertDialog
                && "存储空间不满50M，建议清除历史影像或应用！".equals(String.valueOf(org.robolectric.Shadows.shadowOf((android.app.AlertDialog) d).getMessage()))));
    }

    static void pacsField(android.view.View net, int id, String text) {
        ((android.widget.EditText) net.findViewById(id)).setText(text);
    }

    @Test
    public void pacsEchoFindMoveAndStoreScp() throws Exception {
        // The PACS must be listening before the echo and queries.
        com.dalvovik.stubs.Pacs.start();
        ViewerActivity viewer = openCt();
        viewer.findViewById(R.id.btnnet).performClick();
        android.view.View net = org.robolectric.Shadows.shadowOf(app()).getLatestPopupWindow().getContentView();
        pacsField(net, R.id.editrip, "127.0.0.1");
        pacsField(net, R.id.editrtitle, com.dalvovik.stubs.Pacs.AE);
        pacsField(net, R.id.editrport, String.valueOf(com.dalvovik.stubs.Pacs.PORT));
        pacsField(net, R.id.editltitle, "ERADMICRO");
        // 11113 is the local port of the app's store SCP, which storescu targets later.
        pacsField(net, R.id.editlport, "11113");
        android.widget.TextView status = net.findViewById(R.id.textstatus);
        net.findViewById(R.id.btntestlink).performClick();
        waitUntil(() -> status.getText().toString().equals("连接成功"));

        // find, study root, by patient id
        ((android.widget.RadioButton) net.findViewById(R.id.radiostudy)).setChecked(true);
        // A study-root query for patient P0002 from the given start date returns two studies; the
        // second is the US one.
        pacsField(net, R.id.editquerypatid, "P0002");
        pacsField(net, R.id.editsdate, "20261101");                  // the samples' date lies in this range
        net.findViewById(R.id.btnfind).performClick();
        android.widget.ListView found = net.findViewById(R.id.listfindpatinfo);
        waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 2);
        com.dalvovik.eradmicroimage.dicomview.FindPatInfo row =
                (com.dalvovik.eradmicroimage.dicomview.FindPatInfo) found.getAdapter().getItem(1);
        assertEquals("US20261202", row.m_strStudyNO);
        assertEquals("Zhou^Li", row.m_strPatName);
        // patient root without an id lists the patients
        ((android.widget.RadioButton) net.findViewById(R.id.radiopat)).setChecked(true);
        // A patient-root query with an empty ID returns four rows.
        pacsField(net, R.id.editquerypatid, "");
        net.findViewById(R.id.btnfind).performClick();
        waitUntil(() -> found.getAdapter().getCount() == 4);

        // move into local storage
        pacsField(net, R.id.editstudyno, "US20261202");
        net.findViewById(R.id.btnmove).performClick();
        waitUntil(() -> status.getText().toString().equals("获取成功"));
        assertTrue(new File(study("US20261202"), "00001/10001.DCM").exists());
        // and shown once it has come
        waitUntil(() -> image(viewer).m_ImagePatInfo != null && "US".equals(image(viewer).m_ImagePatInfo.m_strModality));

        // the app's store SCP receives what is sent to it
        net.findViewById(R.id.btnswitch).performClick();
        waitUntil(() -> status.getText().toString().equals("监听打开"));
        File sample = new File(com.dalvovik.stubs.SampleDicom.make(), "ECG/ecg.dcm");
        String sent = null;
        // Retries up to 50 times, 100 ms apart, while the send returns null, because the listener
        // may not be accepting yet.
        for (int i = 0; i < 50 && sent == null; i++) {
            sent = com.dalvovik.stubs.ShadowDicomFile.run("storescu", "-aec", "ERADMICRO", "127.0.0.1", "11113", sample.getPath());
            Thread.sleep(100);
        }
        assertNotNull(sent);
        net.findViewById(R.id.btnswitch).performClick();            // closing files what came in
        waitUntil(() -> new File(study("EC20261203"), "00001/10001.DCM").exists());
        // Closes the store SCP listener once the test is done.
        new com.dalvovik.eradmicroimage.dicomview.DicomFile().CloseStoreSCP();
    }

    @Test
    public void framesActivityOpensAtHalfTheScreen() {
        com.dalvovik.eradmicroimage.dicomview.FramesActivity frames =
                Robolectric.buildActivity(com.dalvovik.eradmicroimage.dicomview.FramesActivity.class).setup().get();
        android.view.View bg = frames.findViewById(R.id.BgLayout);
        // The background layout's width is half the screen width in pixels.
        assertEquals(frames.getResources().getDisplayMetrics().widthPixels / 2, bg.getLayoutParams().width);
    }

    @Test
    public void studyNumberEncodingRoundTripsAndWadoRowsGroupBySeries() throws Exception {
        for (String no : new String[]{"CT20261201", "A", "ab-12_Z"}) {
            String enc = ViewerActivity.Encode(no);
            // Encode gives upper-case hex only; Decode reverses it, including a single letter, a
            // hyphen and an underscore.
            assertTrue(enc.matches("[0-9A-F]+"));
            assertEquals(no, ViewerActivity.Decode(enc));
        }
        // "7" and "007" both become "00007", so rows a and b form one series; "12" becomes
        // "00012", and the nested "Other" key is ignored.
        String json = "[{\"SeriesModality\":\"CT\",\"SeriesNumber\":\"7\",\"ImagesFileName\":\"a\"},"
                + "{\"SeriesNumber\":\"007\",\"ImagesFileName\":\"b\",\"Other\":{\"x\":[1]}},"
                + "{\"SeriesNumber\":\"12\",\"ImagesFileName\":\"c\"}]";
        // No setup is run; parseJson needs no lifecycle.
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class).get();
        List<Series> series = viewer.parseJson(new java.io.ByteArrayInputStream(json.getBytes("UTF-8")));
        assertEquals(2, series.size());
        assertEquals("00007", series.get(0).strSeriesName);
        assertEquals(List.of("a", "b"), series.get(0).url_files);
        assertEquals("00012", series.get(1).strSeriesName);
        // An empty array yields null, not an empty list.
        assertEquals(null, viewer.parseJson(new java.io.ByteArrayInputStream("[]".getBytes("UTF-8"))));
    }
}
