/*
 * Turns channel ciphertext back into UTF-8 text with DES in ECB mode, folding every failure into
 * null.
 */
package com.qihoo.channel;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 渠道号密文解密：DES/ECB/PKCS5Padding，密钥为 key 的字节。
 */
public class Decryptor {
    /**
     * @return 解密后的 UTF-8 文本，输入为 null 或解密失败时返回 null
     */
    public static String decrypt(byte[] bytes, String key) {
        if (bytes == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            // DES needs an 8-byte key, so a key of another UTF-8 length makes init throw. The
            // catch turns that into null, as it also does for a padding error on mismatched data.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DES"));
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
