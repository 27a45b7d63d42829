/*
 * Whole-file read and write helpers that print every exception instead of throwing it; reads
 * return null and writes return false or nothing on failure.
 */
package com.melvilia.gamesdk.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtils {

    public static String readFile(String path, String charset) {
        String result = null;
        // If the read failed, cnt is null and new String throws; the catch then leaves result
        // null, which also happens with an unknown charset.
        byte[] cnt = readFileBytes(path);
        try {
            result = new String(cnt, charset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void writeFile(String path, String cnt, String charset) {
        try {
            byte[] cntBytes = cnt.getBytes(charset);
            writeFile(path, cntBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FileOutputStream truncates an existing file; try-with-resources closes the stream even if
     * write throws.
     */
    public static boolean writeFile(String path, byte[]cnt) {
        boolean success = false;
        try (FileOutputStream fos = new FileOutputStream(path)) {
            fos.write(cnt);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    public static byte[] readFileBytes(String fpath) {
        byte[] result = null;
        try (FileInputStream fis = new FileInputStream(fpath)) {
            // available() sets the buffer size and one read fills it; an empty file gives a
            // zero-length array.
            int len = fis.available();
            result = new byte[len];
            fis.read(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
