package com.daldavel.monkeybattle.normal.freefull.qq.cn.android.common;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
