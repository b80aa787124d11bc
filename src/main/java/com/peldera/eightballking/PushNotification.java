/*
 * A background service counts up stamina and absence time and posts local reminders.
 * onStartCommand reads the starting stamina and texts from the start intent, or from the values
 * onTaskRemoved saved in SharedPreferences, and then starts a MessageThread. Every 20 minutes that
 * thread adds one stamina point, capped at 20, and adds 1200 seconds of absence. It posts a
 * notification only inside the midday or evening windows. The thread and the service share the
 * m-prefixed fields, and onDestroy ends the loop.
 */
package com.peldera.eightballking;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

/**
 * 总服务，用来计时和触发本地推送
 * 
 * 
 */
public class PushNotification extends Service {

	private NotificationCompat.Builder notifyBuilder;

	// 本地推送
	private volatile MessageThread messageThread = null;
	private Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null;
	/**
	 * The ID is fixed, so each notify call replaces the previous notification instead of stacking
	 * another one.
	 */
	private int messageNotificationID = 1000;
	private NotificationManager messageNotificationManager = null;
	private int mPhysicalStrength = 0;
	/**
	 * Window bounds are minutes since midnight: 720 to 840 is 12:00 to 14:00, and 1080 to 1200 is
	 * 18:00 to 20:00. AtTime compares against them strictly.
	 */
	private final int startTime1 = 12 * 60;// 12小时
	private final int endTime1 = 12 * 60 + 60 * 2;
	private final int startTime2 = 12 * 60 + 6 * 60;// 18小时
	private final int endTime2 = 12 * 60 + 60 * 8;
	private final int wholeSecondOfDay = 60 * 60 * 24;// 1天的秒数
	private final int twentyMinuteInSecond = 20 * 60;// 20分钟的秒数
	private String mTitle = "";
	private String mPhysicalStrengthIsFull = "";// 体力满给出的消息
	private String mLeaveGameForLongTime = "";// 长时间没上线，给出的消息
	/**
	 * Grows by 1200 on each 20-minute tick. It is reset only when the long-absence message is sent
	 * or when the service starts.
	 */
	private int mLeaveTimeInSeconds = 0; // 离开游戏的时间总和
	/**
	 * Keeps the stamina-full message to once per service start.
	 */
	private boolean mPhysicalNoticed = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		Debug.Log("Service-PushNotification start.");
		messageNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mLeaveTimeInSeconds = 0;
		mPhysicalNoticed = false;

		// 本地推送
		messageIntent = new Intent(this, UnityPlayerNativeActivity.class);
		messagePendingIntent = PendingIntent.getActivity(this, 0, messageIntent, 0);
		// A null intent, or one with no extras, makes getExtras() return null and throw. The catch
		// then loads what onTaskRemoved saved; if nothing was saved, stamina becomes -1 and each
		// text becomes the literal "null".
		try {
			mPhysicalStrength = intent.getExtras().getInt(Debug.PhysicalKey);
			Debug.Log("Fetch physical : " + mPhysicalStrength);
			mTitle = intent.getExtras().getString(Debug.TitleKey);
			mLeaveGameForLongTime = intent.getExtras().getString(Debug.LeaveGameForLongTimeKey);
			mPhysicalStrengthIsFull = intent.getExtras().getString(Debug.PhysicalStrengthIsFullKey);
		} catch (Exception e) {
			SharedPreferences sp = getSharedPreferences(Debug.PowerStrengthPs, MODE_PRIVATE);
			mPhysicalStrength = sp.getInt(Debug.PhysicalKey, -1);
			mTitle = sp.getString(Debug.TitleKey, "null");
			mLeaveGameForLongTime = sp.getString(Debug.LeaveGameForLongTimeKey, "null");
			mPhysicalStrengthIsFull = sp.getString(Debug.PhysicalStrengthIsFullKey, "null");
			Debug.Log("restart service. feich params : " + mPhysicalStrength + " , " + mTitle + " , " + mLeaveGameForLongTime + " , " + mPhysicalStrengthIsFull);
		}

