/*
 * Stand-in for the maker's Mob helper module (com.melvilia.mobhelper): tells whether one-key
 * login can be used (code 1 = usable, 0 = not).
 */
package com.melvilia.mobhelper.openapi;

public interface OnUseMobCallback {
    void onUseCallback(int code);
}
