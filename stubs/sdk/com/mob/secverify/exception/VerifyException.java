/*
 * Stand-in for MobTech SecVerify's VerifyException: a one-key login failure, its kind and cause.
 */
package com.mob.secverify.exception;

public class VerifyException extends Exception {

    public VerifyException(VerifyErr err, Throwable cause) {
        super(err.getMessage() + (cause == null || cause.getMessage() == null ? "" : ": " + cause.getMessage()), cause);
    }
}
