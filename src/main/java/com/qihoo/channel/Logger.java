/*
 * Console logging helpers; dump reuses Md5Util's hex encoder, so a byte array prints as two
 * lower-case hex digits per byte.
 */
package com.qihoo.channel;

/**
 * 输出到 System.out 的简单日志。
 */
public class Logger {
    public static void log(String tag, String msg) {
        System.out.println(tag + ": " + msg);
    }

    public static void debug(String tag, String msg) {
        System.out.println("[debug] " + tag + ": " + msg);
    }

    /**
     * 以十六进制输出字节数组。
     */
    public static void dump(String tag, byte[] bytes) {
        log(tag, Md5Util.toHexString(bytes));
    }
}
