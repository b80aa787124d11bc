/*
 * Starts the activity that the manifest names as launcher and shares the launch and log helpers
 * that the other test classes import. The launch test checks that creation puts a focused
 * UnityPlayer at the root of the content view in a full-screen window and that the startup ad
 * calls reach the SDK.
 */
package com.peldera.eightballking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Starts the game as the launcher does; run alone, it prints the app's log to the console. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Messages of one tag in the order ShadowLog kept them, without level or tag.
     */
    static List<String> log(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    static ActivityController<? extends UnityPlayerNativeActivity> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The intent comes from the manifest, so whichever activity is declared as launcher is
        // started; asSubclass throws if it is not a UnityPlayerNativeActivity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends UnityPlayerNativeActivity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(UnityPlayerNativeActivity.class);
        // setup runs create, start, postCreate, resume and visible, so the returned activity is
        // already resumed.
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    @Test
    public void launcherStartsThePlayerAndTheAds() throws Exception {
        ShadowLog.stream = System.out;
        UnityPlayerNativeActivity activity = launch().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertTrue(activity.mUnityPlayer.hasFocus());
        int flags = activity.getWindow().getAttributes().flags;
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertTrue(log(Debug.TAG).containsAll(List.of("Create", "start", "resume")));
        assertTrue(log("SDK").containsAll(List.of("onCreate(UnityPlayerNativeActivity)", "showFullScreen(UnityPlayerNativeActivity)",
                "adRequestBanner(UnityPlayerNativeActivity, CENTER_BOTTOM)", "hideBanner(UnityPlayerNativeActivity)",
                "showStickeeZ(UnityPlayerNativeActivity)")));
    }
}
