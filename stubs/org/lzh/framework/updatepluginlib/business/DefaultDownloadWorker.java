/*
 * Stand-in for UpdatePlugin's download worker (the library is not served by Maven Central): downloads
 * the APK over HTTP into the app's cache, reporting progress.
 */
package org.lzh.framework.updatepluginlib.business;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultDownloadWorker {

    /** Progress of one download. */
    public interface Progress {
        void onProgress(long current, long total);
    }

    public File download(String url, File target, Progress progress) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            long total = connection.getContentLengthLong();
            target.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                long current = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    progress.onProgress(current, total < 0 ? current : total);
                }
            }
            return target;
        } finally {
            connection.disconnect();
        }
    }
}
