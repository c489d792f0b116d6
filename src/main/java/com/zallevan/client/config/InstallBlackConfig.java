/*
 * Checks a package name against a fixed list of system packages.
 */
package com.zallevan.client.config;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** Apps that are never installed on a cloud phone: its own system apps. */
public final class InstallBlackConfig {
    /**
     * Set.of is read-only, so its values are copied into a copy-on-write set, which can be read or
     * added to from any thread.
     */
    public static final Set<String> BLACK_LIST = new CopyOnWriteArraySet<>(Set.of(
            "android", "com.android.systemui", "com.android.settings", "com.android.packageinstaller"));

    public static boolean hasAppInBlackList(String pkgName) {
        // Null is never on the list, so a null name gives false.
        return pkgName != null && BLACK_LIST.contains(pkgName);
    }
}
