/*
 * Stand-in for MobTech SecVerify's AccessCode: an operator access code and the time (ms since
 * the epoch) it expires at.
 */
package com.mob.secverify.datatype;

public class AccessCode {

    private final String accessCode;
    private final long expireAt;

    public AccessCode(String accessCode, long expireAt) {
        this.accessCode = accessCode;
        this.expireAt = expireAt;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public long getExpireAt() {
        return expireAt;
    }
}
