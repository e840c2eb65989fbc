/*
 * Keeps one process-wide status code and a table that maps SDK result codes to reason texts.
 * Purchase.getReason reads the table.
 */
package billing.purchasesdk;

import android.util.SparseArray;

/**
 * The SDK's current status code, and the reason text of each code.
 */
public class PurchaseCode {

    /**
     * Shared by the whole process. It starts at 0, which is not a code in the table, until
     * setStatusCode is called.
     */
    private static int statusCode = 0;

    private static final SparseArray<String> REASONS = new SparseArray<String>();

    static {
        // Several codes share one text, for example 102 and 104.
        REASONS.put(100, "初始化成功");
        REASONS.put(101, "查询成功，商品已订购");
        REASONS.put(102, "订购成功");
        REASONS.put(103, "商品未订购");
        REASONS.put(104, "订购成功");
        REASONS.put(110, "没有访问网络的权限");
        REASONS.put(111, "没有读取手机状态的权限");
        REASONS.put(112, "应用信息不完整（AppID、AppKey或版本号）");
        REASONS.put(114, "没有可用的SIM卡");
        REASONS.put(200, "无法获取设备网卡地址");
        REASONS.put(210, "计费客户端初始化失败：没有上下文");
        REASONS.put(211, "计费客户端初始化失败：应用未登记");
        REASONS.put(212, "计费客户端初始化失败：无法读取SIM卡");
        REASONS.put(213, "计费客户端初始化失败：没有读取设备信息的权限");
        REASONS.put(214, "计费客户端初始化异常");
        REASONS.put(240, "鉴权失败");
        REASONS.put(401, "订购失败：未付费");
    }

    public static String getReason(int code) {
        String reason = REASONS.get(code);
        // A code missing from the table yields a fallback text with the code in parentheses, for
        // example 999 gives the fallback ending in (999). The result is therefore never null.
        return reason != null ? reason : "未知错误(" + code + ")";
    }

    public static void setStatusCode(int code) {
        statusCode = code;
    }

    public static int getStatusCode() {
        return statusCode;
    }
}
