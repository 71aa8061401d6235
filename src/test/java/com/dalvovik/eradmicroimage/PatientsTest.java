/*
 * Robolectric tests of the main patient list, covering day stepping, the query form, modality
 * choice and paging, along with QR scanning into a report. They also cover the report screen with
 * its favourite icon, watermark and Wi-Fi prompt, and the pagers for report images and films.
 * Results are checked through the names in the list and the records the hospital server keeps of
 * each request.
 */
package com.dalvovik.eradmicroimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.adapter.MyListViewAdapter;
import com.dalvovik.eradmicroimage.dicomview.ViewerActivity;
import com.dalvovik.eradmicroimage.fragment.MyPatientFragment;
import com.dalvovik.eradmicroimage.help.MyHelp;
import com.dalvovik.eradmicroimage.help.QRCodeUtil;
import com.dalvovik.eradmicroimage.modle.MyPatient;
import com.dalvovik.eradmicroimage.view.WaterMarkText;
import com.dalvovik.eradmicroimage.view.XListView;
import com.dalvovik.eradmicroimage.zxing.android.CaptureActivity;
import com.dalvovik.stubs.CameraStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** J12-J16: the patient list, the QR scanner, the report screen, report images and films. */
public class PatientsTest extends AppTest {

    /** Taps 查询 and waits for the list's own result: its first page gives the list a new adapter. */
    private static void query(ActivityMain main, XListView list) {
        ListAdapter shown = list.getAdapter();
        click(main, R.id.btn_query);
        waitUntil(() -> list.getAdapter() != shown);
    }

