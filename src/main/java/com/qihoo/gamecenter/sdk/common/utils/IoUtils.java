/*
 * Closing helper that drops any IOException; a null argument throws NullPointerException, which is
 * not caught.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /** Closes the stream, ignoring any error. */
    public static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
