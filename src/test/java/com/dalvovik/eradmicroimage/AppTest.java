package com.dalvovik.eradmicroimage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.modle.MyPatient;
import com.dalvovik.eradmicroimage.view.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.dalvovik.eradmicroimage.help.MyApplication;
import com.dalvovik.stubs.HospitalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Runs the app in Robolectric against the hospital server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static HospitalServer server;

    /** One server for the whole run, on the port the app's hospital-list setting names. */
    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = HospitalServer.start(HospitalServer.DEFAULT_PORT);
        }
    }

    private static Set<Thread> threadsBefore;

    @Before
    public void noteThreads() {
        threadsBefore = Thread.getAllStackTraces().keySet();
    }

    /**
     * Lets nothing the test started run into the next one: ends the idle timer, waits for the
     * test's threads, then runs what the test left queued (frames, toasts) while its environment
     * still stands.
     */
    @After
    public void settleAndFlushMainLooper() {
        app().onTerminate();
        settle();
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /**
     * Waits until no thread that the test started is at work: the app's threads and timers have
     * ended and the image loaders' pools are idle. Runs what they post meanwhile.
     */
    protected static void settle() {
        try {
            waitUntil(() -> busyThreads().isEmpty());
        } catch (AssertionError e) {
            throw new AssertionError("still at work: " + busyThreads());
        }
    }

    private static List<String> busyThreads() {
        List<String> busy = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            boolean idle = Arrays.stream(e.getValue()).anyMatch(f -> f.getMethodName().equals("getTask") || f.getMethodName().equals("loop"));
            boolean timer = t.getName().startsWith("Timer-");
            if (!threadsBefore.contains(t) && t.isAlive() && (timer || !t.isDaemon() && !idle)) busy.add(t.getName());
        }
        return busy;
    }

    protected static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Thrown in place of the JVM's exit, which the app calls to quit. */
    protected static class ExitTrapped extends SecurityException {
        public final int status;

        ExitTrapped(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    /** Runs the action with System.exit trapped; returns the status it asked for, or null. */
    @SuppressWarnings("removal")
    protected static Integer exitStatusOf(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ExitTrapped(status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            action.run();
            return null;
        } catch (ExitTrapped e) {
            return e.status;
        } finally {
            System.setSecurityManager(before);
        }
    }

    protected static void waitForToast(String text) {
        waitUntil(() -> ShadowToast.showedToast(text));
    }

    /** The controller of the activity that next() built last. */
    protected static ActivityController<? extends Activity> lastController;

    /** The activity the given one started last, built and resumed. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        lastController = controller;
        return controller.get();
    }

    /** Clicks a dialog's button and runs the click it posts. */
    protected static void clickButton(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }

    /** The login screen with the hospital list loaded and the first hospital chosen. */
    protected static ActivityLogin loginScreen() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        waitUntil(() -> !app().getHospitalUrl().isEmpty());
        return login;
    }

    /** Signs doctor 1001 in (temporary login) and returns the main tabs. */
    protected static ActivityMain signIn() {
        ActivityLogin login = loginScreen();
        type(login, R.id.edt_jobnum, "1001");
        type(login, R.id.edt_password, "abc123");
        click(login, R.id.btn_linshi);
        return next(login, ActivityMain.class);
    }

    protected static ListAdapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    protected static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter rows = rows(list);
        for (int i = 0; i < rows.getCount(); i++) names.add(((MyPatient.datas) rows.getItem(i)).getPatientsName());
        return names;
    }

    protected static XListView patientList(ActivityMain main) {
        XListView list = main.findViewById(R.id.mListView);
        waitUntil(() -> list.getAdapter() != null && rows(list).getCount() > 0);
        return list;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }

    /** The report screen of the list's row, as a tap on it opens it. */
    protected static ActivityPatient openRow(ActivityMain main, int row) {
        XListView list = patientList(main);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(row + 1), row + 1, row + 1);
        ActivityPatient patient = next(main, ActivityPatient.class);
        waitUntil(() -> !text(patient, R.id.txt_name).isEmpty());
        return patient;
    }

}
