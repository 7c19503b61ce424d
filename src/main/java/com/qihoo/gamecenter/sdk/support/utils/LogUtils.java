/*
 * Android log helpers that concatenate their varargs, so callers can pass pieces such as a prefix
 * and an exception without building the string first.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.util.Log;

/** Logs the parts joined into one message. */
public class LogUtils {

    public static void debug(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void warn(String tag, Object... parts) {
        Log.w(tag, join(parts));
    }

    public static void error(String tag, Object... parts) {
        Log.e(tag, join(parts));
    }

    /**
     * Each part goes through StringBuilder.append, so null prints "null" and an exception prints
     * its toString, not its stack trace.
     */
    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
