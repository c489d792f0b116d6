/*
 * Keeps one upload WebSocket per cloud-phone id and carries file transfers over it through an
 * LftsClient framing layer. setup opens TLS and connects on a background thread, through a tunnel
 * socket when one exists. onKnocked marks the link connected, builds a fresh LftsClient whose
 * outgoing frames go back through this socket, and resubmits uploads that were left unfinished.
 * Binary frames go to that client, and text replies drive the storage check and the install result
 * handling in ObsUploader. onClosed tears everything down and schedules setup again on the
 * handler, and report sends trace data for each event to UploadTrace.
 */
package com.zallevan.client.utils.upload;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.config.SdkInitConfig;
import com.zallevan.client.launch.HandshakeHeaders;
import com.zallevan.client.trace.UploadTrace;
import com.zallevan.client.utils.PackageInstallMessageUtils;
import com.zallevan.client.utils.ScreenMonitor;
import com.cylara.acsdk.adapter.JniNative;
import com.cylara.utils.Log;
import com.cylara.utils.RandomString;
import com.cylara.utils.BackgroundExecutor;
import com.galravex.cloudphone.R;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadWsClient extends com.cylara.acsdk.transport.StreamWebSocket {

    private String wsBaseAddress;
    private String userPhoneId;

    // 失败重连
    private boolean reopenEnabled = true;
    /**
     * Read from config when the object is built; reopen reloads it on every attempt, so config
     * changes apply to the next retry.
     */
    private int retryCount = SdkInitConfig.getConfigItem().uploadRetryCount;
    /**
     * Delay before each posted reconnect; onClosed overwrites it so it is never below 1100 ms.
     */
    private long retryDelayed = SdkInitConfig.getConfigItem().uploadRetryDelayed;
    /**
     * Reconnect attempts since the last successful knock; onKnocked resets it to 0 and reopen
     * increments it.
     */
    private int reopenCount = 0;
    /**
     * Runs the delayed reconnect tasks posted by reSetup; the constructor uses the main looper
     * when none is given.
     */
    private Handler handler;
    /**
     * The reconnect task posted most recently, kept so reSetup can remove it before posting a new
     * one.
     */
    private Runnable reconnectTask;
    /**
     * True from the time reSetup posts a task until reSetupInternal finishes, so a second reSetup
     * cancels the first instead of stacking reconnects.
     */
    private boolean reSetupPending = false;
    /**
     * Created lazily, this maps each phone id to which key material openTls should use;
     * onSocketError flips the entry after a certificate-path failure.
     */
    private Map<String, Boolean> useOldCertMap;

    // Lfts - File Socket
    private com.cylara.lfts.LftsClient lftsClient;
    private UploadCallback callback;

    public enum WsState {
        CONNECTING,
        CONNECTED,
        CLOSED // close state
    }

    /**
     * Starts CLOSED; setup refuses to start a new connection while the state is CONNECTING or
     * CONNECTED.
     */
    private WsState state = WsState.CLOSED;

    /**
     * The field wsBaseAddress stays unset here and is first assigned by setup; only the superclass
     * receives the constructor address.
     */
    public UploadWsClient(String wsBaseAddress, String userPhoneId, Handler handler) {
        super(wsBaseAddress);
        this.userPhoneId = userPhoneId;
        if (handler != null) {
            this.handler = handler;
        } else {
            this.handler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Chooses key material with the per-phone flag and hands it to setupTls; any exception is
     * printed and swallowed, so setup goes on to connect even if TLS setup failed.
     */
    private void openTls() {
        try {
            boolean useOldCert = useOldCert(userPhoneId);
            Log.info("UploadWsClient", "== openTLS == useOldCert:" + useOldCert);
            setupTls(JniNative.StreamSdkQ(useOldCert), "keypassword");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the address first, so even a rejected call changes what reSetupInternal compares
     * against. Returns false when a connection is active or the address is empty. True only means
     * a connect task was queued, not that it succeeded.
     */
    public synchronized boolean setup(final String wsAddress) {
        Log.info("UploadWsClient",   hashCode()  +  " == setup == wsAddress:" + wsAddress + ", mWsBaseAddress " + wsBaseAddress);
        wsBaseAddress = wsAddress;
        if (state == WsState.CONNECTING || state == WsState.CONNECTED) {
            Log.info("UploadWsClient", "== setup == mWsState:" + state + " return; ======");
            return false;
        }
        // The previous transfer client is released before reconnecting; onKnocked builds a new one
        // once the handshake completes.
        if (lftsClient != null) {
            lftsClient.release();
            lftsClient = null;
        }
        openTls();
        // Handshake headers carry a fresh 10-character random value on each setup together with
        // the phone id.
        Map<String, String> headers = HandshakeHeaders.build("",
                RandomString.generate(10), "", userPhoneId);
        if (TextUtils.isEmpty(wsAddress)) {
            Log.info("UploadWsClient", "wsclient open  wsAddress is null");
            return false;
        }

        // The blocking connect runs off the caller's thread; state becomes CONNECTING only when
        // this task starts running.
        BackgroundExecutor.get().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.info("UploadWsClient", "== uploadWs setup == tcp connect start");
                    state = WsState.CONNECTING;
                    // A tunnel socket for this phone id takes priority; without one the client
                    // dials the wss URL directly. Both paths use the same /setup/lfts/v2 path and
                    // headers.
                    Socket socket = com.zallevan.client.launch.adapter.TunnelAdapter.getInstance().getTunnel(userPhoneId);
                    if (socket != null) {
                        connect(socket, String.format("wss://%s/setup/lfts/v2", wsAddress), headers);
                    } else {
                        connect(String.format("wss://%s/setup/lfts/v2", wsAddress), headers);
                    }
                    Log.info("UploadWsClient", "== Robin uploadWs wss://%s/setup/lfts/v2 == open SUCCESS " + wsAddress);
                } catch (Exception e) {
                    Log.error("UploadWsClient", "== setup == tcp connect error:" + e.getMessage());
                    if (callback != null) {
                        callback.onConnectFailed(e.getMessage());
                    }
                    state = WsState.CLOSED;
                }
            }
        });
        return true;
    }

    // onKnockImpl
    @Override
    public void onKnocked() {
        // Runs once the server accepts the connection: it marks the link CONNECTED, clears the
        // retry counter and replaces any old transfer client with a new one.
        Log.info("UploadWsClient", " onKnockImpl mLfts = "+lftsClient + ", userPhoneId = " + userPhoneId);
        state = WsState.CONNECTED;
        reopenCount = 0;
        if (lftsClient != null) {
            lftsClient.close();
        }
        // The anonymous subclass ties transfer events to ObsUploader's per-phone models, looking
        // each one up by the uuid the transfer reports.
        lftsClient = new com.cylara.lfts.LftsClient(com.cylara.utils.AppContext.get(), null, 1000L,
                SdkInitConfig.getConfigItem().uploadFileTimeoutPeriod) {
            @Override
            public boolean send(ByteBuffer buffer) {
                try {
                    UploadWsClient client = ObsUploader.wsClientMap.get(userPhoneId);
                    if (client != null) {
                        client.send(buffer);
                    }
                } catch (Exception e) {
                    Log.error("UploadWsClient", "sendBuffer : exception => " + e.getMessage());
                }
                return true;
            }
            @Override
            public void onSuccess(final String uuid, final String url, final String md5) {
                super.onSuccess(uuid, url, md5);
                try {
                    UploadModel uploadModel = ObsUploader.getOrCreateModelMap(userPhoneId).get(uuid);

                    if (uploadModel != null) {
                        uploadModel.progress = 100.0F;
                        ObsUploader.updateProgress(100.0F, uploadModel);
                    }
                    report(uploadModel == null ? "" : uploadModel.pkgName, null, md5, 10011, "success");
                    Log.info("UploadWsClient", "onSuccess: " + uuid + ", " + url + ", " + md5 +","+ObsUploader.getUploadList(userPhoneId));
                } catch (Exception e) {
                    Log.error("UploadWsClient", "onSuccess : exception => " + e.getMessage());
                }
            }

            @Override
            public void onFailure(String uuid, String filePath, long fileLength, String md5, Exception exception) {
                super.onFailure(uuid, filePath, fileLength, md5, exception);
                Log.info("UploadWsClient", "onFailure: " + uuid + ", " + filePath + ", " + fileLength + ", " + exception);

                try {
                    UploadModel uploadModel = ObsUploader.getOrCreateModelMap(userPhoneId).get(uuid);
                    if (uploadModel != null) {
                        String errorMsg = "[" + 10001 + "] " + com.cylara.utils.AppContext.get().getString(R.string.streamsdk_ui_upload_app_failed);
                        // 上传失败
                        if (PackageInstallMessageUtils.isNoSpaceMessage(exception.getMessage())) {
                            errorMsg = "[" + 10001 + "] " + com.cylara.utils.AppContext.get().getString(R.string.streamsdk_ui_upload_space_not_enough) + "，" + com.cylara.utils.AppContext.get().getString(R.string.streamsdk_ui_upload_app_failed);
                        }

                        ObsUploader.notifyModelError(uploadModel, errorMsg, uploadModel.listener);
                        ObsUploader.sendInstallFailed(uploadModel.userPhoneId, uploadModel.pkgName, errorMsg);
                        report(uploadModel.pkgName, null, uploadModel.toString(), 10001, errorMsg + " : " + exception.getMessage());
                        ObsUploader.removeRecord(uploadModel.pkgName, uploadModel, uploadModel.toJson().toString());
                    }
                } catch (Exception e) {
                    Log.error("UploadWsClient", "lift onFailure: " + e.getMessage());
                }
            }

            @Override
            public void onProgress(String uuid, String filePath, float progress, float speed) {
                super.onProgress(uuid, filePath, progress, speed);
                UploadModel uploadModel = ObsUploader.getOrCreateModelMap(userPhoneId).get(uuid);
                if (uploadModel != null) {
                    try {
                        BigDecimal decimal = new BigDecimal(speed / 8.0F);
                        decimal = decimal.setScale(2, RoundingMode.HALF_UP);
                        uploadModel.speed = decimal.floatValue();
                        uploadModel.progress = progress * 100.0F;
                        ObsUploader.updateProgress(uploadModel.progress, uploadModel);
                    } catch (Exception e) {
                        Log.error("UploadWsClient", "onProgress: exception => " + e.getMessage());
                        // Failures while updating progress are reported under code 10001 with the
                        // file path as data.
                        report(uploadModel.pkgName, null, uploadModel.filePath, 10001, e.getMessage());
                    }
                }
            }
        };

        // 重新提交断线前未完成的上传
        resubmitPendingUploads();

        if (callback != null) {
            callback.onConnectSuccess();
        }
        Log.info("UploadWsClient", "Robin onKnockImpl:: onConnectSuccess " + userPhoneId);
        // Code 200 records a successful connection in the trace.
        report("", null, "", 200, "success");
    }

    @Override
    public void onBinaryMessage(ByteBuffer buffer) {
        try {
            // getShort(0) is an absolute read of the first two bytes in big-endian order, so the
            // buffer position is unchanged and receive gets the whole frame. Frames that fail the
            // isFrame check are dropped.
            buffer.order(ByteOrder.BIG_ENDIAN);
            if (com.cylara.lfts.LftsClient.isFrame(buffer.getShort(0))) {
                if (lftsClient != null) {
                    lftsClient.receive(buffer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // onCloseImpl
    @Override
    public void onClosed(int code, String reason) {
        // Marks the link CLOSED and reports the close code, then finishes uploads that reached
        // 100% before the drop, tears down the socket and schedules the reconnect.
        super.onClosed(code, reason);
        Log.info("UploadWsClient", " ===onCloseImpl=== " + code + ", reason " + reason + ", usePhoneId " + userPhoneId);
        state = WsState.CLOSED;
        report("", null, "wsclient-onCloseImpl", code, reason);
        // 1006 is the WebSocket code for a connection lost without a close frame. Uploads already
        // at exactly 100 are treated as installed, because no installApk reply may arrive for
        // them.
        if (code == 1006) {
            Log.info("UploadWsClient", "onCloseImpl 1006, check is exist the uploading progress in 100% ");
            Map<String, UploadModel> uploadModelMap = ObsUploader.getOrCreateModelMap(userPhoneId);
            for (Map.Entry<String, UploadModel> entry : uploadModelMap.entrySet()) {
                UploadModel value = entry.getValue();
                if (value != null) {
                    Log.info("UploadWsClient", "onCloseImpl 1006, check uploadModel " + value.progress);
                    if (value.progress == 100) {
                        dealInstallSuccess(value, value.pkgName);
                    }
                }
            }
        }
        // Teardown happens before any reconnect is scheduled, so reSetup never starts from a
        // half-open socket.
        closeWsAndLifts();

        // Example: a configured delay of 500 becomes 1100, while 3000 stays 3000.
        retryDelayed = SdkInitConfig.getConfigItem().uploadRetryDelayed <= 1000 ? 1100 : SdkInitConfig.getConfigItem().uploadRetryDelayed;

        // A screen that turned on within the last second reconnects through reSetup without
        // counting an attempt. Otherwise reopen enforces the retry limit. With reopenEnabled
        // false, the callback gets "code:reason".
        if (reopenEnabled) {
            if (isScreenOn()) {
                Log.info("UploadWsClient", "Reopen from screen off");
                reSetup();
            } else {
                reopen(code, reason);
            }
        } else {
            Log.info("UploadWsClient", "onConnectFailed no Reopen");
            if (callback != null) {
                callback.onConnectFailed(code + ":" + reason);
            }
        }
    }

    /**
     * With retryCount 3, the first three closes after a successful knock reconnect; the fourth
     * reports "code:reason" to the callback instead. The count is reset only by a later successful
     * onKnocked.
     */
    private void reopen(int code, String reason) {
        retryCount = SdkInitConfig.getConfigItem().uploadRetryCount;
        reopenCount++;
        Log.info("UploadWsClient", "Reopen " + reopenCount + " / " +
                retryCount + " Delayed " + retryDelayed +
                "ms userPhoneId " + userPhoneId);
        if (reopenCount <= retryCount) {
            reSetup();
        } else {
            Log.info("UploadWsClient", "onConnectFailed " + reopenCount + " / " + retryCount);
            if (callback != null) {
                callback.onConnectFailed(code + ":" + reason);
            }
        }
    }

    /**
     * True only if the screen is on and the last screen-on event was under 1000 ms ago: 400 ms ago
     * gives true, 1500 ms ago gives false.
     */
    private boolean isScreenOn() {
        boolean isScreenOn = ScreenMonitor.getInstance().isScreenOn();
        long lastScreenOnTime = ScreenMonitor.getInstance().getLastScreenOnTime();
        long currMills = System.currentTimeMillis();
        Log.debug("UploadWsClient", "isScreenOn " + isScreenOn + " lastScreenOnTime:" + lastScreenOnTime + " currMills:" + currMills);
        return isScreenOn && (currMills - lastScreenOnTime < 1000);
    }

    // onErrorImpl
    @Override
    public void onSocketError(Exception ex) {
        // A handshake failure whose message contains CertPathValidatorException flips this phone's
        // key-material flag, so the next openTls tries the other set. The error is reported under
        // code 10000.
        super.onSocketError(ex);
        Log.error("UploadWsClient", "==> onErrorImpl " + ex.getMessage());
        if (ex instanceof SSLHandshakeException) {
            String msg = ex.getMessage();
            if (msg.contains("CertPathValidatorException")) {
                boolean useOldCert = useOldCert(userPhoneId);
                useOldCert = !useOldCert;
                putUseOldCert(userPhoneId, useOldCert);
                reopenEnabled = true;
            }
        }
        report("", null, "wsclient-onErrorImpl", 10000, ex.getMessage());
    }

    private void closeWsAndLifts() {
        Log.info("UploadWsClient", "closeWsAndLifts entry ");
        closeWsAndLifts(0);
    }

    /**
     * link is passed as the argument to close. The transfer client is closed and cleared first,
     * and the socket is closed only if it exists and is neither closed nor closing, which avoids a
     * second close during onClosed.
     */
    public void closeWsAndLifts(int link) {
        Log.info("UploadWsClient",  "closeWsAndLifts entry " + link);
        if (lftsClient != null) {
            Log.info("UploadWsClient", "----- close Lfts close-----");
            lftsClient.close();
            lftsClient = null;
        }
        if (webSocket != null && !webSocket.isClosed() && !webSocket.isClosing()) {
            try {
                close((long) link);
            } catch (Exception e) {
                Log.error("UploadWsClient", "close ws , exception => " + e.getMessage());
            }
        }
    }

    /**
     * Reconnects are debounced: a task already pending is removed, so several calls in a row give
     * one reconnect retryDelayed ms after the last call.
     */
    public void reSetup() {
        Log.info("UploadWsClient", "== reSetup == ");
        if (reSetupPending) {
            handler.removeCallbacks(reconnectTask);
        }
        reSetupPending = true;
        reconnectTask = () -> reSetupInternal();
        handler.postDelayed(reconnectTask, retryDelayed);
    }

    /**
     * Runs on the handler. It stops when reopening has been disabled, otherwise it looks up the
     * current upload address for this phone. A changed address replaces wsBaseAddress before setup
     * is called.
     */
    private void reSetupInternal() {
        Log.info("UploadWsClient", hashCode()  + "============Robin reSetupInternal ========== ");
        if(!reopenEnabled){
            Log.info("UploadWsClient", " not need reopen return .");
            reSetupPending = false;
            return;
        }
        closeWsAndLifts();
        Bundle extra = new Bundle();
        extra.putString("userPhoneId", userPhoneId);
        String address = com.zallevan.client.launch.UploadWsAddress.get(extra);

        if (!wsBaseAddress.equals(address)) {
            wsBaseAddress = address;
            Log.info("UploadWsClient", "wsclient reSetup the ip has changed and update to " + wsBaseAddress);
        }

        // setup returns false when the state is not CLOSED, so this reconnect can be a no-op; the
        // pending flag is cleared either way.
        setup(wsBaseAddress);
        reSetupPending = false;
    }

    public String getWsBaseAddress() {
        return wsBaseAddress;
    }

    /**
     * A phone with no entry, or a map that was never created, uses the default key material
     * (false).
     */
    private boolean useOldCert(String userPhoneId) {
        if (useOldCertMap == null) {
            return false;
        }

        Boolean oldCerts = useOldCertMap.get(userPhoneId);
        return oldCerts == null ? false : oldCerts;
    }

    private void putUseOldCert(String userPhoneId, boolean isOldCert) {
        if (useOldCertMap == null) {
            useOldCertMap = new HashMap<>();
        }
        useOldCertMap.put(userPhoneId, isOldCert);
    }

    public interface UploadCallback {
        void onConnectSuccess();

        void onConnectFailed(String err);
    }

    /**
     * Returns the result of lftsClient.submit, or null while no transfer client exists, for
     * example before onKnocked or after a close.
     */
    public String requestLfts(String filePath, JSONObject params, int brKbps) {
        if (lftsClient != null) {
            return lftsClient.submit(filePath, params, brKbps);
        } else {
            Log.error("UploadWsClient", "mLfts is null");
        }
        return null;
    }

    /**
     * Cancels the transfer with this uuid through the transfer client; it does nothing when there
     * is none.
     */
    public void sendToLfts(String uuid) {
        if (lftsClient != null) {
            lftsClient.cancel(uuid);
        }
    }

    /**
     * Sends a queryStorage request, whose reply is handled in the queryStorage case of
     * onTextMessage. Returns true only if the request was sent: false for an empty package name, a
     * disconnected socket or an exception.
     */
    public boolean queryCloudStorage(String pkgName) {
        try {
            if (TextUtils.isEmpty(pkgName)) {
                return false;
            }
            JSONObject json = new JSONObject();
            json.put("action", "queryStorage");
            json.put("userPhoneId", userPhoneId);
            json.put("pkgName", pkgName);
            Log.info("UploadWsClient", "queryCloudStorage on Upload socket isConnected " + isConnected() + " json: " + json.toString());
            if (isConnected()) {
                send(json.toString());
                return true;
            }
        } catch (Exception e) {
            Log.error("UploadWsClient", "queryCloudStorage " + e.getMessage());
        }
        return false;
    }


    /**
     * 上传apk安装包包成功
     * @param uploadModel
     * @param pkgName
     */
    private void dealInstallSuccess(UploadModel uploadModel, String pkgName) {
        // With no model, the record JSON is looked up in ObsUploader's upload list by pkgName,
        // otherwise the model's JSON is used, and then the record is removed. The success handling
        // and model removal after the try run even if the lookup or removal threw.
        try {
            Log.info("UploadWsClient", "dealInstallSuccess Begin: " + pkgName);
            JSONObject pkgInfo = new JSONObject();
            if (uploadModel == null) {
                // Iterates over a copy of the upload list, not over the list itself.
                List<String> pkgInfoList = new ArrayList<>(ObsUploader.getUploadList(userPhoneId));
                for (String entry: pkgInfoList) {
                    JSONObject pkgInfoObj = new JSONObject(entry);
                    if (pkgName.equals(pkgInfoObj.optString("pkgName"))) {
                        pkgInfo = pkgInfoObj;
                        break;
                    }
                }
            } else {
                pkgInfo = uploadModel.toJson();
            }
            ObsUploader.removeRecord(pkgName, uploadModel, pkgInfo.toString());
        } catch (Exception e) {
            Log.error("UploadWsClient", "dealInstallSuccess: " + e.getMessage());
        }

        ObsUploader.handleInstallApkSuccess(uploadModel);
        ObsUploader.removeModelsForPkg(userPhoneId, pkgName);
        Log.info("UploadWsClient", "dealInstallSuccess End: " + pkgName);
    }

    /**
     * getString throws JSONException when the message has no filename, and the caller's catch
     * handles it; a null root sends nothing.
     */
    private void deleteCloudCacheFile(JSONObject root) throws JSONException {
        if (root != null) {
            String filenameStr = root.getString("filename");
            JSONObject rsp = new JSONObject();
            rsp.put("action", "deleteFile");
            rsp.put("filename", filenameStr);
            Log.info("UploadWsClient", "deleteCloudCacheFile " + rsp.toString());
            send(rsp.toString());
        }
    }

    // onMessageImpl
    @Override
    public void onTextMessage(JSONObject root) {
        // Handles two actions: queryStorage replies decide whether a queued upload may start, and
        // installApk replies finish or fail an install. Any exception is logged and the message is
        // dropped.
        super.onTextMessage(root);
        Log.info("UploadWsClient", " onMessageImpl = " + root);
        try {
            UploadModel model;
            String action = root.optString("action");
            switch (action) {
                case "queryStorage":
                    String pkgName = root.optString("pkgName");
                    JSONObject dataJson = root.optJSONObject("data");

                    UploadModel uploadModel = ObsUploader.findModel(userPhoneId, pkgName);

                    if (uploadModel != null) {
                        report(pkgName, null, uploadModel.toString(), 10010,
                                "action-queryStorage : " + root.toString());
                    }

                    // When no tracked model exists, a pending model for the package is taken out
                    // of ObsUploader's pending set; with neither, the install fails with code
                    // 10005.
                    uploadModel = uploadModel != null ? uploadModel : ObsUploader.removePendingModel(userPhoneId, pkgName);
                    if (uploadModel == null) {
                        Log.error("UploadWsClient", "get upload Model error");
                        ObsUploader.handleInstallFailed("[" + 10005 + "] " + com.cylara.utils.AppContext.get().
                                getString(R.string.streamsdk_ui_upload_app_failed), pkgName, null, null);

                        break;
                    }
                    if (dataJson != null) {
                        long total_storage = dataJson.optLong("total_storage", -1);
                        long avail_storage = dataJson.optLong("avail_storage", -1);

                        String avail;
                        // Formatting example: 524288 bytes gives "512.00KB" and 3145728 gives
                        // "3.00MB". The value -1 (missing) formats as "-0.00KB".
                        if (avail_storage < 1024 * 1024) {
                            avail = String.format("%.2fKB", avail_storage / 1024.00);
                        } else {
                            avail = String.format("%.2fMB", avail_storage / 1024.00 / 1024.00);
                        }
                        Log.info("UploadWsClient", "queryStorage total = " + String.format("%.2f", total_storage / 1024.00 / 1024.00) + "MB, avail = " + avail);

                        if (avail_storage != -1) {
                            Log.info("UploadWsClient", "queryStorage uploadModel1 = " + uploadModel);
                            File cacheFile = new File(uploadModel.filePath);
                            if (cacheFile.exists()) {
                                long fileSize = cacheFile.length();

                                long free_storage = SdkInitConfig.getConfigItem().uploadMinimumAvailableStorage;

                                double fileSizeRatio = uploadModel.fileMimeType == FileMimeType.APK ? SdkInitConfig.getConfigItem().uploadApkSizeRatio : SdkInitConfig.getConfigItem().uploadFileSizeRatio;
                                // The upload is refused when the file times the type ratio exceeds
                                // free space, or free space is below the configured minimum.
                                // Example: a 100 MB APK with ratio 2.0 needs over 200 MB free. A
                                // refusal cancels it, fails the install and reports code 10007
                                // with both sizes.
                                if (fileSize * fileSizeRatio > avail_storage || avail_storage < free_storage) {
                                    String msgTxt =  "[" + 10001 + "] " + String.format(com.cylara.utils.AppContext.get().getString(R.string.streamsdk_ui_install_app_failed_space_not_enough), avail);
                                    ObsUploader.handleInstallFailed(msgTxt, pkgName, null, uploadModel);
                                    ObsUploader.cancelUploadForListener(userPhoneId, pkgName, uploadModel.listener);
                                    Bundle extra = new Bundle();
                                    extra.putLong("avail", avail_storage);
                                    extra.putLong("fileSize", fileSize);
                                    report(uploadModel.pkgName, extra, uploadModel.toString(), 10007, msgTxt);
                                } else {
                                    ObsUploader.uploadModel(userPhoneId, uploadModel);
                                }
                            } else {
                                // A cache file that no longer exists fails the install with code
                                // 10005 before anything is sent.
                                ObsUploader.handleInstallFailed("[" + 10005 + "] "
                                        + com.cylara.utils.AppContext.get().getString(R.string.streamsdk_ui_upload_app_failed), pkgName, null, uploadModel);
                            }
                        } else {
                            // An unknown free-space value, like a missing data object, lets the
                            // upload go ahead without a space check.
                            Log.error("UploadWsClient", "queryStorage avail is -1");
                            ObsUploader.uploadModel(userPhoneId, uploadModel);
                        }
                    } else {
                        Log.error("UploadWsClient", "queryStorage dataJson is null");
                        ObsUploader.uploadModel(userPhoneId, uploadModel);
                    }
                    break;
                case "installApk":
                    String result = root.optString("result");
                    String packageName = root.optString("pkgName");
                    JSONObject pkgInfoJson = new JSONObject();

                    model = ObsUploader.findModel(userPhoneId, packageName);
                    if (model != null) {
                        report(packageName, null, model.toString(), 10009,
                                "action-installApk : " + root.toString());
                    }

                    // Success finishes the install and then asks the cloud to delete its cached
                    // copy; any error in either step is printed and does not stop the cleanup
                    // below.
                    if ("success".equals(result)) {
                        try {
                            dealInstallSuccess(model, packageName);
                            // 通知云机 删除云端缓存的apk文件
                            deleteCloudCacheFile(root);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if ("rejected".equals(result)) {
                        ObsUploader.handleInstallFailed(com.cylara.utils.AppContext.get().
                                getString(R.string.streamsdk_ui_install_app_failed), packageName, pkgInfoJson, model);
                    } else if ("fail".equals(result)) {
                        // stdout is used when stderr is empty; a failure code parsed from it is
                        // appended to the message, and some codes also delete the cached file in
                        // the cloud.
                        String stdErr = root.optString("stderr");
                        if (TextUtils.isEmpty(stdErr)) {
                            stdErr = root.optString("stdout");
                        }
                        String installFailed = com.cylara.utils.AppContext.get().
                                getString(R.string.streamsdk_ui_install_app_fail);
                        String failedCode = PackageInstallMessageUtils.getFailedCode(stdErr);
                        if (!TextUtils.isEmpty(failedCode)) {
                            installFailed += failedCode;
                        }
                        Log.info("UploadWsClient", String.format(" handleInstallFailed  , stdout is %s " +
                                " , stderr is %s ", root.optString("stdout"), stdErr));
                        if (PackageInstallMessageUtils.shouldDeleteCloudCache(failedCode)) {
                            Log.info("UploadWsClient", String.format(" deleteCloudCacheFile  , installFailedCode is %s  " +
                                    ", root is %s " ,failedCode, root));
                            deleteCloudCacheFile(root);
                        }
                        ObsUploader.handleInstallFailed(installFailed, packageName, pkgInfoJson, model);
                    }
                    // Runs for every installApk reply, including unknown result strings, and
                    // removes the record, with "" as data when no model is found. The wake lock is
                    // released afterwards.
                    ObsUploader.removeRecord(packageName, model, model == null ? "" : model.toJson().toString());
                    ObsUploader.holdWakeLock(false);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.error("UploadWsClient", "onMessageImpl error " + e.getMessage());
        }
    }


    /**
     * 上传文件socket被关闭，需要重新上传
     */
    private void resubmitPendingUploads() {
        // Called from onKnocked after a reconnect. Models still in this phone's map are uploads
        // the old socket did not finish.
        Map<String, UploadModel> models = ObsUploader.getOrCreateModelMap(userPhoneId);
        if (models.isEmpty()) {
            return;
        }

        // The values are copied first because removeModelsForPkg and uploadModel can change the
        // live map during the loop.
        ArrayList<UploadModel> result = new ArrayList<>(models.values());
        Log.info("UploadWsClient", "resubmitPendingUploadsIfAny: pending=" + result.size() + ", userPhoneId=" + userPhoneId);
        for (Iterator<UploadModel> iterator = result.iterator(); iterator.hasNext();) {
            UploadModel model = iterator.next();
            // Models without a file path are skipped and stay in the map.
            if (model == null || TextUtils.isEmpty(model.filePath)) {
                continue;
            }

            // 先清除 socket 断开前上传任务记录
            ObsUploader.removeModelsForPkg(userPhoneId, model.pkgName);
            // 重新上传
            Log.info("UploadWsClient", "resubmitPendingUploadsIfAny: resubmit pkg=" +  model.pkgName);
            ObsUploader.uploadModel(userPhoneId, model);
        }
    }


    /**
     * Adds address fields, the stored userId, phone id and package name to the Bundle, creating
     * one if none is given, and forwards it with code, message and data to UploadTrace.
     */
    public void report(String packageName, Bundle extra, String errData, int errCode, String errMsg) {
        if (extra == null) {
            extra = new Bundle();
        }
        String streamServiceWsAddress = getWsBaseAddress();
        try {
            // Example: "host:443" gives address "host" and aport "443". Only the first two pieces
            // of the split are used.
            if (!TextUtils.isEmpty(streamServiceWsAddress) && streamServiceWsAddress.contains(":")) {
                String[] split = streamServiceWsAddress.split(":");
                extra.putString("address", split[0]);
                extra.putString("aport", split[1]);
            }
            String userId = com.zallevan.client.launch.LaunchSettings.getInstance().getString("userId", "");
            extra.putString("userId", userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The caller's own userPhoneId in extra is kept only when this client has no phone id.
        extra.putString("userPhoneId", TextUtils.isEmpty(userPhoneId) ? extra.getString("userPhoneId") : userPhoneId);
        extra.putString("wsAddress", streamServiceWsAddress);
        extra.putString("pkgName", packageName);

        UploadTrace.getInstance().trace(extra, packageName, errCode, errMsg, errData);
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }


    /**
     * Wraps the text as {action:"_sdk2cloudapp", message} inside an extend_message envelope,
     * adding boxid only when a phone id exists. Nothing is sent while webSocket is null, but the
     * envelope is still logged.
     */
    public void sendExtendMessage(String message) {
        try {
            JSONObject messageJson = new JSONObject();
            messageJson.putOpt("action", "_sdk2cloudapp");
            messageJson.putOpt("message", message);
            JSONObject msgJson = new JSONObject();
            msgJson.putOpt("action", "extend_message");
            if (!TextUtils.isEmpty(userPhoneId)) {
                msgJson.putOpt("boxid", userPhoneId);
            }
            msgJson.putOpt("data", messageJson);
            if (webSocket != null) {
                send(msgJson.toString());
            } else {
                Log.error("UploadWsClient", "sendExtendMessage ws client is null");
            }
            Log.info("UploadWsClient", "sendExtendMessage on uploadWsClient socket " + msgJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
