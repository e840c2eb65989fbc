/*
 * Writes an input stream, such as an opened asset, to a named file under a directory, creating the
 * directory chain first; CommonUtil's login-APK install uses it.
 */
package com.tq.tencent.android.sdk.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies files the SDK ships to other places.
 */
public class FileIoManager {

    /**
     * Copies in to dirPath + fileName, making the folder first. A failed copy is logged.
     */
    public void saveAssertFile2OtherPath(InputStream in, String dirPath, String fileName) {
        File dir = new File(dirPath);
        // The result of mkdirs is ignored; if the folder can't be made, opening the output fails
        // and that failure is logged.
        dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, fileName));
            byte[] buf = new byte[4096];
            int n;
            // Copies in 4 KB chunks until read returns -1 at end of stream.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            Logger.error("on FileIoManager.saveAssertFile2OtherPath IOException,msg:" + e.getMessage());
        }
    }
}
