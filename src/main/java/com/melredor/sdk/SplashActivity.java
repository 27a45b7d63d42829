/*
 * Splash screen that inflates the "ml_splash" layout by resource name and fades the splash image
 * in over two seconds. When the fade ends, SplashAnimationListener opens the game activity and
 * closes the splash.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SplashActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Resources are resolved by name at runtime; getIdentifier returns 0 when a name is
		// missing.
		setContentView(getResources().getIdentifier("ml_splash", "layout", getPackageName()));
		AlphaAnimation alphaAnimation  = new AlphaAnimation(0, 1);
		// With a repeat count of 0 the reverse mode has no effect, so the image fades from 0 to 1
		// only once.
		alphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);//XML 中 android:repeatMode="reverse" 
		alphaAnimation.setRepeatCount(0);  
		alphaAnimation.setDuration(2 * 1000);
		ImageView splashImageView = this.findViewById(getResources().getIdentifier("ml_splash_img", "id", getPackageName()));  
		// Fallback when no ml_splash_img id exists: the first child of ml_splash_layout is used,
		// and it must be an ImageView.
		if (splashImageView == null) { 
			int id = getResources().getIdentifier("ml_splash_layout", "id", getPackageName());
			RelativeLayout splashLayout = this.findViewById(id);
			splashImageView = (ImageView) splashLayout.getChildAt(0);
		}
		// The animation starts when the view is first drawn, after onCreate returns, so setting
		// the listener on the next line still catches its end.
		splashImageView.setAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new SplashAnimationListener(this));
	}
}
