/*
 * Checks the two local account stores directly, without the UI. loggedIn saves a server-shaped
 * login through UserSession and UserInfoStore the way the login flow does, and the tests then read
 * UserInfoStore, the shared UserInfoDao and the raw user_info table. The first test covers
 * encryption, one row per account, newest-first order and the kept password of a phone login. The
 * second test covers when migrateUsers copies shared accounts in.
 */
package jobs;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;

import com.melvilia.gamesdk.account.Account;
import com.melvilia.gamesdk.account.UserSession;
import com.melvilia.gamesdk.core.util.security.AesCipher;
import com.melvilia.gamesdk.database.LocalDbHelper;
import com.melvilia.gamesdk.database.UserInfoDao;
import com.melvilia.gamesdk.database.UserInfoStore;
import com.melvilia.gamesdk.util.DeviceUtils;

import harness.GameHarness;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The rules of the two account stores (the app's own UserInfoStore and the shared UserInfoDao). */
public class AccountStoreRulesTest extends GameHarness {
    /**
     * Robolectric's application context; both stores are reached through getInstance with it, and
     * the harness clears their singletons after each test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** A login as the server answers it, saved the way the login callbacks save it. */
    private void loggedIn(String userId, String name, String mobile, String password) throws Exception {
        JSONObject data = new JSONObject().put("userId", userId).put("username", name)
                .put("mobile", mobile).put("access_token", "t" + userId);
        // The reply is built as the server shapes it: code 0, with data holding the id, name,
        // mobile and an access_token of "t" plus the id, e.g. "t1".
        UserSession.getInstance().saveLoginResult(new JSONObject().put("code", 0).put("data", data).toString(), password, "2");
        UserInfoStore.getInstance(app).saveLoginInfo(UserSession.getInstance());
    }

    private static Account account(String userId, String name, String password) {
        Account a = new Account();
        a.setUserId(userId);
        a.setUsername(name);
        a.setPassword(password);
        return a;
    }

    /**
     * Renders the accounts as name/password in store order, e.g. [player01/secret88,
     * player02/secret99], so one assertion checks order, passwords and count together.
     */
    private static String names(List<Account> accounts) {
        List<String> l = new ArrayList<>();
        for (Account a : accounts) {
            l.add(a.getUsername() + "/" + a.getPassword());
        }
        return l.toString();
    }

    /**
     * Waits until the millisecond clock moves on, so the next save gets a later time and the
     * newest-first order cannot tie.
     */
    private static void nextMillisecond() {
        final long now = System.currentTimeMillis();
        waitFor("the clock", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > now;
            }
        });
    }

    @Test
    public void loginsAreStoredEncryptedOnceEachNewestFirstAndPhoneLoginsKeepThePassword() throws Exception {
        assertNull(UserInfoStore.getInstance(app).getLastUser());
        loggedIn("1", "player01", "13800000001", "secret88");
        // The column is read raw, around the store, to show the password is not kept as typed.
        Cursor c = LocalDbHelper.getInstance(app).getReadableDatabase().rawQuery("select password from user_info", null);
        c.moveToFirst();
        String raw = c.getString(0);
        c.close();
        assertNotEquals("secret88", raw);
        // Decrypting the raw value with AesCipher gives back the typed password.
        assertEquals("secret88", AesCipher.decryptText(raw));

        nextMillisecond();
        loggedIn("2", "player02", "", "secret99");
        assertEquals("player02", UserInfoStore.getInstance(app).getLastUser().getUsername());
        // the phone login of player01 (no password typed) keeps the saved one and moves it first
        nextMillisecond();
        loggedIn("1", "player01", "13800000001", DeviceUtils.getDelimiter());
        // There are still only two rows: the second login of user 1 replaced its row instead of
        // adding one.
        assertEquals("[player01/secret88, player02/secret99]", names(UserInfoStore.getInstance(app).queryUsers(null)));
        List<Account> mirrored = UserInfoDao.getInstance(app).queryUsers(null);
        assertEquals(2, mirrored.size());
        // The shared store also lists the newest login first, and it keeps the mobile number.
        assertEquals("13800000001", mirrored.get(0).getMobile());

        // Only accounts with a mobile number come back, so player02, saved with an empty mobile,
        // is left out.
        List<Account> phones = UserInfoStore.getInstance(app).queryPhoneUsers(null);
        assertEquals(1, phones.size());
        assertEquals("13800000001", phones.get(0).getMobile());
    }

    @Test
    public void sharedAccountsMigrateOnceAfterTheSharedStoreHasAnyAndLocalOrderStays() throws Exception {
        UserInfoStore store = UserInfoStore.getInstance(app);
        UserInfoDao shared = UserInfoDao.getInstance(app);
        store.migrateUsers();                       // nothing shared yet: it will look again
        loggedIn("1", "player01", "", "secret88");  // saved in both stores
        shared.saveUser(account("2", "other02", "otherpw2"));
        // This time the shared store has an account, so other02 is copied in, and player01,
        // already local, is not added twice.
        store.migrateUsers();
        // the copied account comes after the local one (the copy carries no time), password intact
        assertEquals("[player01/secret88, other02/otherpw2]", names(store.queryUsers(null)));
        assertEquals("player01", store.getLastUser().getUsername());

        shared.saveUser(account("3", "late03", "latepw03"));
        store.migrateUsers();                       // once per process
        // late03 was not copied, so the count stays at 2.
        assertEquals(2, store.queryUsers(null).size());
    }
}
