/*
 * Adds nothing; it behaves exactly like UnityPlayerNativeActivity.
 */
package com.peldera.eightballking;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {

}
