package com.dalvovik.eradmicroimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalvovik.eradmicroimage.fragment.MyCollectionFragment;
import com.dalvovik.eradmicroimage.fragment.MyPatientFragment;
import com.dalvovik.eradmicroimage.modle.GroupMemberBean;
import com.dalvovik.eradmicroimage.modle.HistoryReports;
import com.dalvovik.eradmicroimage.modle.Patient;
import com.dalvovik.eradmicroimage.view.SlideLayout;
import com.dalvovik.eradmicroimage.view.XListView;
import com.google.gson.JsonElement;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J17-J21: history, cloud guide, sharing, favourites and their categories. */
public class FavouritesTest extends AppTest {

    /**
     * Returns an empty list while the list has no adapter yet, so waitUntil can poll it before the
     * first page arrives; each row is read as Patient.datas.
     */
    private static List<String> favouriteNames(XListView list) {
        List<String> names = new ArrayList<>();
        if (list.getAdapter() == null) return names;
        ListAdapter rows = rows(list);
        for (int i = 0; i < rows.getCount(); i++) names.add(((Patient.datas) rows.getItem(i)).getPatientsName());
        return names;
    }

    /**
     * History lists two reports, refuses an empty further page, survives a failed load-more, and
     * opens a row in history mode.
     */
    @Test
    public void historyListsThePatientsReportsAndOpensOneInHistoryMode() {
        // Row 2 of today's list is 陈明's chest CT report, which has two earlier reports.
        ActivityPatient patient = openRow(signIn(), 2);
        click(patient, R.id.btn_history);
        ActivityHistory history = next(patient, ActivityHistory.class);
        XListView list = history.findViewById(R.id.mListView);
        // The history page holds exactly the two reports, in the order asserted below.
        waitUntil(() -> list.getAdapter() != null && rows(list).getCount() == 2);
        assertEquals("CT20261201", ((HistoryReports.AppendDatas) rows(list).getItem(0)).getAccessionNumber());
        assertEquals("DR20261130", ((HistoryReports.AppendDatas) rows(list).getItem(1)).getAccessionNumber());
        // The next page is empty, so a toast appears and the list keeps its two rows.
        history.onLoadMore();
        waitForToast("没有更多患者");
        assertEquals(2, rows(list).getCount());
        // a load-more that fails ends its indicator and gives its page back
        String url = app().getHospitalUrl();
        // Nothing answers on port 1 of the loopback address, so the next request fails.
        app().setHospitalUrl("http://127.0.0.1:1");
        pullUp(list);
        // The loading flag clearing shows the list ended its indicator; start staying at 2 shows
        // the failed page was not counted.
        waitUntil(() -> !(Boolean) ViewerTest.field(list, "mPullLoading"));
        assertEquals(2, (int) ViewerTest.field(history, "start"));
        app().setHospitalUrl(url);

        // populateItems lays the rows out for getChildAt. Position 0 is the list's header, so
        // position 2 is the second report, DR20261130.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(2), 2, 2);
        ActivityPatient old = next(history, ActivityPatient.class);
        waitUntil(() -> text(old, R.id.txt_jcxm).endsWith("胸部正位"));
        // The history flag and the screen title together show the report was opened in history
        // mode.
        assertTrue(app().getHistory());
        assertEquals("历史报告详情", text(old, R.id.txt_top));
    }

    /**
     * Templates expand and collapse by level, a child template fills the conclusion, and
     * submitting sends an approval.
     */
    @Test
    public void cloudGuideOpensTemplatesByLevelAndApprovesTheReport() {
        ActivityPatient patient = openRow(signIn(), 2);
        click(patient, R.id.btn_yzd);
        ActivityCloudGuide guide = next(patient, ActivityCloudGuide.class);
        ListView list = guide.findViewById(R.id.list_view);
        // Only the two top-level templates are listed at first.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);     // 胸部 opens below itself
        // Expanding the first template adds two rows, four in all; row 2 is one of its children,
        // marked level 2.
        waitUntil(() -> list.getAdapter().getCount() == 4);
        @SuppressWarnings("unchecked")
        Map<String, Object> child = (Map<String, Object>) list.getAdapter().getItem(2);
        assertEquals("肺结节", child.get("title"));
        assertEquals(2, child.get(ActivityCloudGuide.KEY_LEVEL));
        shadowOf(list).populateItems();
        // Tapping a child template copies its text into the conclusion field.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("肺结节，建议随访复查。", ((EditText) guide.findViewById(R.id.edt_zdjl)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);     // and closes again
        waitUntil(() -> list.getAdapter().getCount() == 2);

        // Counting first lets the check find this test's own approval at that index, whatever
        // earlier tests have sent.
        int approvals = server.approvals.size();
        click(guide, R.id.btn_submit);
        waitForToast("success");
        assertEquals(approvals + 1, server.approvals.size());
        assertEquals("肺结节，建议随访复查。", server.approvals.get(approvals).get("conclusion").getAsString());
        assertEquals(701, server.approvals.get(approvals).get("rptid").getAsInt());
    }

