/*
 * Locates, in a ZIP or APK opened for random access, the end-of-central-directory (EOCD) record
 * and the APK Signing Block that sits directly before the central directory. findApkSigningBlock
 * calls findEndOfCentralDirectory first and takes the central directory offset from that record.
 * It then reads the 24-byte footer in front of that offset and, if the magic matches, reads the
 * whole block into a little-endian buffer. Both methods return their data with its file offset in
 * an ApkSigningBlockResult, and both move the file pointer with seek.
 */
package com.qihoo.channel;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * 在 ZIP 文件中定位 APK 签名块和中央目录结束记录（EOCD）。
 */
public class ApkSigningBlockFinder {
    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final byte[] APK_SIG_BLOCK_MAGIC = {
            'A', 'P', 'K', ' ', 'S', 'i', 'g', ' ', 'B', 'l', 'o', 'c', 'k', ' ', '4', '2'};

    /**
     * 返回整个签名块（含首尾长度字段和 magic）及其偏移；没有签名块时偏移为 0、数据为空。
     *
     * @throws IOException 不是 ZIP 文件或签名块长度越界
     */
    public static ApkSigningBlockResult<ByteBuffer, Long> findApkSigningBlock(RandomAccessFile file) throws IOException {
        ByteBuffer eocd = findEndOfCentralDirectory(file).buffer;
        // Bytes 16 to 19 of the EOCD hold the central directory offset as an unsigned 32-bit
        // value; the mask keeps offsets above 2^31 positive in the long.
        long cdOffset = eocd.getInt(16) & 0xffffffffL;
        ApkSigningBlockResult<ByteBuffer, Long> none = new ApkSigningBlockResult<>(ByteBuffer.allocate(0), 0L);
        // The smallest possible block is 32 bytes (8-byte leading size, 8-byte trailing size,
        // 16-byte magic), so a smaller offset leaves no room for one.
        if (cdOffset < 32) {
            return none;
        }
        // 中央目录之前：8 字节块长度 + 16 字节 magic
        byte[] footer = new byte[24];
        file.seek(cdOffset - 24);
        file.readFully(footer);
        if (!Arrays.equals(Arrays.copyOfRange(footer, 8, 24), APK_SIG_BLOCK_MAGIC)) {
            return none;
        }
        // 长度字段不含块开头的 8 字节长度本身
        long size = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN).getLong(0);
        // The size field excludes the leading 8-byte size. Example: cdOffset 1000 and size 100
        // give a block that starts at 892 and spans 108 bytes, ending at 1000.
        long offset = cdOffset - size - 8;
        // The upper bound keeps size + 8 within an int array length, and a negative offset means
        // the size points before the start of the file.
        if (size < 24 || size > Integer.MAX_VALUE - 8 || offset < 0) {
            throw new IOException("APK Signing Block size out of range: " + size);
        }
        byte[] block = new byte[(int) (size + 8)];
        file.seek(offset);
        file.readFully(block);
        return new ApkSigningBlockResult<>(ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN), offset);
    }

    /**
     * 返回 EOCD 记录（含 ZIP 注释，小端序）及其偏移。
     *
     * @throws IOException 找不到 EOCD，即不是 ZIP 文件
     */
    public static ApkSigningBlockResult<ByteBuffer, Long> findEndOfCentralDirectory(RandomAccessFile file) throws IOException {
        long length = file.length();
        if (length < EOCD_MIN_SIZE) {
            throw new IOException("Not a ZIP file: too short");
        }
        // EOCD 在文件末尾，之后最多跟 65535 字节注释
        int tailSize = (int) Math.min(length, EOCD_MIN_SIZE + 0xffff);
        byte[] tail = new byte[tailSize];
        file.seek(length - tailSize);
        file.readFully(tail);
        ByteBuffer buf = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
        // The scan runs backwards from the last position where a 22-byte record fits. A match
        // needs both the signature and a comment length that ends exactly at the end of the file,
        // which rejects signature bytes that happen to appear inside a comment.
        for (int pos = tailSize - EOCD_MIN_SIZE; pos >= 0; pos--) {
            int commentLength = buf.getShort(pos + 20) & 0xffff;
            if (buf.getInt(pos) == EOCD_SIGNATURE && pos + EOCD_MIN_SIZE + commentLength == tailSize) {
                byte[] eocd = Arrays.copyOfRange(tail, pos, tailSize);
                return new ApkSigningBlockResult<>(ByteBuffer.wrap(eocd).order(ByteOrder.LITTLE_ENDIAN),
                        length - tailSize + pos);
            }
        }
        throw new IOException("Not a ZIP file: no end of central directory record");
    }
}
