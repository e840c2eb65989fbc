/*
 * Stand-in for the MM WLAN billing client for phones (com.renlelio.mmwlan.phone), which cannot be
 * had here. It reads the SIM's subscriber id and the device id, as the client does.
 */
package com.renlelio.mmwlan.phone;

import android.content.Context;
import android.telephony.TelephonyManager;

public class MMClientSDK_ForPhone {
    private static String imsi, deviceId;

    /** 0 when ready; 1 no context, 2 no app id, 3 no SIM subscriber, 4 no permission. */
    public static int initialMMSDK(Context context, String appId) {
        if (context == null) {
            return 1;
        }
        if (appId == null || appId.length() == 0) {
            return 2;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            imsi = tm.getSubscriberId();
            deviceId = tm.getDeviceId();
        } catch (SecurityException e) {
            return 4;
        }
        return imsi == null || imsi.length() == 0 ? 3 : 0;
    }

    public static String getIMSI() { return imsi; }

    public static String getDeviceID() { return deviceId; }
}
