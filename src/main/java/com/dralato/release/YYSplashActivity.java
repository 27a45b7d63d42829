/*
 * Shows a full-screen label made of the app's name and, after a fixed delay, calls the subclass's
 * onSplashStop. The delayed runnable is the only link between the two steps, and destroying the
 * activity cancels it, so onSplashStop runs at most once per activity and never after onDestroy.
 */
package com.dralato.release;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 闪屏：代码生成的界面，显示片刻后调用 onSplashStop()。
 */
public abstract class YYSplashActivity extends Activity {
    private static final long SPLASH_TIME = 1500;
    /**
     * A Handler built with no arguments uses the looper of the thread that creates the activity,
     * the main thread, so onSplashStop runs there.
     */
    private final Handler handler = new Handler();
    private final Runnable stop = new Runnable() {
        @Override
        public void run() {
            onSplashStop();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setBackgroundColor(Color.WHITE);
        view.setTextColor(Color.DKGRAY);
        view.setTextSize(24);
        view.setGravity(Gravity.CENTER);
        // The label comes from the manifest application label, resolved through the package
        // manager.
        view.setText(getApplicationInfo().loadLabel(getPackageManager()));
        setContentView(view);
        // The stop runnable is posted 1500 ms after the content is set.
        handler.postDelayed(stop, SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending runnable keeps onSplashStop from firing on an activity that has
        // already been destroyed.
        handler.removeCallbacks(stop);
        super.onDestroy();
    }

    /**
     * 闪屏结束，子类跳转到游戏。
     */
    public abstract void onSplashStop();
}
