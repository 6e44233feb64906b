/*
 * AES/CBC/PKCS5Padding with the SDK's fixed key and a per-request iv; cipher text is Base64.
 */
package com.game.mobile.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    /**
     * The key string is encoded as UTF-8, and AES accepts the result only if it is 16, 24 or 32
     * bytes long.
     */
    public static final String KEY = "k7Qp2Lx9Vt4Rz8Mn";

    /**
     * Encrypts the UTF-8 bytes of data and Base64-encodes the result. Any failure, such as an iv
     * that is not 16 bytes or a null argument, is logged and gives null.
     */
    public static String encrypt(String data, String iv) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, iv).doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            LogUtil.e("encrypt: " + e);
            return null;
        }
    }

    /**
     * Reverses encrypt when given the same iv. Bad Base64, a wrong iv that breaks the padding, or
     * any other exception is logged and gives null.
     */
    public static String decrypt(String data, String iv) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, iv).doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.e("decrypt: " + e);
            return null;
        }
    }

    private static Cipher cipher(int mode, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
