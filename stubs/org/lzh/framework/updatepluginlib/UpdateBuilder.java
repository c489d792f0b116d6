/*
 * Stand-in for UpdatePlugin's UpdateBuilder (the library is not served by Maven Central). check() fetches
 * the version file from the configured URL, parses it with the configured parser, asks the strategy,
 * downloads the APK with the worker and, when the strategy installs automatically, starts the package
 * installer for it. This app sets only the download callback, so a failed check is reported there too.
 * It shows no dialogs of its own: the app hands it no activity.
 */
package org.lzh.framework.updatepluginlib;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.lzh.framework.updatepluginlib.business.DefaultDownloadWorker;
import org.lzh.framework.updatepluginlib.callback.UpdateDownloadCB;
import org.lzh.framework.updatepluginlib.model.Update;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateBuilder {
    private final UpdateConfig config = UpdateConfig.getConfig();
    private final Handler main = new Handler(Looper.getMainLooper());
    private DefaultDownloadWorker worker = new DefaultDownloadWorker();

    public static UpdateBuilder create() {
        return new UpdateBuilder();
    }

    public UpdateBuilder downloadWorker(DefaultDownloadWorker worker) {
        this.worker = worker;
        return this;
    }

    public void check() {
        final String url = config.url;
        final UpdateDownloadCB cb = config.downloadCB;
        new Thread(() -> {
            try {
                Update update = config.parser.parse(fetch(url));
                if (update == null || update.isIgnore() || update.getUpdateUrl() == null
                        || update.getUpdateUrl().isEmpty()) {
                    return;
                }
                // The answer is not used: the download always follows, where the library shows its
                // update dialog when this returns true.
                config.strategy.isShowUpdateDialog(update);
                Application app = ActivityThread.currentApplication();
                File target = new File(app.getCacheDir(), "update/" + update.getVersionCode() + ".apk");
                main.post(cb::onDownloadStart);
                File apk = worker.download(update.getUpdateUrl(), target,
                        (current, total) -> main.post(() -> cb.onDownloadProgress(current, total)));
                main.post(() -> {
                    cb.onDownloadComplete(apk);
                    if (config.strategy.isAutoInstall()) {
                        Intent install = new Intent(Intent.ACTION_VIEW)
                                .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        app.startActivity(install);
                    }
                });
            } catch (Throwable t) {
                main.post(() -> cb.onDownloadError(t));
            }
        }, "update-check").start();
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
