/*
 * Exercises the calvizo.sds crash-report and update-notice code against the routes in SdsRoutes,
 * which record posted reports and answer version checks. Crash reporting spans two starts:
 * R2ExceptionHandler.init installs a default handler that writes R2EXCEPTION.txt when a thread
 * dies, and a later init posts that file and deletes it. ExceptionUtil.send posts a caught
 * exception after about a minute. NotificationUtil.check asks for the latest version at most once
 * per interval and shows a dialog whose OK opens the store, and for some codes ends the process.
 * setUp and startProcess reset the SDK's statics by reflection, and tearDown puts back the default
 * handler.
 */
package com.nortatec.carguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import calvizo.sds.R2ExceptionHandler;
import calvizo.sds.util.ExceptionUtil;
import calvizo.sds.util.NotificationUtil;
import carguard.host.HostTestBase;
import carguard.host.SdsRoutes;

/** The crash-report and update-notice SDK (calvizo.sds) against the stand-in collector. */
@RunWith(RobolectricTestRunner.class)
public class SdsTest extends HostTestBase {

    /**
     * Package name, expected as appIdText, at the end of the decoded appKey and as the id in the
     * store address.
     */
    private static final String APP_ID = "com.nortatec.cargard";

    private Application app;
    /**
     * Kept so tearDown can restore it; a handler left installed by the crash test would otherwise
     * catch threads in later tests.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The SDK keeps its state in statics, which outlive one test in Robolectric's sandbox.
        setStatic(NotificationUtil.class, "sCheckTimestamp", 0L);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    /** Crash report: a crash on a thread leaves the report file; the next start posts it once. */
    @Test
    public void crashIsReportedAtNextStart() throws Exception {
        // getFileStreamPath resolves the name in the app's private files directory, where the test
        // expects the handler to write its report.
        File reportFile = app.getFileStreamPath("R2EXCEPTION.txt");
        // The first start installs the handler and finds no report file yet.
        startProcess();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        // An uncaught exception's handler runs on the dying thread before it ends, so after join
        // the report file must already be written.
        thread.join();
        assertTrue(reportFile.exists());

        // The second start deletes the file at once, as the next assert shows, while the post
        // reaches the route later, hence the waitFor.
        startProcess();
        assertFalse(reportFile.exists());
        waitFor(() -> !SdsRoutes.reports.isEmpty());
        // The first start found no file and posted nothing.
        assertEquals(1, SdsRoutes.reports.size());
        Map<String, String> report = SdsRoutes.reports.get(0);
        // Type "0" marks an uncaught crash; the caught-exception test expects "1".
        assertEquals("0", report.get("exceptionType"));
        assertEquals("java.lang.IllegalStateException", report.get("errorName"));
        // For a crash errorLocation is the exception's own text; for a caught exception it is a
        // stack frame, as the next test checks.
        assertEquals("java.lang.IllegalStateException: boom", report.get("errorLocation"));
        // The throwing lambda is defined in this class, so its frame appears in the stack trace.
        assertTrue(report.get("stackTrace").contains("at com.nortatec.carguard.SdsTest"));
        assertDeviceFields(report);
    }

