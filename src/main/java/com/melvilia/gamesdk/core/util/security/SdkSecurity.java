/*
 * Static helpers for key material, encryption and signing of request data. encryptStr builds one
 * shared RsaCipher on first use from the key returned by getRsaPublicKey and a random hex string,
 * and returns "" if anything fails. mapWithSign adds a "sign" entry that SignUtils computes with
 * HMAC-SHA256 over the map, keyed by a hash of the app id and secret.
 */
package com.melvilia.gamesdk.core.util.security;

import com.melvilia.gamesdk.util.DeviceUtils;
import org.xutils.common.util.MD5;

import java.security.SecureRandom;
import java.util.Map;

@Deprecated
public class SdkSecurity {
    private final static String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDymP7AshSZpfXMKbI9EXYIqTBN1u5aI0dIx2zjXHPhehAfO/FT4rzfSDDbwEvarlBvIvxQE+Zi7kMam5nFohay/dsw5jYlRpNG7I6G6GzgnghjH/7d7F3InVQnhEwL1p7zsmSv8xiSZgTIpSBmIsnVRRYghdNt8jVVYTFgQuXmRwIDAQAB";

    private static RsaCipher rsaCipher;

    protected static String encryptStr(String str) {
        if (rsaCipher == null)
            init();
        try {
            return rsaCipher.encrypt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    protected static String getRsaPublicKey() {
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsBLrIF6VTJhdXpZL05101nxERAG9uEam9lARNR1fJMKh4lPxRG4VbCsI0obx3jvpEQOu0T54GkHrVWgita4Ip0VwLkgpB1+uDmKT0nUKsFz0DSXkb3qD035nwlUhrO3N6ECyxlWp+tmcD+KbhqdsQYavtkmTwMdFamJF0e9avrZWg3b/OposOkQCm1/4kGrB+RcSweaKzoZl7CGZgjiokS8uoND4EfyEqQYJQpj5rgaTx9JHfR305ZUPpAkqoZbtQAsKq6fdssh4jrGf0FbAdmktClpSkL4Q2LCvhoiGllcb+adXd/hdjXTbaZdodY/AMsmCDyk/sajnLUk8c19IpwIDAQAB";
    }

    protected static String getPublicKey() {
        return PUBLIC_KEY;
    }

    protected static String getSignKey(String extData) {
        try {
            // The key is the MD5 of the app id, the literal "DY" and the app secret joined
            // together; any exception yields "".
            return MD5.md5(DeviceUtils.getAppId() + "DY" + DeviceUtils.getAppSecret());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    protected static void init() {
        if (rsaCipher == null) {
            // Sixteen random bytes become a 32-character hex string. Because rsaCipher is kept,
            // that string is generated once and reused for all later calls.
            byte[] keyBytes = new byte[16];
            new SecureRandom().nextBytes(keyBytes);
            String aesKey = MD5.toHexString(keyBytes);
            rsaCipher = new RsaCipher(getRsaPublicKey(), aesKey);
        }
    }

    protected static void mapWithSign(Map<String, String> params, String extData) {
        try {
            String sign = SignUtils.buildSign(params, getSignKey(extData), "HMACSHA256");
            // This mutates the caller's map. buildSign skips an existing "sign" key, so signing
            // the same map again gives the same value.
            params.put("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
