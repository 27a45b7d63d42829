/*
 * Stand-in for MobTech SecVerify's LoginToken: the tokens of a finished operator login.
 */
package com.mob.secverify.datatype;

public class LoginToken {

    private final String opToken;
    private final String token;
    private final String operator;

    public LoginToken(String opToken, String token, String operator) {
        this.opToken = opToken;
        this.token = token;
        this.operator = operator;
    }

    public String getOpToken() {
        return opToken;
    }

    public String getToken() {
        return token;
    }

    public String getOperator() {
        return operator;
    }
}
