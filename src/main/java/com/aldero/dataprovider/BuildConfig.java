package com.aldero.dataprovider;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
