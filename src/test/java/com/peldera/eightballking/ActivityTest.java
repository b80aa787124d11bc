/*
 * Drives the launcher activity under Robolectric and checks what reaches the player view, the ad
 * SDK, the Umeng agent and the notification service. Each test starts from LaunchTest.launch and
 * then reads the lines logged under "Unity", "SDK" and "MobclickAgent". Service starts and stops
 * come from the application's shadow, which queues them in order. The agent logs from its own
 * threads, so awaitUmeng polls for its lines instead of reading them once.
 */
package com.peldera.eightballking;

import static com.peldera.eightballking.LaunchTest.launch;
import static com.peldera.eightballking.LaunchTest.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Process;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {

    /**
     * getNextStartedService and getNextStoppedService each pop the oldest recorded intent from
     * this shadow, and give null once none is left.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    /** Umeng works on its own threads: waits for its line, or fails after ten seconds. */
    private static void awaitUmeng(String start) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            // The whole tag log is read again on every pass, so a line logged before this call
            // also counts, and only its start must match.
            for (String line : log("MobclickAgent")) {
                if (line.startsWith(start)) {
                    return;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("Umeng never logged " + start);
    }

    @Test
    public void lifecycleAndInputReachThePlayerAndTheSdks() throws Exception {
        // Debug mode makes the agent write the session lines that awaitUmeng polls for.
        MobclickAgent.setDebugMode(true);
        ActivityController<? extends UnityPlayerNativeActivity> controller = launch();
        UnityPlayerNativeActivity activity = controller.get();
        awaitUmeng("Start new session");

        // A copy of the current configuration with only the orientation changed;
        // ORIENTATION_LANDSCAPE is 2, hence the expected "configurationChanged 2".
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        controller.windowFocusChanged(false);
        // Five events follow: key down, key up, a two-character key event, a touch and a joystick
        // move, each expected to reach injectEvent once for the count of five checked below.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // This constructor builds an ACTION_MULTIPLE event carrying "ab", the action name the
        // final anyMatch looks for in the event's text.
        activity.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        MotionEvent stick = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0);
        stick.setSource(InputDevice.SOURCE_JOYSTICK);
        activity.dispatchGenericMotionEvent(stick);
        // A pause and resume within the session started at launch should make the agent extend
        // that session, which is the line awaited next.
        controller.pause().resume();
        awaitUmeng("Extend current session");
        // The full teardown is what yields "quit" from the player and the onStop and onDestroy
        // lines from the SDK.
        controller.pause().stop().destroy();

        List<String> unity = log("Unity");
        // containsAll ignores order and repeats, so the launch's own resume does not disturb this
        // check.
        assertTrue(unity.containsAll(List.of("configurationChanged 2", "windowFocusChanged false", "pause", "resume", "quit")));
        assertEquals(5, unity.stream().filter(line -> line.startsWith("injectEvent")).count());
        assertTrue(unity.stream().anyMatch(line -> line.contains("ACTION_MULTIPLE")));
        assertTrue(log("SDK").containsAll(List.of("onPause(UnityPlayerNativeActivity)", "onResume(UnityPlayerNativeActivity)",
                "onStop(UnityPlayerNativeActivity)", "onDestroy(UnityPlayerNativeActivity)")));
    }

    @Test
    public void pausingHandsTheStaminaToTheServiceUnlessItRuns() throws Exception {
        ActivityController<? extends UnityPlayerNativeActivity> controller = launch();
        UnityPlayerNativeActivity activity = controller.get();
        // Stamina and the three texts are stored on the activity and only leave it on pause, as
        // extras of the intent that starts PushNotification.
        activity.SetPhysicalStrength(7);
        activity.SetNotificationText("Title", "Full", "Day");
        controller.pause();
        // Pops the start made by this pause, leaving the queue empty for the null check further
        // down.
        Intent started = app.getNextStartedService();
        assertEquals(PushNotification.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getIntExtra(Debug.PhysicalKey, 0));
        assertEquals("Title", started.getStringExtra(Debug.TitleKey));
        assertEquals("Full", started.getStringExtra(Debug.PhysicalStrengthIsFullKey));
        assertEquals("Day", started.getStringExtra(Debug.LeaveGameForLongTimeKey));

        // Listing PushNotification among the shadowed ActivityManager's running services makes the
        // activity treat it as running, so the next pause starts nothing.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(activity, PushNotification.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        controller.resume().pause();
        assertNull(app.getNextStartedService());
        controller.resume();
        // With the service listed as running, a resume stops it.
        assertEquals(PushNotification.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void backPressConfirmedEndsTheGame() throws Exception {
        UnityPlayerNativeActivity activity = launch().get();
        // SDK.onBackPressed answers true and SDK.exit confirms at once, so this one call runs the
        // whole exit; ShadowProcess records the kill instead of ending the JVM.
        activity.onBackPressed();

        assertTrue(log("SDK").containsAll(List.of("onBackPressed()", "exit(UnityPlayerNativeActivity)", "exitExtra()")));
        assertEquals(PushNotification.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertTrue(log("Unity").contains("quit"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void adsReachTheSdk() throws Exception {
        UnityPlayerNativeActivity activity = launch().get();
        // Drops the launch's own SDK lines, since the assertion below compares the whole list in
        // order.
        ShadowLog.clear();
        activity.SetSmallBanner(true);
        activity.SetSmallBanner(false);
        // In the expected line x 80 is (320 − 160) / 2, y 181 is (470 − 108) / 2, and 108 is 160 ×
        // 0.678125 rounded down.
        activity.NativeADShow();
        activity.NativeADHide();
        // True because setNativeAdType ran during launch; nothing else in the SDK class sets that
        // flag.
        assertTrue(activity.GetNativeLoaded());
        activity.ShowStickeeZ();
        activity.ShowMoreGame();
        activity.ShowGameAD(3);

        // Robolectric's default screen is 320 x 470: half as wide, 0.678125 as high, centred.
        assertEquals(List.of("showBanner(UnityPlayerNativeActivity)", "hideBanner(UnityPlayerNativeActivity)",
                "nativeAdShow(160, 108, 80, 181)", "nativeAdHide()", "getNativeLoaded()", "showStickeeZ(UnityPlayerNativeActivity)",
                "showMoreGames(UnityPlayerNativeActivity)", "showGameAd(UnityPlayerNativeActivity, 3)"), log("SDK"));
    }

    @Test
    public void watchedVideoRewardsTheScene() throws Exception {
        UnityPlayerNativeActivity activity = launch().get();
        ShadowLog.clear();
        assertTrue(activity.CanPlayVedio());
        // 0 and 4 are refused with an "Agrument error" line under Debug.TAG before the SDK is
        // asked to play.
        activity.PlayVedio(0);
        activity.PlayVedio(4);
        assertFalse(log("SDK").contains("playVideo(UnityPlayerNativeActivity)"));
        assertEquals(2, log(Debug.TAG).stream().filter(line -> line.startsWith("Agrument error")).count());

        // SDK.playVideo calls the reward listener at once, so each reward is in the Unity log
        // before the next call: 1 and 3 send the battle callback, 2 the launch one.
        activity.PlayVedio(1);
        activity.PlayVedio(2);
        activity.PlayVedio(3);
        assertEquals(List.of("ConstantNode.VedioPlayedCallback_Battle()", "ConstantNode.VedioPlayedCallback_Launch()",
                "ConstantNode.VedioPlayedCallback_Battle()"), log("Unity"));
    }

    @Test
    public void umengTakesTheLevels() throws Exception {
        MobclickAgent.setDebugMode(true);
        UnityPlayerNativeActivity activity = launch().get();
        activity.UMengStartLevel("1");
        activity.UMengFinishLevel("1");
        activity.UMengFailLevel("2");
        // Only the level that was never started is turned away, and only once the agent has read it.
        awaitUmeng("finishLevel(or failLevel) called before startLevel");
        assertEquals(1, log("MobclickAgent").stream().filter(line -> line.contains("before startLevel")).count());
        // No warning about a missing init shows the agent was initialised during launch, before
        // these level calls.
        assertFalse(log("MobclickAgent").stream().anyMatch(line -> line.contains("init(Context) should be called")));
    }
}
