/*
 * Encrypts and decrypts with AES in ECB mode and PKCS5 padding under one fixed key held in the
 * class, so decrypt reverses encrypt exactly. Any cipher error, such as bad padding on corrupt
 * input, returns null.
 */
package com.zenterex.nineapps.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the stats files; null on failure
 */
public class EncryptUtils {
    private static final byte[] KEY = "zenterex9appsWa!".getBytes();

    public static byte[] encrypt(byte[] data) {
        return doFinal(Cipher.ENCRYPT_MODE, data);
    }

    public static byte[] decrypt(byte[] data) {
        return doFinal(Cipher.DECRYPT_MODE, data);
    }

    private static byte[] doFinal(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
