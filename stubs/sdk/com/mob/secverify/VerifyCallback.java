/*
 * Stand-in for MobTech SecVerify's VerifyCallback: the result of SecVerify.verify.
 */
package com.mob.secverify;

import com.mob.secverify.datatype.VerifyResult;
import com.mob.secverify.exception.VerifyException;

public interface VerifyCallback {
    void onComplete(VerifyResult data);

    void onFailure(VerifyException e);

    void onUserCanceled();

    void onOtherLogin();
}
