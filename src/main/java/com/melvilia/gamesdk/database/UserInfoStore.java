/*
 * Keeps the account list in the user_info table of the database that LocalDbHelper opens, and
 * mirrors each change into the UserDbHelper copy through UserInfoDao. Passwords are stored
 * encrypted with AesCipher and decrypted when rows are read back. saveLoginInfo turns a
 * UserSession into an Account and writes it to both databases with a fresh updateTime, which
 * getLastUser then uses to pick the latest account. migrateUsers copies the UserInfoDao rows into
 * this store without stamping updateTime, and the synced flag stops later copies.
 */
package com.melvilia.gamesdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.melvilia.gamesdk.util.DeviceUtils;
import com.melvilia.gamesdk.core.util.security.AesCipher;
import com.melvilia.gamesdk.account.Account;
import com.melvilia.gamesdk.account.UserSession;

import java.util.ArrayList;
import java.util.List;

public class UserInfoStore {
    private Context context;
    private static UserInfoStore instance;
    /**
     * Set only after a migration that found at least one row, so while the source is empty each
     * call to migrateUsers queries it again.
     */
    private boolean synced = false;

    private UserInfoStore(Context context) {
        this.context = context;
    }

    public static UserInfoStore getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoStore(context);
        }
        return instance;
    }

    /**
     * Inserts or updates by userId. With updateTs false, updateTime is left out of the values, so
     * a new row gets no timestamp and an existing row keeps its own.
     */
    private void saveUser(Account userInfo, boolean updateTs) {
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
            if (updateTs) {
                values.put("updateTime", System.currentTimeMillis());
            }
            values.put("userId", userId);
            values.put("username", userName);
            values.put("accessToken", accessToken);
            values.put("phoneNum", userInfo.getMobile());
            SQLiteDatabase db = LocalDbHelper.getInstance(context)
                    .getWritableDatabase();
            Cursor c = db.query("user_info", null, "userId=?",
                    new String[]{userId}, null, null, null);
            int count = -1;
            if (c != null) {
                count = c.getCount();
            }
            if (count > 0) {
                // keep the stored password when the given one equals DeviceUtils.getDelimiter()
                String givenPwd = userInfo.getPassword();
                // The check uses the plain password from the Account, not the ciphertext, and runs
                // only on the update branch. A new row whose password equals the delimiter stores
                // that value encrypted. A null password fails the equals test and is written as
                // usual.
                if (DeviceUtils.getDelimiter().equals(givenPwd)) {
                    values.remove("password");
                }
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
     * The limit and offset ride on the orderBy text, so at most one row comes back. SQLite sorts
     * NULL last in DESC order, so migrated rows with no updateTime lose to any stamped row.
     */
    public Account getLastUser() {
        List<Account> userList = queryUsers(" updateTime DESC limit 1 offset 0 ");
        if (userList != null && userList.size() > 0) {
            return userList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Unlike queryPhoneUsers and UserInfoDao.queryUsers, this does not read phoneNum, so the
     * returned accounts carry no phone number.
     */
    public List<Account> queryUsers(String orderBy) {
        List<Account> users = new ArrayList<Account>();
        if (context == null) {
            return users;
        }
        Cursor c = null;
        try {
            SQLiteDatabase db = LocalDbHelper.getInstance(context)
                    .getReadableDatabase();
            if (db == null) {
                return users;
            }
            c = db.query("user_info", null, null, null, null, null,
                    TextUtils.isEmpty(orderBy) ? " updateTime DESC " : orderBy);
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
     * accessSession must not be null; this method has no try block, so a null throws to the
     * caller. Both writes stamp updateTime, so the account becomes the newest in both databases.
     */
    public void saveLoginInfo(UserSession accessSession) {
        Account user = new Account();
        user.setUserId(accessSession.getUserId());
        user.setUsername(accessSession.getUsername());
        user.setPassword(accessSession.getPassword());
        user.setAccessToken(accessSession.getAccessToken());
        user.setPhoneNum(accessSession.getMobile());
        saveUser(user, true);
        UserInfoDao.getInstance(context).saveUser(user);
    }

    /**
     * The mirror delete in UserInfoDao runs only if the local delete did not throw; a null
     * userInfo throws at once and is only printed.
     */
    public void deleteUser(Account userInfo) {
        try {
            String userId = userInfo.getUserId();

            SQLiteDatabase db = LocalDbHelper.getInstance(context).getWritableDatabase();
            db.delete("user_info", "userId=?",
                    new String[]{userId});
            UserInfoDao.getInstance(context).deleteUser(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updatePasswordByPhone(String phone,String password){
        try {
            ContentValues values = new ContentValues();
            values.put("password", AesCipher.encryptText(password));
            SQLiteDatabase db = LocalDbHelper.getInstance(context).getWritableDatabase();
            db.update("user_info", values, "phoneNum=?",new String[]{phone});

            // The plain password is passed on because UserInfoDao encrypts it itself; passing the
            // ciphertext would store it encrypted twice.
            UserInfoDao.getInstance(context).updatePasswordByPhone(phone,password);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns only accounts that have a phone number, with phoneNum filled in. Otherwise it sorts
     * and falls back on errors the same way as queryUsers.
     */
    public List<Account> queryPhoneUsers(String orderBy) {
        List<Account> users = new ArrayList<Account>();
        if (context == null) {
            return users;
        }
        Cursor c = null;
        try {
            SQLiteDatabase db = LocalDbHelper.getInstance(context)
                    .getReadableDatabase();
            if (db == null) {
                return users;
            }
            // Leaves out rows saved without a mobile number as well as rows saved with an empty
            // one.
            String selection = "(phoneNum is not null) and phoneNum<>''";
            c = db.query("user_info", null, selection, null, null, null,
                    TextUtils.isEmpty(orderBy) ? " updateTime DESC " : orderBy);
            c.moveToFirst();
            String userName = "";
            String password = "";
            String userId = "";
            String accessToken = "";
            String phoneNum="";
            while (!c.isAfterLast()) {
                userId = c.getString(c.getColumnIndex("userId"));
                userName = c.getString(c.getColumnIndex("username"));
                password = c.getString(c.getColumnIndex("password"));
                password = AesCipher.decryptText(password);
                phoneNum=c.getString(c.getColumnIndex("phoneNum"));
                accessToken = c.getString(c.getColumnIndex("accessToken"));

                Account userInfo = new Account();
                userInfo.setUsername(userName);
                userInfo.setPassword(password);
                userInfo.setUserId(userId);
                userInfo.setPhoneNum(phoneNum);
                userInfo.setAccessToken(accessToken);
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

    // migrate data
    public void migrateUsers() {
        try {
            // The flag lives on this single instance, so after a successful copy no later call
            // copies again while the process runs.
            if (this.synced) {
                return;
            }
            List<Account> users = UserInfoDao.getInstance(context).queryUsers(null);
            if (users != null && users.size() > 0) {
                for (Account userInfo : users) {
                    // UserInfoDao has already decrypted each password and saveUser encrypts it
                    // again. Passing false keeps the source row's recent login from being stamped
                    // as a new login here.
                    saveUser(userInfo, false);
                }
                this.synced = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
