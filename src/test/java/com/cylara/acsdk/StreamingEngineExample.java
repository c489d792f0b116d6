/*
 * A runnable example of the streaming engine. It sets the engine up and initialises it in an acsdk
 * folder under the app's files dir, and prints the bundle version before and after setting it. It
 * then feeds ten 20 ms PCM frames to an AudioTrackPlayer and compares them with the bytes
 * Robolectric's shadow audio track receives. Last, it binds a plain View to a VideoViewPlayer,
 * switches orientation twice and dispatches one touch, printing the window size, the input mode
 * and the recorded touches.
 */
package com.cylara.acsdk;

import android.app.Application;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.adapter.JniNative;
import com.cylara.acsdk.adapter.StreamSdkW;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.media.play.AudioTrackPlayer;
import com.cylara.acsdk.media.play.VideoViewPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Example of the streaming engine library: sets the engine up in a folder, plays PCM audio through the
 * render thread of an AudioTrackPlayer and drives a video view. Run: mvn -B -o test -Dtest=StreamingEngineExample
 */
@RunWith(RobolectricTestRunner.class)
public class StreamingEngineExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "acsdk");
        SdkCore.setup(app, dir);
        SdkCore.init(app, dir, false);
        // Prints the storage path and the calls the native layer recorded during setup and init.
        System.out.println("engine set up in " + JniNative.storagePath + ": " + JniNative.calls);
        System.out.println("bundle version " + SdkCore.getBundleVersion());
        SdkCore.setBundleVersion("1.0");
        System.out.println("bundle version now " + SdkCore.getBundleVersion());
        System.out.println("location permissions granted: " + SdkCore.hasPermissions(SdkCore.getPermissions()));

        AtomicInteger played = new AtomicInteger();
        // The shadow reports every write to any AudioTrack, so played sums the bytes the render
        // thread actually wrote.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        AudioTrackPlayer audio = new AudioTrackPlayer();
        Bundle params = new Bundle();
        params.putInt("sampleRate", 48000);
        params.putInt("channels", 2);
        // The sample rate and channel count reach the player through a Bundle under these two
        // keys.
        audio.configure(params);
        audio.start();
        int fed = 0;
        for (int i = 0; i < 10; i++) {
            // 3840 bytes = 48000 samples/s × 0.02 s × 2 channels × 2 bytes, which means 16-bit
            // samples.
            byte[] frame = new byte[3840]; // 20 ms of 48 kHz stereo
            fed += frame.length;
            audio.feed(new FrameSample(ByteBuffer.wrap(frame)));
            // The sleep paces feeding at about real time, one frame per 20 ms.
            Thread.sleep(20);
        }
        long deadline = System.currentTimeMillis() + 10000; // the render thread's first AudioTrack may come late
        // Stops once played stays the same across a 200 ms poll, but keeps waiting while it is
        // still 0, until the 10 s deadline passes.
        for (int last = -1; played.get() != last || last == 0 && System.currentTimeMillis() < deadline; Thread.sleep(200)) {
            last = played.get();
        }
        // Bytes fed but never written are reported as the dropped count, e.g. 38400 fed and 34560
        // played prints 3840.
        System.out.println("audio: fed " + fed + " bytes, played " + played.get()
                + (played.get() < fed ? " (" + (fed - played.get()) + " stale bytes dropped)" : ""));
        // Commands are sent by name, with their argument as the second parameter.
        audio.command("setMute", true);
        audio.release();
        System.out.println("audio player released");

        VideoViewPlayer video = new VideoViewPlayer();
        View view = new View(app);
        video.command("setUICallback", (com.cylara.acsdk.player.UICallback) (v, e) ->
                System.out.println("UI callback: touch at " + e.getX() + "," + e.getY()));
        // The callback is set before the view is bound.
        video.command("bindVideoView", view);
        video.command("changeOrientation", new Point(0, 1));
        // The view is laid out at 1280×720 only after the first orientation change.
        view.layout(0, 0, 1280, 720);
        System.out.println("portrait window " + StreamSdkW.StreamSdkY().width + "x" + StreamSdkW.StreamSdkY().height
                + ", input mode " + AcsInputEx.mode);
        video.command("changeOrientation", new Point(0, 2));
        System.out.println("landscape window " + StreamSdkW.StreamSdkY().width + "x" + StreamSdkW.StreamSdkY().height
                + ", input mode " + AcsInputEx.mode);
        // A single ACTION_DOWN at the centre of the 1280×720 view; the print below counts what the
        // input adapter recorded.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 640, 360, 0));
        System.out.println("touches sent to the cloud phone: " + video.inputAdapter.touches.size());
    }
}
