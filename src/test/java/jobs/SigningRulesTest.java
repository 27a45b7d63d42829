/*
 * Recomputes the API signature independently and compares it with what the SDK sent, then tests
 * SignUtils' sign types and digests and AesCipher's password sealing directly. expectedSign
 * mirrors a server: it sorts fields by key, drops null, empty and sign fields, joins them as k=v&
 * pairs, appends key=, then takes an upper-case hex HMAC-SHA256 keyed by the app key. The app key
 * is the MD5 hex of app id, "DY" and app secret. The same key checks both the request body and its
 * head info.
 */
package jobs;

import static org.junit.Assert.*;

import com.melvilia.gamesdk.account.login.AccountLoginDialog;
import com.melvilia.gamesdk.core.util.security.AesCipher;
import com.melvilia.gamesdk.core.util.security.SignUtils;
import com.melvilia.gamesdk.util.DeviceUtils;

import harness.GameHarness;
import org.json.JSONObject;
import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** The signing of every Dy API request and the password cipher of the account stores. */
public class SigningRulesTest extends GameHarness {

    /**
     * Formats bytes as unsigned hex zero-padded to length digits; BigInteger drops leading zero
     * bytes, so without padding a digest starting 0x0f would print one digit short.
     */
    private static String hex(byte[] b, int length) {
        return String.format("%0" + length + "x", new BigInteger(1, b));
    }

    /** What a server holding the app key computes for a request's fields. */
    private static String expectedSign(JSONObject fields, String key) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
            String k = it.next();
            // absent values (JSON null) and empty ones are left out of the signed text
            if (!k.equals("sign") && !fields.isNull(k) && fields.optString(k).length() > 0) {
                sorted.put(k, fields.optString(k));
            }
        }
        StringBuilder text = new StringBuilder();
        for (String k : sorted.keySet()) {
            text.append(k).append('=').append(sorted.get(k)).append('&');
        }
        // Every pair already ends in '&', so the key follows directly, as in a=1&b=2&key=K.
        text.append("key=").append(key);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return hex(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)), 64).toUpperCase();
    }

    @Test
    public void requestsAndTheirHeadersCarryASignTheServerCanCheck() throws Exception {
        server.addAccount("player01", "secret88", "");
        launchGame();
        pressGameButton(game, "登录");
        AccountLoginDialog dialog = waitForDialog(AccountLoginDialog.class);
        type(dialog, "username_et", "player01");
        type(dialog, "password_et", "secret88");
        click(dialog, "play_game_tv");
        waitForResult("login:");
        String appKey = hex(MessageDigest.getInstance("MD5").digest(
                (DeviceUtils.getAppId() + "DY" + DeviceUtils.getAppSecret()).getBytes(StandardCharsets.UTF_8)), 32);
        JSONObject params = server.received("member/login").get(0);
        // The password travels as plain text in the login body, so the signed text includes it.
        assertEquals("secret88", params.getString("passwd"));
        assertEquals(expectedSign(params, appKey), params.getString("sign"));
        JSONObject head = server.receivedHeadInfo("member/login").get(0);
        // The head info carries its own sign, made with the same key; its sign field is excluded
        // just like the body's.
        assertEquals(expectedSign(head, appKey), head.getString("sign"));
    }

    @Test
    public void signTypesAndDigests() throws Exception {
        TreeMap<String, String> p = new TreeMap<>();
        p.put("b", "2");
        p.put("a", "1");
        p.put("empty", "");
        p.put("sign", "old");
        // "empty" and "sign" are dropped and b, a are sorted, giving a=1&b=2&key=K; with type MD5
        // the sign is that text's digest.
        String md5 = SignUtils.md5Hex("a=1&b=2&key=K");
        assertEquals(md5, SignUtils.buildSign(p, "K", "MD5"));
        // md5Hex gives upper-case 32-digit hex, the same format as the HMAC signs above.
        assertEquals(hex(MessageDigest.getInstance("MD5").digest("a=1&b=2&key=K".getBytes(StandardCharsets.UTF_8)), 32).toUpperCase(), md5);
        try {
            SignUtils.buildSign(p, "K", "SHA1");
            fail("an unknown sign type is refused");
        } catch (Exception expected) {
            assertEquals("Invalid sign_type: SHA1", expected.getMessage());
        }
        // md5Short gives 16 hex digits, in lower case unlike md5Hex.
        assertEquals("3cd24fb0d6963f7d", SignUtils.md5Short("abc"));
    }

    @Test
    public void storedPasswordsRoundTrip() {
        for (String s : new String[]{"secret88", "密码Ab1!", DeviceUtils.getDelimiter()}) {
            String sealed = AesCipher.encryptText(s);
            assertNotEquals(s, sealed);
            assertEquals(s, AesCipher.decryptText(sealed));
        }
        // An empty password stays empty rather than being sealed, and null opens to null.
        assertEquals("", AesCipher.encryptText(""));
        assertNull(AesCipher.decryptText(null));
        // a value that was never sealed reads as no password
        assertNull(AesCipher.decryptText("c2VjcmV0ODg="));
    }
}
