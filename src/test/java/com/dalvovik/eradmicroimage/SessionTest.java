/*
 * Drives the login and session flow end to end in Robolectric against the test hospital server. It
 * covers choosing a hospital, temporary and regular logins, refused logins, a study requested by
 * another app, and the ways a session ends: expired token, idle time or a refused licence. It also
 * covers password reset and change, the main tabs and network broadcasts. Each test builds its
 * screens with inherited helpers and reads the session back from the application object and the
 * "user" preferences. Replies arrive on background threads, so every check waits by polling with
 * waitUntil or waitForToast before it asserts.
 */
package com.dalvovik.eradmicroimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.dicomview.ViewerActivity;
import com.dalvovik.eradmicroimage.help.MyHelp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Base64;

/** J1-J11: the start, the logins and the session around them. */
public class SessionTest extends AppTest {

    @Test
    public void launcherLoadsHospitalsAndOneIsChosen() {
        // The launcher loads the hospital list when it starts and preselects the first entry, so
        // its code and the server's base URL are already in the session before any click.
        ActivityLogin login = loginScreen();
        TextView hospital = login.findViewById(R.id.txt_hospital);
        assertEquals("第一人民医院", hospital.getText().toString());
        assertEquals("H001", app().getHospitalCode());
        assertEquals(server.base(), app().getHospitalUrl());

        hospital.performClick();
        // Clicking the hospital field opens a popup window; the application shadow returns the
        // latest one, which is how the test reaches its list.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.mListView_hos);
        // Without populateItems the ListView has no laid-out children in Robolectric, and
        // getChildAt(1) would be null.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("第二人民医院", hospital.getText().toString());
        assertEquals("H002", app().getHospitalCode());
    }

    @Test
    public void temporaryAndRegularLoginsFillTheSessionAndOpenTheTabs() {
        // One pass for each login button: shifou 0 presses the temporary button, 1 the regular
        // one, and the same value must come back under "shifou" in the preferences.
        for (int shifou = 0; shifou <= 1; shifou++) {
            // The record count is taken before this pass, so the check below skips older records
            // and cannot be satisfied by the first pass's login record.
            int records = server.records.size();
            ActivityLogin login = loginScreen();
            type(login, R.id.edt_jobnum, "1001");
            type(login, R.id.edt_password, "abc123");
            click(login, shifou == 0 ? R.id.btn_linshi : R.id.btn_changgui);
            next(login, ActivityMain.class);

            assertFalse(app().getAccess_token().isEmpty());
            // The deadline is epoch milliseconds and must lie in the future right after login.
            assertTrue(app().getDeadline() > System.currentTimeMillis());
            assertEquals("1001", app().getDoctorCode());
            assertEquals(3872, app().getDoctorIndex());
            assertEquals("张伟", app().getDoctorName());
            assertEquals(295, app().getDoctorHospital());
            assertEquals("1001", app().getDoctorList().get(0).getDoctorCode());
            SharedPreferences prefs = app().getSharedPreferences("user", 0);
            assertEquals("1001", prefs.getString("username", ""));
            assertEquals(shifou, prefs.getInt("shifou", -1));
            // The login record is posted in the background, so this polls until a new record with
            // ELEMENT_CODE "医生登录" shows up.
            waitUntil(() -> server.records.stream().skip(records)
                    .anyMatch(r -> r.get("ELEMENT_CODE").getAsString().equals("医生登录")));
        }
    }

