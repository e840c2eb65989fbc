/*
 * Static glue between the SDK entry points and its worker thread. initSdk and initMmSdk do
 * one-time setup, and checkConfig validates the app id, key and version. dispatchInitCode routes
 * an init result by the mode in c.a. dispatchPurchaseResult and notifyResult turn final codes into
 * callbacks, adding a result map built from values held in c.
 */
package billing.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.renlelio.mmwlan.MMClientSDK_ForPad;
import com.renlelio.mmwlan.phone.MMClientSDK_ForPhone;

import java.util.HashMap;

import mm.purchasesdk.d.a;
import mm.purchasesdk.f.d;
import mm.purchasesdk.j.b;
import mm.purchasesdk.j.c;
import mm.purchasesdk.j.e;
import mm.purchasesdk.j.f;
import mm.purchasesdk.ui.s;

public class PurchaseInternal {

    /**
     * 是否初始化了SDK
     */
    private static boolean initialized = false;

    /**
     * 是否初始化成功了MM的SDK
     */
    private static boolean mmInitialized = false;

    /**
     * Returns 0 once setup has succeeded. A null from a.a(context) gives 200; that or any
     * initMmSdk failure leaves initialized false, so the next call repeats the setup.
     */
    public static int initSdk(Context context) {
    	int code = 0;
    	if(!initialized) {
    		e.a(context.getApplicationInfo().packageName);
    		c.b(b.a());
    		String macAddress = a.a(context);
    		if(macAddress == null) {
    			code = 200;
    		} else {
    			c.b(macAddress);
    			// 收集指纹
    			mm.purchasesdk.fingerprint.c.a();
    			// 初始化MM的Wlan SDK
    			code = initMmSdk(context);
    			if(code == 0) {
    				initialized = true;
    			}
    		}
    	}
    	return code;
    }

    public static void startPendingTask() {
    	s.a().a(TaskThread.getAuthManager());
    }
    
    public static void dispatchPurchaseResult(Handler uiHandler, Handler callbackHandler, PurchaseCallback purchaseCallback, int purchaseResult) {
    	// Only 102 and 104 get a map. Paycode is always put, even if c.f() is null; OrderId,
    	// LeftDay and TradeID are put only when non-blank after trimming, so an order id of "  "
    	// is left out.
    	if(102 == purchaseResult || 104 == purchaseResult) {
    		HashMap billingResult = new HashMap();
    		billingResult.put("Paycode", c.f());
    		String orderId = c.v();
    		if (orderId != null && orderId.trim().length() != 0) {
    			billingResult.put("OrderId", orderId);
    		}
    		String leftDay = c.u();
    		if (leftDay != null && leftDay.trim().length() != 0) {
    			billingResult.put("LeftDay", leftDay);
    		}
    		String tradId = c.s();
    		if (tradId != null && tradId.trim().length() != 0) {
    			billingResult.put("TradeID", tradId);
    		}
    		purchaseCallback.dispatchToUi(purchaseResult, billingResult);
    	} else if(purchaseResult == 240) {
    		s.a().a(uiHandler, callbackHandler, purchaseCallback, TaskThread.getAuthManager());
    	} else {
    		purchaseCallback.dispatchToUi(purchaseResult, null);
    	}
    }
    
    public static void dispatchInitCode(Handler taskHandler, PurchaseCallback purchaseCallback, int initResult) {
    	// Modes 1 and 2 continue on the task thread only when initResult is 100: what 1 makes
    	// TaskHandler run runQueryTask, and what 2 with arg1 0 makes it run runAuthCheck. Any
    	// other result is reported at once, and an unknown mode reports nothing.
    	switch (c.a) {
    	case 0:
    		purchaseCallback.notifyInitFinish(initResult);
    		break;
    		
    	case 1:
    		if (initResult == 100) {
    			Message message = taskHandler.obtainMessage();
    			message.what = 1;
    			message.obj = purchaseCallback;
    			message.sendToTarget();
    		} else {
    			purchaseCallback.notifyQueryFinish(initResult, null);
    		}
    		break;
    		
    	case 2:
    		if (initResult == 100) {
    			Message message = taskHandler.obtainMessage();
    			message.what = 2;
    			message.obj = purchaseCallback;
    			message.arg1 = 0;
    			message.sendToTarget();
    		} else {
    			purchaseCallback.dispatchToUi(initResult, null);
    		}
    		break;
    	default:
    		break;
    	}
    }
    
