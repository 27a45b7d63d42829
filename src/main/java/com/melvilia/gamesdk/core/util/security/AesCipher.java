/*
 * Wraps AES in CBC mode with PKCS5 padding behind methods that take strings and return Base64
 * text. The constructor derives the key by hashing a passphrase: SHA-256 gives a 32-byte key when
 * 256 bits are asked for, and MD5 gives a 16-byte key for any other size. The IV string is hashed
 * with MD5 into 16 bytes, or replaced by zeroIv when null. encrypt and decrypt reinitialise the
 * one shared Cipher on every call, so a single instance should not be used by two threads at once.
 * The static encryptText and decryptText build a fresh instance per call with fixed arguments.
 */
package com.melvilia.gamesdk.core.util.security;

import android.text.TextUtils;
import android.util.Base64;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>
 * Helper class for AES encryption.
 * </p>
 */
public class AesCipher {
    /**
     * Sixteen bytes, the AES block size, which is the IV length CBC mode requires.
     */
    private static final IvParameterSpec zeroIv = new IvParameterSpec(new byte[]{
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00});

    public AesCipher(String key, int keySizeInBits, String iv) {
        // Any keySizeInBits other than 256, including 192, falls through to the MD5 branch and
        // yields a 128-bit key.
        this.key = keySizeInBits == 256 ? new SecretKeySpec(digestString("SHA-256", key), "AES") : new SecretKeySpec(digestString("MD5", key), "AES");
        this.iv = iv != null ? new IvParameterSpec(digestString("MD5", iv)) : zeroIv;
        // Only obtains the Cipher; the mode, key and IV are supplied later, on each encrypt or
        // decrypt call.
        initCipher();
    }

    private Key key;
    private IvParameterSpec iv;
    private Cipher cipher;

    private void initCipher() {
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (Exception e) {
            // Checked exceptions are rethrown as unchecked ones that carry only the original
            // message.
            throw new RuntimeException(e.getMessage());
        }
    }

    private static byte[] digestString(String algorithm, String s) {
        try {
            return digest(algorithm, s.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private static byte[] digest(String algorithm, byte[] input) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(input);
            return md.digest();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Null or empty input is returned as is, so null stays null and "" stays "".
     */
    public static String encryptText(String text) {
        if (TextUtils.isEmpty(text))
            return text;
        return new AesCipher("****************", 128, "################")
                .encrypt(text);
    }

    /**
     * Unlike encryptText, any failure here, such as bad Base64 or bad padding, is caught and
     * printed, and the method returns null.
     */
    public static String decryptText(String text) {
        if (TextUtils.isEmpty(text))
            return text;
        String ret = null;
        try {
            ret = new AesCipher("****************", 128, "################").decrypt(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Encrypts a string.
     *
     * @param input String to be encrypted, not <code>null</code>.
     * @return Encrypted string, Base64 encoded, not <code>null</code>.
     */
    public String encrypt(String input) {
        try {
            return encrypt(input.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Encrypts a byte array.
     *
     * @param input Bytes to be encrypted, not <code>null</code>.
     * @return Encrypted string, Base64 encoded, not <code>null</code>.
     */
    public String encrypt(byte[] input) {
        try {
            // Reinitialising on each call restarts CBC from the same IV, so equal plaintexts
            // always give equal ciphertexts.
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] encryptedBytes = cipher.doFinal(input);
            // Base64.DEFAULT wraps output lines and ends it with a newline, so the returned text
            // can contain '\n'.
            byte[] encodedBytes = Base64.encode(encryptedBytes, Base64.DEFAULT);
            return new String(encodedBytes, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Decrypts a string.
     *
     * @param input String encoded in Base64 to be decrypted, not <code>null</code>
     *              .
     * @return Decrypted string, not <code>null</code>.
     */
    public String decrypt(String input) {
        try {
            // Base64 text is ASCII, so the default charset here reads it correctly, and decode
            // accepts the line breaks that encrypt emits.
            byte[] base64EncodedBytes = input.getBytes();
            byte[] inputBytes = Base64.decode(base64EncodedBytes, Base64.DEFAULT);
            return decrypt(inputBytes);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Decrypts a byte array.
     *
     * @param encrypted Bytes to be decrypted, not <code>null</code>.
     * @return Decrypted string, not <code>null</code>.
     */
    public String decrypt(byte[] encrypted) {
        try {
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            // A wrong key or damaged data makes doFinal throw on the padding check, which is
            // rethrown as a RuntimeException.
            byte[] utf8Bytes = cipher.doFinal(encrypted);
            return new String(utf8Bytes, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }
}
