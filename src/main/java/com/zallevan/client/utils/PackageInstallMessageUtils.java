/*
 * Turns raw installer text into decisions: whether it reports low storage, which failure code it
 * names, and whether that code means the cloud phone's copy should be deleted. getFailedCode's
 * result can go straight to shouldDeleteCloudCache, where the empty code from no match never means
 * delete.
 */
package com.zallevan.client.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the package installer's messages. */
public final class PackageInstallMessageUtils {
    /**
     * Matches INSTALL_FAILED_X and INSTALL_PARSE_FAILED_X, where X is upper-case letters and
     * underscores only; a digit or lower-case letter ends the match.
     */
    private static final Pattern CODE = Pattern.compile("INSTALL_(?:PARSE_)?FAILED_[A-Z_]+");

    /** Is it about space running out? */
    public static boolean isNoSpaceMessage(String message) {
        if (message == null) {
            return false;
        }
        String text = message.toLowerCase();
        // The check ignores case, so "ENOSPC" and "INSTALL_FAILED_INSUFFICIENT_STORAGE" both
        // count.
        return text.contains("no space left") || text.contains("enospc") || text.contains("insufficient_storage");
    }

    /** The failure code in the installer's output (such as INSTALL_FAILED_VERSION_DOWNGRADE), or "". */
    public static String getFailedCode(String output) {
        if (output == null) {
            return "";
        }
        Matcher matcher = CODE.matcher(output);
        // Only the first code in the output is returned.
        return matcher.find() ? matcher.group() : "";
    }

    /**
     * Should the cloud phone's copy of the APK go after this failure? Yes when that copy can never be installed
     * (it does not parse, is not a valid APK) or takes the space the phone lacks.
     */
    public static boolean shouldDeleteCloudCache(String code) {
        // Example: INSTALL_PARSE_FAILED_NO_CERTIFICATES is deleted by prefix,
        // INSTALL_FAILED_VERSION_DOWNGRADE is kept.
        return code != null && (code.startsWith("INSTALL_PARSE_FAILED_")
                || code.equals("INSTALL_FAILED_INVALID_APK")
                || code.equals("INSTALL_FAILED_INSUFFICIENT_STORAGE"));
    }
}