    /**
     * Sharing shows the report's QR code, ignores empty replies, and sends the code's URL to a
     * doctor picked through the filter.
     */
    @Test
    public void shareShowsTheQrCodeAndSendsItToAChosenDoctor() {
        ActivityPatient patient = openRow(signIn(), 2);
        click(patient, R.id.btn_erweima);
        ActivityShare share = next(patient, ActivityShare.class);
        ImageView qr = share.findViewById(R.id.img_ewm);
        // The code image appears once the first reply has been handled.
        waitUntil(() -> qr.getDrawable() != null);
        // replies with no code in them leave the code shown
        android.os.Handler replies = ViewerTest.field(share, "handler_getQRcode");
        // Messages are posted straight to the screen's handler: a body of "null" and a reply with
        // an empty data array must both leave the shown code in place.
        replies.obtainMessage(0, "null").sendToTarget();
        replies.obtainMessage(0, "{\"ret\":0,\"data\":[]}").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(qr.getDrawable());
        click(share, R.id.btn_share);
        Intent intent = shadowOf(share).getNextStartedActivity();
        // The shared value is the report URL, built from the server base, the report id and the
        // hospital code.
        assertEquals(server.base() + "/#/cfilm/report?rid=R101&hospitalCode=H001", intent.getStringExtra("qrcodeValue"));

        // The doctor picker is built from that intent, just as the app would start it.
        ActivityDoctor doctors = org.robolectric.Robolectric.buildActivity(ActivityDoctor.class, intent).setup().get();
        ListView list = doctors.findViewById(R.id.country_lvcountry);
        waitUntil(() -> list.getAdapter().getCount() == 4);
        List<String> order = new ArrayList<>();
        // The four doctors come sorted by their sort letters.
        for (int i = 0; i < 4; i++) order.add(((GroupMemberBean) list.getAdapter().getItem(i)).getSortLetters());
        assertEquals(List.of("L", "S", "W", "Z"), order);
        // Filtering applies as soon as the text changes, and one doctor matches.
        type(doctors, R.id.filter_edit, "王");
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        int shared = server.shared.size();
        // Counting the server's shares beforehand lets the check read this tap's record, with the
        // doctor id and the same URL.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitForToast("发送成功");
        assertEquals("1003", server.shared.get(shared).get("toDoctor").getAsString());
        assertEquals(intent.getStringExtra("qrcodeValue"), server.shared.get(shared).get("qrcodeValue").getAsString());
    }

    @Test
    public void sortLetterIsThePinyinCapitalOrHash() {
        // Chinese names give the uppercase initial of their first character's pinyin, Latin names
        // their uppercased first letter, and a digit or an empty name give #.
        assertEquals("Z", ActivityDoctor.sortLetter("张伟"));
        assertEquals("S", ActivityDoctor.sortLetter("smith"));
        assertEquals("#", ActivityDoctor.sortLetter("1号"));
        assertEquals("#", ActivityDoctor.sortLetter(""));
        // members of one sort letter, '#' or '@' too, compare equal both ways
        com.dalvovik.eradmicroimage.help.PinyinComparator order = new com.dalvovik.eradmicroimage.help.PinyinComparator();
        // Both argument orders are checked because a Comparator must be symmetric for sorting to
        // stay consistent.
        for (String letter : new String[]{"#", "@", "Z"}) {
            GroupMemberBean a = new GroupMemberBean(), b = new GroupMemberBean();
            a.setSortLetters(letter);
            b.setSortLetters(letter);
            assertEquals(0, order.compare(a, b));
            assertEquals(0, order.compare(b, a));
        }
    }

