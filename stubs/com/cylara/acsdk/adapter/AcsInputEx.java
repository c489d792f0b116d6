/*
 * Stand-in for the streaming engine's native input adapter (JNI), which sends touches to the cloud phone:
 * keeps the touches and the screen modes it is given.
 */
package com.cylara.acsdk.adapter;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AcsInputEx {
    public static volatile int mode = -1;
    public static volatile int screenMode = -1;
    public final List<MotionEvent> touches = Collections.synchronizedList(new ArrayList<>());

    public boolean onTouch(View view, MotionEvent event) {
        touches.add(MotionEvent.obtain(event));
        return true;
    }

    public static void StreamSdkE(int newMode, int newScreenMode) {
        mode = newMode;
        screenMode = newScreenMode;
    }
}
