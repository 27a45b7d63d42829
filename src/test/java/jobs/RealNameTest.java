/*
 * Checks real-name verification through the public API. The dialog that showCertificationDialog
 * opens sends member/certif, and getCertificationInfo reports whether the player is certified and
 * the age the server worked out. certificationInfo turns the callback into one string so a test
 * can compare it in a single assertion. idNumber builds ID numbers whose age the test controls.
 * The tests also cover the refusal before login, and the isAuthenticated and age fields sent with
 * the next release/token request.
 */
package jobs;

import static org.junit.Assert.*;

import com.melvilia.gamesdk.openapi.DyApiImpl;
import com.melvilia.gamesdk.openapi.OnCertificationCallback;
import com.melvilia.gamesdk.register.dialog.RealNameVerifyDialog;
import com.melvilia.gamesdk.util.DialogUtils;

import harness.GameHarness;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Real-name verification through the public API, and the certification info the game reads back. */
public class RealNameTest extends GameHarness {

    /** An ID number of someone born on the given day. */
    private static String idNumber(LocalDate birth) {
        // Six digits, then the birthday as yyyyMMdd, then four characters: eighteen characters in
        // all, with the birthday in a fixed place.
        return "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "123X";
    }

    /** Asks getCertificationInfo and returns "ok:<isCert>:<age>" or "fail:<code>:<message>". */
    private String certificationInfo() {
        // A one-slot holder that the callback writes into; the wait below ends once either
        // callback has run.
        final String[] got = new String[1];
        DyApiImpl.getDyApi().getCertificationInfo(game, new OnCertificationCallback() {
            @Override
            public void onCertificationSuccess(int isCert, int age) {
                got[0] = "ok:" + isCert + ":" + age;
            }

            @Override
            public void onCertificationFailure(String code, String message) {
                got[0] = "fail:" + code + ":" + message;
            }
        });
        waitFor("certification info", () -> got[0] != null);
        return got[0];
    }

    private RealNameVerifyDialog fillIn(String name, String id) {
        DyApiImpl.getDyApi().showCertificationDialog(game);
        RealNameVerifyDialog dialog = waitForDialog(RealNameVerifyDialog.class);
        type(dialog, "username_et", name);
        type(dialog, "password_et", id);
        click(dialog, "complete_verify_tv");
        return dialog;
    }

    @Test
    public void aPlayerCertifiesAndTheGameReadsTheAgeTheServerWorkedOut() {
        server.addAccount("player01", "secret88", "");
        launchGame();
        PlayerSteps.logIn(game, "player01", "secret88");
        // Before certifying, the callback reports isCert 0 and age 0.
        assertEquals("ok:0:0", certificationInfo());

        // The birthday is 16 years and 3 days ago, so the sixteenth birthday has passed and the
        // server's age is 16.
        final RealNameVerifyDialog dialog = fillIn("张三", idNumber(LocalDate.now().minusYears(16).minusDays(3)));
        waitFor("dialog closed", () -> !dialog.isShowing());
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        JSONObject sent = server.received("member/certif").get(0);
        assertEquals("张三", sent.optString("name"));
        assertEquals("ok:1:16", certificationInfo());
    }

    // ---- rules around it ----

    @Test
    public void beforeLoginThereIsNeitherADialogNorARequest() {
        launchGame();
        DyApiImpl.getDyApi().showCertificationDialog(game);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // No dialog is current, and the info call fails with code -1 without asking member/info.
        assertNull(DialogUtils.currentDialog);
        assertEquals("fail:-1:没有登录", certificationInfo());
        assertTrue(server.received("member/info").isEmpty());
    }

    @Test
    public void aRefusedIdNumberKeepsTheDialogAndACertifiedPlayersNextLoginCarriesTheAge() {
        server.addAccount("player01", "secret88", "");
        launchGame();
        PlayerSteps.logIn(game, "player01", "secret88");
        JSONObject first = server.received("release/token").get(0);
        // A first login without certification sends isAuthenticated 1 and no age.
        assertEquals("1", first.optString("isAuthenticated"));
        assertFalse(first.has("age"));

        // An empty name is refused with a toast before any request is made.
        RealNameVerifyDialog dialog = fillIn("", "110101200001011234");
        assertEquals("请输入您的真实姓名", ShadowToast.getTextOfLatestToast());
        type(dialog, "username_et", "张三");
        // Seventeen characters with month 13: this ID does reach the server, which refuses it.
        type(dialog, "password_et", "11010120001301123");
        click(dialog, "complete_verify_tv");
        waitFor("refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("身份证号码格式错误"));
        assertTrue(dialog.isShowing());
        // Only the malformed ID was sent; the empty-name try never was.
        assertEquals(1, server.received("member/certif").size());

        type(dialog, "password_et", idNumber(LocalDate.now().minusYears(30)));
        click(dialog, "complete_verify_tv");
        waitFor("dialog closed", () -> !dialog.isShowing());

        pressGameButton(game, "注销");
        PlayerSteps.logIn(game, "player01", "secret88");
        JSONObject second = server.received("release/token").get(1);
        // After certifying at age 30, the next login sends isAuthenticated 2, age 30, and a
        // birthday made of the birth year followed by 1230.
        assertEquals("2", second.optString("isAuthenticated"));
        assertEquals("30", second.optString("age"));
        assertEquals((LocalDate.now().getYear() - 30) + "1230", second.optString("birthday"));
    }
}
