/*
 * Opens the SQLite file dy_system.db in the directory from StorageUtils.getDbDir at schema version
 * 5, and keeps one shared helper in a static field. onCreate builds the user_info table with one
 * row per unique userId. onUpgrade drops and rebuilds that table, so moving up from an older
 * version discards every stored account.
 */
package com.melvilia.gamesdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melvilia.gamesdk.util.StorageUtils;

public class UserDbHelper extends SQLiteOpenHelper {
    public static UserDbHelper instance;

    private UserDbHelper(Context context, String path) {
        super(context, path, null, 5);
    }

    public static UserDbHelper getInstance(Context context) {
        try {
            if (instance == null) {
                // The directory string is joined to the file name with no separator added, so
                // getDbDir has to return a path that already ends in one.
                String dbFilePath = StorageUtils.getDbDir() + "dy_system.db";
                instance = new UserDbHelper(context, dbFilePath);
            }
            return instance;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(" CREATE TABLE IF NOT EXISTS user_info ( id integer primary key autoincrement, " +
                "userId VARCHAR(200) UNIQUE NOT NULL , username TEXT, password TEXT, phoneNum TEXT, " +
                "isReal TEXT, loginType VARCHAR(200), appId VARCHAR(200), " +
                " accessToken TEXT, " + "updateTime INTEGER );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS user_info");
        onCreate(db);
    }
}
