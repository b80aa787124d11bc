/*
 * Stand-in for the maker's ad SDK: the shape of a native ad.
 */
package com.peldera.stgm.ads;

public enum AdNativeType {
    SQUARE
}
