/*
 * Parses server answers given as form strings into maps and builds the text their signature
 * covers. toSignString drops the signature, null and blank fields and sorts the rest by key. One
 * shared INSTANCE carries the params map that a caller fills.
 */
package pay.sdk.core.manager.response;

import com.bramelio.plugin.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** Form answers of the NowPay server: parsing, the text a signature covers, and the form being built. */
public final class ResponseParser {
    private static final ResponseParser INSTANCE = new ResponseParser();

    public final Map<String, String> params = new HashMap<>();

    public static ResponseParser getInstance() {
        return INSTANCE;
    }

    public static HashMap parse(String form) {
        return StringUtils.parseFormString(form, true);
    }

    /** key=value of every non-blank field but the signature, keys sorted, joined by '&'. */
    public static String toSignString(HashMap map) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Object key : map.keySet()) {
            Object value = map.get(key);
            // Example: {b=2, a=1, signature=x, c=" "} gives a=1&b=2.
            if (!"signature".equals(key) && value != null && !StringUtils.isBlank(value.toString())) {
                sorted.put(key.toString(), value.toString());
            }
        }
        return StringUtils.createFormString(sorted, false, false);
    }
}
