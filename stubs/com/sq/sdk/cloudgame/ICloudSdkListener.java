/*
 * Stand-in for the cloud-game SDK (com.sq.sdk.cloudgame, another company's, served by no registry): the app's part in a cloud session: payments, the session's messages (JSON) and taps on its menu.
 */
package com.sq.sdk.cloudgame;

import android.content.Context;
import android.view.View;

public interface ICloudSdkListener {
    boolean onPayment(Context context, String data);

    boolean onMessage(int code, String message);

    boolean onMenuClick(Context context, View view);
}
