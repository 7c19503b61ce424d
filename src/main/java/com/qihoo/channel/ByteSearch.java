/*
 * Provides a naive byte-pattern search and little-endian int decoding over raw arrays.
 */
package com.qihoo.channel;

/**
 * 字节数组查找与转换。
 */
public class ByteSearch {
    /**
     * @return pattern 在 data 中第一次出现的下标，找不到返回 -1
     */
    public static int indexOf(byte[] data, byte[] pattern) {
        // The outer bound stops once fewer than pattern.length bytes remain, so an empty pattern
        // matches at 0 and a pattern longer than the data gives -1.
        outer:
        for (int i = 0; i + pattern.length <= data.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * 前 4 字节按小端序转为 int。
     */
    public static int toInt(byte[] bytes) {
        // Each byte is masked so that its sign does not spread. Example: {0x01, 0, 0, 0} gives 1.
        // The array needs at least 4 bytes.
        return (bytes[0] & 0xff) | (bytes[1] & 0xff) << 8 | (bytes[2] & 0xff) << 16 | (bytes[3] & 0xff) << 24;
    }
}
