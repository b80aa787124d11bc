/*
 * Stand-in for the maker's ad SDK: called when the player confirms the exit dialog.
 */
package com.peldera.stgm.ads.dialog.listener;

public interface OnExitListener {
    void onExitEvent();
}
