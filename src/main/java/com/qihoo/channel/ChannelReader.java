/*
 * Reads a channel string embedded in an APK file and checks it against stored digests. readChannel
 * opens the file read-only and looks for the APK signing block through ApkSigningBlockFinder. If
 * the block's offset is 0 it uses the ZIP end-of-central-directory record instead. decodeChannel
 * searches either byte array for marker sequences, gets the ciphertext from
 * extractEncryptedChannel, decrypts it, and compares its MD5 with text stored before a marker.
 * verifyChannel passes readChannel's result to checkChannelSignature. That method rebuilds an MD5
 * from the channel key plus the v2 signature entry and compares it with the tail of the channel
 * entry. Each public method opens and closes its own RandomAccessFile, so calls share no state.
 */
package com.qihoo.channel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Implements ChannelConstants so that the block IDs and magic markers used below
 * (CHANNEL_BLOCK_ID, V2_BLOCK_ID, MAGIC_START, MAGIC_END, MAGIC_LENGTH, MD5_MAGIC) can be named
 * without qualification.
 */
public class ChannelReader implements ChannelConstants {

    /**
     * 读取渠道号
     *
     * @param appFilePath ：包文件路径
     * @return ：渠道号
     */
    public static String readChannel(String appFilePath) {
        /*对于指定目录下的APK直接做读取渠道号操作，不对指定文件为APK文件作校验，
         * 不支持系统APK目录
         */
        if (appFilePath == null || appFilePath.length() <= 0) {
            Logger.log("Reader", "文件路径错误：" + appFilePath);
            // A null or empty path yields "err", which callers can tell apart from "default", the
            // result for an APK that has no usable channel data.
            return "err";
        } else {
            File file = new File(appFilePath);
            if (file == null) {
                Logger.log("Reader", "指定目录下APK文件找不到（不支持系统APK目录）");
                return "err";
            }
        }

        // Stays "default" when an IOException is caught below, because the catch blocks only print
        // and log.
        String ret = "default";

        RandomAccessFile randomAccessFile = null;
        try {
            File file = new File(appFilePath);
            randomAccessFile = new RandomAccessFile(file, "r");
            // The finder reports a missing signing block as blockOffset 0, which picks the branch
            // below.
            ApkSigningBlockResult<ByteBuffer, Long> signingBlockResult = ApkSigningBlockFinder.findApkSigningBlock(randomAccessFile);
            if (0L != signingBlockResult.blockOffset) {
                // array() hands decodeChannel the whole backing array of the buffer, so the marker
                // searches scan every byte of it, not only the bytes between position and limit.
                byte[] apkSigningBlock = signingBlockResult.buffer.array();
                String channel = decodeChannel(apkSigningBlock);
                // A decoded channel comes back with the "qch_" prefix, for example "abc" becomes
                // "qch_abc"; a decode failure becomes "default" here, never "err".
                ret = ("err" != channel) ? ("qch_" + channel) : "default";
            } else {
                // Without a signing block, the channel is looked for in the
                // end-of-central-directory record, whose ZIP comment can carry it.
                ApkSigningBlockResult<ByteBuffer, Long> eocdResult = ApkSigningBlockFinder.findEndOfCentralDirectory(randomAccessFile);
                // 偏移 20 处为 ZIP 注释长度，为 0 时没有渠道信息
                if (eocdResult.buffer.getShort(20) != 0) {
                    byte[] endOfCentralDirectory = eocdResult.buffer.array();
                    String channel = decodeChannel(endOfCentralDirectory);
                    ret = ("err" != channel) ? ("qch_" + channel) : "default";
                } else {
                    // Returning here skips the debug log below, but the finally block still closes
                    // the file.
                    return "default";
                }
            }
        } catch (FileNotFoundException e) {
            Logger.log("Reader", "读取APK文件异常，文件找不到");
            e.printStackTrace();
        } catch (IOException e) {
            // Any other read failure is only printed, so the method still returns "default".
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including the early return above, so the file handle is
            // always released.
            if (null != randomAccessFile) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.debug("Reader", "channel=" + ret);
        return ret;
    }

    /**
     * 判断APK签名块在ZIP文件中是否存在
     *
     * @param appFilePath：APP包文件路径
     * @return true：存在 false：不存在
     */
    public static boolean hasChannelBlock(String appFilePath) {
        // Unlike readChannel, the path is not checked first. An empty path makes the
        // RandomAccessFile constructor throw FileNotFoundException, which is caught below and
        // answered with false.
        File file = new File(appFilePath);
        if (file == null) {
            Logger.log("Reader", "指定目录下APK文件找不到（不支持系统APK目录）");
            return false;
        }

        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            ApkSigningBlockResult<ByteBuffer, Long> ret = ApkSigningBlockFinder.findApkSigningBlock(randomAccessFile);
            // Only the signing block counts here; a channel carried in the ZIP comment still
            // yields false.
            if (0L != ret.blockOffset) {
                return true;
            } else {
                return false;
            }
        } catch (FileNotFoundException e) {
            Logger.log("Reader", "读取APK文件异常，文件找不到");
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (null != randomAccessFile) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 校验渠道号的完整性 ：先读取渠道号，去掉新版本的前缀后交给校验方法处理
     *
     * @param appFilePath ：包文件路径
     * @return ：true 有效渠道号 false 无效
     */
    public static boolean verifyChannel(String appFilePath) {
        // Yields "qch_"-prefixed text, "default" or "err".
        String channel = readChannel(appFilePath);
        //新版本数据校验
        if (channel.startsWith("qch_np_")) {
            // Strips the 7-character "qch_np_" prefix, so "qch_np_abc" becomes "abc". Any other
            // value, such as "default", is checked as it is and will normally fail.
            channel = channel.substring(7);
        }
        return checkChannelSignature(appFilePath, channel);
    }

    /**
     * 校验渠道号的完整性（新版本）
     *
     * @param appFilePath ：包文件路径
     * @param channelData ：渠道号
     * @return ：true 有效渠道号 false 无效
     */
    public static boolean checkChannelSignature(String appFilePath, String channelData) {
        File file = new File(appFilePath);
        if (file == null) {
            Logger.log("Reader", "指定目录下APK文件找不到（不支持系统APK目录）");
            return false;
        }
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            ApkSigningBlockResult<ByteBuffer, Long> ret = ApkSigningBlockFinder.findApkSigningBlock(randomAccessFile);
            // An APK without a signing block cannot carry a channel entry, so the result is false.
            if (0L != ret.blockOffset) {
                byte[] apkSigningBlock = ret.buffer.array();
                Logger.dump("Reader", apkSigningBlock);
                // Position of the channel entry's ID within the signing block bytes; -1 means it
                // is absent.
                int beginChannelSigningBlock = ByteSearch.indexOf(apkSigningBlock, CHANNEL_BLOCK_ID);
                Logger.log("Reader", "beginChannelSigningBlock: " + Integer.toString(beginChannelSigningBlock));
                //channel module not exist
                if (beginChannelSigningBlock < 0) {
                    return false;
                }

                //find begin of v2Block
                int beginV2SigningBlock = ByteSearch.indexOf(apkSigningBlock, V2_BLOCK_ID);
                Logger.log("Reader", "beginV2SigningBlock: " + Integer.toString(beginV2SigningBlock));
                //获取v2签名条目长度
                int blockSizeCopyStartIndex = beginV2SigningBlock + 4;
                int blockSizeCopyEndIndex = blockSizeCopyStartIndex + 4;
                byte[] v2BlockLenBuffer = Arrays.copyOfRange(apkSigningBlock, blockSizeCopyStartIndex, blockSizeCopyEndIndex);
                Logger.dump("Reader", v2BlockLenBuffer); // binary format
                int v2BlockSize = ByteSearch.toInt(v2BlockLenBuffer);
                Logger.log("Reader", "v2BlockSize: " + Integer.toString(v2BlockSize));

                //get v2Block
                byte[] v2Block = Arrays.copyOfRange(apkSigningBlock, blockSizeCopyEndIndex, blockSizeCopyEndIndex + v2BlockSize);
                Logger.dump("Reader", v2Block);

                // The digest input is the UTF-8 bytes of "np_" plus the channel, followed directly
                // by the v2 payload. For channel "abc", 6 key bytes come before the payload.
                String channelKey = "np_" + channelData;
                byte[] channelKeyBytes = channelKey.getBytes("UTF-8");
                byte[] extraChannelData = new byte[channelKeyBytes.length + v2BlockSize];
                System.arraycopy(channelKeyBytes, 0, extraChannelData, 0, channelKeyBytes.length);
                System.arraycopy(v2Block, 0, extraChannelData, channelKeyBytes.length, v2BlockSize);
                //analyze extraChannelData
                String md5ToCheck = Md5Util.md5OfBytes(extraChannelData);
                Logger.log("Reader", "md5ToCheck: " + md5ToCheck);

                // The channel entry uses the same ID, then 4-byte length, then payload layout as
                // the v2 entry above.
                int channelBlockSizeStartIndex = beginChannelSigningBlock + 4;
                int channelBlockSizeEndIndex = channelBlockSizeStartIndex + 4;
                byte[] channelInfoLenBuffer = Arrays.copyOfRange(apkSigningBlock, channelBlockSizeStartIndex, channelBlockSizeEndIndex);
                Logger.dump("Reader", channelInfoLenBuffer); // binary format
                int channelSigningBlockSize = ByteSearch.toInt(channelInfoLenBuffer);
                Logger.log("Reader", "channelSigningBlockSize: " + Integer.toString(channelSigningBlockSize));

                // The last 16 bytes of the channel payload hold a raw MD5 digest. A length of 40
                // with the payload starting at 108 ends at 148, so the digest is bytes 132..147.
                int channelVerifyDataCopyEndIndex = channelBlockSizeEndIndex + channelSigningBlockSize;
                int channelVerifyDataCopyStartIndex = channelVerifyDataCopyEndIndex - 16;
                byte[] channelVerifyDataBuffer = Arrays.copyOfRange(apkSigningBlock, channelVerifyDataCopyStartIndex, channelVerifyDataCopyEndIndex);
                Logger.dump("Reader", channelVerifyDataBuffer);
                // The raw digest is turned to hex and compared without regard to case, so it
                // matches whatever case Md5Util's hex output uses.
                String channelVerifyDataString = Md5Util.toHexString(channelVerifyDataBuffer);
                Logger.log("Reader", "channelVerifyDataString: " + channelVerifyDataString);
                //check
                return channelVerifyDataString.equalsIgnoreCase(md5ToCheck);
            } else {
                // Covers the no-signing-block case, as above.
                return false;
            }
        } catch (FileNotFoundException e) {
            Logger.log("Reader", "读取APK文件异常，文件找不到");
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (null != randomAccessFile) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 截取渠道号密文
     *
     * @param zipContentData：整个zip文件内容数据
     * @return 渠道号密文数据
     */
    private static byte[] extractEncryptedChannel(byte[] zipContentData) {
        // 查找渠道号的 Magic 字符串，得到密文数据
        int beginMagicIndex = ByteSearch.indexOf(zipContentData, MAGIC_START);
        Logger.log("Reader", "beginMagicIndex: " + beginMagicIndex);

        int endMagicIndex = ByteSearch.indexOf(zipContentData, MAGIC_END);
        Logger.log("Reader", "endMagicIndex: " + endMagicIndex);

        // Counts only the bytes strictly between the end of the start marker and the start of the
        // end marker. With the start marker at 10, the end marker at 30 and marker length L, that
        // is 20 - L bytes starting at 10 + L.
        int encryptedChannelLength = endMagicIndex - beginMagicIndex - MAGIC_LENGTH;
        Logger.log("Reader", "encryptedChannelLength: " + encryptedChannelLength);

        // A missing marker, or an end marker that does not come after the start marker's length,
        // gives null instead of an array.
        if (0 > beginMagicIndex || 0 > endMagicIndex || encryptedChannelLength <= 0) {
            Logger.log("Reader", "Magic 字符串位置错误");
            return null;
        }

        byte[] encryptedChannelBytes = new byte[encryptedChannelLength];

        // Copies byte by byte from just past the start marker; the length check above keeps index
        // below endMagicIndex.
        for (int i = 0, index = beginMagicIndex + MAGIC_LENGTH; i < encryptedChannelLength; ++i, ++index) {
            encryptedChannelBytes[i] = zipContentData[index];
        }

        return encryptedChannelBytes;
    }

    /**
     * 解密渠道号信息
     *
     * @param zipContentData：整个zip文件内容数据
     * @return 渠道号信息
     */
    private static String decodeChannel(byte[] zipContentData) {
        // 首先 md5 校验一下，得到携带渠道号的渠道号的 MD5 数据
        int beginMD5MagicIndex = ByteSearch.indexOf(zipContentData, MD5_MAGIC);

        // beginMD5MagicIndex - 32 不能小于0
        if (beginMD5MagicIndex < 32) {
            // The 32 digest characters must sit immediately before the marker, so any index below
            // 32, including -1 for not found, leaves no room for them.
            Logger.log("Reader", "MD5 Magic 位置错误");
            return "err";
        }

        // Both this search and the MD5 marker search scan the same array independently; neither
        // limits the other's range.
        byte[] encryptedChannelBytes = extractEncryptedChannel(zipContentData); // 加密的渠道号信息

        // Decrypts with the fixed key string given here. Only a non-null, non-empty plaintext goes
        // on to the digest check.
        String decryptedChannel = Decryptor.decrypt(encryptedChannelBytes, "YOUR_KEY"); // 解密后的渠道号信息
        if ((null != decryptedChannel) && (decryptedChannel.length() > 0)) {
            // 32 bytes is the length of an MD5 digest written as hex text.
            byte[] realMD5Bytes = new byte[32];

            // 存储的 MD5 每个字节减去了 96，这里还原
            for (int i = 0, index = beginMD5MagicIndex - 32; i < 32; ++i, ++index) {
                // The (byte) cast keeps the low 8 bits, so stored values wrap back. For example, a
                // stored -48 plus 96 gives 48.
                realMD5Bytes[i] = (byte) (zipContentData[index] + 96);
            }

            // Decoded with the platform default charset and then compared with equals, which is
            // case-sensitive.
            String compiledMD5 = new String(realMD5Bytes);

            // 计算解密后的渠道号信息 MD5
            String decryptedMD5 = Md5Util.md5OfString(decryptedChannel);
            // The plaintext is returned when the computed digest equals the stored text, and also
            // when md5OfString yields null.
            if ((null == decryptedMD5) || (decryptedMD5.equals(compiledMD5))) {
                // 数据没被篡改，返回渠道号信息
                return decryptedChannel;
            } else {
                // 数据被篡改，不返回渠道号信息
                Logger.log("Reader", "MD5 校验失败，数据被篡改");
                // "err" reaches readChannel, which turns it into "default".
                return "err";
            }
        } else {
            Logger.log("Reader", "渠道号解密失败");
            // Decryption that yields null or empty text is treated the same as a digest mismatch.
            return "err";
        }
    }
}
