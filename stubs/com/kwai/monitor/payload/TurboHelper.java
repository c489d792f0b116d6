/*
 * Stand-in for the Kuaishou SDK's channel reader: the channel a Kuaishou-packed APK carries, written by
 * its packer as the "kwai_channel" entry of the APK (a zip); an APK without it has none (null).
 */
package com.kwai.monitor.payload;

import android.content.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class TurboHelper {
    private TurboHelper() {
    }

    public static String getChannel(Context context) {
        String path = context.getApplicationInfo() == null ? null : context.getApplicationInfo().sourceDir;
        if (path == null) return null;
        try (ZipFile zip = new ZipFile(path)) {
            ZipEntry entry = zip.getEntry("kwai_channel");
            if (entry == null) return null;
            try (InputStream in = zip.getInputStream(entry)) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
