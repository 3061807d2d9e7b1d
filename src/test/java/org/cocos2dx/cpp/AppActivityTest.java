/*
 * Robolectric tests start the game activity and call its static entry points. They check the
 * effects through log messages captured per tag, toasts, files in the app's files directory and
 * hit lines received by the local analytics server. The server and the helpers come from
 * BeldaViaThreadTest, so hit counts are totals for the whole run. Tests run in name order, so the
 * activity-start test, which sorts first, sees the one native-library load.
 */
package org.cocos2dx.cpp;

import static beldavia.android.analytics.BeldaViaThreadTest.received;
import static beldavia.android.analytics.BeldaViaThreadTest.waitForQueue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import analytics.AnalyticsServer;
import billing.Billing;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

// The native library is loaded once a run, so the activity start test, which checks that, runs first.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Same port as BeldaViaThreadTest, which also starts the server.
        AnalyticsServer.start(8765);
    }

    private static String log(String tag) {
        // Joins every message for a tag with newlines, so tests can match an exact sequence or
        // just its end.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    private static ActivityController<AppActivity> start() {
        // setup() drives the activity through create, start and resume.
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    @Test
    public void activityStartLoadsLibrarySendsLoginAndCopiesAssetsOnce() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        files.mkdirs();
        Files.writeString(new File(files, "text.txt").toPath(), "saved by the player");
        // Read before start because counts are run-wide totals. The test expects exactly one more
        // login.
        long logins = received("category=login ");

        start();
        waitForQueue();
        assertEquals("native library loaded", log("game"));
        assertEquals(logins + 1, received("category=login "));
        // Asset files appear in the files directory, while the pre-written text.txt keeps the
        // player's text and is not overwritten.
        assertEquals("db\n", Files.readString(new File(files, "db").toPath()));
        assertEquals("saved by the player", Files.readString(new File(files, "text.txt").toPath()));
        assertEquals("map 1\n", Files.readString(new File(files, "maps/1").toPath()));
        assertEquals("map 2\n", Files.readString(new File(files, "maps/2").toPath()));
    }

    @Test
    public void applicationStartSendsReachAndSetsUpServices() throws Exception {
        // Starts no activity and checks what application start already queued, after draining the
        // queue.
        waitForQueue();
        assertTrue(received("category=reach ") > 0);
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals("started", log("ChargingAdService"));
        assertEquals("charge switch on 1 day later: false", log("MobileChargingHelper"));
    }

    @Test
    public void adControllerAsWritten() {
        AdController.init();
        AdController.adController.initAd();
        assertNotNull(AdController.adController.appActivity);
        AdController.initUnitVideo();
        assertEquals("videoPlay", log("tag"));
    }

    @Test
    public void backKeyToastsThenQuitsWithinTwoSeconds() {
        AppActivity activity = start().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.dispatchKeyEvent(back));
        assertEquals("Press again to exit.", ShadowToast.getTextOfLatestToast());

        // Turns System.exit into an exception that carries the status. The empty checkPermission
        // lets the manager be removed again in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            activity.dispatchKeyEvent(back);
            // Reached only if the second back press did not exit.
            fail("System.exit was not called");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removes the manager so later tests run without it.
            System.setSecurityManager(null);
        }
        assertTrue(log("DCAgent").endsWith("session ended"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceIdIsTheAndroidId() {
        start();
        // The id is written after start(), so getDeviceId_2 must read it when called.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", AppActivity.getDeviceId_2());
    }

    @Test
    public void purchaseGoesToBillingAndPaidOneReachesBuyOver() {
        start();
        AppActivity.doBilling(AppActivity.PAY_COIN_200);
        // Idling the main looper runs the posted billing work before the next request is made.
        shadowOf(Looper.getMainLooper()).idle();
        AppActivity.doBilling(AppActivity.PAY_COIN_700);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pay 001 金币200 200 unpaid\npay 002 金币700 600 unpaid", log("Billing"));

        // Reset in finally so later tests see unpaid billing again.
        Billing.setPaid(true);
        try {
            AppActivity.doBilling(AppActivity.PAY_COIN_200);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Billing.setPaid(false);
        }
        // Only a paid purchase adds "buyOver 4" to the game log.
        assertTrue(log("game").endsWith("buyOver 4"));
    }

    @Test
    public void rewardedVideoShowsAdAndFinishesVideo() {
        start();
        AppActivity.initUnitVideo();
        assertTrue(log("game").endsWith("finishVideo"));
    }

    @Test
    public void sessionIsToldOnResumeAndPause() {
        ActivityController<AppActivity> controller = start();
        controller.pause();
        // Requires "session begun" followed by a pause line that reports elapsed milliseconds.
        assertTrue(log("DCAgent").matches("session begun\nsession paused after \\d+ ms"));
    }

    @Test
    public void statisticsReachTheServer() throws Exception {
        start();
        AppActivity.statisticsGold();
        // Levels 26 and 50 are expected to arrive as actions 2-1 and 2-25.
        AppActivity.statisticsEnterGame(26);
        AppActivity.statisticsEnterGame(50);
        AppActivity.statisticsSignIn(0);
        waitForQueue();
        assertTrue(received("category=collectcoins ") > 0);
        assertTrue(received("category=playgame action=2-1 ") > 0);
        assertTrue(received("category=playgame action=2-25 ") > 0);
        assertTrue(received("category=signin action=1 ") > 0);
    }
}
