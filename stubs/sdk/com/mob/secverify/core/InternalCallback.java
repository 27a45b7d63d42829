/*
 * Stand-in for MobTech SecVerify's internal InternalCallback: the result of one step of the
 * operator login (access code, login token).
 */
package com.mob.secverify.core;

import com.mob.secverify.exception.VerifyException;

public interface InternalCallback<T> {
    void onSuccess(T result);

    void onFailure(VerifyException e);
}
