/*
 * Stand-in for the cloud-game SDK (com.sq.sdk.cloudgame, another company's, served by no registry): the app-level hook; the SDK keeps the application.
 */
package com.sq.sdk.cloudgame;

import android.app.Application;

public final class CloudSdkSuper {
    static Application application;

    private CloudSdkSuper() {
    }

    public static void onAppCreate(Application app, boolean debug) {
        application = app;
    }
}
