/*
 * Opens a version-1 SQLite database named dy_local_user.db through a process-wide singleton built
 * on the application context, so holding the helper does not keep an activity alive. onCreate
 * builds user_info, in which userId is unique and required. onUpgrade drops the table and
 * recreates it, so all stored rows are lost whenever the version number rises.
 */
package com.melvilia.gamesdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own account database (in the app's private databases directory), with the same
 * user_info table as UserDbHelper's dy_system.db. UserInfoStore works on this one and mirrors
 * its changes into UserInfoDao.
 */
public class LocalDbHelper extends SQLiteOpenHelper {
    private static LocalDbHelper instance;

    private LocalDbHelper(Context context) {
        super(context, "dy_local_user.db", null, 1);
    }

    /**
     * Synchronized so that two threads making the first call cannot each create a helper.
     */
    public static synchronized LocalDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocalDbHelper(context.getApplicationContext());
        }
        return instance;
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
