/*
 * Wraps android.util.Log under one fixed tag for info, warning and error messages. It also holds
 * the key strings under which the activity and PushNotification pass stamina and notification
 * texts through intent extras and SharedPreferences.
 */
package com.peldera.eightballking;

import android.util.Log;

/**
 * 调试log
 * 
 */
public class Debug {
	public static final String TAG = "Unity android";

	public static void Log(String message) {
		Log.i(TAG, message);
	}

	static public void Warning(String message) {
		Log.w(TAG, message);
	}

	static public void Error(String message) {
		Log.e(TAG, message);
	}

	static public final String PhysicalKey = "PowerStrength";
	static public final String TitleKey = "GameTitle";
	static public final String LeaveGameForLongTimeKey = "LeaveGameForLongTime";
	static public final String PhysicalStrengthIsFullKey = "PhysicalStrengthIsFull";

	/**
	 * Name of the SharedPreferences file, not a key inside it.
	 */
	static public final String PowerStrengthPs = "PowerStrengthPs";
	static public final String PhysicalRecoverTimeKey = "PhysicalRecoverTime";
}
