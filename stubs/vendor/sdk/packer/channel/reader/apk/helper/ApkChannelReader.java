/*
 * Stand-in for the APK channel packer's reader: finds the APK Signing Block (the block just before the
 * zip central directory, ending with the magic "APK Sig Block 42"), splits it into its id -> value
 * pairs, and reads the channel a packer wrote into the zip comment (the comment text, UTF-8).
 */
package vendor.sdk.packer.channel.reader.apk.helper;

import vendor.signing.apk.block.error.MissingSignatureBlockException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ApkChannelReader {
    /** the channel read from the APK, once read */
    public static String cachedChannel;
    private static final long MAGIC_LO = 0x20676953204b5041L, MAGIC_HI = 0x3234206b636f6c42L;

    private ApkChannelReader() {
    }

    /** The end of central directory record: its offset in the file and the record itself. */
    private static ByteBuffer eocd(RandomAccessFile f) throws IOException {
        long len = f.length();
        int max = (int) Math.min(len, 22 + 0xffff);
        byte[] tail = new byte[max];
        f.seek(len - max);
        f.readFully(tail);
        for (int i = max - 22; i >= 0; i--) {
            ByteBuffer b = ByteBuffer.wrap(tail, i, max - i).slice().order(ByteOrder.LITTLE_ENDIAN);
            if (b.getInt(0) == 0x06054b50 && (b.getShort(20) & 0xffff) == max - i - 22) return b;
        }
        throw new IOException("not a zip file");
    }

    /** The pairs of the APK Signing Block (between its two size fields). */
    public static ByteBuffer findSigningBlock(File apk) throws IOException, MissingSignatureBlockException {
        try (RandomAccessFile f = new RandomAccessFile(apk, "r")) {
            long cdOffset = eocd(f).getInt(16) & 0xffffffffL;
            if (cdOffset < 32) throw new MissingSignatureBlockException("no room for a signing block");
            byte[] footer = new byte[24];
            f.seek(cdOffset - 24);
            f.readFully(footer);
            ByteBuffer foot = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN);
            if (foot.getLong(8) != MAGIC_LO || foot.getLong(16) != MAGIC_HI) {
                throw new MissingSignatureBlockException("no APK Sig Block 42 before the central directory");
            }
            long size = foot.getLong(0);
            if (size < 24 || size > cdOffset - 8) throw new MissingSignatureBlockException("bad signing block size");
            byte[] pairs = new byte[(int) (size - 24)];
            // The block's leading 8-byte size field sits just before cdOffset - size, because the
            // size counts everything after that field. This stub seeks past it and never reads it.
            // Readers built on apksig read both size fields and reject the block when they differ.
            f.seek(cdOffset - size);
            f.readFully(pairs);
            return ByteBuffer.wrap(pairs).order(ByteOrder.LITTLE_ENDIAN);
        }
    }

    /** Each pair (uint64 length, uint32 id, value) as id -> its value (a slice of the block). */
    public static Map<Integer, ByteBuffer> parseIdValues(ByteBuffer pairs) throws IOException {
        Map<Integer, ByteBuffer> values = new LinkedHashMap<>();
        ByteBuffer b = pairs.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        while (b.remaining() >= 12) {
            long len = b.getLong();
            if (len < 4 || len > b.remaining()) throw new IOException("bad signing block pair");
            int id = b.getInt();
            ByteBuffer value = b.slice();
            value.limit((int) len - 4);
            values.put(id, value);
            b.position(b.position() + (int) len - 4);
        }
        return values;
    }

    /** The zip comment as the channel; null when there is none. */
    public static String readCommentChannel(File apk) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(apk, "r")) {
            ByteBuffer e = eocd(f);
            int n = e.getShort(20) & 0xffff;
            if (n == 0) return null;
            byte[] comment = new byte[n];
            e.position(22);
            e.get(comment);
            return new String(comment, StandardCharsets.UTF_8).trim();
        }
    }
}
