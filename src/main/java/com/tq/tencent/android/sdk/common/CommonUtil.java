/*
 * Static helpers shared across the SDK: toasts and two-button dialogs, copying the bundled login
 * APK to external storage and opening the package installer on it, building and parsing
 * URL-encoded query strings, turning failed HTTP answers into SdkCallException, and hex or HTML
 * text conversion. The install flow starts at showInstallLoggerDialog, whose OK button calls
 * installLoggerFromAssets; that method copies the APK through FileIoManager, sends the installer
 * intent and then sets a shared static flag. The query helpers are a pair: generateQueryString
 * encodes values as UTF-8 and getParameters decodes them back into an OpSdkParams.
 */
package com.tq.tencent.android.sdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.widget.Toast;

import com.tq.tencent.android.sdk.SdkCallException;
import com.tq.tencent.android.sdk.Tencent;
import com.tq.tencent.sdk.R;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's helpers for toasts, dialogs and the HTTP parameters.
 */
public class CommonUtil {

    /**
     * The asset name and also the file name the APK is saved under, so the copy and the installer
     * intent point at the same file.
     */
    public static final String LOGIN_APK_NAME = "qqgame_login.apk";

    public static void showWaningToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the dialog already shown. Any listener may be null; with a null cancel listener,
     * dismissing by back calls nothing.
     */
    public static AlertDialog showAlertDialog(Context context, String title, String msg,
                                              String posText, DialogInterface.OnClickListener pos,
                                              String negText, DialogInterface.OnClickListener neg,
                                              DialogInterface.OnCancelListener cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(posText, pos);
        builder.setNegativeButton(negText, neg);
        builder.setOnCancelListener(cancel);
        return builder.show();
    }

    /**
     * Offers to install the login app: OK copies it from the assets to the SD card and opens the
     * installer, cancel tells the user that the login app is needed.
     */
    public static void showInstallLoggerDialog(final Context context, String msg) {
        showAlertDialog(context, context.getString(R.string.sdk_install_dialog_title), msg,
                context.getString(R.string.sdk_dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs from the click on the UI thread, so the asset copy finishes before
                        // the click handler returns.
                        installLoggerFromAssets(context);
                    }
                },
                context.getString(R.string.sdk_dialog_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showWaningToast(context, context.getString(R.string.sdk_need_loginer));
                    }
                }, null);
    }

    /**
     * Copies the APK to qqsdk/Download under external storage, then opens it with ACTION_VIEW and
     * the APK MIME type so the system installer takes over.
     */
    private static void installLoggerFromAssets(Context context) {
        File sdcardDir = Environment.getExternalStorageDirectory();
        // Without external storage there is nowhere to put the APK, so the user is told and
        // nothing else happens.
        if (!sdcardDir.exists()) {
            showWaningToast(context, context.getString(R.string.sdk_no_sdcard_error));
            return;
        }
        String path = sdcardDir.getAbsolutePath() + "/qqsdk/Download/";
        try {
            // An asset missing from the APK ends the flow here, logged, before any intent is sent.
            new FileIoManager().saveAssertFile2OtherPath(context.getAssets().open(LOGIN_APK_NAME), path, LOGIN_APK_NAME);
        } catch (IOException e) {
            Logger.error("on CommonUtil.getAssets.open IOException,msg:" + e.getMessage());
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path + LOGIN_APK_NAME)), "application/vnd.android.package-archive");
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; without
        // it startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Set in shared static state only after the installer intent was sent.
        Tencent.mStartInstallLoginer = true;
    }

    /** "k1=v1&k2=v2" with the values URL-encoded. */
    public static String generateQueryString(HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // Order follows the HashMap's iteration, so the order of the parameters is not fixed; keys
        // are appended as given and are not encoded. Example: {a: "x y"} gives "a=x+y".
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=');
            try {
                // A null value is written as an empty one, e.g. "k=". The JVM must support UTF-8,
                // so the fallback below is not expected to run.
                sb.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                sb.append(e.getValue());
            }
        }
        return sb.toString();
    }

    /** Parses "k1=v1&k2=v2", URL-decoding the values; a null query gives no values. */
    public static OpSdkParams getParameters(String query) {
        OpSdkParams params = new OpSdkParams();
        if (query == null) {
            return params;
        }
        // Example: "a=1&=2&b&c=x%20y" keeps a as "1" and c as "x y"; "=2" (empty key) and "b" (no
        // '=') are dropped because eq <= 0. Only the first '=' splits, so "d=1=2" gives d as
        // "1=2". A later duplicate key overwrites the earlier one.
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    /**
     * The error of a failed answer: its JSON ret and msg when it has them, else the body itself.
     */
    public static SdkCallException parseErrRsp(int httpCode, String body) {
        // A body that is not a JSON object ends in the catch, with ret -1 and the body as the
        // message (empty when null). JSON without ret or msg also falls back to -1 and the raw
        // body.
        try {
            JSONObject o = new JSONObject(body);
            return new SdkCallException(httpCode, o.optInt("ret", -1), o.optString("msg", body));
        } catch (Exception e) {
            return new SdkCallException(httpCode, -1, body == null ? "" : body);
        }
    }

    /**
     * Two upper-case hex digits per byte, masked to 0..255 so negative bytes print correctly: {-1,
     * 10} gives "FF0A". Null or empty input gives "".
     */
    public static String bytes2HexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format("%02X", b & 0xff));
            }
        }
        return sb.toString();
    }

    /** Turns HTML entities such as &amp;amp; back into their characters. */
    public static String htmlDecode(String s) {
        if (s == null) {
            return null;
        }
        // Html.fromHtml also drops tags, so markup in s is removed along with the entities being
        // decoded.
        return Html.fromHtml(s).toString();
    }
}
