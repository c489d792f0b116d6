/*
 * Robolectric tests of the streaming SDK. setUp initialises SdkCore under the app's files folder
 * and registers a ShadowAudioTrack listener that appends every byte any AudioTrack writes to
 * played, so the audio tests compare played with the PCM they fed. The tests cover engine setup
 * and the bundle version kept in shared preferences, the permission request through
 * PermissionActivity, config flags and perf levels read from Bundles, the AudioTrackPlayer's
 * ordering, stale-audio dropping and mute, VideoViewPlayer commands, touches and layout, and
 * RingBuffer locking and wrapping. The listener is registered on the shadow class rather than on
 * one track, so tearDown must remove it after every test.
 */
package com.cylara.acsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.adapter.JniNative;
import com.cylara.acsdk.adapter.StreamSdkW;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.play.AudioTrackPlayer;
import com.cylara.acsdk.media.play.VideoViewPlayer;
import com.cylara.acsdk.tools.RingBuffer;
import com.cylara.acsdk.widget.PermissionActivity;
import com.cylara.acsdk.widget.PermissionListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StreamingEngineTest {
    /**
     * Collects the output of every AudioTrack made during a test, in write order; tests call reset
     * between phases so each comparison covers only the audio fed since then.
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private final ShadowAudioTrack.OnAudioDataWrittenListener recorder = (track, data, format) -> played.write(data, 0, data.length);
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test so each starts with an initialised core; the setup test then
        // initialises again with its own folder.
        SdkCore.init(app, new File(app.getFilesDir(), "acsdk"));
        ShadowAudioTrack.addAudioDataListener(recorder);
    }

    @After
    public void tearDown() {
        // Without this removal the listener would stay registered across tests and keep writing
        // into the played stream of an earlier test instance.
        ShadowAudioTrack.removeAudioDataListener(recorder);
    }

    @Test
    public void setupAndInitSetTheEngineUpInTheFolderAndKeepTheBundleVersion() throws Exception {
        File dir = new File(app.getFilesDir(), "engine");
        SdkCore.setup(app, dir);
        SdkCore.init(app, dir, true);

        // The native side is given the engine folder for storage and the app's cache folder for
        // its cache.
        assertEquals(dir.getAbsolutePath(), JniNative.storagePath);
        assertEquals(app.getCacheDir().getAbsolutePath(), JniNative.cachePath);
        String log = new String(Files.readAllBytes(new File(dir, "log/acsdk.log").toPath()));
        assertTrue(log, log.contains("AppMain: acsdk stand-in, build 0"));
        assertTrue(SdkCore.getConfig().getPerfConfig().timestamp > 0);

        // Before any set call the bundle version reads "0.0"; setBundleVersion writes it under
        // "bundleVersion" in the preferences named after the package, so it is kept after the
        // process ends.
        assertEquals("0.0", SdkCore.getBundleVersion());
        SdkCore.setBundleVersion("2.3");
        assertEquals("2.3", SdkCore.getBundleVersion());
        assertEquals("2.3", app.getSharedPreferences(app.getPackageName(), 0).getString("bundleVersion", null));
    }

    @Test
    public void permissionsAreAskedAndTheAnswerGoesToTheListener() {
        // Two permissions come back here: the result array below has two entries, and the second
        // one, ACCESS_COARSE_LOCATION, is the entry the denial names.
        String[] location = SdkCore.getPermissions();
        List<String> answers = new ArrayList<>();
        PermissionListener listener = new PermissionListener() {
            @Override
            public void onGranted(String[] permissions) {
                answers.add("granted " + permissions.length);
            }

            @Override
            public void onDenied(String[] denied) {
                answers.add("denied " + String.join(",", denied));
            }
        };
        // Robolectric grants nothing until grantPermissions is called, so the check is false at
        // first.
        assertFalse(SdkCore.hasPermissions(location));

        // With a permission missing, the request starts PermissionActivity instead of answering at
        // once; the started intent is reused to build the activity so it gets the same extras.
        SdkCore.requestPermissions(listener, location);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        int request = shadowOf(activity).getLastRequestedPermission().requestCode;
        assertArrayEquals(location, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The first entry is granted and the second denied, so the listener gets only onDenied
        // with the denied name and never onGranted, and the activity finishes.
        activity.onRequestPermissionsResult(request, location,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("denied " + Manifest.permission.ACCESS_COARSE_LOCATION), answers);
        assertTrue(activity.isFinishing());

        shadowOf(app).grantPermissions(location);
        assertTrue(SdkCore.hasPermissions(location));
        // Once everything is granted, the request answers at once through onGranted with both
        // names and starts no activity, which is why the second answer is already there.
        SdkCore.requestPermissions(listener, location);
        assertEquals("granted 2", answers.get(1));
    }

    @Test
    public void configFlagsComeFromTheBundles() {
        Bundle flags = new Bundle();
        flags.putBoolean("enableSensor", false);
        flags.putBoolean("enableLocalIME", true);
        flags.putInt("pauseTracks", 5);
        // isLocationEnabled is true although the bundle never set it.
        SdkConfig.loadFrom(flags);
        assertFalse(SdkConfig.isSensorEnabled());
        assertTrue(SdkConfig.isLocationEnabled());
        assertTrue(SdkConfig.isLocalImeEnabled());
        assertEquals(5, SdkConfig.getPauseTracks());

        Bundle perf = new Bundle();
        perf.putInt("enableCtrlPerf", 1);
        perf.putInt("enableVideoPerf", 2);
        perf.putInt("enableMicrophonePerf", 3);
        // Perf keys the bundle lacks (audio, camera) read back as -1, while enableMicrophonePerf
        // lands in the microphone config's perfLevel.
        SdkConfig.applyPerfBundle(perf);
        SdkConfig.PerfConfig config = SdkCore.getConfig().getPerfConfig();
        assertEquals(1, config.ctrlPerf);
        assertEquals(-1, config.audioPerf);
        assertEquals(2, config.videoPerf);
        assertEquals(-1, SdkCore.getConfig().getCameraConfig().perfLevel);
        assertEquals(3, SdkCore.getConfig().getMicrophoneConfig().perfLevel);
    }

    /**
     * Builds a repeatable pattern (i * 7 + seed, cut to a byte). Seed 1 gives 1, 8, 15, ..., so a
     * dropped, shifted or reordered chunk changes the bytes compared.
     */
    private static byte[] pcm(int length, int seed) {
        byte[] pcm = new byte[length];
        for (int i = 0; i < length; i++) {
            pcm[i] = (byte) (i * 7 + seed);
        }
        return pcm;
    }

    /**
     * configure comes before onCreate so the track is created with this sample rate and channel
     * count.
     */
    private AudioTrackPlayer player(int sampleRate, int channels) {
        AudioTrackPlayer player = new AudioTrackPlayer();
        Bundle params = new Bundle();
        params.putInt("sampleRate", sampleRate);
        params.putInt("channels", channels);
        player.configure(params);
        player.onCreate();
        return player;
    }

    /**
     * Each render call plays only part of what is queued; the step counts used below are enough to
     * drain what each test feeds.
     */
    private void render(AudioTrackPlayer player, int steps) {
        for (int i = 0; i < steps; i++) {
            player.render();
        }
    }

    @Test
    public void pcmFramesArePlayedInOrder() {
        AudioTrackPlayer player = player(8000, 1);
        byte[] first = pcm(3000, 1);
        byte[] second = pcm(2000, 5);
        assertTrue(player.feed(new FrameSample(ByteBuffer.wrap(first))));
        // feed takes both sample types, and the output is the first buffer followed directly by
        // the second.
        assertTrue(player.feed(new StreamSample(ByteBuffer.wrap(second))));
        render(player, 10);

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(first, 0, first.length);
        expected.write(second, 0, second.length);
        assertArrayEquals(expected.toByteArray(), played.toByteArray());
        player.release();
    }

    @Test
    public void staleAudioPastATenthOfTheBufferIsDroppedAChunkAtATime() {
        AudioTrackPlayer player = player(8000, 1); // a 102400-byte buffer: stale past 10240 bytes
        byte[] pcm = pcm(20000, 3);
        // 20000 bytes is past the 10240-byte limit, so rendering drops one 4096-byte chunk from
        // the front. The 15904 bytes left are still past the limit, but no second drop comes
        // within 600 ms.
        player.feed(new FrameSample(ByteBuffer.wrap(pcm)));
        render(player, 30);
        // one 4096-byte chunk dropped; not again within 600 ms
        assertEquals(20000 - 4096, played.size());
        assertArrayEquals(java.util.Arrays.copyOfRange(pcm, 4096, 20000), played.toByteArray());

        played.reset();
        // 8000 bytes is under the 10240-byte limit, so nothing is dropped.
        byte[] late = pcm(8000, 9);
        player.feed(new FrameSample(ByteBuffer.wrap(late)));
        render(player, 30);
        assertArrayEquals(late, played.toByteArray()); // not past the threshold: kept

        played.reset();
        player.feed(new FrameSample(ByteBuffer.wrap(pcm)));
        // Under Robolectric this sleep moves the clock forward 700 ms, past the 600 ms window, so
        // one chunk is dropped again.
        SystemClock.sleep(700);
        render(player, 30);
        assertEquals(20000 - 4096, played.size());
    }

    @Test
    public void mutedPlayerHoldsItsAudioUntilUnmuted() {
        AudioTrackPlayer player = player(8000, 2);
        byte[] pcm = pcm(4000, 2);
        // While muted, render writes nothing but keeps the data queued. After unmuting, all 4000
        // bytes play in order, so mute holds audio rather than discarding it.
        player.command("setMute", true);
        player.feed(new FrameSample(ByteBuffer.wrap(pcm)));
        render(player, 10);
        assertEquals(0, played.size());

        player.command("setMute", false);
        render(player, 10);
        assertArrayEquals(pcm, played.toByteArray());
    }

    @Test
    public void videoViewCommandsTouchesAndLayout() {
        VideoViewPlayer player = new VideoViewPlayer();
        List<MotionEvent> uiTouches = new ArrayList<>();
        View view = new View(app);
        // The lambda is cast to UICallback so command receives that type; command returns true
        // when it accepts the callback.
        assertTrue(player.command("setUICallback", (com.cylara.acsdk.player.UICallback) (v, e) -> uiTouches.add(e)));
        player.command("bindVideoView", view);
        player.command("changeOrientation", new Point(0, 0x0201)); // mode 1 (portrait), screen mode 2
        // The view is laid out 1920 by 1080, yet in portrait mode the size handed to StreamSdkY is
        // swapped to 1080 wide and 1920 high.
        view.layout(0, 0, 1920, 1080);
        assertEquals(1080, StreamSdkW.StreamSdkY().width);
        assertEquals(1920, StreamSdkW.StreamSdkY().height);
        assertEquals(1, AcsInputEx.mode);
        assertEquals(2, AcsInputEx.screenMode);

        // In landscape the size keeps the layout's own order; the screen-mode byte here is 0.
        player.command("changeOrientation", new Point(0, 2)); // mode 2 (landscape)
        assertEquals(1920, StreamSdkW.StreamSdkY().width);
        assertEquals(1080, StreamSdkW.StreamSdkY().height);

        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0);
        // One touch on the bound view reaches both the UI callback and the input adapter, and its
        // coordinates pass through unchanged (y stays 200).
        assertTrue(view.dispatchTouchEvent(down));
        assertEquals(1, uiTouches.size());
        assertEquals(1, player.inputAdapter.touches.size());
        assertEquals(200f, player.inputAdapter.touches.get(0).getY(), 0f);

        // Binding null clears videoView and stops forwarding, so the same touch reaches neither
        // receiver again.
        player.command("bindVideoView", null);
        view.dispatchTouchEvent(down);
        assertEquals(1, uiTouches.size());
        assertNull(player.videoView);
    }

    /**
     * Returns -1 when no write lock can be had because the buffer is full; otherwise returns what
     * writeUnlock commits, which can be less than the bytes given.
     */
    private static int write(RingBuffer rb, byte[] bytes) {
        RingBuffer.Lock lock = rb.writeLock();
        if (lock == null) {
            return -1;
        }
        rb.write(lock, ByteBuffer.wrap(bytes));
        return rb.writeUnlock(lock);
    }

    /**
     * Returns an empty array when nothing is readable, and otherwise only the n bytes actually
     * read.
     */
    private static byte[] read(RingBuffer rb, int max) {
        RingBuffer.Lock lock = rb.readLock();
        if (lock == null) {
            return new byte[0];
        }
        byte[] out = new byte[max];
        int n = rb.read(lock, out, 0, max);
        rb.readUnlock(lock);
        return java.util.Arrays.copyOf(out, n);
    }

    @Test
    public void ringBufferWrapsAndDropsWhatDoesNotFit() {
        // An empty buffer has nothing to lock for reading, so readLock returns null.
        RingBuffer rb = new RingBuffer(10);
        assertNull(rb.readLock());
        assertEquals(6, write(rb, new byte[]{1, 2, 3, 4, 5, 6}));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, read(rb, 4));
        // 4 free up to the end, 4 more wrapped to the start; 8 fit, the last 2 are dropped
        assertEquals(8, write(rb, new byte[]{7, 8, 9, 10, 11, 12, 13, 14, 15, 16}));
        // All 10 bytes are now filled, so there is no write lock and the helper returns -1.
        assertEquals(-1, write(rb, new byte[]{17}));
        // The readable data starts at offset 4: 6 bytes run to the end (5 to 10) and 4 more wrap
        // to the start (11 to 14).
        RingBuffer.Lock lock = rb.readLock();
        assertEquals(6, lock.first);
        assertEquals(4, lock.wrapped);
        assertArrayEquals(new byte[]{5, 6, 7, 8, 9, 10, 11, 12, 13, 14}, read(rb, 10));
        assertNull(rb.readLock());
    }

    @Test
    public void locksRoundDownToWholeFrames() {
        RingBuffer rb = new RingBuffer(16);
        write(rb, new byte[12]);
        read(rb, 12);
        RingBuffer.Lock lock = rb.writeLock(); // 4 to the end, 12 wrapped
        // write takes all 7 bytes, but alignDown(4) cuts the lock to whole 4-byte frames, so only
        // 4 are committed and the other 3 are never readable.
        assertEquals(7, rb.write(lock, ByteBuffer.wrap(new byte[]{1, 2, 3, 4, 5, 6, 7})));
        assertEquals(4, lock.alignDown(4));
        assertEquals(4, rb.writeUnlock(lock));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, read(rb, 16));

        // A fresh lock is edited by hand to test a split region: 3 + 3 = 6 bytes round down to 4,
        // and the cut comes off the wrapped part, leaving 3 first and 1 wrapped.
        RingBuffer.Lock wrapped = new RingBuffer(16).writeLock();
        wrapped.first = 3;
        wrapped.wrapped = 3;
        assertEquals(4, wrapped.alignDown(4));
        assertEquals(3, wrapped.first);
        assertEquals(1, wrapped.wrapped);
    }
}
