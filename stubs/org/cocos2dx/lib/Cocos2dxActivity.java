/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity (another company's engine, not served by any
 * registry). It is a plain Activity: it loads no native code and has no GL surface, so work handed to
 * the "GL thread" runs on the main looper, where the game side of the stand-in (AndroidNDKHelper) sees it.
 * As the engine's GL view takes the back key, back does not finish the activity by itself: the game ends
 * it (exitGame).
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {

    private final Handler glHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onBackPressed() {
    }

    /**
     * The engine queues this on its GL view's render thread; here it waits behind the main
     * thread's current message.
     */
    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }

    /** The engine's emulator check: the build fingerprint and model of an emulator image. */
    public boolean isRuningInEmulator() {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator") || fingerprint.startsWith("robolectric")
                || model.contains("Emulator") || model.contains("Android SDK built for");
    }
}
