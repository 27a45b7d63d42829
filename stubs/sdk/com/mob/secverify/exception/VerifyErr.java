/*
 * Stand-in for MobTech SecVerify's VerifyErr: the kinds of one-key login failure (those the
 * project and the stand-ins raise).
 */
package com.mob.secverify.exception;

public enum VerifyErr {
    C_NO_SIM("one-key login unavailable: no ready SIM"),
    C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_CODE_ERR("failed to obtain the operator access code"),
    C_ONE_KEY_OBTAIN_OPERATOR_TOKEN_ERR("failed to obtain the operator login token");

    private final String message;

    VerifyErr(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
