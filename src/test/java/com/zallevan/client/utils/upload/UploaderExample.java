/*
 * Runs one image upload and one APK upload through ObsUploader against a local CloudPhoneSocket,
 * printing each listener callback and what the phone end recorded. The uploader finds the socket
 * through the uploadWsAddress entry in the zallevan_launch SharedPreferences, so the address is
 * stored before initSyncAllUpload. Both uploads start at once. The main looper is stepped by hand
 * while waiting, since Robolectric only runs posted main-thread work when told to.
 */
package com.zallevan.client.utils.upload;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.cylara.acsdk.SdkCore;
import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import standin.CloudPhoneSocket;

/**
 * Example of the uploader library: uploads a file and an APK to the stand-in cloud phone's socket, printing
 * what the listener is told and what the phone got. Run: mvn -B -o test -Dtest=UploaderExample
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UploaderExample {

    /**
     * done counts finished uploads: an error, or a success whose JSON names a pkgName. Other
     * successes are printed but not counted.
     */
    private static IRequestListener printer(String name, AtomicInteger done) {
        return new IRequestListener() {
            @Override
            public void onSuccess(String result) {
                System.out.println(name + " success: " + result);
                if (result.contains("\"pkgName\"")) {
                    done.incrementAndGet();
                }
            }

            @Override
            public void onError(String error) {
                System.out.println(name + " error: " + error);
                done.incrementAndGet();
            }

            @Override
            public void onProgress(String uploadModel, float progress) {
                System.out.println(name + " progress: " + progress + "%");
            }
        };
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkCore.init(app, new File(app.getFilesDir(), "acsdk"));
        CloudPhoneSocket phone = CloudPhoneSocket.start(Files.createTempDirectory("cloudphone").toFile());
        // commit writes synchronously, so the address is stored before the uploader is set up
        // below.
        app.getSharedPreferences("zallevan_launch", 0).edit().putString("uploadWsAddress", phone.address()).commit();
        System.out.println("cloud phone socket at wss://" + phone.address() + "/setup/lfts/v2, storage " + phone.root);

        Bundle params = new Bundle();
        params.putString("userPhoneId", "phone-1");
        ObsUploader.initSyncAllUpload(params);

        // 300 KB from a Random seeded with 1 give the same bytes on every run. The same bytes
        // serve as both the picture and the APK body.
        byte[] bytes = new byte[300 * 1024];
        new Random(1).nextBytes(bytes);
        File file = new File(app.getCacheDir(), "holiday.jpg");
        Files.write(file.toPath(), bytes);
        File apk = new File(app.getCacheDir(), "game.apk");
        Files.write(apk.toPath(), bytes);
        // The APK upload is named by package, so the package is registered in the shadow package
        // manager with a label and a sourceDir pointing at the written file.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.sourceDir = apk.getPath();
        game.applicationInfo.nonLocalizedLabel = "Example Game";
        shadowOf(app.getPackageManager()).installPackage(game);

        AtomicInteger done = new AtomicInteger();
        ObsUploader.uploadFile("phone-1", "holiday.jpg", file.getPath(), "DCIM/Camera", FileMimeType.IMAGE, false, printer("image", done));
        ObsUploader.uploadFile("phone-1", "com.example.game", apk.getPath(), null, FileMimeType.APK, true, printer("apk", done));
        long end = System.currentTimeMillis() + 30000;
        // Waits until both listeners have finished and the phone has a shortcut, or 30 s pass.
        // Each round advances the main looper 50 ms and sleeps 20 ms so the socket threads can
        // move.
        while ((done.get() < 2 || phone.shortcuts.isEmpty()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // The extra 300 ms and a final idle let callbacks that landed after the loop's last round
        // run before anything is printed.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        File arrived = new File(phone.root, "DCIM/Camera/holiday.jpg");
        System.out.println("phone has " + arrived + ": " + arrived.length() + " bytes, same as sent: "
                + java.util.Arrays.equals(bytes, Files.readAllBytes(arrived.toPath())));
        System.out.println("phone installed " + phone.installed + ", shortcuts " + phone.shortcuts
                + ", deleted cached APKs " + phone.deleted);
        System.out.println("uploads still queued: " + ObsUploader.getUploadList("phone-1"));
        // The uploader is released before the phone stops, so its connections close from the
        // client side first.
        ObsUploader.release();
        phone.stop(1000);
    }
}
