/*
 * Stand-in for MobTech SecVerify's CustomUIRegister: keeps the custom views (and their click
 * listeners) a game adds to the title bar and body of the one-key authorization page. The page
 * itself is never shown here (no carrier: verify fails before it), so the views are only kept.
 */
package com.mob.secverify;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CustomUIRegister {

    private static final List<View> titleBarViews = new ArrayList<>();
    private static CustomViewClickListener titleBarListener;
    private static final List<View> bodyViews = new ArrayList<>();
    private static CustomViewClickListener bodyListener;

    public static synchronized void addTitleBarCustomizedUi(List<View> views, CustomViewClickListener listener) {
        titleBarViews.clear();
        if (views != null) {
            titleBarViews.addAll(views);
        }
        titleBarListener = listener;
    }

    public static synchronized void addCustomizedUi(List<View> views, CustomViewClickListener listener) {
        bodyViews.clear();
        if (views != null) {
            bodyViews.addAll(views);
        }
        bodyListener = listener;
    }
}
