/*
 * Encrypts and decrypts byte arrays with AES in ECB mode with PKCS5 padding, building a new Cipher
 * on each call.
 */
package com.renvozo.library.abtesting.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A/B 报文体的 AES 加解密（AES/ECB/PKCS5Padding）
 */
public class AesCipher {

    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's length picks the AES variant; a length other than 16, 24 or 32 bytes makes
        // init throw.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    public static String decrypt(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        // The plain bytes are read as UTF-8; padding that does not check out after decryption
        // makes doFinal throw.
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
