/*
 * Writes image bytes given as base64 text to a file, returning false instead of throwing on any
 * failure.
 */
package com.ixrelor.agri.db;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;

/** Saves images handed over as text. */
public class ImageSaveUtils {

    /** Decodes data (base64, a "data:...;base64," head allowed) into dirPath/fileName. */
    public static boolean saveBase64Image(String data, String dirPath, String fileName) {
        if (data == null) {
            return false;
        }
        try {
            // Everything after the first comma is decoded; with no comma indexOf gives -1, so the
            // whole string is used.
            byte[] bytes = Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT);
            File dir = new File(dirPath);
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, fileName));
            try {
                out.write(bytes);
            } finally {
                // Closing in finally releases the stream even when the write throws; that
                // exception then reaches the catch and yields false.
                out.close();
            }
            return true;
        } catch (Exception e) {
            LogUtil.e("ImageSaveUtils", "save failed: " + e);
            return false;
        }
    }
}
