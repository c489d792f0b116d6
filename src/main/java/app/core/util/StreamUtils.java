/*
 * Copies the stream in 4 KB chunks into memory and decodes once at the end in the given charset,
 * so characters split across chunks survive; the caller closes the stream.
 */
package app.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a stream to its end as text. */
public final class StreamUtils {
    private StreamUtils() {
    }

    public static String readString(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(charset);
    }
}
