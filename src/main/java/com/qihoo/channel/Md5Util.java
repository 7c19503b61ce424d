/*
 * MD5 helpers for the channel code: strings are hashed as UTF-8 and digests are printed as
 * lower-case hex.
 */
package com.qihoo.channel;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，结果为小写十六进制。
 */
public class Md5Util {
    public static String md5OfBytes(byte[] bytes) {
        try {
            return toHexString(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on Java platforms, so this null branch is not normally
            // reached.
            return null;
        }
    }

    public static String md5OfString(String text) {
        return md5OfBytes(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The high nibble comes first: byte 0xA5 (-91) gives 'a' then '5'. Masking after the
            // shift drops the sign-extended bits.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
