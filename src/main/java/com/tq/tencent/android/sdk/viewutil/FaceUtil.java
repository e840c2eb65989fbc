/*
 * Draws avatars with rounded corners by masking, and builds the path on the SD card where a
 * friend's avatar is cached for each account.
 */
package com.tq.tencent.android.sdk.viewutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;

/**
 * Avatar helpers: rounded corners and where a friend's avatar is kept on the SD card.
 */
public class FaceUtil {

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return null;
        }
        // A new ARGB_8888 bitmap of the same size, so the corners can stay transparent; the source
        // is neither changed nor recycled.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rectangle is the mask: with SRC_IN, the source pixels are then kept only
        // where the mask was drawn, and the corners stay transparent.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The same rect serves as source and destination, so the image is drawn 1:1 without
        // scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /** Decodes the image, then rounds it; data that is no image gives null. */
    public static Bitmap getRoundedCornerBitmap(byte[] imageData, float radius) {
        // imageData must not be null, because its length is read before decoding.
        return getRoundedCornerBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length), radius);
    }

    /** The file of friendOpenId's avatar in accountOpenId's cache on the SD card. */
    public static String uinToSDCardFileName(String accountOpenId, String friendOpenId) {
        // Example: account "A" and friend "F" give <external storage>/qqsdk/head/A/F.png.
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/qqsdk/head/" + accountOpenId + "/" + friendOpenId + ".png";
    }
}
