/*
 * Shows the anti-addiction dialog for each server code on a bare Robolectric activity and reads
 * its button through the harness's id lookup. Codes 50000, 50005, 50008 and 50009 lead to
 * certification, 50001 and 50002 to leaving the game, and 50006 to an acknowledgement that closes
 * the dialog. The last steps press the button and then take the newest dialog from ShadowDialog,
 * so each click must come just before its lookup.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.melvilia.gamesdk.indulge.IndulgeDialog;
import com.melvilia.gamesdk.register.dialog.RealNameVerifyDialog;

import harness.GameHarness;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The anti-addiction dialog's button for each of the server's codes. */
public class IndulgeDialogTest extends GameHarness {
    /**
     * Reads the label of the "confirm_tv" view, the only button these checks look at.
     */
    private static String button(IndulgeDialog dialog) {
        return ((TextView) view(dialog, "confirm_tv")).getText().toString();
    }

    @Test
    public void eachCodeGetsItsButtonAndAction() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String code : new String[]{"50000", "50005", "50008", "50009"}) {
            // The code is the assertion message, so a failure names the code that got the wrong
            // label.
            assertEquals(code, "去实名认证", button(IndulgeDialog.show(activity, code, "请实名")));
        }
        for (String code : new String[]{"50001", "50002"}) {
            assertEquals(code, "退出游戏", button(IndulgeDialog.show(activity, code, "时间已用完")));
        }
        IndulgeDialog other = IndulgeDialog.show(activity, "50006", "超出限额");
        assertEquals("我知道了", button(other));
        // The 50006 dialog can't be dismissed with back; only its button closes it.
        assertFalse(shadowOf(other).isCancelable());
        click(other, "confirm_tv");
        assertFalse(other.isShowing());

        // 50000 (a guest's time is up): certification, whose other button leaves the game
        click(IndulgeDialog.show(activity, "50000", "请实名"), "confirm_tv");
        RealNameVerifyDialog guest = (RealNameVerifyDialog) ShadowDialog.getLatestDialog();
        assertEquals("退出游戏", ((TextView) view(guest, "next_verify_tv")).getText().toString());
        // 50005 (a guest pays): certification that can be put off
        click(IndulgeDialog.show(activity, "50005", "请实名"), "confirm_tv");
        RealNameVerifyDialog payer = (RealNameVerifyDialog) ShadowDialog.getLatestDialog();
        // assertNotSame shows that the second press opened a new certification dialog rather than
        // reusing the first.
        assertNotSame(guest, payer);
        assertEquals("下次认证", ((TextView) view(payer, "next_verify_tv")).getText().toString());
    }
}
