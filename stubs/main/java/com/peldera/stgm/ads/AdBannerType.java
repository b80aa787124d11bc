/*
 * Stand-in for the maker's ad SDK: where a banner is placed.
 */
package com.peldera.stgm.ads;

public enum AdBannerType {
    CENTER_BOTTOM
}
