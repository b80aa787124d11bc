/*
 * Stand-in for the maker's ad SDK: the callback for a rewarded video that was watched to its end.
 */
package com.peldera.stgm;

import android.content.Context;

public interface RewardListener {
    void reward(Context context);
}
