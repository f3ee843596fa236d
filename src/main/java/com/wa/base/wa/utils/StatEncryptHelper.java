/*
 * An MD5 digest is always 16 bytes, so any seed, short or long, yields an AES-128 key. The cipher
 * runs in ECB mode with PKCS5 padding, and every exception becomes a null result.
 */
package com.wa.base.wa.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES keyed by the MD5 of a seed.
 */
public class StatEncryptHelper {
    /**
     * @return the encrypted data, null on failure
     */
    public static byte[] encrypt(byte[] data, byte[] seed) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(seed);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
