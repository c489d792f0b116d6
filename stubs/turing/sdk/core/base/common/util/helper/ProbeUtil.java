/* Stand-in for a Turing SDK helper (another company's internals, served by no registry): hex encoding, bit masks, locales. */
package turing.sdk.core.base.common.util.helper;

import android.content.Context;
import android.os.LocaleList;

import com.tencent.turingfd.sdk.ams.ad.Hydra;

public class ProbeUtil {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** The bytes as lower-case hex. */
    public static String encode(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 15]).append(HEX[b & 15]);
        }
        return sb.toString();
    }

    /** mask with the given bit set when flag is true. */
    public static int combine(int mask, boolean flag, int bit) {
        return flag ? mask | (1 << bit) : mask;
    }

    /** The locales the app's configuration holds, in order of preference. */
    public static Hydra fetchLocaleList(Context context) {
        Hydra hydra = new Hydra();
        LocaleList list = context.getResources().getConfiguration().getLocales();
        for (int i = 0; i < list.size(); i++) {
            hydra.locales.add(list.get(i));
        }
        return hydra;
    }
}
