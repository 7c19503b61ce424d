package com.qihoo.channel;

/**
 * 渠道数据在 APK 中的标识常量。
 */
public interface ChannelConstants {
    /** 签名块中渠道条目的 id 0x71777777，按文件中的小端字节序。 */
    byte[] CHANNEL_BLOCK_ID = {0x77, 0x77, 0x77, 0x71};

    /** APK Signature Scheme v2 条目的 id 0x7109871a，按文件中的小端字节序。 */
    byte[] V2_BLOCK_ID = {0x1a, (byte) 0x87, 0x09, 0x71};

    /** 渠道密文之前的标记。 */
    byte[] MAGIC_START = {'Q', 'C', 'H', '_', 'B', 'E', 'G', 'N'};

    /** 渠道密文之后的标记。 */
    byte[] MAGIC_END = {'Q', 'C', 'H', '_', 'E', 'N', 'D', 'S'};

    /** 紧跟在 32 字节 MD5 之后的标记。 */
    byte[] MD5_MAGIC = {'Q', 'C', 'H', '_', 'M', 'D', '5', '_'};

    /**
     * All three markers are eight bytes, so this one length serves for each of them.
     */
    int MAGIC_LENGTH = MAGIC_START.length;
}
