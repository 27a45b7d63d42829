/*
 * Stand-in for MobTech SecVerify's VerifyResult: what a successful verify hands the game
 * (tokens to be exchanged for the phone number on the game's side), the same tokens as LoginToken.
 */
package com.mob.secverify.datatype;

public class VerifyResult extends LoginToken {

    public VerifyResult(String opToken, String token, String operator) {
        super(opToken, token, operator);
    }
}
