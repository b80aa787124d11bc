package com.peldera.eightballking;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
