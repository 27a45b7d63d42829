package jobs;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.gamesdk.account.Account;
import com.melvilia.gamesdk.account.login.AccountLoginDialog;
import com.melvilia.gamesdk.database.UserInfoDao;
import com.melvilia.gamesdk.database.UserInfoStore;
import com.melvilia.gamesdk.util.ResourceUtils;

import harness.GameHarness;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Accounts saved in the shared store are migrated, listed, picked, deleted and used. */
public class SavedAccountsTest extends GameHarness {

    /**
     * Builds an Account as the stores keep it; the access token is just "t" plus the id, so id
     * "12" gives "t12" and each account gets a distinct non-empty token.
     */
    private static Account account(String userId, String name, String password) {
        Account a = new Account();
        a.setUserId(userId);
        a.setUsername(name);
        a.setPassword(password);
        a.setAccessToken("t" + userId);
        return a;
    }

    /**
     * Reduces accounts to their usernames in store order, so a whole list compares as one string
     * such as "[older01]".
     */
    private static List<String> names(List<Account> accounts) {
        List<String> l = new ArrayList<>();
        for (Account a : accounts) {
            l.add(a.getUsername());
        }
        return l;
    }

    @Test
    public void sharedAccountsAreListedPickedDeletedAndLogIn() throws Exception {
        String olderId = server.addAccount("older01", "olderpw1", "");
        String newerId = server.addAccount("newer02", "newerpw2", "");
        // another game of the same maker saved these in the shared store
        UserInfoDao shared = UserInfoDao.getInstance(RuntimeEnvironment.getApplication());
        shared.saveUser(account(olderId, "older01", "olderpw1"));
        shared.saveUser(account(newerId, "newer02", "newerpw2"));
        launchGame();
        pressGameButton(game, "登录");
        AccountLoginDialog dialog = waitForDialog(AccountLoginDialog.class);
        List<Account> local = UserInfoStore.getInstance(game).queryUsers(null);
        // Both shared accounts are already in the game's own store by the time the dialog shows.
        assertEquals(2, local.size());
        // the dialog comes filled with a saved account and its password
        String shownName = ((TextView) view(dialog, "username_et")).getText().toString();
        String shownPassword = ((TextView) view(dialog, "password_et")).getText().toString();
        // The test does not fix which account is prefilled, so the password is checked against
        // whichever name is shown.
        assertEquals(shownName.equals("older01") ? "olderpw1" : "newerpw2", shownPassword);

        click(dialog, "arrow_down_iv");
        ListView list = view(dialog, "list_view");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // The adapter's order is not assumed: older is the index of older01, 0 or 1, and 1 - older
        // is the other row.
        int older = ((Account) list.getAdapter().getItem(0)).getUsername().equals("older01") ? 0 : 1;
        View olderRow = list.getAdapter().getView(older, null, list);
        assertEquals("older01", ((TextView) olderRow.findViewById(ResourceUtils.getIdRes(game, "user_name_tv"))).getText().toString());
        View newerRow = list.getAdapter().getView(1 - older, null, list);

        // delete the other account: confirm, and it is gone from both stores
        newerRow.findViewById(ResourceUtils.getIdRes(game, "clear_username_iv")).performClick();
        click(ShadowDialog.getLatestDialog(), "ok_tv");
        // Confirming the delete also hides the drop-down, which is why it is opened again below.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("[older01]", names(UserInfoStore.getInstance(game).queryUsers(null)).toString());
        // The delete reaches the shared store as well, so other games reading it no longer list
        // the account.
        assertEquals("[older01]", names(shared.queryUsers(null)).toString());

        // pick the remaining one from the list and log in with its saved password
        click(dialog, "arrow_down_iv");
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("older01", ((TextView) view(dialog, "username_et")).getText().toString());
        assertEquals("olderpw1", ((TextView) view(dialog, "password_et")).getText().toString());
        click(dialog, "play_game_tv");
        waitForResult("result:4:");
        waitForResult("login:");
        assertEquals(olderId, server.received("release/token").get(0).getString("uid"));
    }
}
