/*
 * Splash screen built on YYSplashActivity that, when the splash ends, opens the game's main
 * activity by class name and closes itself.
 */
package com.melredor.sdk;

import android.content.Intent;
import android.util.Log;

import com.dralato.release.YYSplashActivity;

public class FansUSplashActivity extends YYSplashActivity {

    /**
     *  闪屏结束时的回调，跳转到游戏Activity。
     */
    @Override
    public void onSplashStop() {
        try {
            Log.e("SplashActivity", "endOfSplash");
            // Loaded by name at runtime; if the class can't be found the exception is printed and
            // the splash stays open.
            Class gameClass = Class.forName("org.egret.launcher.sysgml.MainActivity");
            Intent intent = new Intent(FansUSplashActivity.this, gameClass);//跳转游戏
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
