/*
 * Runs a password reset end to end. The player logs in with the old password and logs out, which
 * brings the login dialog back. The reset then goes through the forgot-password dialog with the
 * code the test server sent. Afterwards the new password must be in both local stores,
 * UserInfoStore and UserInfoDao, and prefilled in the returning login dialog. A second login with
 * it must reach both the game and the server.
 */
package jobs;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.melvilia.gamesdk.account.Account;
import com.melvilia.gamesdk.account.login.AccountLoginDialog;
import com.melvilia.gamesdk.account.login.ForgetPwdDialog;
import com.melvilia.gamesdk.database.UserInfoDao;
import com.melvilia.gamesdk.database.UserInfoStore;

import harness.GameHarness;
import org.egret.launcher.sysgml.MainActivity;
import org.junit.Test;

import java.util.Collections;
import java.util.concurrent.Callable;

/** A forgotten password is reset by SMS code; the new one logs in and is the stored one. */
public class PasswordResetTest extends GameHarness {
    @Test
    public void resetPasswordLogsInAndIsStored() throws Exception {
        server.addAccount("player02", "oldpass1", "13800000002");
        launchGame();
        pressGameButton(game, "登录");
        AccountLoginDialog login = waitForDialog(AccountLoginDialog.class);
        type(login, "username_et", "player02");
        type(login, "password_et", "oldpass1");
        click(login, "play_game_tv");
        waitForResult("login:");
        pressGameButton(game, "注销");
        waitForResult("logout");

        click(waitForDialog(AccountLoginDialog.class), "forget_password_tv");
        ForgetPwdDialog forget = waitForDialog(ForgetPwdDialog.class);
        type(forget, "telephone_et", "13800000002");
        click(forget, "get_tel_verify_code_tv");
        PhoneRegistrationTest.waitForToast("验证码已发送");
        // The code is read only after the "验证码已发送" toast, by which time the server has generated
        // it.
        type(forget, "verify_code_et", server.lastCode("13800000002"));
        type(forget, "password_et", "newpass2");
        click(forget, "register_tv");
        PhoneRegistrationTest.waitForToast("修改成功");

        // both stores hold the new password, and the login dialog comes back filled with it
        assertEquals("newpass2", UserInfoStore.getInstance(game).queryUsers(null).get(0).getPassword());
        Account shared = UserInfoDao.getInstance(game).queryUsers(null).get(0);
        assertEquals("newpass2", shared.getPassword());
        login = waitForDialog(AccountLoginDialog.class);
        assertEquals("player02", ((TextView) view(login, "username_et")).getText().toString());
        assertEquals("newpass2", ((TextView) view(login, "password_et")).getText().toString());
        click(login, "play_game_tv");
        // RESULTS still holds the first login, so a count of two "result:4:login suc" lines means
        // the second login reached the game as well.
        waitFor("a second login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Collections.frequency(MainActivity.RESULTS, "result:4:login suc") == 2;
            }
        });
        // Index 1 is the second member/login request, which must carry the new password.
        assertEquals("newpass2", server.received("member/login").get(1).getString("passwd"));
    }
}
