package com.galravex.cloudphone;

/** The cloud phone module's build: its flavour for a game that embeds it, a release build. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "external";

    private BuildConfig() {
    }
}
