/*
 * Hashes and signs strings into lowercase hex text, and decrypts hex-encoded AES ciphertext with a
 * key derived from a password. md5 and hmacSha1 turn a missing algorithm into
 * UnsupportedOperationException. The decrypt path instead turns every failure into a logged null
 * through decryptSilently, the only public entry to the private key-derivation, hex-decoding and
 * cipher helpers.
 */
package com.calravel.common.ktx.javax.crypto;

import androidx.annotation.Nullable;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptionUtils {

    private static final Logger LOGGER = Logger.getLogger("EncryptionUtils");

    /**
     * Capacity hint: 16 MD5 bytes at two hex digits each.
     */
    private static final int MD5_STRING_LENGTH = 32;

    /**
     * Byte arguments are formatted as unsigned values, so (byte) -1 becomes "ff" and 10 becomes
     * "0a", always two digits per byte.
     */
    private static final String BYTE_TO_HEX_FORMAT = "%02x";

    public static String md5(String s) {
        try {

            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // that setting.
            byte[] digest = messageDigest.digest(s.getBytes());

            StringBuilder buffer = new StringBuilder(MD5_STRING_LENGTH);

            for (byte aDigest : digest) {

                buffer.append(String.format(BYTE_TO_HEX_FORMAT, aDigest));

            }

            return buffer.toString();

        } catch (NoSuchAlgorithmException e) {

            LOGGER.log(Level.SEVERE, "no md5", e);

            throw new UnsupportedOperationException(e);

        }
    }

    public static String hmacSha1(String text, String keyString) {
        try {

            // The key is the raw bytes of keyString; an empty key makes SecretKeySpec throw
            // IllegalArgumentException, which is not caught here.
            byte[] keyBytes = keyString.getBytes();

            Mac mac = Mac.getInstance("HmacSHA1");

            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");

            mac.init(signingKey);

            byte[] digest = mac.doFinal(text.getBytes());

            StringBuilder buffer = new StringBuilder();

            for (byte aDigest : digest) {

                buffer.append(String.format(BYTE_TO_HEX_FORMAT, aDigest));

            }

            // SHA-1 yields 20 bytes, so the result is 40 hex characters.
            return buffer.toString();

        } catch (NoSuchAlgorithmException e) {

            LOGGER.log(Level.SEVERE, "No hmacSha1", e);

            throw new UnsupportedOperationException(e);

        } catch (InvalidKeyException e) {

            throw new RuntimeException(e);

        }
    }


    @Nullable
    @Deprecated
    public static String decryptSilently(String pass, String encrypted) {
        if (pass == null || encrypted == null) {
            return null;
        }
        try {
            // Any exception from key derivation, hex parsing or decryption, checked or unchecked,
            // is logged below and becomes null.
            return decrypt(pass, encrypted);
        } catch (Exception e) {
            LOGGER.severe("Cannot decrypt password");
        }
        return null;
    }

    @Deprecated
    private static String decrypt(String pass, String encrypted) throws Exception {
        byte[] rawKey = getRawKey(pass.getBytes());
        byte[] bytes = decrypt(rawKey, toByte(encrypted));
        return new String(bytes);
    }

    @Deprecated
    private static byte[] getRawKey(byte[] seed)
            throws Exception {
        // The seed is set before the generator is first used, so with this provider the same
        // password yields the same 128-bit key on each call.
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        sr.setSeed(seed);
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        return skey.getEncoded();
    }

    private static byte[] decrypt(byte[] raw, byte[] encrypted)
            throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        // "AES" with no mode or padding uses the provider's default transformation.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(encrypted);
    }

    private static byte[] toByte(String hexString) {
        // Two hex digits make one byte and an odd trailing character is ignored; "0aff" gives {10,
        // -1}, since 0xff = 255 narrows to -1. Non-hex text throws NumberFormatException.
        int len = hexString.length()/2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2),16).byteValue();
        return result;
    }
}
