/*
 * Builds small APK-like ZIP files in a temporary folder and checks how ChannelReader reads a
 * channel from them. channelData lays out the channel record. signedApk places it in an APK
 * Signing Block entry next to a v2 entry, and withComment places it in the ZIP comment instead.
 * The assertions expect signing-block channels to come back as "qch_" plus their "np_" text and
 * comment channels as "qch_" plus the text. Missing, mismatched or unreadable data should give
 * "default", and a null or empty path "err". verifyChannel should fail once the stored digest no
 * longer matches the channel and v2 data.
 */
package com.qihoo.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChannelReaderTest implements ChannelConstants {
    private static final byte[] V2 = "v2-signer-data".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void signingBlockChannel() throws Exception {
        String apk = signedApk("ch1", V2, "ch1", V2);
        // The stored channel is "np_ch1", and the reader returns it with a "qch_" prefix.
        assertEquals("qch_np_ch1", ChannelReader.readChannel(apk));
        assertTrue(ChannelReader.hasChannelBlock(apk));
        assertTrue(ChannelReader.verifyChannel(apk));
    }

    @Test
    public void verifyFailsOnceChannelOrV2DataChanged() throws Exception {
        // In the first case the digest is computed over "np_ch2" while "np_ch1" is stored. In the
        // second it is computed over different v2 bytes from those stored.
        assertFalse(ChannelReader.verifyChannel(signedApk("ch1", V2, "ch2", V2)));
        assertFalse(ChannelReader.verifyChannel(signedApk("ch1", V2, "ch1", "other".getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void zipCommentChannel() throws Exception {
        String apk = write(withComment(zip(), channelData("ch1", "ch1")));
        assertEquals("qch_ch1", ChannelReader.readChannel(apk));
        assertFalse(ChannelReader.hasChannelBlock(apk));
    }

    @Test
    public void missingOrInvalidChannel() throws Exception {
        assertEquals("default", ChannelReader.readChannel(write(zip())));
        // The ciphertext of ch1 carries the MD5 of ch2, so the check fails and the reader falls
        // back to "default".
        assertEquals("default", ChannelReader.readChannel(write(withComment(zip(), channelData("ch1", "ch2")))));
        // A path to a file that does not exist gives "default", while a null or empty path gives
        // "err".
        assertEquals("default", ChannelReader.readChannel(new File(tmp.getRoot(), "none.apk").getPath()));
        assertEquals("err", ChannelReader.readChannel(null));
        assertEquals("err", ChannelReader.readChannel(""));
    }

    /** [MD5(md5Of) 每字节减 96][MD5_MAGIC][MAGIC_START][DES(text)][MAGIC_END] */
    private static byte[] channelData(String text, String md5Of) throws Exception {
        // The 32 hex characters of the MD5 are each lowered by 96: '0' to '9' become -48 to -39,
        // and 'a' to 'f' become 1 to 6.
        byte[] md5 = Md5Util.md5OfString(md5Of).getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < md5.length; i++) {
            md5[i] -= 96;
        }
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DES needs exactly 8 key bytes, and this 8-character ASCII key supplies them.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_KEY".getBytes(StandardCharsets.UTF_8), "DES"));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return cat(md5, MD5_MAGIC, MAGIC_START, encrypted, MAGIC_END);
    }

    /** 签名块中渠道为 "np_" + channel，摘要按 signedChannel 和 signedV2 计算。 */
    private String signedApk(String channel, byte[] v2, String signedChannel, byte[] signedV2) throws Exception {
        // The digest is MD5 over the signed channel text followed by the signed v2 bytes. Its 16
        // bytes are appended after the channel record in the entry value.
        byte[] digest = MessageDigest.getInstance("MD5").digest(
                cat(("np_" + signedChannel).getBytes(StandardCharsets.UTF_8), signedV2));
        byte[] channelValue = cat(channelData("np_" + channel, "np_" + channel), digest);
        // Each value is a 4-byte little-endian length followed by the data, wrapped in an id-value
        // pair whose own 8-byte length comes first.
        byte[] pairs = cat(pair(V2_BLOCK_ID, cat(le(v2.length, 4), v2)),
                pair(CHANNEL_BLOCK_ID, cat(le(channelValue.length, 4), channelValue)));
        // The size counts the pairs, the trailing 8-byte size and the 16-byte magic but not the
        // leading size, which matches the finder's offset = cdOffset - size - 8.
        long size = pairs.length + 24;
        byte[] block = cat(le(size, 8), pairs, le(size, 8), "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));

        byte[] zip = zip();
        ByteBuffer eocd = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        // zip() writes no comment, so the EOCD is the last 22 bytes and its central directory
        // offset sits at byte 16 of that record.
        int cdOffset = eocd.getInt(zip.length - 22 + 16);
        // Inserting the block before the central directory moves the directory by block.length.
        // The EOCD in the zip array is patched first, so the tail copied below already carries the
        // new offset.
        eocd.putInt(zip.length - 22 + 16, cdOffset + block.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(zip, 0, cdOffset);
        out.write(block);
        out.write(zip, cdOffset, zip.length - cdOffset);
        return write(out.toByteArray());
    }

    private static byte[] pair(byte[] id, byte[] value) {
        // The pair length counts the 4-byte id plus the value, but not the length field itself.
        return cat(le(id.length + value.length, 8), id, value);
    }

    private static byte[] zip() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(out)) {
            zos.putNextEntry(new ZipEntry("classes.dex"));
            // One small entry is enough to produce an archive with a central directory.
            zos.write(new byte[]{1, 2, 3});
        }
        return out.toByteArray();
    }

    /** 在无注释 ZIP 的 EOCD 末尾写入注释长度和注释字节。 */
    private static byte[] withComment(byte[] zip, byte[] comment) {
        byte[] result = cat(zip, comment);
        // In a comment-less EOCD the comment-length field is the last 2 bytes, at zip.length - 2.
        // The comment length has to fit in 16 bits.
        ByteBuffer.wrap(result).order(ByteOrder.LITTLE_ENDIAN).putShort(zip.length - 2, (short) comment.length);
        return result;
    }

    private String write(byte[] bytes) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), bytes);
        return file.getPath();
    }

    private static byte[] le(long value, int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // Byte i holds bits 8i to 8i+7. Example: le(300, 4) is {0x2c, 0x01, 0, 0}.
            bytes[i] = (byte) (value >>> (8 * i));
        }
        return bytes;
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
