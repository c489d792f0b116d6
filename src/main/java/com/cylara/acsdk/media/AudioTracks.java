/*
 * Wraps AudioTrack calls with logging. play and stop catch the IllegalStateException AudioTrack
 * throws in a wrong state and log it instead of passing it up, while release lets any exception
 * through. The success line is logged only when the call returned.
 */
package com.cylara.acsdk.media;

import android.media.AudioTrack;

import com.cylara.utils.Log;

/** Play, stop and release of an AudioTrack, each logged under the renderer's tag. */
public final class AudioTracks {
    public static void play(String tag, AudioTrack track) {
        try {
            track.play();
            Log.info(tag, "AudioTrack play");
        } catch (IllegalStateException e) {
            Log.error(tag, "AudioTrack play: " + e.getMessage());
        }
    }

    public static void stop(String tag, AudioTrack track) {
        try {
            track.stop();
            Log.info(tag, "AudioTrack stop");
        } catch (IllegalStateException e) {
            Log.error(tag, "AudioTrack stop: " + e.getMessage());
        }
    }

    public static void release(String tag, AudioTrack track) {
        track.release();
        Log.info(tag, "AudioTrack release");
    }
}