		messageThread = new MessageThread();
		messageThread.isRunning = true;
		messageThread.start();

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Debug.Log("Task remove");
		SharedPreferences sp = getSharedPreferences(Debug.PowerStrengthPs, MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(Debug.PhysicalKey, mPhysicalStrength);
		edit.putString(Debug.TitleKey, mTitle);
		edit.putString(Debug.LeaveGameForLongTimeKey, mLeaveGameForLongTime);
		edit.putString(Debug.PhysicalStrengthIsFullKey, mPhysicalStrengthIsFull);
		edit.commit();
	}

	@Override
	public void onDestroy() {
		Debug.Log("service destroy");
		messageThread.isRunning = false;
		if (messageThread != null) {
			messageThread.interrupt();// 强制中断,使线程执行完毕
		}
		super.onDestroy();
	}

	// 本地推送
	class MessageThread extends Thread {
		public boolean isRunning;

		public MessageThread() {
			this.isRunning = true;
		}

		@Override
		public void run() {
			while (isRunning) {
				try {
					Thread.sleep(1000 * 60 * 20);
					Thread.yield();
					mLeaveTimeInSeconds += twentyMinuteInSecond;
					mPhysicalStrength += 1;
					// Example: starting at 18, the third tick gives 21 and is clamped back to 20.
					if (mPhysicalStrength > 20) {
						mPhysicalStrength = 20;
					}
					Debug.Log("Physical + 1, now : " + mPhysicalStrength);

					// Outside the windows nothing is sent, even with full stamina or a day
					// elapsed; the check is repeated on later ticks. Inside a window the
					// full-stamina message wins, and the absence message is considered only when
					// that branch is not taken.
					if (AtTime()) {
						if (mPhysicalStrength == 20 && !mPhysicalNoticed) {
							SendNotification(mPhysicalStrengthIsFull);
							mPhysicalNoticed = true;
						} else if (OutOfTheDay()) {
							SendNotification(mLeaveGameForLongTime);
							// After this reset, the next absence reminder needs another 72 ticks
							// (24 hours) of background time.
							mLeaveTimeInSeconds = 0;
						}
					}

					// An interrupt that arrives during sleep throws InterruptedException directly.
					// Either way the catch below swallows it, and the loop ends only once
					// isRunning is false.
					if (Thread.currentThread().isInterrupted()) {
						Debug.Log("Stopped by destroy");
						throw new InterruptedException("Stopped by destroy");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		private void SendNotification(String content) {
			// Use NotificationCompat.Builder to set up our notification.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
			Intent intent = new Intent(getApplicationContext(), UnityPlayerNativeActivity.class);
			PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// The title comes from mTitle, while the body and ticker come from content.
			// DEFAULT_ALL asks for the default sound, vibration and lights.
			notifyBuilder = new NotificationCompat.Builder(PushNotification.this).setLargeIcon(bitmap).setSmallIcon(R.drawable.app_icon).setContentIntent(pIntent).setContentTitle(mTitle).setContentText(content).setWhen(System.currentTimeMillis()).setTicker(content).setOngoing(false).setDefaults(Notification.DEFAULT_ALL).setNumber(1).setContentIntent(messagePendingIntent); // 设置PendingIntent
			messageNotificationManager.notify(messageNotificationID, notifyBuilder.build());
		}

		/**
		 * 判断时间是否在触发推送的时间里 12：00 - 14：00 或者 18：00 - 20：00
		 */
		private boolean AtTime() {
			Calendar c = Calendar.getInstance();
			// Example: 12:30 gives 750, which is inside the first window; exactly 12:00 gives 720,
			// which the strict comparison excludes.
			int timeForInt = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
			if ((timeForInt > startTime1 && timeForInt < endTime1) || (timeForInt > startTime2 && timeForInt < endTime2)) {
				return true;
			}
			return false;
		}

		/**
		 * 是否超过了一天
		 */
		private boolean OutOfTheDay() {
			// 86400 seconds is 72 ticks of 1200 seconds, so this turns true after 24 hours of
			// accumulated background time.
			if (mLeaveTimeInSeconds >= wholeSecondOfDay) {
				return true;
			}
			return false;

		}
	}
}
