package com.cn.cymetra.nursdapp;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