    @Test
    public void emptyFieldAndUnknownAccountAreRefused() {
        ActivityLogin login = loginScreen();
        type(login, R.id.edt_jobnum, "1001");
        // Only the job number is filled, so the empty-field check refuses the login before any
        // request is made.
        click(login, R.id.btn_linshi);
        waitForToast("请输入工号和密码");

        type(login, R.id.edt_jobnum, "9999");
        type(login, R.id.edt_password, "abc123");
        click(login, R.id.btn_changgui);
        waitForToast("账号不存在");
        // Neither refusal may start another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void studyAskedForByAnotherAppOpensAfterLogin() {
        // The study number travels Base64-encoded in the "StudyNO" extra, as it does when another
        // app sends it.
        String studyNo = Base64.getEncoder().encodeToString("CT20261201".getBytes());
        Intent intent = new Intent(app(), ViewerActivity.class).putExtra("StudyNO", studyNo);
        // With no session the viewer finishes at once, sets m_bThirdApp and starts the login
        // screen, whose intent is then used to build that screen.
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        assertTrue(viewer.isFinishing());
        assertTrue(app().m_bThirdApp);
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class,
                shadowOf(viewer).getNextStartedActivity()).setup().get();
        // The hospital list loads asynchronously; logging in before the URL is set would send the
        // request to an empty base.
        waitUntil(() -> !app().getHospitalUrl().isEmpty());
        type(login, R.id.edt_jobnum, "1001");
        type(login, R.id.edt_password, "abc123");
        click(login, R.id.btn_linshi);
        // Peek first so the intent is still there to be taken on the next line.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent opened = shadowOf(login).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(studyNo, opened.getStringExtra("StudyNO"));
        // Once the pending study has been handed on, the flag is cleared, so a later login goes to
        // the tabs instead.
        assertFalse(app().m_bThirdApp);
        // the viewer looks the study up by its number, then shows it
        ViewerActivity study = Robolectric.buildActivity(ViewerActivity.class, opened).setup().get();
        // m_strStudyUID is private, so it is read by reflection through ViewerTest.field; the
        // second wait needs both the image view and its decoded JPEG path.
        waitUntil(() -> "1.2.826.0.1.3680043.10.511.1.101".equals(ViewerTest.field(study, "m_strStudyUID")));
        waitUntil(() -> ViewerTest.field(study, "DIVImage") != null
                && ((com.dalvovik.eradmicroimage.dicomview.DrawImageView) ViewerTest.field(study, "DIVImage")).m_strImageJpg != null);
    }

    /**
     * Waits for any alert dialog and returns the latest one shown; the callers expect it to be the
     * forced-offline message.
     */
    private static AlertDialog forcedOfflineDialog() {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void expiredTokenEndsTheSession() {
        signIn();
        // A deadline one second in the past makes the next authorised request treat the token as
        // expired.
        app().setDeadline(System.currentTimeMillis() - 1000);
        // Any authorised GET triggers the check; its result is ignored, and only the dialog and
        // the cleared session are asserted.
        MyHelp.GetJson(server.base() + "/app/Doctor/StudiesModalities?hospital=295", app().getAccess_token());
        AlertDialog dialog = forcedOfflineDialog();
        assertEquals("临时登录账号已退出！", message(dialog));
        assertEquals("", app().getAccess_token());
        assertFalse(ActivityLogin.isDeadline());
    }

    @Test
    public void idleTemporaryLoginQuitsAfter300SecondsInTheBackground() throws Exception {
        signIn();
        // Pausing and stopping the last screen puts the app in the background, where the idle
        // ticks count.
        lastController.pause().stop();
        // doActionHandler is private; reflection reaches the Handler that counts idle ticks, so
        // 300 seconds can be simulated by sending messages instead of waiting.
        Field field = app().getClass().getDeclaredField("doActionHandler");
        field.setAccessible(true);
        Handler ticks = (Handler) field.get(app());
        // 299 ticks of message 1 are one short of the 300 that end a temporary session, so no
        // dialog may appear yet.
        for (int i = 0; i < 299; i++) {
            ticks.sendEmptyMessage(1);
        }
        // The queue must drain before asserting that no dialog appeared, or the check could pass
        // too early.
        waitUntil(() -> !ticks.hasMessages(1));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The 300th tick ends the session.
        ticks.sendEmptyMessage(1);
        AlertDialog dialog = forcedOfflineDialog();
        assertEquals("临时登录账号已退出！", message(dialog));
        // exitStatusOf captures the status passed to process exit while OK is pressed; 0 is
        // expected, and the activity collector is emptied.
        Integer status = exitStatusOf(() -> clickButton(dialog, AlertDialog.BUTTON_POSITIVE));
        assertEquals(Integer.valueOf(0), status);
        assertTrue(ActivityCollector.activities.isEmpty());
    }

    @Test
    public void regularLoginIsForcedOfflineWhenTheLicenceIsRefused() {
        // The count taken before the login proves that this login made a new licence request.
        int licence = server.licenceRequests;
        ActivityLogin login = loginScreen();
        type(login, R.id.edt_jobnum, "1001");
        type(login, R.id.edt_password, "abc123");
        click(login, R.id.btn_changgui);
        next(login, ActivityMain.class);
        AlertDialog dialog = forcedOfflineDialog();
        assertTrue(server.licenceRequests > licence);
        assertEquals("你已被强制下线，请重新登陆。", message(dialog));
        clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
        // The "x" default separates a removed key from one overwritten with an empty string; the
        // logout must store "".
        assertEquals("", app().getSharedPreferences("user", 0).getString("username", "x"));
        // The new login screen is started from the application, so its intent is read from the
        // application shadow, not from an activity.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        ActivityLogin login = loginScreen();
        click(login, R.id.txt_findpwd);
        ActivityFindPwd find = next(login, ActivityFindPwd.class);
        type(find, R.id.edt_username, "1001");
        click(find, R.id.btn_getcode);
        waitForToast("请求成功，请注意查收");
        // The wrong code must differ from the server's: "111111" if the server's code is "000000",
        // otherwise "000000".
        type(find, R.id.edt_code, "000000".equals(server.smsCode("1001")) ? "111111" : "000000");
        type(find, R.id.edt_newpwd, "newpass1");
        click(find, R.id.btn_ok);
        waitForToast("验证码错误");
        type(find, R.id.edt_code, server.smsCode("1001"));
        click(find, R.id.btn_ok);
        waitForToast("修改成功，请登录！");
        assertTrue(find.isFinishing());
        lastController.pause().stop().destroy();                    // the finished screen ends its countdown
    }

    @Test
    public void mainTabsSwitchAndBackTwiceQuits() {
        ActivityMain main = signIn();
        main.findViewById(R.id.txt_wdsc1).performClick();
        // The tab switch is posted to the main looper, so the looper is idled before visibilities
        // are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_wdsc).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.txt_wdhz).getVisibility());
        assertNotNull(main.findViewById(R.id.mListViewsc));
        main.findViewById(R.id.txt_grzx1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_grzx).getVisibility());

        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The first back press does not exit (null status) and only shows the toast; the second
        // press within the toast's window exits with 0.
        assertNull(exitStatusOf(() -> main.onKeyUp(KeyEvent.KEYCODE_BACK, up)));
        waitForToast("再按一次退出程序");
        assertEquals(Integer.valueOf(0), exitStatusOf(() -> main.onKeyUp(KeyEvent.KEYCODE_BACK, up)));
    }

    @Test
    public void personalCentreShowsTheDoctorAndLogsOut() {
        ActivityMain main = signIn();
        main.findViewById(R.id.txt_grzx1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("张伟", ((TextView) main.findViewById(R.id.txt_docotorname)).getText().toString());
        assertEquals("第一人民医院", ((TextView) main.findViewById(R.id.txt_hospitalname)).getText().toString());
        main.findViewById(R.id.btn_revisepwd).performClick();
        assertEquals(ActivityChangPwd.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Quitting clears the token, starts the login screen and finishes the main screen.
        main.findViewById(R.id.btn_quit).performClick();
        assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", app().getAccess_token());
        assertTrue(main.isFinishing());
    }

    @Test
    public void passwordChangeChecksTheFormThenTheCodeAndTheOldPassword() {
        signIn();
        // Built after signIn, so the token and doctor code needed for the SMS request are present.
        ActivityController<ActivityChangPwd> controller = Robolectric.buildActivity(ActivityChangPwd.class).setup();
        ActivityChangPwd change = controller.get();
        type(change, R.id.edt_oldpwd, "abc123");
        // Only the old password is filled, so the completeness check refuses first.
        click(change, R.id.btn_ok);
        waitForToast("请输入完整信息");
        // "abcdef" has letters but no digit, so with the form complete only the password rule can
        // refuse it.
        type(change, R.id.edt_newpwd, "abcdef");
        type(change, R.id.edt_code, "123456");
        click(change, R.id.btn_ok);
        waitForToast("必须是6位以上含字母、数字的新密码");

        click(change, R.id.btn_getcode);
        waitForToast("请求成功，请注意查收");
        // "abc456" has six characters with both letters and digits, so it passes the rule.
        type(change, R.id.edt_newpwd, "abc456");
        type(change, R.id.edt_code, server.smsCode("1001"));
        java.io.PrintStream console = System.out;
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        // Standard output is redirected to memory around the submit so it can be searched; the
        // finally restores the console even if the toast never comes.
        System.setOut(new java.io.PrintStream(log, true));
        try {
            click(change, R.id.btn_ok);
            waitForToast("修改成功,请重新登录");
        } finally {
            System.setOut(console);
        }
        // the encrypted passwords, alone or in the request, are not logged
        assertFalse(log.toString().contains("Pwd="));
        assertFalse(log.toString().contains("加密"));
        assertEquals(ActivityLogin.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        assertTrue(change.isFinishing());
        controller.pause().stop().destroy();                        // the finished screen ends its countdown
    }

    @Test
    public void networkChangesReachTheCurrentActivity() {
        ActivityLogin login = loginScreen();
        assertTrue(login.isNetConnect());
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network plus the CONNECTIVITY_ACTION broadcast makes the app's receiver
        // mark the current activity as offline; idling the looper runs that receiver.
        shadowOf(cm).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(login.isNetConnect());
    }
}
