package jobs;

import static org.junit.Assert.*;

import android.app.Activity;

import com.dralato.release.api.GetTokenApi;
import com.dralato.release.api.Url;
import com.dralato.release.model.UserInfoModel;
import com.dralato.release.platform.TokenListener;
import com.dralato.release.platform.WuHanMelviLia_Platform;
import com.dralato.release.service.LoginService;

import harness.GameHarness;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** The release server's token request: each way it can fail ends the channel login as failed. */
public class TokenRequestTest extends GameHarness {
    private final List<String> outcomes = new ArrayList<>();

    private String requestToken(String url) {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // BASE_URL is static, so each call overwrites the target for every later request.
        Url.BASE_URL = url;
        GetTokenApi api = new GetTokenApi();
        api.setUid("55555");
        api.setIsAuthenticated("1");
        final int before = outcomes.size();
        new WuHanMelviLia_Platform() {
            {
                mActivity = activity;
            }
        }.getToken(api, new TokenListener(new UserInfoModel(), new LoginService.GameLoginListener() {
            @Override
            public void LoginSuccess(UserInfoModel userInfo) {
                outcomes.add("success:" + userInfo.sessionId);
            }

            @Override
            public void LoginFail(String msg) {
                outcomes.add("fail:" + msg);
            }
        }));
        waitFor("the token answer", () -> outcomes.size() > before);
        return outcomes.get(before);
    }

    @Test
    public void refusedUnreachableAndMissingTokenServersFailTheLogin() throws Exception {
        // No account was added for uid 55555, so the server's unknown-user message becomes the
        // failure text.
        assertEquals("fail:用户不存在", requestToken(server.url() + "release/token"));
        assertEquals("the platform id sent", "76", server.received("release/token").get(0).optString("platformId"));
        assertEquals("fail:java.io.IOException: HTTP 404", requestToken(server.url() + "release/none"));
        // Binding a socket and closing it at once yields a local port that refuses connections.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        String down = requestToken("http://127.0.0.1:" + closed.getLocalPort() + "/release/token");
        assertTrue(down, down.startsWith("fail:java.net.ConnectException"));
    }
}
