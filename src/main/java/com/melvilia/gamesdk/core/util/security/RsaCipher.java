/*
 * Parses the public key once in the constructor, and encrypt() creates a fresh Cipher on every
 * call. Any failure to decode the key or build the key spec is wrapped in
 * IllegalArgumentException, so a bad key fails when the object is built rather than at encryption
 * time.
 */
package com.melvilia.gamesdk.core.util.security;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption (RSA/ECB/PKCS1Padding) with a Base64 X.509 public key. Text longer than one
 * block is encrypted block by block; the result is the Base64 of the joined blocks.
 */
public class RsaCipher {

    private final PublicKey publicKey;

    /**
     * @param publicKey Base64 X.509 (SubjectPublicKeyInfo) public key
     * @param aesKey    the key SdkSecurity derives alongside; RSA encryption itself does not use it
     */
    public RsaCipher(String publicKey, String aesKey) {
        try {
            byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
            this.publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        } catch (Exception e) {
            throw new IllegalArgumentException("bad RSA public key", e);
        }
    }

    public String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 v1.5 padding takes 11 bytes of each block.
        int blockSize = ((RSAPublicKey) publicKey).getModulus().bitLength() / 8 - 11;
        byte[] data = text.getBytes("UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Empty text never enters the loop, so nothing is encrypted.
        for (int offset = 0; offset < data.length; offset += blockSize) {
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
