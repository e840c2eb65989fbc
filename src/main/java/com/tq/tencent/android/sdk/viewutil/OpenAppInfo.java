/*
 * Plain holder whose constructor sets all three public fields; nothing here loads or copies the
 * icon bitmap.
 */
package com.tq.tencent.android.sdk.viewutil;

import android.graphics.Bitmap;

/**
 * The game's info as the open platform has it: icon, name and description.
 */
public class OpenAppInfo {
    public Bitmap appIcon;
    public String appName;
    public String appDetail;

    public OpenAppInfo(Bitmap icon, String name, String detail) {
        appIcon = icon;
        appName = name;
        appDetail = detail;
    }
}
