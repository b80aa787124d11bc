/*
 * Stand-in for the maker's ad SDK, which is not rebuilt here: no ads and no network. Each call
 * logs one line with its name and arguments under the tag "SDK"; the few answers the game reads
 * follow from the calls made before them.
 */
package com.peldera.stgm;

import android.app.Activity;
import android.util.Log;

import com.peldera.stgm.ads.AdBannerType;
import com.peldera.stgm.ads.AdNativeType;
import com.peldera.stgm.ads.dialog.listener.OnExitListener;
import com.umeng.analytics.game.UMGameAgent;

public class SDK {

    private static final String TAG = "SDK";
    private static boolean sUmengGame;
    private static boolean sNativeLoaded;
    private static RewardListener sRewardListener;

    private static void log(String call, Object... args) {
        StringBuilder line = new StringBuilder(call).append('(');
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i] instanceof Activity ? args[i].getClass().getSimpleName() : args[i];
            line.append(i == 0 ? "" : ", ").append(arg);
        }
        Log.i(TAG, line.append(')').toString());
    }

    public static void useUmengGame(boolean use) {
        log("useUmengGame", use);
        sUmengGame = use;
    }

    public static void setSmallBanner(boolean small) {
        log("setSmallBanner", small);
    }

    public static void onCreate(Activity activity) {
        log("onCreate", activity);
        if (sUmengGame) {
            UMGameAgent.init(activity);
        }
    }

    public static void onStart(Activity activity) {
        log("onStart", activity);
    }

    public static void onResume(Activity activity) {
        log("onResume", activity);
    }

    public static void onPause(Activity activity) {
        log("onPause", activity);
    }

    public static void onStop(Activity activity) {
        log("onStop", activity);
    }

    public static void onDestroy(Activity activity) {
        log("onDestroy", activity);
    }

    public static void showFullScreen(Activity activity) {
        log("showFullScreen", activity);
    }

    public static void adRequestBanner(Activity activity, AdBannerType type) {
        log("adRequestBanner", activity, type);
    }

    public static void showBanner(Activity activity) {
        log("showBanner", activity);
    }

    public static void hideBanner(Activity activity) {
        log("hideBanner", activity);
    }

    public static void setNativeAdType(AdNativeType type) {
        log("setNativeAdType", type);
        sNativeLoaded = true;
    }

    public static void setNativeBgColor(int color) {
        log("setNativeBgColor", color);
    }

    public static boolean getNativeLoaded() {
        log("getNativeLoaded");
        return sNativeLoaded;
    }

    public static void nativeAdShow(int width, int height, int x, int y) {
        log("nativeAdShow", width, height, x, y);
    }

    public static void nativeAdHide() {
        log("nativeAdHide");
    }

    public static void showStickeeZ(Activity activity) {
        log("showStickeeZ", activity);
    }

    public static void showMoreGames(Activity activity) {
        log("showMoreGames", activity);
    }

    public static void showGameAd(Activity activity, int index) {
        log("showGameAd", activity, index);
    }

    public static void setRewardListener(RewardListener listener) {
        log("setRewardListener", listener);
        sRewardListener = listener;
    }

    public static boolean canPlayVideo() {
        log("canPlayVideo");
        return true;
    }

    /** Stands in for a video watched to its end: the listener set last gets its reward. */
    public static void playVideo(Activity activity) {
        log("playVideo", activity);
        if (sRewardListener != null) {
            sRewardListener.reward(activity);
        }
    }

    /** Nothing of the SDK is open to close, so the back press goes on to the exit. */
    public static boolean onBackPressed() {
        log("onBackPressed");
        return true;
    }

    /** Stands in for the exit dialog, confirmed at once. */
    public static void exit(Activity activity, OnExitListener listener) {
        log("exit", activity);
        listener.onExitEvent();
    }

    public static void exitExtra() {
        log("exitExtra");
    }
}
