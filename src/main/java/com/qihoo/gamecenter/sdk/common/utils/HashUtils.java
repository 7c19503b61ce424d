/*
 * Hashes text with MD5 into 32 lower-case hex characters.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /** MD5 of the UTF-8 text as lower-case hex; empty for null or empty text. */
    public static String hash(String text) {
        // Empty input returns "" rather than the MD5 of no bytes.
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is always present on Java platforms, so its absence is raised as an unchecked
            // state error rather than a checked failure.
            throw new IllegalStateException(e);
        }
    }
}