    public static void notifyResult(PurchaseCallback purchaseCallback, int queryResult) {
    	// Same map shape as dispatchPurchaseResult, but built only for 101 and delivered through
    	// notifyQueryFinish.
    	if (queryResult == 101) {
    		HashMap billingResult = new HashMap();
    		String orderId = c.v();
    		billingResult.put("Paycode", c.f());
    		if (orderId != null && orderId.trim().length() != 0)
    			billingResult.put("OrderId", orderId);
    		String leftDay = c.u();
    		if (leftDay != null && leftDay.trim().length() != 0)
    			billingResult.put("LeftDay", leftDay);
    		String tradeId = c.s();
    		if (tradeId != null && tradeId.trim().length() != 0)
    			billingResult.put("TradeID", tradeId);
    		purchaseCallback.notifyQueryFinish(queryResult, billingResult);
    	} else {
    		purchaseCallback.notifyQueryFinish(queryResult, null);
    	}
    }
    
    /**
     * The first failing check wins: a blank app id or key, or a null version from d.a(context),
     * gives 112; after that, failing f.d(context), c.i() or f.c(context) gives 110, 114 or 111.
     * The version, id and key are stored before those three checks run.
     */
    public static int checkConfig(Context context) {
    	int checkResult = 0;
        String sAppId = c.d();
        String sAppKey = c.e();
        boolean b = sAppId != null && sAppId.trim().length() != 0;
        if (!b) {
        	mm.purchasesdk.j.d.c("PurchaseInternal", "appid is null");
        	checkResult = 112;
        } else if (sAppKey == null || sAppKey.trim().length() == 0) {
        	mm.purchasesdk.j.d.c("PurchaseInternal", "appkey is null");
        	checkResult = 112;
        } else {
            String version = d.a(context);
            if (version != null) {
                c.i(version.trim());
                c.a(sAppId, sAppKey);
                if (!f.d(context)) {
                	checkResult = 110;
                } else if (!c.i()) {
                	checkResult = 114;
                } else if (!f.c(context) && c.i()) {
                	checkResult = 111;
                }
            } else {
            	checkResult = 112;
            }
        }
        return checkResult;
    }

    private static int initMmSdk(Context context) {
    	if(!mmInitialized) {
    		int initResult;
    		try {
    			if(!c.i()) {
    				return 114;
    			}
    			initResult = MMClientSDK_ForPhone.initialMMSDK(context, f.a());
    			// Maps initialMMSDK results 1 to 4 onto 210 to 213, e.g. 3 gives 212; any other
    			// value, such as 0, falls through as success.
    			if(initResult == 1){
    				return 210;
    			}else if(initResult == 2){
    				return 211;
    			}else if(initResult == 3){
    				return 212;
    			}else if(initResult == 4){
    				return 213;
    			}
    		}catch (Exception e) {
    			mm.purchasesdk.j.d.a("InitCASDK", "init mmclientsdk failure", e);
    			return 214;
    		}

    		// 初始化成功后，获取IMSI、DeviceId并保存
    		if (c.i()) {
    			c.c(MMClientSDK_ForPhone.getIMSI());
    			c.d(MMClientSDK_ForPhone.getDeviceID());
    		} else {
    			c.c(MMClientSDK_ForPad.getIMSI_PAD());
    			c.d(MMClientSDK_ForPad.getDeviceID_PAD());
    		}

    		mmInitialized = true;
    	}
    	return 0;
    }
}
