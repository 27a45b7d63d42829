/*
 * Plays an account certified on the server as a 14-year-old, with the play-time limit set to zero.
 * After the login, the heartbeat must show the time-up IndulgeDialog. A payment of price 6800 must
 * then be refused with a second IndulgeDialog after the real-name check and before any order is
 * placed.
 */
package jobs;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melvilia.gamesdk.indulge.IndulgeDialog;
import com.melvilia.gamesdk.p.PA;
import com.melvilia.gamesdk.util.DialogUtils;

import org.junit.Test;

/** A minor's play time and pay amount are refused through the SDK's anti-addiction dialog. */
public class AntiAddictionTest extends LoggedInGame {
    @Test
    public void aMinorIsStoppedWhenThePlayTimeIsUsedUpAndWhenTheAmountIsOverTheLimit() throws Exception {
        certifyOnServer(server.addAccount("kid01", "secret88", ""), 14);
        // With a limit of 0 seconds, the first heartbeat already finds the play time used up.
        server.setPlayLimitSeconds(0);
        launchGame();
        login("kid01", "secret88");

        // IndulgeManager's heartbeat, 5 s after the login
        IndulgeDialog timeUp = waitForDialog(IndulgeDialog.class);
        assertEquals("退出游戏", ((TextView) view(timeUp, "confirm_tv")).getText().toString());
        assertTrue(((TextView) view(timeUp, "message_tv")).getText().toString().contains("游戏时间已用完"));

        MLPayParams params = new MLPayParams();
        params.setProductId("gem_680");
        params.setProductName("680钻石");
        // The price is over the single-payment limit that the refusal's message states, so the
        // amount check has to fail.
        params.setPrice(6800);
        params.setRoleId("r1001");
        params.setServerId("1");
        params.setExtension("uid=kid01");
        MLSDK.getInstance().pay(params);
        final PA cashier = waitForDialog(PA.class);
        click(cashier, "pay_now_tv");
        // The wait needs an IndulgeDialog other than the time-up one, which can still be the
        // current dialog.
        waitFor("the refusal", () -> DialogUtils.currentDialog instanceof IndulgeDialog && DialogUtils.currentDialog != timeUp);
        IndulgeDialog refusal = (IndulgeDialog) DialogUtils.currentDialog;
        assertEquals("我知道了", ((TextView) view(refusal, "confirm_tv")).getText().toString());
        assertTrue(((TextView) view(refusal, "message_tv")).getText().toString().contains("单次充值不得超过50元"));
        // One real-name request and no order request show the refusal came between those two
        // steps.
        assertEquals(1, server.received("order/real_verify").size());
        assertTrue("no order placed", server.received("order/place").isEmpty());
    }
}
