/*
 * Drives the game's "支付" button through two cashiers against the stub server and checks what the
 * game hears back in MainActivity.RESULTS. The first test pays from the coin balance, then leaves
 * an ALIPAY order unpaid and closes it. The second routes the pay type to a separate activity and
 * places an order with a coupon. Both tests log in and certify through loginCertifiedAdult first.
 * They read the placed orders back from server.received("order/place") in the order the orders
 * arrived.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.melvilia.gamesdk.common.view.LoadingProgressDialog;
import com.melvilia.gamesdk.p.PA;
import com.melvilia.gamesdk.pay.PB;
import com.melvilia.gamesdk.pay.coupon.CouponDialog;
import com.melvilia.gamesdk.util.ResourceUtils;

import org.egret.launcher.sysgml.MainActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The game's "支付" through the aggregator order and the release layer to the Dy SDK's cashiers. */
public class PayTest extends LoggedInGame {

    /**
     * Each test adds the player01 account to the server before calling this, because the login
     * uses those credentials.
     */
    private void loginCertifiedAdult() {
        launchGame();
        login("player01", "secret88");
        certify(30);
    }

    @Test
    public void cashierASettlesCoinsKeepsAnUnpaidAlipayOpenAndReportsClosingAsCancel() throws Exception {
        server.addAccount("player01", "secret88", "");
        // Sets player01's two coin balances to 0 and 10; the check after the payment reads the
        // second one back.
        server.setCoins("player01", 0, 10);
        loginCertifiedAdult();

        pressGameButton(game, "支付");
        final PA coins = waitForDialog(PA.class);
        click(coins, "other_pay_layout");
        waitFor("the coin panel", () -> view(coins, "other_pay_parent_layout").getVisibility() == View.VISIBLE);
        coins.findViewById(ResourceUtils.getIdRes(coins.getContext(), "pay_now_tv")).performClick();
        // the game comes to the front again after the payment closed the cashier, before its dismiss listener runs
        stepUntil("the cashier closes", () -> !coins.isShowing());
        // Pausing and resuming the activity stands for the game coming back to the front, and
        // result code 10 is awaited only after this.
        controller.pause().resume();
        assertEquals("result:10:pay suc", waitForResult("result:10:"));
        // A paid cashier that closes must not also report result code 11, which is what closing an
        // unpaid one sends.
        assertFalse("a paid order is no cancel", MainActivity.RESULTS.toString().contains("result:11"));
        // The first placed order carries payType SPECIAL, the coin payment.
        assertEquals("SPECIAL", server.received("order/place").get(0).getString("payType"));
        // The second balance went from 10 to 4, so the order took 6 from it.
        assertEquals(4.0, server.coins("player01")[1], 0.001);

        pressGameButton(game, "支付");
        // The wait needs a new instance: the first cashier object is closed and must not satisfy
        // it.
        waitFor("a second cashier", () -> ShadowDialog.getLatestDialog() instanceof PA
                && ShadowDialog.getLatestDialog() != coins && ShadowDialog.getLatestDialog().isShowing());
        PA alipay = (PA) ShadowDialog.getLatestDialog();
        click(alipay, "pay_now_tv");
        // The stub answers the ALIPAY attempt with an error toast in the "(code)message" form,
        // here with code 6001.
        waitFor("Alipay's answer", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("(6001)"));
        assertEquals("ALIPAY", server.received("order/place").get(1).getString("payType"));
        assertTrue("the cashier stays for another try", alipay.isShowing());
        // The last entry in RESULTS is still the first payment's, so the failed try reported
        // nothing to the game.
        assertEquals("no result yet", "result:10:pay suc", MainActivity.RESULTS.get(MainActivity.RESULTS.size() - 1));

        click(alipay, "close_iv");
        // Closing the unpaid cashier sends result code 11 with "code = -1" in its text.
        String cancel = waitForResult("result:11:");
        assertTrue(cancel, cancel.contains("code = -1"));
    }

    @Test
    public void cashierBPlacesTheOrderWithTheChosenCoupon() throws Exception {
        server.addAccount("player01", "secret88", "");
        // Pay type 2 makes the pay button start the cashier B activity instead of showing a
        // dialog.
        server.setPayType(2);
        // The coupon id returned here is what the placed order must list.
        String coupon = server.addCoupon("player01", "满6减6", 6, 0, false);
        loginCertifiedAdult();

        pressGameButton(game, "支付");
        // the player backs out of the loading shown over the game while the pay types are asked for
        stepUntil("the loading", () -> ShadowDialog.getLatestDialog() instanceof LoadingProgressDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog gameLoading = ShadowDialog.getLatestDialog();
        // Backing out of the loading does not stop the pay flow: the cashier activity is still
        // started afterwards.
        gameLoading.onBackPressed();
        // A one-slot array lets the lambda store the intent it found, because a lambda can only
        // capture effectively final locals.
        final Intent[] started = new Intent[1];
        waitFor("cashier B", () -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertEquals(PB.class.getName(), started[0].getComponent().getClassName());
        // Robolectric records started activities without creating them, so the test builds cashier
        // B from the captured intent.
        PB pb = Robolectric.buildActivity(PB.class, started[0]).setup().get();

        pb.findViewById(ResourceUtils.getIdRes(pb, "coupon_tv")).performClick();
        CouponDialog coupons = waitForDialog(CouponDialog.class);
        // Letting 150 ms pass gives cashier B's own loading time to show, so the next check sees
        // that loading and not the game's dismissed one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertNotSame("cashier B's loading is its own", gameLoading, ShadowDialog.getLatestDialog());
        final ListView list = view(coupons, "list_view");
        waitFor("the coupons", () -> list.getAdapter().getCount() == 1);
        // Selects the first and only coupon; the selection does not need the row view or its id.
        list.performItemClick(null, 0, 0);
        click(coupons, "confirm_tv");
        pb.findViewById(ResourceUtils.getIdRes(pb, "pay_now_tv")).performClick();

        assertEquals("result:10:pay suc", waitForResult("result:10:"));
        // The order sends coupon_ids as a JSON array string that holds the chosen id.
        assertEquals("[\"" + coupon + "\"]", server.received("order/place").get(0).getString("coupon_ids"));
        // Cashier B finishes itself after a successful payment.
        assertTrue(pb.isFinishing());
    }
}
