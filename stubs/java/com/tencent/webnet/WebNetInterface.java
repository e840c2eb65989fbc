/*
 * Stand-in for the SMS billing service (com.tencent.webnet). No SMS is sent and nobody pays: a
 * pre-check answers that billing is not open, unless a test's own call to setPaidForTest(true)
 * makes it answer as a paid service, which then reports each billed point as paid (event 1000)
 * through the registered WebNetEvent.
 */
package com.tencent.webnet;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class WebNetInterface {

    private static Context context;
    private static WebNetEvent event;
    private static Activity curActivity;
    private static boolean paid = false;

    /** Only a test may call this. */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    public static void Init(Context ctx, WebNetEvent ev) {
        context = ctx;
        event = ev;
    }

    public static void SetCurActivity(Activity activity) {
        curActivity = activity;
    }

    public static PreSMSReturn PreSMSBillingPoint(int billingPoint) {
        if (event == null) {
            return new PreSMSReturn(false, "计费服务未初始化");
        }
        if (billingPoint < 1) {
            return new PreSMSReturn(false, "计费点" + billingPoint + "不存在");
        }
        if (!paid) {
            return new PreSMSReturn(false, "计费点" + billingPoint + "：短信计费服务未开通");
        }
        return new PreSMSReturn(true, "计费点" + billingPoint);
    }

    /** Answers later on the main thread, as the SMS result would. */
    public static void SMSBillingPoint(final int billingPoint, final String mark) {
        final WebNetEvent ev = event;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (ev != null) {
                    ev.SendSMSCB(paid ? 1000 : 1001, mark);
                }
            }
        });
    }

    public static void Destroy() {
        event = null;
        context = null;
        curActivity = null;
    }
}
