/*
 * Hosts the Unity player inside a NativeActivity and forwards lifecycle and input events to it.
 * Its public methods for ads, analytics, rewarded video and notification settings route to the
 * SDK, UMGameAgent and UnityPlayer. On pause it starts PushNotification with the stamina and texts
 * held in its fields, and on resume it stops that service, so reminders run only while the game is
 * in the background. onCreate has to run first, because it creates mUnityPlayer and computes the
 * native ad rectangle that later calls use.
 */
package com.peldera.eightballking;

import android.app.ActivityManager;
import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.peldera.stgm.RewardListener;
import com.peldera.stgm.SDK;
import com.peldera.stgm.ads.AdBannerType;
import com.peldera.stgm.ads.AdNativeType;
import com.peldera.stgm.ads.dialog.listener.OnExitListener;
import com.umeng.analytics.game.UMGameAgent;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class UnityPlayerNativeActivity extends NativeActivity {

    protected UnityPlayer mUnityPlayer;
    private String mTitle = "title";
    //体力满的时候给出的消息
    private String mPhysicalStrengthIsFull = "";
    //离开游戏超过一天后 给出的消息
    private String mLeaveGameForLongTime = "";

    /**
     * The native ad rectangle in pixels. It is computed once in onCreate and passed unchanged to
     * NativeADShow.
     */
    private int mNativeAdWidth;
    private int mNativeAdHeight;
    private int mNativeAdX;
    private int mNativeAdY;
    /**
     * Starting stamina handed to the service. It stays 0 until SetPhysicalStrength is called.
     */
    private int mPhysicalStrength;

    // Setup activity layout
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Debug.Log("Create");
        // Called before super.onCreate and setContentView, because window features must be
        // requested before any content is installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        DisplayMetrics dis = this.getResources().getDisplayMetrics();
        //初始化原生广告
        mNativeAdWidth = (int) (dis.widthPixels * 0.5f);
        mNativeAdHeight = (int) (0.678125f * mNativeAdWidth);
        mNativeAdY = (int) ((dis.heightPixels - mNativeAdHeight) * 0.5f);
        mNativeAdX = (int) ((dis.widthPixels - mNativeAdWidth) * 0.5f);

        SDK.useUmengGame(true);
        SDK.setSmallBanner(true);

        SDK.onCreate(this);
        SDK.showFullScreen(this);
        //请求Banner广告
        SDK.adRequestBanner(this, AdBannerType.CENTER_BOTTOM);
        SDK.hideBanner(this);

        SDK.setNativeAdType(AdNativeType.SQUARE);
        SDK.setNativeBgColor(0);

        // Gives up NativeActivity's own surface so that UnityPlayer's view does the rendering.
        getWindow().takeSurface(null);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        getWindow().setFormat(PixelFormat.RGB_565);
        mUnityPlayer = new UnityPlayer(this);
        // Fullscreen is applied when Unity's hide_status_bar setting is true or missing.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        ShowStickeeZ();

    }

    /**
     * Only OpenService copies these values into the start intent. Changes made while the service
     * is already running reach it only at its next start.
     */
    public void SetNotificationText(String text, String powerStrengthFull, String oneDayPass) {
        mTitle = text;
        mPhysicalStrengthIsFull = powerStrengthFull;
        mLeaveGameForLongTime = oneDayPass;

    }

    public void SetPhysicalStrength(int physicalStrength) {
        Debug.Log("Set physical : " + physicalStrength);
        mPhysicalStrength = physicalStrength;

    }

    /**
     * Looks for PushNotification by class name among the running services and stops it only if it
     * is found.
     */
    private void StopService() {

        Debug.Log("Stop service");
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> rsiList = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo rsi : rsiList) {

            if ("com.peldera.eightballking.PushNotification".equals(rsi.service.getClassName())) {
                Intent stopService = new Intent(this, PushNotification.class);
                stopService(stopService);
                break;
            }
        }

    }

    /**
     * Starts the service only when it is not already running. Calling startService on a running
     * instance would enter onStartCommand again, resetting its counters and starting another
     * MessageThread.
     */
    private void OpenService() {
        Debug.Log("Open service");

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> rsiList = am.getRunningServices(Integer.MAX_VALUE);
        boolean serviceExist = false;
        for (ActivityManager.RunningServiceInfo rsi : rsiList) {

            if ("com.peldera.eightballking.PushNotification".equals(rsi.service.getClassName())) {
                serviceExist = true;
                break;
            }
        }
        if (serviceExist == false) {
            Intent i = new Intent(this, PushNotification.class);
            i.putExtra(Debug.PhysicalKey, mPhysicalStrength);
            i.putExtra(Debug.TitleKey, mTitle);
            i.putExtra(Debug.PhysicalStrengthIsFullKey, mPhysicalStrengthIsFull);
            i.putExtra(Debug.LeaveGameForLongTimeKey, mLeaveGameForLongTime);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(i);
        }
    }

    protected void onDestroy() {
        // Unity is quit before the SDK and the base class are torn down.
        mUnityPlayer.quit();
        SDK.onDestroy(this);
        super.onDestroy();

    }

    protected void onPause() {
        SDK.onPause(this);

        Debug.Log("pause");
        UMGameAgent.onPause(this);
        super.onPause();
        // Unity is paused and then the service is started, which hands stamina counting over to
        // PushNotification while the game is out of view.
        mUnityPlayer.pause();
        OpenService();
    }

    protected void onResume() {
        Debug.Log("resume");
        super.onResume();
        // The service is stopped before Unity resumes, so background ticks end as soon as the game
        // is visible.
        StopService();
        mUnityPlayer.resume();
        SDK.onResume(this);
        UMGameAgent.onResume(this);

    }

    @Override
    protected void onStart() {
        Debug.Log("start");
        super.onStart();
        SDK.onStart(this);

    }


    @Override
    protected void onStop() {
        SDK.onStop(this);
        Debug.Log("stop");
        super.onStop();
    }

    public void Exit() {
        // The SDK runs the exit flow. Only in onExitEvent is the service started, Unity quit and
        // the process killed, in that order.
        SDK.exit(this, new OnExitListener() {
            @Override
            public void onExitEvent() {
                OpenService();
                mUnityPlayer.quit();
                SDK.exitExtra();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    public void ShowStickeeZ() {
        SDK.showStickeeZ(this);
    }

    @Override
    public void onBackPressed() {
        // super is never called, so the back key never finishes the activity by itself. It
        // triggers Exit only when SDK.onBackPressed() returns true.
        if (SDK.onBackPressed()) {
            Exit();
        }
    }

    public void ShowMoreGame() {
        SDK.showMoreGames(this);
    }

    public void ShowGameAD(int i) {
        SDK.showGameAd(this, i);
    }

    public void SetSmallBanner(boolean validity) {
        if (validity) {
            SDK.showBanner(this);
        } else {
            SDK.hideBanner(this);
        }

    }

    public boolean GetNativeLoaded() {
        return SDK.getNativeLoaded();
    }

    public void NativeADShow() {
        // Uses the rectangle computed in onCreate, so the ad keeps the same size and position for
        // the whole activity.
        SDK.nativeAdShow(mNativeAdWidth, mNativeAdHeight, mNativeAdX, mNativeAdY);
    }

    public void NativeADHide() {
        SDK.nativeAdHide();
    }

    public void UMengStartLevel(String startLevel) {
        UMGameAgent.startLevel(startLevel);
    }

    public void UMengFinishLevel(String finishLevel) {
        UMGameAgent.finishLevel(finishLevel);
    }

    public void UMengFailLevel(String failLevel) {
        UMGameAgent.failLevel(failLevel);
    }

    public void PlayVedio(final int vedioType) {
        // Only types 1 to 3 are accepted; any other value logs an error and plays nothing.
        if (vedioType != 1 && vedioType != 2 && vedioType != 3) {
            Debug.Error("Agrument error-----  vedio type : " + vedioType + "it must be 1 to 3");
            return;
        }
        // The listener is replaced on every call, so a reward reports the type of the most recent
        // PlayVedio. Types 1 and 3 both send VedioPlayedCallback_Battle to ConstantNode; type 2
        // sends VedioPlayedCallback_Launch.
        SDK.setRewardListener(new RewardListener() {

            @Override
            public void reward(Context context) {
                switch (vedioType) {
                    case 1:
                        UnityPlayer.UnitySendMessage("ConstantNode", "VedioPlayedCallback_Battle", "");
                        break;
                    case 2:
                        UnityPlayer.UnitySendMessage("ConstantNode", "VedioPlayedCallback_Launch", "");
                        break;
                    case 3:
                        UnityPlayer.UnitySendMessage("ConstantNode", "VedioPlayedCallback_Battle", "");
                        break;
                }
            }
        });
        SDK.playVideo(this);
    }

    public boolean CanPlayVedio() {
        return SDK.canPlayVideo();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    // Multiple-type key events are injected straight into UnityPlayer.
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        // All other key events go through normal dispatch and reach Unity through onKeyDown and
        // onKeyUp.
        return super.dispatchKeyEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Touch and generic motion events go straight to Unity, and Unity's handled flag is returned.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

}
