/*
 * Stand-in for the MM WLAN billing client for devices without a SIM (com.renlelio.mmwlan), which
 * cannot be had here. It names the device by its build, as no subscriber id exists.
 */
package com.renlelio.mmwlan;

import android.os.Build;

public class MMClientSDK_ForPad {
    public static String getIMSI_PAD() { return "PAD" + Integer.toHexString(Build.FINGERPRINT.hashCode()); }

    public static String getDeviceID_PAD() { return Build.SERIAL; }
}
