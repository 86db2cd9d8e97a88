package com.t11.skyview;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
