/*
 * Builds a signed form: the key is mixed into the MD5 input but never appears in the returned
 * text.
 */
package app.plugin.sdk.util.sign;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Signs a form: the form with "&signature=" MD5(form + "&" + key) appended. */
public final class SignUtil {
    private SignUtil() {
    }

    public static String sign(String key, byte[] content) {
        String form = new String(content, StandardCharsets.UTF_8);
        return form + "&signature=" + md5(form + "&" + key);
    }

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Each byte becomes two lowercase hex digits, so the digest's 16 bytes give 32
                // characters; a byte 0x0a gives "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
