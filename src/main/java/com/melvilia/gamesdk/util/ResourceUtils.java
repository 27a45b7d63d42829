/*
 * Resolves resource ids by name and type in the app's own package, so code can reference resources
 * without compiled R fields. getIdentifier returns 0 for an unknown name: the int getters pass
 * that 0 to the caller, while getStringRes throws Resources.NotFoundException because it resolves
 * the string immediately.
 */
package com.melvilia.gamesdk.util;

import android.content.Context;

public class ResourceUtils {

    public static int getIdRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static String getStringRes(Context context, String name) {
        return context.getResources().getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    public static int getDrawableRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getLayoutRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getStyleRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static int getColorRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

}
