/*
 * Base dialog for the SDK's screens that keeps its owning Activity and turns off dismissal by
 * touches outside the window. It finds views, drawables and strings by resource name rather than
 * by compiled ids, using ResourceUtils and the dialog's own context. Subclasses set their content
 * first and then resolve views with findViewByName.
 */
package com.melvilia.gamesdk.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.melvilia.gamesdk.util.ResourceUtils;

public class BaseDialog extends Dialog {

    /**
     * context
     */
    private Activity activity;

    public BaseDialog(Activity activity) {
        // The theme is looked up by the style name "DyDialogStyle" in the activity's resources.
        super(activity, ResourceUtils.getStyleRes(activity, "DyDialogStyle"));
        this.activity = activity;
        this.setCanceledOnTouchOutside(false);
    }

    public BaseDialog(Activity context, int theme) {
        super(context, theme);
        this.activity = context;
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * get activity
     */
    public Activity getActivity() {
        return activity;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewByName(String name) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is assigned, not here.
        return (T) findViewById(ResourceUtils.getIdRes(getContext(), name));
    }

    public int getDrawableId(String name) {
        return ResourceUtils.getDrawableRes(getContext(), name);
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    public int getStringId(String name){
        // Resolves a string resource by name in the app's package; getIdentifier gives 0 when no
        // such string exists.
        return getContext().getResources().getIdentifier(name, "string", getContext().getPackageName());
    }

    public Context getHostContext(){
        return getContext();
    }

    public void closeDialog(){
        dismiss();
    }

}