    @Test
    public void patientListQueriesDaysFieldsAndModalities() {
        // Counting records before sign-in lets the check search only this test's own records for
        // the list's log entry.
        int records = server.records.size();
        ActivityMain main = signIn();
        XListView list = patientList(main);
        assertEquals(List.of("孙浩", "周丽", "陈明"), names(list));
        waitUntil(() -> server.records.stream().skip(records).anyMatch(r -> r.get("ELEMENT_CODE").getAsString().equals("患者检查列表")));

        // One day back shows that day's single patient, and the label shows today minus one.
        click(main, R.id.daybefore);
        waitUntil(() -> names(list).equals(List.of("陈明")));
        assertEquals(MyHelp.getDateStr(new MyHelp().getDate().trim(), 1), text(main, R.id.txt_dateshow));
        // The first step forward returns to today; the next one would pass today and is refused
        // with a toast.
        click(main, R.id.datnext);
        waitUntil(() -> names(list).size() == 3);
        click(main, R.id.datnext);
        waitForToast("抱歉已经没有更多的信息");

        String today = new MyHelp().getDate().trim();
        click(main, R.id.lay_query);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_queryshow).getVisibility());
        ((TextView) main.findViewById(R.id.edt_startdate)).setText(MyHelp.getDateStr(today, 14));
        // With the start date 14 days back, patient id P0001 matches two of 陈明's studies.
        type(main, R.id.edt_id, "P0001");
        settle();   // no earlier submit's answer is left to empty the query's pending record
        query(main, list);
        assertEquals(List.of("陈明", "陈明"), names(list));
        // The query's parameters are logged as JSON inside OPERATE_CONTENT.
        waitUntil(() -> server.records.stream().anyMatch(r -> r.get("OPERATE_CONTENT").getAsString().contains("\"patientsID\":\"P0001\"")));

        type(main, R.id.edt_id, "");
        type(main, R.id.edt_name, "吴静");
        query(main, list);
        waitUntil(() -> names(list).equals(List.of("吴静")));

        type(main, R.id.edt_name, "");
        type(main, R.id.edt_jch, "DR2026");
        query(main, list);
        waitUntil(() -> names(list).size() == 3 && names(list).contains("冯雪"));

        // the modality popup: its checked values are what the query sends
        type(main, R.id.edt_jch, "");
        main.findViewById(R.id.edt_type).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ListView modalities = popup.getContentView().findViewById(R.id.ListView);
        waitUntil(() -> modalities.getAdapter() != null && modalities.getAdapter().getCount() == 5);
        // Rows 1 and 3 of the five modalities are checked. The field joins their names with a
        // comma, and the adapter's static selection map marks row 1.
        for (int position : new int[]{1, 3}) {
            View row = modalities.getAdapter().getView(position, null, modalities);
            modalities.performItemClick(row, position, position);
        }
        assertEquals("磁共振,超声", text(main, R.id.edt_type));
        assertTrue(MyListViewAdapter.getIsSelected().get(1));
        query(main, list);
        waitUntil(() -> names(list).equals(List.of("周丽", "吴静", "罗敏", "林晓")));
    }

    /**
     * Paging appends, refresh replaces with the first page, an inverted date range is refused, and
     * the date picker fills the fields.
     */
    @Test
    public void pagesAppendAndRefreshReplacesAndStartAfterEndIsRefused() throws Exception {
        ActivityMain main = signIn();
        XListView list = patientList(main);
        String today = new MyHelp().getDate().trim();
        click(main, R.id.lay_query);
        ((TextView) main.findViewById(R.id.edt_startdate)).setText(MyHelp.getDateStr(today, 14));
        query(main, list);
        // Over 14 days the first page holds 10 patients, and loading more appends the one left, 11
        // in all.
        waitUntil(() -> names(list).size() == 10);
        MyPatientFragment fragment = (MyPatientFragment) main.getSupportFragmentManager().getFragments().get(0);
        fragment.onLoadMore();
        waitUntil(() -> names(list).size() == 11);
        // Counting toasts first detects a new toast even if the same text was shown earlier.
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        fragment.onLoadMore();
        waitUntil(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > toasts);
        assertEquals("没有更多患者", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(11, names(list).size());
        // Refresh replaces the rows with the first page again: 11 becomes 10.
        fragment.onRefresh();
        waitUntil(() -> names(list).size() == 10);

        ((TextView) main.findViewById(R.id.edt_startdate)).setText(MyHelp.getDateStr(today, -1));
        // A start date one day ahead, which is -1 days back, is later than the end date.
        click(main, R.id.btn_query);
        waitForToast("开始时间不能大于结束时间");

        // the date picker writes yyyy/MM/dd
        click(main, R.id.edt_startdate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so 8 shows as 09 and 10 as 11.
        picker.updateDate(2026, 8, 3);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("2026/09/03", text(main, R.id.edt_startdate));
        click(main, R.id.edt_enddate);
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 10, 25);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("2026/11/25", text(main, R.id.edt_enddate));
    }

    @Test
    public void twoWeeksBackIsTheLimit() {
        ActivityMain main = signIn();
        XListView list = patientList(main);
        String day = new MyHelp().getDate().trim();
        // Each step moves the label one more day back; after 14 steps the fifteenth is refused and
        // the label stays at 14 days back.
        for (int i = 1; i <= 14; i++) {
            click(main, R.id.daybefore);
            String expected = MyHelp.getDateStr(day, i);
            waitUntil(() -> text(main, R.id.txt_dateshow).equals(expected));
        }
        click(main, R.id.daybefore);
        waitForToast("抱歉只能查询最近两周内信息");
        assertEquals(MyHelp.getDateStr(day, 14), text(main, R.id.txt_dateshow));
    }

    /** The scanner, shown a QR code with this text, and what the patient list does with it. */
    private static Intent scan(ActivityMain main, String content) throws Exception {
        // The scanner screen is built from the intent the scan button started.
        click(main, R.id.ray_sys);
        Intent started = shadowOf(main).getNextStartedActivity();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        // The code is drawn into a temporary JPEG file. By the time CameraStandIn.show returns,
        // the capture screen has decoded the image and is finishing.
        File file = File.createTempFile("scan", ".jpg");
        QRCodeUtil.createQRImage(content, 300, 300, null, file.getPath());
        CameraStandIn.show(capture, BitmapFactory.decodeFile(file.getPath()));
        assertTrue(capture.isFinishing());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals(content, result.getStringExtra("codedContent"));
        // The scanner's result is handed back to the main screen. Whatever it starts next is
        // returned, or null if it started nothing.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, result);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void scannedReportCodeOpensTheReportAndOthersAreRefused() throws Exception {
        ActivityMain main = signIn();
        patientList(main);
        // A report URL for hospital H001 opens the report screen and stores its report id in the
        // app.
        Intent opened = scan(main, server.base() + "/#/cfilm/report?rid=R104&hospitalCode=H001");
        assertEquals(ActivityPatient.class.getName(), opened.getComponent().getClassName());
        assertEquals("R104", app().getRID());
        ActivityPatient patient = Robolectric.buildActivity(ActivityPatient.class, opened).setup().get();
        waitUntil(() -> text(patient, R.id.txt_name).equals("陈明"));
        assertTrue(text(patient, R.id.txt_jcxm).endsWith("胸部正位"));

        // Text that is not a report URL, and a report code for another hospital, start nothing and
        // each show a toast.
        assertEquals(null, scan(main, "这不是报告"));
        waitForToast("无效的二维码");
        assertEquals(null, scan(main, server.base() + "/#/cfilm/report?rid=R201&hospitalCode=H002"));
        waitForToast("未找到该二维码检查信息");
    }

    /**
     * The report screen shows the report's fields, film count, favourite icon and watermark, and
     * asks before images when off Wi-Fi.
     */
    @Test
    public void reportScreenShowsTheReportAndPromptsBeforeImagesOffWifi() {
        int records = server.records.size();
        ActivityMain main = signIn();
        ActivityPatient patient = openRow(main, 2);        // 陈明's chest CT, today
        assertEquals("陈明", text(patient, R.id.txt_name));
        assertEquals("检查项目：胸部CT平扫", text(patient, R.id.txt_jcxm));
        assertEquals("申请医生：刘洋", text(patient, R.id.txt_sqys));
        assertEquals("申请科室：呼吸内科", text(patient, R.id.txt_sqks));
        assertEquals("报告医生：张伟", text(patient, R.id.txt_bgdoctor));
        assertEquals("审核医生：李娜", text(patient, R.id.txt_shdoctor));
        assertEquals("右肺上叶小结节，建议随访。", text(patient, R.id.txt_zdjl));
        assertTrue(text(patient, R.id.tv_top_left).startsWith("双肺纹理清晰"));
        // The three films appear in the grid and in the app's JPG film list.
        assertEquals(3, ((GridView) patient.findViewById(R.id.myGridView)).getAdapter().getCount());
        assertEquals(3, app().getJPGFilmList().size());
        // a favourite of this doctor: the filled icon
        assertEquals(R.drawable.ysc, shadowOf(((android.widget.ImageView) patient.findViewById(R.id.img_sc)).getDrawable()).getCreatedFromResId());
        WaterMarkText water = patient.findViewById(R.id.txt_water1);
        // The watermark begins with the signed-in doctor's job number.
        assertTrue(water.getText().toString().startsWith("1001 "));
        waitUntil(() -> server.records.stream().skip(records).anyMatch(r -> r.get("ELEMENT_CODE").getAsString().equals("检查报告")));

        // off Wi-Fi, the images button asks first; "Wi-Fi only" goes on to the viewer
        patient.findViewById(R.id.img_image).performClick();
        PopupWindow prompt = shadowOf(app()).getLatestPopupWindow();
        assertTrue(prompt.isShowing());
        prompt.getContentView().findViewById(R.id.btn_wifi).performClick();
        Intent viewer = shadowOf(patient).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("1.2.826.0.1.3680043.10.511.1.101", viewer.getStringExtra("StudyUID"));
        // Choosing Wi-Fi only stores 1 as the Wi-Fi setting and starts the viewer with the study's
        // UID.
        assertEquals(1, app().getIsWifi());
    }

    @Test
    public void reportWithoutImagingKeepsItsButtonOffAndAnEmptyReplyEndsTheWait() {
        signIn();
        // With the report id and accession number set in the app, the report screen opens that
        // report directly, without a tap in the list.
        app().setRID("R112");
        app().setAccessionNumber("DR20261017");
        org.robolectric.android.controller.ActivityController<ActivityPatient> controller =
                Robolectric.buildActivity(ActivityPatient.class).setup();
        ActivityPatient patient = controller.get();
        waitUntil(() -> text(patient, R.id.txt_name).equals("唐宁"));
        assertFalse(patient.findViewById(R.id.img_image).isEnabled());
        // Pausing and resuming must not enable the images button again.
        controller.pause().resume();                                // back from another screen
        assertFalse(patient.findViewById(R.id.img_image).isEnabled());

        // a reply of success with no report ends the wait with a message
        android.os.Handler replies = ViewerTest.field(patient, "handler_getReport");
        replies.obtainMessage(0, "{\"success\":\"true\",\"data\":[]}").sendToTarget();
        waitForToast("没有病人信息");
        // The progress dialog field is cleared once the wait has ended.
        assertEquals(null, ViewerTest.field(patient, "progressDialog"));
    }

    @Test
    public void reportImagesArePagedAndFilmsOpenAtTheChosenOne() {
        ActivityMain main = signIn();
        ActivityPatient patient = openRow(main, 2);
        // The top-right icon opens the report's two page images in a pager whose label counts from
        // 1.
        patient.findViewById(R.id.imgView_top_right).performClick();
        ActivityPDF pdf = next(patient, ActivityPDF.class);
        ViewPager pages = pdf.findViewById(R.id.viewPager);
        assertEquals(2, pages.getAdapter().getCount());
        pages.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", text(pdf, R.id.page));
        assertTrue(pages.getChildAt(0) instanceof uk.co.senab.photoview.PhotoView);

        GridView grid = patient.findViewById(R.id.myGridView);
        shadowOf(grid).populateItems();
        // Tapping grid item 2 opens the film pager at index 2 of 3, and the label follows later
        // page changes.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        ActivityFilm film = next(patient, ActivityFilm.class);
        ViewPager films = film.findViewById(R.id.viewPager);
        assertEquals(3, films.getAdapter().getCount());
        assertEquals(2, films.getCurrentItem());
        assertEquals("3/3", text(film, R.id.page));
        films.setCurrentItem(0);
        assertEquals("1/3", text(film, R.id.page));
    }
}
