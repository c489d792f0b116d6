/*
 * Receives touches on the video view, with the view and its MotionEvent.
 */
package com.cylara.acsdk.player;

import android.view.MotionEvent;
import android.view.View;

/** The UI's callback from the video view (handed in with the "setUICallback" command). */
public interface UICallback {
    void onTouch(View view, MotionEvent event);
}
