/*
 * Shows a FloatingPanelDialog through DialogUtils.replaceDialog and keeps no state of its own. It
 * depends on GameConfig.onCreate having stored an activity first.
 */
package com.melvilia.gamesdk.panel;

import android.app.Activity;

import com.melvilia.gamesdk.control.GameConfig;
import com.melvilia.gamesdk.util.DialogUtils;

/**
 * 悬浮窗面板入口
 */
public class PanelSettings {

    /**
     * Opens the floating panel on the given tab (1 from the float ball and the coupon screen, 3 for
     * the coin top-up) over the game activity, the one GameConfig.onCreate stored. The pay screen
     * that may have asked for it can be finishing by then, so its own activity is not used.
     */
    public static void showPanel(int tab) {
        // Read at call time, so the panel opens over whichever activity GameConfig holds at that
        // moment.
        Activity activity = GameConfig.getInstance().getActivity();
        DialogUtils.replaceDialog(activity, new FloatingPanelDialog(activity, tab));
    }
}
