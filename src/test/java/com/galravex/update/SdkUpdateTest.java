/*
 * Drives the SDK's self-update end to end inside Robolectric. init sends the upgrade check to
 * game.server, and SdkUpdateRoutes.offer sets the answer each test gets. The tests read and click
 * the ForceUpdateActivity that follows by view id name. The download runs through the shadow
 * DownloadManager's queue: game.download pushes bytes and completion, and poll advances the
 * main-looper clock so the screen's progress timer fires. The installer is checked through
 * game.outside, the intents started outside the app. Static state (the ad channel, FileProvider's
 * root cache, the offered update) is reset around each test because it outlives a single test.
 */
package com.galravex.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.galravex.lib.network.net.HttpConstant;
import com.galravex.update.view.ForceUpdateActivity;
import com.urlhttp.CallBack;
import com.urlhttp.HttpUtil;
import com.urlhttp.Request;
import com.urlhttp.Response;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.Game;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import standin.SdkUpdateRoutes;

/**
 * The SDK's self-update from SDK init: the check, the update screen, the APK download through
 * DownloadManager and the installer. Robolectric's DownloadManager only keeps the queue, so the tests do
 * the download service's part: fetch the queued URI from the stand-in into the request's destination,
 * report the bytes in the queue, and broadcast ACTION_DOWNLOAD_COMPLETE with the id.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkUpdateTest {
    /**
     * The running app under test. The restart test replaces it, so helpers always read it through
     * this field and never keep their own copy.
     */
    private Game game;

    @Before
    public void launch() throws Exception {
        // The ad channel is static, and one test sets it to a value that stops the screen.
        // Clearing it here keeps the order of tests from mattering.
        HttpConstant.SDK_AD_CHANNEL = "";
        // FileProvider keeps the roots it read, and each test has its own files dir
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is static, so get(null) reads it. Left alone, getUriForFile would resolve against
        // roots read from an earlier test's files dir.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Each test starts from a fresh app stack. The SDK is not initialised here, so each test
        // first chooses the update to offer and then calls init.
        game = Game.launch();
    }

    @After
    public void offerNothing() {
        // Type 0 with no version, content or APK offers no update, so a leftover offer cannot
        // raise a screen in a later test.
        SdkUpdateRoutes.offer(0, null, null, null);
        HttpConstant.SDK_AD_CHANNEL = "";
    }

    private void init() throws Exception {
        // The JSON's baseUrl points the SDK at game.server, so the upgrade check (counted by
        // checks()) and the APK fetch both land on the routes this test offered.
        game.call("GN_SDKinit", "{\"gameId\":\"1001\",\"channelId\":\"1\",\"baseUrl\":\"" + game.server.url("") + "\"}");
    }

    private ForceUpdateActivity updateScreen() throws InterruptedException {
        // The screen only starts after the check's HTTP answer comes back, so this waits up to
        // 5000 ms instead of reading top() once.
        assertNotNull("no update screen", game.waitFor(() -> game.top() instanceof ForceUpdateActivity, 5000));
        return (ForceUpdateActivity) game.top();
    }

    private String text(String id) {
        return ((TextView) game.view(id)).getText().toString();
    }

    private int visibility(String id) {
        return game.view(id).getVisibility();
    }

    private void click(String id) {
        game.view(id).performClick();
        // Idling after the click lets the work it posted run (queueing the download, swapping
        // labels and views) before the caller asserts.
        game.idle();
    }

    private DownloadManager downloads() {
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** The ids of every download in the queue. */
    private long[] queued() {
        // A Query with no filter lists every download. The cursor starts before the first row, so
        // moveToNext both advances and ends the loop, and getCount sizes the array up front.
        try (Cursor cursor = downloads().query(new DownloadManager.Query())) {
            long[] ids = new long[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                ids[i] = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
            }
            return ids;
        }
    }

    /** Half a second on the clock: the screen's progress polling runs. */
    private void poll() {
        // Only idleFor moves the looper's clock, which the screen's delayed progress callbacks
        // need. game.idle then drains whatever they posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        game.idle();
    }

    /** The installer the code started, with the bytes of the APK it was handed. */
    private byte[] installed(String version) throws Exception {
        // The last intent sent outside must be the installer: a VIEW of the APK MIME type with
        // read permission granted. Its data must be the FileProvider URI of the expected file, and
        // the returned bytes let the caller compare what was installed with what was downloaded.
        assertFalse("no installer started", game.outside.isEmpty());
        Intent intent = game.outside.get(game.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = apkFile(version);
        assertEquals(FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.galravex.security.fileprovider", apk),
                intent.getData());
        return Files.readAllBytes(apk.toPath());
    }

    private File apkFile(String version) {
        // For version "2.0.1" this gives app_update_2.0.1.apk in the app's external Downloads
        // files dir. Tests also write here to stage an earlier download.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "app_update_" + version + ".apk");
    }

    private long checks() {
        // Counts upgrade checks in the server's request log, so a test can prove a check was made
        // even when no screen follows.
        return game.server.requests().stream().filter(r -> r.equals("POST /api/v1/app/upgrade")).count();
    }

    private boolean apkFetched(String version) {
        // True once the server has served that version's APK, e.g. "GET /sdk/apk/3.0.0.apk".
        return game.server.requests().contains("GET /sdk/apk/" + version + ".apk");
    }

    /** Waits until the update check's answer has been handled on the main thread (one HTTP thread, in order). */
    private void settle() throws InterruptedException {
        // A mutable holder the anonymous callback can set. get returns null until either callback
        // has run, and the wait reads null as not yet.
        Map<String, Boolean> done = new HashMap<>();
        // Any answer, success or failure, marks done. This call only queues behind the upgrade
        // check on HttpUtil's single thread, so when it answers, the check's answer has already
        // been handed on.
        HttpUtil.newCall(Request.get(game.server.url("/"), new HashMap<String, Object>(), new HashMap<>())).enqueue(new CallBack() {
            @Override
            public void onFailure(int code, String response, Throwable throwable) {
                done.put("done", true);
            }

            @Override
            public void onResponse(Response response) {
                done.put("done", true);
            }
        });
        assertNotNull(game.waitFor(() -> done.get("done"), 5000));
        // The check's outcome is posted to the main thread, so the looper is drained after the
        // extra call returns.
        game.idle();
    }

    @Test
    public void optionalUpdateShowsTheContentDownloadsWithProgressAndInstalls() throws Exception {
        // Type 1 with a version, content and APK makes an optional update. The screen shows a
        // cancel button and keeps the progress row hidden until a download starts.
        SdkUpdateRoutes.offer(1, "2.0.1", "修复了登录问题", SdkUpdateRoutes.apk("2.0.1"));
        init();

        updateScreen();
        assertEquals("修复了登录问题", text("upgrade_tv_content"));
        assertEquals("新版本：2.0.1", text("upgrade_tv_version"));
        assertEquals(View.VISIBLE, visibility("upgrade_tv_cancel"));
        assertEquals(View.GONE, visibility("gp_progress"));

        // Tapping update queues exactly one request and swaps the cancel button for the progress
        // row at 0%.
        click("upgrade_tv_now");
        long[] ids = queued();
        assertEquals(1, ids.length);
        assertEquals(View.VISIBLE, visibility("gp_progress"));
        assertEquals(View.GONE, visibility("upgrade_tv_cancel"));
        assertEquals("已下载 0%", text("tv_progress"));

        // game.download puts 50% of the APK in place and reports those bytes in the queue. The
        // text only changes once poll lets the screen's timer read the queue.
        game.download(ids[0], 50);
        poll();
        assertEquals("已下载 50%", text("tv_progress"));
        assertEquals(50, ((ProgressBar) game.view("upgrade_progress")).getProgress());

        // At 100% the completion broadcast is sent, so no poll is needed. The label turns to
        // install, and the installer gets a file equal to what the server offered.
        byte[] apk = game.download(ids[0], 100);
        assertEquals("已下载 100%", text("tv_progress"));
        assertEquals("立即安装", text("upgrade_tv_now"));
        assertArrayEquals(apk, installed("2.0.1"));
        assertArrayEquals(SdkUpdateRoutes.apk("2.0.1"), apk);
    }

    @Test
    public void aFailedDownloadIsNotTakenAsDoneAndCanBeTriedAgainOrLeft() throws Exception {
        SdkUpdateRoutes.offer(1, "2.0.3", "新功能", SdkUpdateRoutes.apk("2.0.3"));
        init();
        updateScreen();
        click("upgrade_tv_now");
        long id = queued()[0];
        game.download(id, 50);
        // the download service gives up and still sends the completion broadcast
        shadowOf(shadowOf(downloads()).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // After a failed completion the screen returns to its first state: update label, both
        // buttons shown, and no installer started.
        game.idle();
        assertEquals("立即更新", text("upgrade_tv_now"));
        assertEquals(View.VISIBLE, visibility("upgrade_tv_now"));
        assertEquals(View.VISIBLE, visibility("upgrade_tv_cancel"));
        assertTrue(game.outside.isEmpty());

        // A second tap starts the download again, and this time it completes and installs.
        click("upgrade_tv_now");
        byte[] apk = game.download(queued()[0], 100);
        assertArrayEquals(apk, installed("2.0.3"));
    }

    @Test
    public void anOptionalUpdateCanBeCancelled() throws Exception {
        SdkUpdateRoutes.offer(1, "2.0.2", "新功能", SdkUpdateRoutes.apk("2.0.2"));
        init();
        ForceUpdateActivity screen = updateScreen();

        // Cancel on an optional update finishes the screen, returns to the game's AppActivity and
        // never queues a download.
        click("upgrade_tv_cancel");
        assertTrue(screen.isFinishing());
        assertTrue(game.top() instanceof AppActivity);
        assertEquals(0, queued().length);
    }

    @Test
    public void aForcedUpdateHasNoWayOutAndInstallsTheApkAlreadyDownloaded() throws Exception {
        byte[] apk = SdkUpdateRoutes.apk("3.0.0");
        SdkUpdateRoutes.offer(2, "3.0.0", "必须更新", apk);
        // The offered bytes are written where the download would go before init runs, so the check
        // finds a complete earlier download.
        File earlier = apkFile("3.0.0");
        earlier.getParentFile().mkdirs();
        Files.write(earlier.toPath(), apk);
        init();

        ForceUpdateActivity screen = updateScreen();
        assertEquals(View.GONE, visibility("upgrade_tv_cancel"));
        // A back press on a forced update does not finish the screen, and the button already reads
        // install because of the staged file.
        game.back();
        assertFalse(screen.isFinishing());
        assertEquals("立即安装", text("upgrade_tv_now"));
        assertTrue(game.outside.isEmpty());

        // Install uses the local file directly: nothing is queued and the APK is never fetched
        // from the server.
        click("upgrade_tv_now");
        assertArrayEquals(apk, installed("3.0.0"));
        assertEquals(0, queued().length);
        assertFalse(apkFetched("3.0.0"));
    }

    @Test
    public void noScreenWithoutAnUpdateOnAnAdChannelOrWithoutVersionOrUrl() throws Exception {
        // A baseline, so only the four checks made below are counted.
        long checks = checks();
        // Each of the four offers is checked (checks + 4), yet AppActivity stays on top: type 0,
        // no version, no APK, then a non-empty ad channel. settle is needed because there is no
        // screen to wait for.
        SdkUpdateRoutes.offer(0, "4.0.0", "无", SdkUpdateRoutes.apk("4.0.0"));
        init();
        settle();
        assertTrue(game.top() instanceof AppActivity);

        SdkUpdateRoutes.offer(2, null, "无版本", SdkUpdateRoutes.apk("4.0.0"));
        init();
        settle();
        assertTrue(game.top() instanceof AppActivity);

        SdkUpdateRoutes.offer(2, "4.0.0", "无地址", null);
        init();
        settle();
        assertTrue(game.top() instanceof AppActivity);

        SdkUpdateRoutes.offer(2, "4.0.0", "广告渠道", SdkUpdateRoutes.apk("4.0.0"));
        HttpConstant.SDK_AD_CHANNEL = "toutiao";
        init();
        settle();
        assertTrue(game.top() instanceof AppActivity);
        assertEquals(checks + 4, checks());

        // With the channel cleared, the same last offer now raises the screen, so the channel
        // alone held it back.
        HttpConstant.SDK_AD_CHANNEL = "";
        init();
        updateScreen();
    }

    @Test
    public void aBrokenFileIsNotReusedAndAnUnfinishedDownloadIsResumedAfterARestart() throws Exception {
        SdkUpdateRoutes.offer(2, "5.0.0", "必须更新", SdkUpdateRoutes.apk("5.0.0"));
        // 1024 zero bytes under the expected name differ from the offered APK. The label therefore
        // stays at update and the file is fetched again instead of installed.
        File broken = apkFile("5.0.0");
        broken.getParentFile().mkdirs();
        Files.write(broken.toPath(), new byte[1024]);
        init();
        updateScreen();
        assertEquals("立即更新", text("upgrade_tv_now"));

        click("upgrade_tv_now");
        long id = queued()[0];
        game.download(id, 80);

        // the game is closed mid-download and started again: the same download goes on
        for (Activity activity : game.stack) {
            // Finishing every activity ends the game while the request is at 80%. The
            // DownloadManager queue keeps that request across the relaunch.
            activity.finish();
        }
        game.idle();
        game = Game.launch();
        init();
        updateScreen();
        assertEquals("立即更新", text("upgrade_tv_now"));
        // Tapping update after the restart reuses the queued id instead of adding a request, and
        // poll reads the 80% already reported for it.
        click("upgrade_tv_now");
        assertArrayEquals(new long[] {id}, queued());
        poll();
        assertEquals("已下载 80%", text("tv_progress"));

        byte[] apk = game.download(id, 100);
        assertArrayEquals(apk, installed("5.0.0"));
    }
}
