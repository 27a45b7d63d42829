/*
 * Reads and writes account rows in the user_info table of the UserDbHelper database, encrypting
 * passwords with AesCipher on write and decrypting them on read. One instance is kept in a static
 * field and keeps the Context from the first getInstance call. saveUser inserts or updates by
 * userId and stamps updateTime, updatePasswordByPhone rewrites the password of rows with a
 * matching phone number, and deleteUser removes by userId. Each method catches and prints its
 * exceptions, so a failure shows only as an empty list or an unchanged table.
 */
package com.melvilia.gamesdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.melvilia.gamesdk.core.util.security.AesCipher;
import com.melvilia.gamesdk.account.Account;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDao {
    private Context context;
    private static UserInfoDao instance;

    private UserInfoDao(Context context) {
        this.context = context;
    }

    public static UserInfoDao getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoDao(context);
        }
        return instance;
    }

    /**
     * orderBy is passed as the raw ORDER BY text, so it can also carry a LIMIT; null or empty
     * falls back to the newest updateTime first. The result is never null: a missing context or a
     * thrown exception gives an empty list, and rows read before an exception stay in it.
     */
    public List<Account> queryUsers(String orderBy) {
        List<Account> users = new ArrayList<Account>();
        Cursor c = null;
        try {
            if (context == null) {
                return users;
            }
            SQLiteDatabase db = UserDbHelper.getInstance(context)
                    .getReadableDatabase();
            if (db == null) {
                return users;
            }
            c = db.query("user_info", null, null, null, null, null,
                    TextUtils.isEmpty(orderBy) ? " updateTime DESC " : orderBy);
            // On an empty result moveToFirst leaves the cursor past the end, so the loop body
            // never runs and the empty list is returned.
            c.moveToFirst();
            String userName = "";
            String password = "";
            String userId = "";
            String accessToken = "";
            while (!c.isAfterLast()) {
                userId = c.getString(c.getColumnIndex("userId"));
                userName = c.getString(c.getColumnIndex("username"));
                password = c.getString(c.getColumnIndex("password"));
                password = AesCipher.decryptText(password);
                accessToken = c.getString(c.getColumnIndex("accessToken"));
                Account userInfo = new Account();
                userInfo.setUsername(userName);
                userInfo.setPassword(password);
                userInfo.setUserId(userId);
                userInfo.setAccessToken(accessToken);
                userInfo.setPhoneNum(c.getString(c.getColumnIndex("phoneNum")));
                users.add(userInfo);
                c.moveToNext();
            }
            return users;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return users;
    }


    /**
     * Stamps updateTime with the current milliseconds on both branches, so the saved account comes
     * first in the default order. The phone number is taken from getMobile and stored in the
     * phoneNum column.
     */
    public void saveUser(Account userInfo) {
        if (userInfo == null) {
            return;
        }
        try {
            String userId = userInfo.getUserId();
            String userName = userInfo.getUsername();
            String password = userInfo.getPassword();
            password = AesCipher.encryptText(password);
            String accessToken = userInfo.getAccessToken();
            ContentValues values = new ContentValues();
            values.put("password", password);
            values.put("updateTime", System.currentTimeMillis());
            values.put("userId", userId);
            values.put("username", userName);
            values.put("accessToken", accessToken);
            values.put("phoneNum", userInfo.getMobile());
            SQLiteDatabase db = UserDbHelper.getInstance(context)
                    .getReadableDatabase();
            Cursor c = db.query("user_info", null, "userId=?",
                    new String[]{userId}, null, null, null);
            // If the cursor is null, count stays -1 and the row is inserted, as it is when count
            // is 0.
            int count = -1;
            if (c != null) {
                count = c.getCount();
            }
            if (count > 0) {
                db.update("user_info", values, "userId=?",
                        new String[]{userId});
            } else {
                db.insert("user_info", null, values);
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches phoneNum exactly, so every stored account with that number gets the same new
     * password; if no row matches, nothing changes.
     */
    public void  updatePasswordByPhone(String phone,String password){
        try {
            ContentValues values = new ContentValues();
            password = AesCipher.encryptText(password);
            values.put("password", password);
            SQLiteDatabase db = UserDbHelper.getInstance(context).getWritableDatabase();
            db.update("user_info", values, "phoneNum=?",new String[]{phone});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null userInfo throws inside the try block and is only printed.
     */
    public void deleteUser(Account userInfo) {
        try {
            String userId = userInfo.getUserId();

            SQLiteDatabase db = UserDbHelper.getInstance(context).getWritableDatabase();
            db.delete("user_info", "userId=?",
                    new String[]{userId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
