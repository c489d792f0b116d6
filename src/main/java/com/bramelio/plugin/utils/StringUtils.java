/*
 * String helpers for the plugin's form text: a blank check, null-safe equality, and parsing and
 * building of key=value pairs joined by '&'.
 */
package com.bramelio.plugin.utils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import com.galravex.pay.net.request.BaseRequest;

/** Blank/equal checks and the plugin's key=value&key=value forms. */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isBlank(String s) {
        // Whitespace-only counts as blank, e.g. "  ".
        return s == null || s.trim().isEmpty();
    }

    public static boolean isEquals(String a, String b) {
        // Two nulls are equal; a null and a non-null are not.
        return a == null ? b == null : a.equals(b);
    }

    /** Parses a form; with decode the values are URL-decoded (a key without '=' gets ""). */
    public static HashMap<String, String> parseFormString(String form, boolean decode) {
        HashMap<String, String> map = new HashMap<>();
        if (form == null) {
            return map;
        }
        // String.split drops trailing empty pieces, so "a=1&" yields just one pair.
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                BaseRequest.appendParam(new StringBuilder(pair), true, "", map, decode);
            } else {
                // Only the first '=' splits, so "a=b=c" gives key "a" and value "b=c".
                BaseRequest.appendParam(new StringBuilder(pair.substring(eq + 1)), false, pair.substring(0, eq), map, decode);
            }
        }
        return map;
    }

    /** Builds a form in the map's order; skipBlank leaves out blank values, encode URL-encodes them. */
    public static String createFormString(Map map, boolean skipBlank, boolean encode) {
        StringBuilder form = new StringBuilder();
        for (Object key : map.keySet()) {
            Object value = map.get(key);
            // A null value is written as "", so with skipBlank it is left out.
            String text = value == null ? "" : value.toString();
            if (skipBlank && isBlank(text)) {
                continue;
            }
            if (encode) {
                try {
                    // Keys are never encoded; a value "a b" becomes "a+b".
                    text = URLEncoder.encode(text, "UTF-8");
                } catch (Exception e) {
                    text = "";
                }
            }
            // The '&' goes only between pairs, so an empty map gives "".
            form.append(form.length() == 0 ? "" : "&").append(key).append('=').append(text);
        }
        return form.toString();
    }
}
