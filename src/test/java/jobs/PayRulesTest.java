/*
 * Tests payment layer by layer. Before a login, the game's pay button, FansSDK.pay and PA.startPay
 * each refuse with their own result line or toast. Next, the release platform's pay receives raw
 * Alipay callbacks through GameConfig, and AlipayPayHelper runs with and without the PayTask test
 * switch. Last, a logged-in player whose coins fall short meets the server's refusal.
 */
package jobs;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dralato.release.model.GameInfo;
import com.dralato.release.model.GamePayInfo;
import com.dralato.release.platform.WuHanMelviLia_Platform;
import com.dralato.release.service.OrderGenerateService;
import com.melredor.sdk.FansSDK;
import com.melredor.sdk.MLPayParams;
import com.melvilia.gamesdk.control.GameConfig;
import com.melvilia.gamesdk.core.util.alipay.AlipayPayHelper;
import com.melvilia.gamesdk.core.util.alipay.PayResult;
import com.melvilia.gamesdk.openapi.DyApiImpl;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.PAY_TYPE;
import com.melvilia.gamesdk.p.PA;

import org.egret.launcher.sysgml.MainActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The refusals and result codes that payment rests on, layer by layer. */
public class PayRulesTest extends LoggedInGame {

    /**
     * Builds pay info with the amount in fen; every call here uses order "ML1" and the same
     * product text.
     */
    private static DyPayInfo payInfo(long fen) {
        DyPayInfo info = new DyPayInfo();
        info.setGameOrderId("ML1");
        info.setAmount(fen);
        info.setProductInro("60钻石");
        return info;
    }

    @Test
    public void payingBeforeTheLoginIsRefusedAtEachLayer() {
        launchGame();
        pressGameButton(game, "支付");
        // The game's pay button yields a result 11 line that carries the order message.
        assertEquals("result:11:pay fail:order 用户未登录", waitForResult("result:11:"));

        MLPayParams params = new MLPayParams();
        params.setPrice(600);
        params.setExtension("{\"sign\":\"s\"}");
        FansSDK.getInstance().pay(params);
        // The SDK layer answers with result 2 instead of a toast.
        assertEquals("result:2:The sdk is not logined.", waitForResult("result:2:"));

        PA.startPay(game, payInfo(600));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // PA.startPay refuses with a toast, and the latest dialog is not a PA.
        assertFalse(ShadowDialog.getLatestDialog() instanceof PA);
    }

    @Test
    public void theReleasePlatformMapsTheDySdksPayResults() {
        launchGame();
        final List<String> results = new ArrayList<>();
        OrderGenerateService.OrderGenerateListener listener = new OrderGenerateService.OrderGenerateListener() {
            @Override
            public void onSuccess(String orderId) {
                results.add("ok:" + orderId);
            }

            @Override
            public void onFail(String msg) {
                results.add("fail:" + msg);
            }
        };
        GamePayInfo money = new GamePayInfo();
        money.setMoney("600");
        new WuHanMelviLia_Platform().pay(game, money, "ML1", new GameInfo(), "1", listener);
        // Sends three callbacks: a success, a cancel, and text that is not JSON. Exactly two
        // results arrive. The success gives "ok:" with an empty order id, the cancel gives its
        // message and code joined, and the unparseable text adds nothing.
        GameConfig.getInstance().notifyPayCallback(PAY_TYPE.ALIPAY, "{\"code\":\"0\",\"message\":\"支付成功\"}");
        GameConfig.getInstance().notifyPayCallback(PAY_TYPE.ALIPAY, "{\"code\":\"6001\",\"message\":\"用户取消\"}");
        GameConfig.getInstance().notifyPayCallback(PAY_TYPE.ALIPAY, "not json");
        waitFor("the results", () -> results.size() >= 2);
        assertEquals("[ok:, fail:msg = 用户取消code = 6001]", results.toString());

        // The money string is parsed as an integer. "600" passes, but "6.00" makes pay throw
        // NumberFormatException.
        money.setMoney("6.00");
        try {
            new WuHanMelviLia_Platform().pay(game, money, "ML1", new GameInfo(), "1", listener);
            fail("a price with decimals is refused before the SDK");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void alipaysAnswersBecomeTheSdksCodes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> answers = new ArrayList<>();
        // Without the test switch, the Alipay task reports code 6001 with the uninstalled message.
        // The same message is also toasted with the code in brackets.
        AlipayPayHelper.getInstance().pay(activity, payInfo(600), "out_trade_no=DY1", (type, resp) -> answers.add(resp));
        waitFor("unpaid", () -> answers.size() == 1);
        JSONObject unpaid = new JSONObject(answers.get(0));
        assertEquals("6001", unpaid.getString("code"));
        assertEquals("用户取消支付（未安装支付宝）", unpaid.getString("message"));
        assertEquals("(6001)用户取消支付（未安装支付宝）", ShadowToast.getTextOfLatestToast());

        // Once PayTask.setPaidForTest(true) is set, the task succeeds and its data carries the
        // amount in fen, 600.
        PayTask.setPaidForTest(true);
        AlipayPayHelper.getInstance().pay(activity, payInfo(600), "out_trade_no=DY1", (type, resp) -> answers.add(resp));
        waitFor("paid", () -> answers.size() == 2);
        JSONObject paid = new JSONObject(answers.get(1));
        assertEquals("0", paid.getString("code"));
        assertEquals(600, paid.getJSONObject("data").getLong("amount"));
        // A PayResult built from null gives a null status instead of throwing.
        assertNull(new PayResult(null).getResultStatus());
    }

    @Test
    public void cashierAStaysOpenWhenTheCoinsAreShortAndRefusesNoAmount() {
        server.addAccount("player01", "secret88", "");
        // Sets player01's two balances to 0 and 1; index 1 is the balance shown below as 1.0 yuan.
        server.setCoins("player01", 0, 1);
        launchGame();
        login("player01", "secret88");
        DyApiImpl.getDyApi().setUseSDKAntiAddiction(false);

        // A zero amount is refused with a toast before any cashier opens.
        PA.startPay(game, payInfo(0));
        assertEquals("支付金额不能小于零", ShadowToast.getTextOfLatestToast());
        pressGameButton(game, "支付");
        final PA cashier = waitForDialog(PA.class);
        click(cashier, "other_pay_layout");
        waitFor("the coin panel", () -> view(cashier, "other_pay_parent_layout").getVisibility() == View.VISIBLE);
        assertEquals("专用币(余额1.0元)", ((TextView) view(cashier, "professional_balance_tv")).getText().toString());
        click(cashier, "pay_now_tv");
        // The cashier must be showing the coin panel before pay_now_tv is pressed, hence the wait
        // above.
        waitFor("the refusal", () -> "(20001)专用币余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(cashier.isShowing());
        assertFalse(MainActivity.RESULTS.toString().contains("result:10"));
        // The refused payment leaves the server's index 1 balance at 1.0.
        assertEquals(1.0, server.coins("player01")[1], 0.001);
    }
}
