/*
 * Stand-in for the cloud-game SDK (com.sq.sdk.cloudgame, another company's, served by no registry): told when the cloud player's screen is made and when it goes.
 */
package com.sq.sdk.cloudgame;

import android.app.Activity;

public interface ICloudLifecycleListener {
    void onCreate(Activity activity);

    void onDestroy(Activity activity);
}
