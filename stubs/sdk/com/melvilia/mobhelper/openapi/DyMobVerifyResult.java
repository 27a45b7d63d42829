/*
 * Stand-in for the maker's Mob helper module (com.melvilia.mobhelper): the tokens of a finished
 * one-key login (operator, operator token, token), to be exchanged for the phone number.
 */
package com.melvilia.mobhelper.openapi;

public class DyMobVerifyResult {

    private String operator;
    private String opToken;
    private String token;

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setOpToken(String opToken) {
        this.opToken = opToken;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
