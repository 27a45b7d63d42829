/*
 * Empty lifecycle hooks. MLSDK forwards to them once an adapter is set with setActivityCallback,
 * and subclasses override only the events they need.
 */
package com.melredor.sdk;

import android.content.Intent;

/**
 * 游戏 Activity 生命周期回调，默认什么都不做。
 */
public class MLActivityCallbackAdapter {
    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