    /**
     * Favourites filter by category and by the search popup, open a report on tap, and are removed
     * through the row's slide menu.
     */
    @Test
    public void favouritesFilterByCategoryAndRemoveBySlideMenu() {
        ActivityMain main = signIn();
        // This switches to the favourites tab; idle then runs the fragment change.
        click(main, R.id.txt_wdsc1);
        shadowOf(Looper.getMainLooper()).idle();
        XListView list = main.findViewById(R.id.mListViewsc);
        waitUntil(() -> favouriteNames(list).size() == 2);
        // Fragment 1 is the favourites fragment; fragment 0 is the patient list.
        MyCollectionFragment fragment = (MyCollectionFragment) main.getSupportFragmentManager().getFragments().get(1);

        click(main, R.id.ray_type);
        // The category popup is the most recent popup the app has shown.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ListView types = popup.getContentView().findViewById(R.id.pup_listV);
        waitUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() == 2);
        // Choosing category row 1 and refreshing leaves only that category's favourite.
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);   // 随访
        fragment.onRefresh();
        waitUntil(() -> favouriteNames(list).equals(List.of("陈明")));
        assertEquals("CT20261201", ((Patient.datas) rows(list).getItem(0)).getAccessionNumber());
        // The popup's "all" entry clears the category filter, and the refresh brings both
        // favourites back.
        popup.getContentView().findViewById(R.id.ray_all).performClick();
        fragment.onRefresh();
        waitUntil(() -> favouriteNames(list).size() == 2);

        // Unlike the category popup, the search popup runs its query itself, with no refresh call.
        click(main, R.id.ray_screen);
        PopupWindow screen = shadowOf(app()).getLatestPopupWindow();
        ((EditText) screen.getContentView().findViewById(R.id.edt_number)).setText("DR2026");
        screen.getContentView().findViewById(R.id.ray_query).performClick();
        waitUntil(() -> favouriteNames(list).size() == 1);
        assertEquals("DR20261130", ((Patient.datas) rows(list).getItem(0)).getAccessionNumber());
        ((EditText) screen.getContentView().findViewById(R.id.edt_number)).setText("");
        ((EditText) screen.getContentView().findViewById(R.id.edt_name)).setText("陈");
        // After the accession number is cleared, the name 陈 matches both rows. The screen button
        // is pressed again and the newest popup's query button used.
        click(main, R.id.ray_screen);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.ray_query).performClick();
        waitUntil(() -> favouriteNames(list).size() == 2);

        // a row opens its report; its slide menu takes it out of the favourites
        shadowOf(list).populateItems();
        // Child 1 is the first data row, after the header.
        SlideLayout row = (SlideLayout) list.getChildAt(1);
        row.findViewById(R.id.content).performClick();
        // A tap on the row's content starts the report screen.
        assertEquals(ActivityPatient.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Opening the slide menu exposes its button, which removes this favourite; the server then
        // holds one.
        row.openMenu();
        row.findViewById(R.id.menu).performClick();
        waitForToast("已取消收藏");
        waitUntil(() -> favouriteNames(list).size() == 1);
        assertEquals(1, server.favorites().size());
    }

    /** The pull past the list's end that asks for more. */
    private static void pullUp(XListView list) {
        // startLoadMore is called by reflection because the test cannot reach it directly, and
        // this matches what a pull past the end triggers.
        try {
            java.lang.reflect.Method pull = XListView.class.getDeclaredMethod("startLoadMore");
            pull.setAccessible(true);
            pull.invoke(list);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Favourites recover from failed pages and category fetches, and replies that arrive after the
     * main screen is destroyed neither throw nor change the rows.
     */
    @Test
    public void favouritesOutliveFailedRequestsAndRepliesAfterTheScreenHasGone() {
        ActivityMain main = signIn();
        String url = app().getHospitalUrl();
        app().setHospitalUrl("http://127.0.0.1:1");                 // no network: the first page fails
        click(main, R.id.txt_wdsc1);
        shadowOf(Looper.getMainLooper()).idle();
        XListView list = main.findViewById(R.id.mListViewsc);
        MyCollectionFragment fragment = (MyCollectionFragment) main.getSupportFragmentManager().getFragments().get(1);
        // settle lets the failed first request end before the URL is restored, so it cannot reach
        // the server.
        settle();
        shadowOf(Looper.getMainLooper()).idle();
        app().setHospitalUrl(url);
        pullUp(list);                                               // loads the first page then
        waitUntil(() -> favouriteNames(list).size() > 0);
        int shown = favouriteNames(list).size();

        app().setHospitalUrl("http://127.0.0.1:1");
        pullUp(list);
        waitUntil(() -> !(Boolean) ViewerTest.field(list, "mPullLoading"));
        // page staying at 1 shows the failed request did not advance the page count.
        assertEquals(1, (int) ViewerTest.field(fragment, "page"));

        // the categories, fetched again and lost, leave the rows shown choosable
        app().setHospitalUrl(url);
        click(main, R.id.ray_type);
        ListView types = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pup_listV);
        waitUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() == 2);
        // The network is cut before the popup is reopened, so its second category fetch fails.
        app().setHospitalUrl("http://127.0.0.1:1");
        shadowOf(app()).getLatestPopupWindow().dismiss();
        click(main, R.id.ray_type);
        settle();
        shadowOf(Looper.getMainLooper()).idle();
        // The rows from the first fetch are still in the adapter and can still be chosen.
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        // The chosen row's category id is stored in favoriteIndex.
        assertEquals(12, (int) ViewerTest.field(fragment, "favoriteIndex"));
        app().setHospitalUrl(url);

        // answers that arrive after the main screen has gone
        android.os.Handler removed = ViewerTest.field(rows(list), "handler_add");
        MyPatientFragment patients = (MyPatientFragment) main.getSupportFragmentManager().getFragments().get(0);
        // The removal handler is taken from the adapter before the screen goes. lastController is
        // the main screen's controller, set by signIn's next(), and destroying it leaves the
        // fragments' later replies without a live screen.
        lastController.pause().stop().destroy();
        // A late success reply must still show its toast and start a refresh.
        removed.obtainMessage(0, "{\"success\":true,\"message\":\"已取消收藏\"}").sendToTarget();
        waitForToast("已取消收藏");
        settle();                                                   // the refresh it asks for
        shadowOf(Looper.getMainLooper()).idle();
        fragment.onLoadMore();                                      // an empty batch
        patients.onLoadMore();                                      // an empty page
        settle();
        shadowOf(Looper.getMainLooper()).idle();
        // None of the late replies changes the rows that were shown before.
        assertEquals(shown, ((List<?>) ViewerTest.field(fragment, "mList2")).size());
    }

    /**
     * Finds a category by FavoriteName among the server's current categories. It returns null when
     * no category has that name, which the checks use to see a removal.
     */
    private static JsonElement category(String name) {
        for (JsonElement e : server.classifies()) {
            if (e.getAsJsonObject().get("FavoriteName").getAsString().equals(name)) return e;
        }
        return null;
    }

    /**
     * A study is added to a category, then a category is created, renamed and deleted through the
     * long-press menu.
     */
    @Test
    public void studyIsAddedToACategoryAndCategoriesAreAddedEditedAndRemoved() {
        ActivityPatient patient = openRow(signIn(), 1);          // 周丽's echo, in no category
        click(patient, R.id.img_sc);
        ActivityAddSc add = next(patient, ActivityAddSc.class);
        ListView list = add.findViewById(R.id.list_sctype);
        // Tapping the first of the two categories files the study in it; the server's new
        // favourite carries the study's index.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        int favourites = server.favorites().size();
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitForToast("收藏成功");
        assertEquals(favourites + 1, server.favorites().size());
        assertEquals(102, server.favorites().get(favourites).getAsJsonObject().get("StudiesIndex").getAsInt());

        click(add, R.id.ray_add);
        ActivityScType type = next(add, ActivityScType.class);
        // Submitting with an empty name is refused with a toast.
        click(type, R.id.btn_submit);
        waitForToast("请输入收藏分类名称");
        type(type, R.id.edt_type, "心脏");
        type(type, R.id.edt_flms, "超声病例");
        click(type, R.id.btn_submit);
        waitForToast("success");
        assertNotNull(category("心脏"));
        assertEquals("超声病例", category("心脏").getAsJsonObject().get("FavoriteRemark").getAsString());

        // Stopping the form and calling onRestart on the add screen stands for returning to it;
        // this reloads the categories, now three.
        lastController.pause().stop();
        add.onRestart();
        waitUntil(() -> list.getAdapter().getCount() == 3);
        shadowOf(list).populateItems();
        // The long-click listener is called directly; row 2 is the new category.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.ray_update).performClick();
        Intent edit = shadowOf(add).getNextStartedActivity();
        // The edit form is built from the intent the menu started, and it shows the category's
        // current name.
        ActivityScType editType = org.robolectric.Robolectric.buildActivity(ActivityScType.class, edit).setup().get();
        assertEquals("心脏", ((EditText) editType.findViewById(R.id.edt_type)).getText().toString());
        type(editType, R.id.edt_type, "心血管");
        click(editType, R.id.btn_submit);
        waitUntil(() -> category("心血管") != null);

        // Restarting reloads the list, so row 2 is the renamed category when it is deleted.
        add.onRestart();
        waitUntil(() -> list.getAdapter().getCount() == 3);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.ray_del).performClick();
        waitForToast("删除成功");
        waitUntil(() -> category("心血管") == null);
    }
}
