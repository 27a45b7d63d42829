/*
 * Builds request signatures and hex digests. buildSign sorts the parameter names and joins the
 * non-empty values as k=v&. It then appends key=<key> and hashes the result with MD5 or
 * HMAC-SHA256, where the HMAC is keyed with that same key. Both hashes return uppercase hex.
 * md5Short returns a 16-character lowercase slice of an MD5 hex string.
 */
package com.melvilia.gamesdk.core.util.security;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@Deprecated
public class SignUtils {
    private final static Random random = new SecureRandom();

    public static String md5Hex(String message) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] output = md5.digest(message.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte i : output)
            sb.append(Integer.toHexString((i & 0xFF) | 0x100).substring(1, 3));
        return sb.toString().toUpperCase();
    }

    public static String hmacSha256Hex(String message, String salt) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        Mac hmac;
        hmac = Mac.getInstance("HmacSHA256");
        SecretKeySpec secretKey = new SecretKeySpec(salt.getBytes("UTF-8"), "HmacSHA256");
        hmac.init(secretKey);
        byte[] output = hmac.doFinal(message.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte i : output)
            sb.append(Integer.toHexString((i & 0xFF) | 0x100).substring(1, 3));
        return sb.toString().toUpperCase();
    }

    public static String buildSign(Map<String, String> params, String key, String signType) throws Exception {
        Set<String> keysSet = params.keySet();
        String[] keys = keysSet.toArray(new String[keysSet.size()]);
        // String order is case-sensitive, with uppercase before lowercase; sorting makes the
        // signature independent of the map's iteration order.
        Arrays.sort(keys);
        StringBuilder toSign = new StringBuilder();
        for (String k : keys) {
            if (k.equals("sign"))
                continue;
            // Null and empty values are left out, so a parameter set to "" signs the same as one
            // that is absent.
            if (params.get(k) != null && params.get(k).length() > 0)
                toSign.append(k)
                        .append("=")
                        .append(params.get(k))
                        .append("&");
        }
        // For params {b=2, a=1} and key K the signed text is "a=1&b=2&key=K"; with no usable
        // params it is just "key=K".
        toSign.append("key=")
                .append(key);

        // signType is matched case-sensitively, so "md5" or "HmacSHA256" reach the exception.
        if ("MD5".equals(signType))
            return md5Hex(toSign.toString()).toUpperCase();
        else if ("HMACSHA256".equals(signType))
            return hmacSha256Hex(toSign.toString(), key);
        else
            throw new Exception(String.format("Invalid sign_type: %s", signType));
    }

    public static String md5Short(String string) {
        String resultString = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform charset here, unlike md5Hex, which encodes as UTF-8.
            md.update(string.getBytes());
            byte b[] = md.digest();

            int i;

            StringBuffer buf = new StringBuffer("");
            for (int ii = 0; ii < b.length; ii++) {
                i = b[ii];
                // Adding 256 maps a negative byte to 0–255, e.g. -1 becomes 255 and then "ff";
                // values below 16 get a leading zero so every byte gives two digits.
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            // middle 16 hex digits of the MD5 digest
            resultString = buf.toString().substring(8, 24);
        } catch (Exception e) {
            // On any exception the result stays the empty string.
            e.printStackTrace();
        }
        return resultString;
    }
}
