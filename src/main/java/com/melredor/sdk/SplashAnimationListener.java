/*
 * When the splash fade finishes, starts the game main activity by class name and finishes the
 * splash activity; start and repeat events do nothing.
 */
package com.melredor.sdk;

import android.content.Intent;
import android.view.animation.Animation;

final class SplashAnimationListener implements Animation.AnimationListener {
	final SplashActivity activity;

	SplashAnimationListener(SplashActivity splashActivity) {
		activity = splashActivity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		try {
			// If the class lookup or start fails, the exception is printed and the splash activity
			// stays open.
			Class gameClass = Class.forName("org.egret.launcher.sysgml.MainActivity");
			Intent intent = new Intent(activity, gameClass);
			activity.startActivity(intent);
			activity.finish();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
