/*
 * Chooses and creates the directory for local data files. initDbDir must run first; it picks a
 * folder on external storage when that is mounted, otherwise one under the app data directory.
 * getDbDir recreates the folder on every read if it is missing.
 */
package com.melvilia.gamesdk.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    private static String dbDir;

    public static String getDbDir() {
        // Before initDbDir, dbDir is null, so new File throws NullPointerException, ensureDir
        // catches it, and null is returned.
        ensureDir(dbDir);
        return dbDir;
    }

    private static void refreshDbPath() {
        // 创建目录
        getDbDir();
    }

    public static void initDbDir(Context context) {
        if (isSdCardMounted()) {
            String dataDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            // The trailing slash lets callers append a file name directly, as UtdidStore does with
            // "dy".
            dbDir = dataDir + "/com.melvilia.gamesdk/db/";
        } else {
            String dataDir = context.getApplicationInfo().dataDir;
            dbDir = dataDir + "/db/";
        }
        refreshDbPath();
    }

    public static void ensureDir(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                // The mkdirs result is not checked, so a failure to create the folder shows up
                // only when files are later written.
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isSdCardMounted() {
        try {
            String sdcardState = Environment.getExternalStorageState();
            return sdcardState.equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
