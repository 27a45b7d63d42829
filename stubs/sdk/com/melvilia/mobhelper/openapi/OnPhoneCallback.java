/*
 * Stand-in for the maker's Mob helper module (com.melvilia.mobhelper): the phone number a one-key
 * login's tokens stand for, or the failure.
 */
package com.melvilia.mobhelper.openapi;

public interface OnPhoneCallback {
    void onFailure(int code, String msg);

    void onSuccess(String phone);
}
