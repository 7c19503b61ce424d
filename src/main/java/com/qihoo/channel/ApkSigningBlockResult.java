/*
 * Pairs a found buffer with its file offset; both fields are final and set once.
 */
package com.qihoo.channel;

/**
 * 查找结果：数据与其在文件中的偏移。
 */
public class ApkSigningBlockResult<A, B> {
    public final A buffer;
    public final B blockOffset;

    public ApkSigningBlockResult(A buffer, B blockOffset) {
        this.buffer = buffer;
        this.blockOffset = blockOffset;
    }
}
