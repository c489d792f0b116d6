/*
 * Exercises ObsUploader against CloudPhoneSocket, a local socket server whose fields record stored
 * files under root, installs, shortcuts, deleted APKs, refusals, capacity, extend messages and
 * received actions. Each test stores the phone's address where the uploader reads it, then calls
 * uploadFile or a lower-level entry point under its own phone id. Callbacks are collected in an
 * Events list. Work finishes on other threads and on the main looper, so await steps the looper's
 * clock until a condition holds. The shared SdkInitConfig item is reset before each test because
 * tests tune its rate, retry and storage fields.
 */
package com.zallevan.client.utils.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.cylara.acsdk.SdkCore;
import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.config.SdkInitConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.Supplier;

import standin.CloudPhoneSocket;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UploaderTest {
    private Application app;
    /**
     * Started afresh in every setUp with its own temp dir, so files from one test never appear in
     * another's root.
     */
    private CloudPhoneSocket phone;

    /** What a listener was told, in order. */
    static final class Events implements IRequestListener {
        /**
         * Callbacks can arrive from other threads while the test reads. The list is therefore
         * synchronized, and first() holds its lock while iterating, since a synchronized list does
         * not lock iteration by itself.
         */
        final List<String> all = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onSuccess(String result) {
            all.add("success " + result);
        }

        @Override
        public void onError(String error) {
            all.add("error " + error);
        }

        @Override
        public void onProgress(String uploadModel, float progress) {
            all.add("progress " + progress);
        }

        /**
         * Returns the earliest event starting with the prefix, or null, which await reads as not
         * yet. A longer prefix such as "success {\"userPhoneId\"" picks out only successes whose
         * JSON begins with that key.
         */
        String first(String prefix) {
            synchronized (all) {
                for (String event : all) {
                    if (event.startsWith(prefix)) {
                        return event;
                    }
                }
            }
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkCore.init(app, new File(app.getFilesDir(), "acsdk"));
        // Copies every public field of a fresh ConfigItem onto the shared one, undoing whatever an
        // earlier test set.
        SdkInitConfig.ConfigItem config = SdkInitConfig.getConfigItem();
        SdkInitConfig.ConfigItem defaults = new SdkInitConfig.ConfigItem();
        for (java.lang.reflect.Field field : SdkInitConfig.ConfigItem.class.getFields()) {
            field.set(config, field.get(defaults));
        }
        phone = CloudPhoneSocket.start(Files.createTempDirectory("cloudphone").toFile());
        setAddress(phone.address());
        // An empty Bundle names no phone; every call below passes its own phone id.
        ObsUploader.init(new Bundle(), null); // the uploader is set up (a phone is named on each call)
    }

    @After
    public void tearDown() throws Exception {
        // Release runs first so the uploader's clients close before the phone's server stops,
        // allowing up to 1000 for it.
        ObsUploader.release();
        phone.stop(1000);
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 20 s. */
    private <T> T await(Supplier<T> condition) throws InterruptedException {
        // A value counts when it is non-null and not Boolean.FALSE, so one helper can wait for a
        // lookup (returning what it found) or for a boolean. Each round advances the clock 50 ms,
        // which runs delayed main-thread work such as retry timers. The 20 ms real sleep lets
        // socket threads move.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private File file(String name, int size) throws Exception {
        File file = new File(app.getCacheDir(), name);
        byte[] bytes = new byte[size];
        // Seeding with the size makes files of equal size identical. For example, app1.bin written
        // twice at 64 KB has the same bytes both times.
        new Random(size).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private void setAddress(String address) {
        // commit writes synchronously, so the uploader's next read sees the new address. Tests
        // swap it mid-test to make the phone unreachable and then reachable again.
        app.getSharedPreferences("zallevan_launch", 0).edit().putString("uploadWsAddress", address).commit();
    }

    private static String deadAddress() throws Exception {
        // Port 0 takes a free port. Once the socket closes nothing listens there, so connecting to
        // it fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "127.0.0.1:" + socket.getLocalPort();
        }
    }

    private static Bundle phoneParams(String userPhoneId) {
        Bundle params = new Bundle();
        params.putString("userPhoneId", userPhoneId);
        return params;
    }

    private static JSONObject json(String event, String prefix) throws Exception {
        // Strips the "success " or "error " that Events put in front, leaving the callback's JSON.
        return new JSONObject(event.substring(prefix.length()));
    }

    /** The extend messages the cloud app got with that funcName. */
    private List<JSONObject> extend(String funcName) {
        // Each entry wraps its payload under "message". Entries are matched on that payload's
        // funcName, and the inner objects are returned in arrival order.
        List<JSONObject> found = new ArrayList<>();
        synchronized (phone.extendMessages) {
            for (JSONObject message : phone.extendMessages) {
                if (funcName.equals(message.optJSONObject("message").optString("funcName"))) {
                    found.add(message.optJSONObject("message"));
                }
            }
        }
        return found;
    }

    private File apk(String pkgName, String label) throws Exception {
        // 150 KB of bytes, registered under the package name with a label and sourceDir. This lets
        // the uploader find the APK by package and read the label the shortcut carries.
        File apk = file(pkgName + ".apk", 150 * 1024);
        PackageInfo info = new PackageInfo();
        info.packageName = pkgName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkgName;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        return apk;
    }

    @Test
    public void fileUploadReportsProgressThenSuccessAndArrivesWhole() throws Exception {
        SdkInitConfig.getConfigItem().uploadLftsBrKbps = 2000; // 250 KB/s: 600 KB take a few reports
        File file = file("notes.bin", 600 * 1024);
        Events events = new Events();
        ObsUploader.uploadFile("phone-1", "notes.bin", file.getPath(), "Download", FileMimeType.FILES, false, events);

        // Waits for the upload's final success, then checks that a progress report came before it,
        // that the bytes arrived whole under Download, and that the queue is empty.
        String success = await(() -> events.first("success {\"userPhoneId\""));
        assertEquals("notes.bin", json(success, "success ").getString("pkgName"));
        String progress = events.first("progress");
        assertNotNull(progress);
        assertTrue(events.all.indexOf(progress) < events.all.indexOf(success));
        assertArrayEquals(Files.readAllBytes(file.toPath()),
                Files.readAllBytes(new File(phone.root, "Download/notes.bin").toPath()));
        assertTrue(ObsUploader.getUploadList("phone-1").isEmpty());

        // A second, smaller upload to another folder after the first has finished.
        File picture = file("cat.png", 20 * 1024);
        Events pictureEvents = new Events();
        ObsUploader.uploadFile("phone-1", "cat.png", picture.getPath(), "DCIM/Camera", FileMimeType.IMAGE, false, pictureEvents);
        await(() -> pictureEvents.first("success {\"userPhoneId\""));
        assertArrayEquals(Files.readAllBytes(picture.toPath()),
                Files.readAllBytes(new File(phone.root, "DCIM/Camera/cat.png").toPath()));
    }

    @Test
    public void apkUploadSendsTheShortcutTransfersAndInstalls() throws Exception {
        File apk = apk("com.example.game", "Example Game");
        Events events = new Events();
        ObsUploader.uploadFile("phone-2", "com.example.game", apk.getPath(), null, FileMimeType.APK, false, events);

        String success = await(() -> events.first("success {\"userPhoneId\""));
        assertEquals("APK", json(success, "success ").getString("fileMimeType"));
        assertTrue(phone.installed.contains("com.example.game"));
        // The shortcut can arrive after the success, so it is awaited. Its icon path must name a
        // non-empty file on this side.
        JSONObject shortcut = await(() -> phone.shortcuts.get("com.example.game"));
        assertEquals("Example Game", shortcut.getString("appName"));
        assertTrue(new File(shortcut.getString("icon")).length() > 0);
        await(() -> phone.deleted.size() == 1); // the cached APK, once installed
        // The last update_progress sent to the cloud app reports 100.
        assertEquals(100.0, extend("update_progress").get(extend("update_progress").size() - 1).getDouble("progress"), 0);
        assertTrue(ObsUploader.getUploadList("phone-2").isEmpty());
    }

    @Test
    public void installFailureGivesTheErrorWithItsCode() throws Exception {
        // refused makes the phone answer this package's install with that output. The error
        // message keeps only the bracketed code, behind "Installation failed: ".
        phone.refused.put("com.example.old", "Failure [INSTALL_FAILED_VERSION_DOWNGRADE]");
        Events events = new Events();
        ObsUploader.uploadFile("phone-3", "com.example.old", apk("com.example.old", "Old").getPath(), null,
                FileMimeType.APK, false, events);
        String error = await(() -> events.first("error"));
        assertEquals("Installation failed: INSTALL_FAILED_VERSION_DOWNGRADE", json(error, "error ").getString("message"));
        // The cloud app is also told install_failed, naming the package.
        assertEquals("com.example.old", await(() -> extend("install_failed").isEmpty() ? null : extend("install_failed").get(0)).getString("pkgName"));
        assertTrue(ObsUploader.getUploadList("phone-3").isEmpty());
        assertTrue(phone.deleted.isEmpty()); // the cloud phone keeps the APK for a downgrade

        // A parse failure is refused the same way, but here the cached APK is deleted afterwards.
        phone.refused.put("com.example.broken", "Failure [INSTALL_PARSE_FAILED_NOT_APK: not an apk]");
        Events broken = new Events();
        ObsUploader.uploadFile("phone-3", "com.example.broken", apk("com.example.broken", "Broken").getPath(), null,
                FileMimeType.APK, false, broken);
        assertTrue(await(() -> broken.first("error")).contains("INSTALL_PARSE_FAILED_NOT_APK"));
        await(() -> phone.deleted.size() == 1); // an APK that never installs is deleted
    }

    @Test
    public void tooLittleSpaceOnTheCloudPhoneFailsAndCancels() throws Exception {
        File file = file("movie.bin", 100 * 1024);
        // Free space equals the 100 KB file and the minimum reserve is 0, yet the upload is
        // refused. Error [10001] gives the free space in KB with two decimals, then a success with
        // isSuccess true reports the cancel. Nothing stays queued and no file arrives.
        phone.capacity = 100 * 1024;
        SdkInitConfig.getConfigItem().uploadMinimumAvailableStorage = 0;
        Events events = new Events();
        ObsUploader.uploadFile("phone-4", "movie.bin", file.getPath(), "Movies", FileMimeType.FILES, true, events);

        String error = await(() -> events.first("error"));
        assertEquals("[10001] Not enough space on the cloud phone (100.00KB free)", json(error, "error ").getString("message"));
        assertTrue(json(await(() -> events.first("success")), "success ").getBoolean("isSuccess")); // cancelled
        assertTrue(ObsUploader.getUploadList("phone-4").isEmpty());
        assertFalse(new File(phone.root, "Movies/movie.bin").exists());

        phone.capacity = 1L << 30; // room enough: it goes
        Events ok = new Events();
        ObsUploader.uploadFile("phone-4", "movie.bin", file.getPath(), "Movies", FileMimeType.FILES, true, ok);
        await(() -> ok.first("success {\"userPhoneId\""));
        assertEquals(file.length(), new File(phone.root, "Movies/movie.bin").length());
    }

    @Test
    public void cancelledUploadStopsAndItsRecordGoes() throws Exception {
        // 512 KB at 32 KB/s take about 16 s, so the cancel lands mid-transfer.
        SdkInitConfig.getConfigItem().uploadLftsBrKbps = 256; // 32 KB/s
        File file = file("big.bin", 512 * 1024);
        Events events = new Events();
        ObsUploader.uploadFile("phone-5", "big.bin", file.getPath(), "Download", FileMimeType.FILES, false, events);
        await(() -> events.first("progress"));
        assertTrue(ObsUploader.hasUploadRecord("phone-5", "big.bin", null));

        Events cancel = new Events();
        // The cancel's own listener gets the success, the record goes, and the cloud app is told
        // install_failed with "Upload cancelled".
        ObsUploader.cancelUpload("phone-5", "big.bin", cancel);
        assertTrue(json(await(() -> cancel.first("success")), "success ").getBoolean("isSuccess"));
        assertFalse(ObsUploader.hasUploadRecord("phone-5", "big.bin", null));
        assertEquals("Upload cancelled", await(() -> extend("install_failed").isEmpty() ? null : extend("install_failed").get(0)).getString("message"));
        await(() -> phone.used() == 0); // the cloud phone dropped what it got
        // The 500 ms grace shows the original listener never gets a late final success.
        Thread.sleep(500);
        assertNull(events.first("success {\"userPhoneId\""));
        assertFalse(new File(phone.root, "Download/big.bin").exists());
    }

    @Test
    public void atMostFiveUploadsWaitAndAQueuedAppOnlyTakesTheNewListener() throws Exception {
        // Each 64 KB file takes about 8 s at this rate, so all five are still waiting when the
        // sixth is tried.
        SdkInitConfig.getConfigItem().uploadLftsBrKbps = 64; // 8 KB/s: they stay in the queue
        List<Events> queued = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            Events events = new Events();
            queued.add(events);
            ObsUploader.uploadFile("phone-6", "app" + i, file("app" + i + ".bin", 64 * 1024).getPath(), "Download",
                    FileMimeType.FILES, false, events);
        }
        assertEquals(5, ObsUploader.getUploadList("phone-6").size());
        Events sixth = new Events();
        // The sixth is refused with [10002] even though it is only 1 KB: the limit counts uploads,
        // not bytes.
        ObsUploader.uploadFile("phone-6", "app6", file("app6.bin", 1024).getPath(), "Download", FileMimeType.FILES, false, sixth);
        String error = await(() -> sixth.first("error"));
        assertEquals("[10002] At most 5 uploads can wait at a time", json(error, "error ").getString("message"));

        for (Events events : queued) { // all five go, started together while the socket connected
            await(() -> events.first("progress"));
        }
        Events again = new Events();
        // Sending app1 again while it is queued raises no error and adds no entry. The count stays
        // 5, and the new listener receives the progress.
        ObsUploader.uploadFile("phone-6", "app1", file("app1.bin", 64 * 1024).getPath(), "Download", FileMimeType.FILES, false, again);
        assertTrue(await(() -> again.first("progress")).startsWith("progress"));
        assertNull(again.first("error"));
        assertEquals(5, ObsUploader.getUploadList("phone-6").size());
    }

    @Test
    public void initConnectsAndAfterReleaseConnectsAfresh() throws Exception {
        // Callbacks come from the connection's thread, so the list is synchronized.
        List<String> outcomes = Collections.synchronizedList(new ArrayList<>());
        UploadWsClient.ConnectCallback callback = new UploadWsClient.ConnectCallback() {
            @Override
            public void onConnectSuccess() {
                outcomes.add("connected");
            }

            @Override
            public void onConnectFailed(String reason) {
                outcomes.add("failed " + reason);
            }
        };
        ObsUploader.init(phoneParams("phone-12"), callback);
        await(() -> outcomes.contains("connected"));
        ObsUploader.init(phoneParams("phone-12"), callback); // connected already: told at once
        assertEquals(List.of("connected", "connected"), outcomes);

        // Release drops the connection. Waiting until the phone sees none makes the next init
        // connect afresh, which gives the third outcome.
        ObsUploader.release();
        await(() -> phone.getConnections().isEmpty());
        ObsUploader.init(phoneParams("phone-12"), callback);
        await(() -> outcomes.size() == 3);
        assertEquals("connected", outcomes.get(2));

        // With nothing listening, init reports failed and keeps no client for phone-13.
        setAddress(deadAddress());
        ObsUploader.init(phoneParams("phone-13"), callback);
        await(() -> outcomes.size() == 4);
        assertTrue(outcomes.get(3).startsWith("failed"));
        assertNull(ObsUploader.wsClientMap.get("phone-13"));
    }

    @Test
    public void refusedUploadsGiveTheirErrorCodes() throws Exception {
        Events events = new Events();
        // Five refusals go to one listener in call order: a system package [10003], a missing file
        // [10005], a folder [10004], a file with no target dir [10005] and a missing APK [10005].
        ObsUploader.uploadFile("phone-7", "com.android.settings", file("settings.apk", 10).getPath(), null, FileMimeType.APK, false, events);
        ObsUploader.uploadFile("phone-7", "gone.txt", new File(app.getCacheDir(), "gone.txt").getPath(), "Download", FileMimeType.FILES, false, events);
        File folder = new File(app.getCacheDir(), "photos");
        folder.mkdirs();
        ObsUploader.uploadFile("phone-7", "photos", folder.getPath(), "Download", FileMimeType.FILES, false, events);
        ObsUploader.uploadFile("phone-7", "nodir.txt", file("nodir.txt", 10).getPath(), null, FileMimeType.FILES, false, events);
        ObsUploader.uploadFile("phone-7", "com.example.absent", new File(app.getCacheDir(), "absent.apk").getPath(), null, FileMimeType.APK, false, events);
        // Every event must be an error, since each is parsed with the "error " prefix, and
        // substring(0, 7) takes the bracketed code such as "[10003]".
        await(() -> events.all.size() >= 5);
        List<String> codes = new ArrayList<>();
        for (String event : events.all) {
            codes.add(json(event, "error ").getString("message").substring(0, 7));
        }
        assertEquals(List.of("[10003]", "[10005]", "[10004]", "[10005]", "[10005]"), codes);
        assertTrue(json(events.all.get(0), "error ").getString("message").contains("com.android.settings cannot be installed"));
        assertTrue(ObsUploader.getUploadList("phone-7").isEmpty());
    }

    @Test
    public void refusedSubmitIsRetriedUntilTheSocketIsUp() throws Exception {
        // The task is submitted right after initSyncAllUpload, before the socket is up. The
        // refused submit is retried up to 3 times, 1000 apart, until it goes through.
        SdkInitConfig.getConfigItem().wssUploadFileRetryCount = 3;
        SdkInitConfig.getConfigItem().wssUploadFileRetryInterval = 1000;
        File file = file("late.bin", 4096);
        ObsUploader.initSyncAllUpload(phoneParams("phone-8"));
        Events events = new Events();
        ObsUploader.doRunUploadTask("phone-8", "late.bin", 1L, file.getPath(), "Download", FileMimeType.FILES, events);
        await(() -> events.first("success {\"userPhoneId\""));
        assertEquals(file.length(), new File(phone.root, "Download/late.bin").length());

        // With nothing listening, the retries run out and the listener gets exactly one event: an
        // error whose msg is "lfts is null", with no progress before it.
        setAddress(deadAddress());
        Events never = new Events();
        ObsUploader.doRunUploadTask("phone-9", "never.bin", 1L, file.getPath(), "Download", FileMimeType.FILES, never);
        String error = await(() -> never.first("error"));
        assertEquals("lfts is null", json(error, "error ").getString("msg"));
        assertEquals(1, never.all.size());
    }

    @Test
    public void anUploadThatCouldNotConnectLeavesTheQueueSoItCanBeSentAgain() throws Exception {
        // A failed connection gives [10000] and the upload leaves the queue. Sending it again
        // after the phone is back is therefore not treated as already queued.
        setAddress(deadAddress());
        File file = file("retry.bin", 4096);
        Events first = new Events();
        ObsUploader.uploadFile("phone-17", "retry.bin", file.getPath(), "Download", FileMimeType.FILES, false, first);
        assertTrue(await(() -> first.first("error")).contains("[10000]"));
        assertTrue(ObsUploader.getUploadList("phone-17").isEmpty());

        setAddress(phone.address());
        Events again = new Events();
        ObsUploader.uploadFile("phone-17", "retry.bin", file.getPath(), "Download", FileMimeType.FILES, false, again);
        await(() -> again.first("success {\"userPhoneId\""));
        assertEquals(file.length(), new File(phone.root, "Download/retry.bin").length());
    }

    @Test
    public void uploadsKeptFromTheLastRunResumeOnInitSyncAllUpload() throws Exception {
        SdkInitConfig.getConfigItem().uploadLftsBrKbps = 64; // 8 KB/s: still under way when the program ends
        // At 8 KB/s the 40 KB file takes about 5 s, leaving time to end mid-transfer.
        File file = file("report.pdf", 40 * 1024);
        Events first = new Events();
        ObsUploader.uploadFile("phone-10", "report.pdf", file.getPath(), "Documents", FileMimeType.FILES, false, first);
        await(() -> first.first("progress"));
        ObsUploader.release(); // the program ends; the record stays in its SharedPreferences
        SdkInitConfig.getConfigItem().uploadLftsBrKbps = 0;
        // One record is kept under reload_list_key in the phone's reload_list_phone-10
        // preferences.
        assertEquals(1, app.getSharedPreferences("reload_list_phone-10", 0).getStringSet("reload_list_key", null).size());

        Events global = new Events();
        // The resumed upload has no per-call listener, so a global listener hears its success. It
        // is removed in finally so later tests don't receive events.
        ObsUploader.addListener(global);
        try {
            ObsUploader.initSyncAllUpload(phoneParams("phone-10"));
            await(() -> global.first("success {\"userPhoneId\""));
        } finally {
            ObsUploader.removeListener(global);
        }
        assertArrayEquals(Files.readAllBytes(file.toPath()),
                Files.readAllBytes(new File(phone.root, "Documents/report.pdf").toPath()));
        // The record set is empty once the resumed upload has finished.
        assertTrue(app.getSharedPreferences("reload_list_phone-10", 0).getStringSet("reload_list_key", null).isEmpty());
    }

    @Test
    public void droppedConnectionReconnectsAndResubmits() throws Exception {
        // A 500 ms retry delay keeps the reconnect quick under await's clock steps.
        SdkInitConfig.getConfigItem().uploadRetryDelayed = 500;
        ObsUploader.initSyncAllUpload(phoneParams("phone-11"));
        // The connection is up first, so the drop below hits an established socket mid-upload.
        await(() -> ObsUploader.wsClientMap.get("phone-11") != null && ObsUploader.wsClientMap.get("phone-11").isConnected());
        SdkInitConfig.getConfigItem().uploadLftsBrKbps = 256;
        File file = file("video.bin", 256 * 1024);
        Events events = new Events();
        ObsUploader.uploadFile("phone-11", "video.bin", file.getPath(), "Movies", FileMimeType.FILES, false, events);
        await(() -> events.first("progress"));

        SdkInitConfig.getConfigItem().uploadLftsBrKbps = 0;
        // Dropping mid-transfer makes the client reconnect and resubmit, and the file still
        // arrives whole.
        phone.dropConnections();
        String success = await(() -> events.first("success {\"userPhoneId\""));
        assertEquals("video.bin", json(success, "success ").getString("pkgName"));
        assertArrayEquals(Files.readAllBytes(file.toPath()),
                Files.readAllBytes(new File(phone.root, "Movies/video.bin").toPath()));
        // One knock on the first connection and one on the reconnect.
        assertEquals(2, knocks());
    }

    private long knocks() {
        // The received list is copied first because the server thread may add to it during the
        // count.
        return new ArrayList<>(phone.received).stream().filter(m -> "knock".equals(m.optString("action"))).count();
    }

    @Test
    public void aFailedReconnectIsRetriedUntilThePhoneIsBack() throws Exception {
        SdkInitConfig.getConfigItem().uploadRetryDelayed = 500;
        ObsUploader.init(phoneParams("phone-14"), null);
        // The client is kept by reference to check later that the same object is reconnected, not
        // replaced.
        UploadWsClient client = ObsUploader.wsClientMap.get("phone-14");
        await(client::isConnected);
        String away = deadAddress();
        setAddress(away);
        phone.dropConnections();
        await(() -> away.equals(client.getWsBaseAddress())); // the first reconnect goes to the phone while it is away
        setAddress(phone.address());
        await(client::isConnected);
        // The map still holds the original client, now connected again.
        assertEquals(client, ObsUploader.wsClientMap.get("phone-14"));
    }

    @Test
    public void theUploadThatOpenedTheSocketIsNotSentAgainAfterADrop() throws Exception {
        SdkInitConfig.getConfigItem().uploadRetryDelayed = 500;
        Events events = new Events();
        ObsUploader.uploadFile("phone-15", "receipt.png", file("receipt.png", 1024).getPath(), "Pictures", FileMimeType.IMAGE, false, events);
        await(() -> events.first("success {\"userPhoneId\""));
        File arrived = new File(phone.root, "Pictures/receipt.png");
        // The delivered file is deleted so a resend after the drop would show up as a new file.
        assertTrue(arrived.delete());
        phone.dropConnections();
        // The second knock marks the reconnect.
        await(() -> knocks() == 2);
        Thread.sleep(500); // the upload would start again at the knock
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(arrived.exists());
        // The upload finished before the drop, so it is neither sent again nor reported twice.
        assertEquals(1, events.all.stream().filter(e -> e.startsWith("success {\"userPhoneId\"")).count());
    }

    @Test
    public void anEmptyFileArrives() throws Exception {
        Events events = new Events();
        // A zero-byte file must still be created on the phone as a regular file.
        ObsUploader.uploadFile("phone-16", "empty.txt", file("empty.txt", 0).getPath(), "Download", FileMimeType.FILES, false, events);
        await(() -> events.first("success {\"userPhoneId\""));
        assertTrue(new File(phone.root, "Download/empty.txt").isFile());
    }
}
