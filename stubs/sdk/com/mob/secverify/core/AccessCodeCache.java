/*
 * Stand-in for MobTech SecVerify's AccessCodeCache: keeps the operator access code last obtained
 * (in memory) so a later login can reuse it while it is valid.
 */
package com.mob.secverify.core;

import com.mob.secverify.datatype.AccessCode;

public class AccessCodeCache {

    private static final AccessCodeCache instance = new AccessCodeCache();

    private AccessCode accessCode;

    public static AccessCodeCache getInstance() {
        return instance;
    }

    public synchronized AccessCode getAccessCode() {
        return accessCode;
    }

    public synchronized void setAccessCode(AccessCode accessCode) {
        this.accessCode = accessCode;
    }
}
