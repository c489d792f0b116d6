/*
 * Stand-in for the Hume (ByteDance) channel reader: load reads the APK (applicationInfo.sourceDir) once;
 * channelInfo[0] is the JSON the Hume packer wrote into the APK Signing Block under id 0x68756d65,
 * channelInfo[1] the one it wrote as the zip entry "META-INF/hume_channel.json"; null where absent.
 */
package vendor.sdk.hume.channel;

import android.content.Context;

import vendor.sdk.packer.channel.reader.apk.helper.ApkChannelReader;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ChannelConfig {
    public static boolean initialized;
    public static final String[] channelInfo = new String[2];

    private ChannelConfig() {
    }

    public static void load(Context context) {
        channelInfo[0] = channelInfo[1] = null;
        String path = context.getApplicationInfo() == null ? null : context.getApplicationInfo().sourceDir;
        if (path == null || !new File(path).isFile()) return;
        try {
            ByteBuffer v = ApkChannelReader.parseIdValues(ApkChannelReader.findSigningBlock(new File(path))).get(0x68756d65);
            if (v != null) {
                byte[] b = new byte[v.remaining()];
                v.duplicate().get(b);
                channelInfo[0] = new String(b, StandardCharsets.UTF_8);
            }
        } catch (Exception ignored) {
        }
        try (ZipFile zip = new ZipFile(path)) {
            ZipEntry entry = zip.getEntry("META-INF/hume_channel.json");
            if (entry != null) {
                try (InputStream in = zip.getInputStream(entry)) {
                    channelInfo[1] = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        } catch (Exception ignored) {
        }
    }
}
