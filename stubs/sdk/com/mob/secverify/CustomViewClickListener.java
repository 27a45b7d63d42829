/*
 * Stand-in for MobTech SecVerify's CustomViewClickListener: the click listener of the custom
 * views a game adds to the one-key authorization page.
 */
package com.mob.secverify;

import android.view.View;

public interface CustomViewClickListener {
    void onClick(View view);
}
