/*
 * Saves a bitmap to the device's image gallery through the media store, titling it with the
 * current time in milliseconds, and turns any exception into a null result.
 */
package com.melvilia.gamesdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

public class BitmapUtils {

    /**
     * 保存图片到相册. Returns the new picture's content URI, or null if it could not be saved
     * (no bitmap, or the media store refused it).
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        try {
            String name = "dy_" + System.currentTimeMillis();
            return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, name, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
