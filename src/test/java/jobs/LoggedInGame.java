/*
 * Shared steps for tests that need a player who is logged in or certified. login goes through the
 * game's "登录" button and the SDK's account dialog. certify goes through the SDK's real-name
 * dialog, while certifyOnServer posts straight to the test server before any login. Both
 * certification paths take their ID number from idNumber. certify waits until the session reports
 * certif 1 and exactly the requested age.
 */
package jobs;

import com.melvilia.gamesdk.account.UserSession;
import com.melvilia.gamesdk.account.login.AccountLoginDialog;
import com.melvilia.gamesdk.openapi.DyApiImpl;
import com.melvilia.gamesdk.register.dialog.RealNameVerifyDialog;

import harness.GameHarness;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.Callable;

/** Steps a player takes before the jobs under test: logging in through the game, and real-name certification. */
public abstract class LoggedInGame extends GameHarness {

    /** Presses the game's "登录", logs in with the account's name and password, waits for the verified login. */
    protected void login(String username, String password) {
        pressGameButton(game, "登录");
        AccountLoginDialog dialog = waitForDialog(AccountLoginDialog.class);
        type(dialog, "username_et", username);
        type(dialog, "password_et", password);
        click(dialog, "play_game_tv");
        waitForResult("login:");
    }

    /** An ID number of someone that age. */
    private static String idNumber(int age) {
        // The middle eight digits are a yyyyMMdd birth date set age years and one day before
        // today. The holder has therefore just reached that age on whatever day the test runs.
        return "110101" + LocalDate.now().minusYears(age).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "0011";
    }

    /** Certifies an account before its login, sending member/certif as the SDK's real-name dialog does. */
    protected void certifyOnServer(String userId, int age) throws Exception {
        // The request body is a single form field "params" holding the URL-encoded JSON.
        // setDoOutput turns the connection into a POST.
        JSONObject params = new JSONObject().put("userKey", userId).put("name", "李四").put("authCode", idNumber(age));
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "member/certif").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("params=" + URLEncoder.encode(params.toString(), "UTF-8")).getBytes("UTF-8"));
        }
        // Any status other than 200 fails the test at once and names the code. Reading the
        // response code also waits for the request to complete.
        if (c.getResponseCode() != 200) {
            throw new AssertionError("member/certif: HTTP " + c.getResponseCode());
        }
        c.disconnect();
    }

    /** Certifies the logged-in player through the SDK's real-name dialog with an ID number of that age. */
    protected void certify(final int age) {
        DyApiImpl.getDyApi().showCertificationDialog(game);
        RealNameVerifyDialog dialog = waitForDialog(RealNameVerifyDialog.class);
        type(dialog, "username_et", "张三");
        type(dialog, "password_et", idNumber(age));
        click(dialog, "complete_verify_tv");
        // Certification finishes asynchronously, so this polls the session until both the flag and
        // the age read from the ID number match.
        waitFor("certified at " + age, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserSession.getInstance().getCertif() == 1 && UserSession.getInstance().getAge() == age;
            }
        });
    }
}