    /** Caught exception: ExceptionUtil.send posts it with exceptionType "1" after its minute. */
    @Test
    public void caughtExceptionIsSentAfterAMinute() throws Exception {
        try {
            throw new IllegalArgumentException("bad value");
        } catch (IllegalArgumentException e) {
            ExceptionUtil.send(app, e);
        }
        // The app's other tasks run meanwhile.
        drainAsyncTasks();
        // Nothing may arrive within 50 seconds. The loop below then polls every 100 ms for up to
        // 20 more seconds, so the report has to land between about 50 and 70 seconds after send.
        Thread.sleep(50000);
        assertTrue(SdsRoutes.reports.isEmpty());
        long end = System.currentTimeMillis() + 20000;
        while (SdsRoutes.reports.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        Map<String, String> report = SdsRoutes.reports.get(0);
        assertEquals("1", report.get("exceptionType"));
        assertEquals("java.lang.IllegalArgumentException", report.get("errorName"));
        // Here errorLocation is a frame line starting with "at", and it points into this test
        // method.
        assertTrue(report.get("errorLocation").trim().startsWith("at com.nortatec.carguard.SdsTest.caught"));
        assertTrue(report.get("stackTrace").startsWith("java.lang.IllegalArgumentException: bad value"));
        assertDeviceFields(report);
    }

    /** Update notice: a newer normal version shows its message; OK opens the store and finishes. */
    @Test
    public void newerVersionShowsUpdateNotice() throws Exception {
        // The arguments are app id, version name, code and message. Code "1" is the normal update
        // these tests use, "2" forced and "9" stop of service; the installed version is 1.0.
        SdsRoutes.registerVersion(APP_ID, "1.1", "1", "新版本1.1已发布，请更新");
        // A plain Activity is all the SDK needs to show its dialog and start the store.
        Activity activity = Robolectric.setupActivity(Activity.class);

        AlertDialog dialog = check(activity);
        assertEquals("新版本1.1已发布，请更新", shadowOf(dialog).getMessage());
        clickOk(dialog);
        assertStoreOpened(activity);
        assertTrue(activity.isFinishing());
        // A normal update finishes the activity but leaves the process alive.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // A second check within the interval asks the collector nothing.
        assertFalse(NotificationUtil.check(activity));
        // Draining queued tasks first means any request the second check might have sent would
        // already be counted.
        drainAsyncTasks();
        assertEquals(1, SdsRoutes.applicationRequests.get());
    }

    /** A forced update opens the store and ends the app; a stop of service outranks it and ends it. */
    @Test
    public void forcedUpdateAndStopOfServiceEndTheApp() throws Exception {
        SdsRoutes.registerVersion(APP_ID, "2.0", "2", "必须更新到2.0");
        Activity activity = Robolectric.setupActivity(Activity.class);
        AlertDialog dialog = check(activity);
        assertEquals("必须更新到2.0", shadowOf(dialog).getMessage());
        // A forced update cannot be dismissed without pressing OK.
        assertFalse(shadowOf(dialog).isCancelable());
        clickOk(dialog);
        assertStoreOpened(activity);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Clearing the kill record and the check timestamp lets the next check ask the routes
        // again and its kill be seen on its own.
        ShadowProcess.clearKilledProcesses();
        setStatic(NotificationUtil.class, "sCheckTimestamp", 0L);
        // 2.1 is now the newest version, so its code "9" and message are what the next check
        // receives.
        SdsRoutes.registerVersion(APP_ID, "2.1", "9", "服务已停止");
        dialog = check(activity);
        assertEquals("服务已停止", shadowOf(dialog).getMessage());
        assertFalse(shadowOf(dialog).isCancelable());
        clickOk(dialog);
        // OK on a stop of service opens no store page; it only ends the process.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** The installed version or an older one shows nothing, whatever its code. */
    @Test
    public void installedOrOlderVersionShowsNothing() throws Exception {
        // 1.0 equals the installed versionName and 0.9 is older, so even forced and stop codes
        // show nothing. check still returns true and sends exactly one request.
        SdsRoutes.registerVersion(APP_ID, "1.0", "2", "必须更新");
        SdsRoutes.registerVersion(APP_ID, "0.9", "9", "服务已停止");
        Activity activity = Robolectric.setupActivity(Activity.class);
        assertTrue(NotificationUtil.check(activity));
        drainAsyncTasks();
        assertEquals(1, SdsRoutes.applicationRequests.get());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Starts the SDK as a new process would: no handler installed yet. */
    private void startProcess() throws Exception {
        // Clearing the SDK's static handler and the default handler makes init act as on a fresh
        // install, rather than seeing what an earlier start left behind.
        setStatic(R2ExceptionHandler.class, "sExceptionHandler", null);
        Thread.setDefaultUncaughtExceptionHandler(null);
        R2ExceptionHandler.init(app);
    }

    private static AlertDialog check(Activity activity) {
        assertTrue(NotificationUtil.check(activity));
        // The dialog appears only after the version answer arrives, so the wait covers both
        // creation and showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void clickOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posts, such as starting the store,
        // finishing and killing, before the asserts look for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertStoreOpened(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store address is the fixed details page plus the package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + APP_ID, intent.getDataString());
    }

    private static void assertDeviceFields(Map<String, String> report) {
        assertEquals(APP_ID, report.get("appIdText"));
        // appKey is Base64; the test checks only that its decoded text ends with a newline and the
        // package name.
        String appKey = new String(Base64.decode(report.get("appKey"), Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(appKey.endsWith("\n" + APP_ID));
        assertEquals("1.0", report.get("versionName"));
        assertEquals("1", report.get("versionCode"));
        assertEquals(Build.DEVICE, report.get("deviceName"));
        assertEquals(Build.MODEL, report.get("modelName"));
        assertEquals(Build.VERSION.SDK, report.get("osVersion"));
        // date is epoch milliseconds; two minutes of slack covers the roughly one-minute delay of
        // caught-exception reports.
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(report.get("date"))) < 120000);
    }

    /** Waits until the AsyncTasks queued so far on the serial executor have run. */
    private static void drainAsyncTasks() {
        final AtomicBoolean done = new AtomicBoolean();
        // execute uses the serial executor, so this task runs only after every task queued before
        // it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                done.set(true);
                return null;
            }
        }.execute();
        waitFor(done::get);
    }

    /**
     * Reaches private static fields by reflection; a null target in field.set is what selects a
     * static field.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
