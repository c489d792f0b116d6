/*
 * Manages per-user file uploads from this device to the cloud side over an UploadWsClient
 * connection. uploadFile, or a replay of saved records, validates a request, adds it as a JSON
 * string to a per-user queue set, saves that set to SharedPreferences and ensures a connected
 * client, then posts RUN_UPLOAD to a background HandlerThread. On that thread, doUploadWithRetry
 * calls submitUpload, which asks the client for a transfer uuid and stores an UploadModel under
 * it. Progress, success and error are passed to a main-looper handler, which calls the task's
 * listener and every global listener. All state is static and shared across users: init must run
 * before uploading, and release tears everything down until init runs again.
 */
package com.zallevan.client.utils.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.config.InstallBlackConfig;
import com.zallevan.client.config.SdkInitConfig;
import com.zallevan.client.trace.UploadTrace;
import com.cylara.utils.BackgroundExecutor;
import com.galravex.cloudphone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so every userPhoneId shares one worker thread, one main-thread
 * handler, one wake lock and one global listener list.
 */
public class ObsUploader extends BaseUploader {

    public static int fallbackBrKbps = 256000;
    /**
     * Bit rate passed to requestLfts when neither the SDK init config nor externalBrKbps holds a
     * positive value.
     */
    private static final int DEFAULT_BR_KBPS = 256000;
    /**
     * Volatile so a value written on another thread is seen by getEffectiveBrKbps; any value of
     * zero or below counts as unset.
     */
    private static volatile int externalBrKbps = -1;

    /**
     * Chooses the rate in order of precedence: a positive uploadLftsBrKbps from SdkInitConfig
     * wins, then a positive externalBrKbps, else DEFAULT_BR_KBPS. For example, sdkInit 0 with
     * external 512000 yields 512000, and both at 0 yields 256000. It logs its choice on every
     * call.
     */
    private static int getEffectiveBrKbps() {
        int fromSdkInit = SdkInitConfig.getConfigItem().uploadLftsBrKbps;
        if (fromSdkInit > 0) {
            com.cylara.utils.Log.info("OBSUploader", "getEffectiveLftsBrKbps: use sdkInit value=" + fromSdkInit);
            return fromSdkInit;
        }
        if (externalBrKbps > 0) {
            com.cylara.utils.Log.info("OBSUploader", "getEffectiveLftsBrKbps: use external value=" + externalBrKbps);
            return externalBrKbps;
        }
        com.cylara.utils.Log.info("OBSUploader", "getEffectiveLftsBrKbps: use default=" + DEFAULT_BR_KBPS);
        return DEFAULT_BR_KBPS;
    }

    /**
     * Same precedence as the rate submitUpload uses; createShortcut uses it for the icon transfer.
     */
    public static int getBrKbps() {
        return getEffectiveBrKbps();
    }

    /**
     * Sets released first, so ensureInit will not restart the worker until init clears the flag.
     * Pending messages are dropped from both handlers before they are nulled, and the worker
     * looper quits after the message it is handling. Each client is closed through closeWsAndLifts
     * before the maps are emptied. uploadModelMap and globalListeners are not cleared here.
     */
    public static void release() {
        released.set(true);
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
        }
        if (uiCallbackHandler != null) {
            uiCallbackHandler.removeCallbacksAndMessages(null);
            uiCallbackHandler = null;
        }
        if (workThread != null) {
            workThread.quitSafely();
            workThread = null;
        }
        // The map is only cleared after this loop, so the key set being walked does not change
        // while closing.
        Set<String> wsClientKeys = wsClientMap.keySet();
        for (String key : wsClientKeys) {
            UploadWsClient uploadClient = wsClientMap.get(key);
            if (uploadClient != null) {
                uploadClient.closeWsAndLifts(200);
            }
        }
        wsClientMap.clear();
        uploadListMap.clear();
        pendingModelMap.clear();
        pendingListenerMap.clear();
    }

    /**
     * Also used as the worker thread name and inside the wake lock tag.
     */
    private static final String TAG = "OBSUploader";
    /**
     * Message codes: the NOTIFY_ codes and MSG_RELOAD_LIST are handled by uiCallbackHandler on the
     * main looper; RUN_UPLOAD and CANCEL_UPLOAD are handled by workHandler on workThread.
     */
    private static final int NOTIFY_PROGRESS = 0xFF22;
    private static final int NOTIFY_SUCCESS = 0xFF00;
    private static final int NOTIFY_ERROR = 0xFF11;
    private static final int RUN_UPLOAD = 0xFF44;
    private static final int MSG_RELOAD_LIST = 0xFF33;
    private static final int CANCEL_UPLOAD = 0xFF55;
    /**
     * Maps userPhoneId to its queue of task records, each a JSON string of userPhoneId, pkgName,
     * session, filePath, saveTargetDir and fileMimeType. saveUploadList persists this set and
     * syncUploadList sends it. Removal first tries the exact text, so any record rebuilt for
     * removal must match it character for character, or else fall back to matching by pkgName.
     */
    private static volatile ArrayMap<String, Set<String>> uploadListMap = new ArrayMap<>();
    // userPhoneId -> (uuid -> 上传任务)
    private static volatile ArrayMap<String, Map<String, UploadModel>> uploadModelMap = new ArrayMap<>();
    /**
     * Keyed by userPhoneId + "_" + pkgName, the same form buildKey produces. Holds models from the
     * storage-query path, which have no uuid yet.
     */
    private static volatile ArrayMap<String, UploadModel> pendingModelMap = new ArrayMap<>();

    /**
     * Returns the removed model, or null if none was parked for the pair.
     */
    public static UploadModel removePendingModel(String userPhoneId, String pkgName) {
        return pendingModelMap.remove(userPhoneId + "_" + pkgName);
    }

    /**
     * Holds listeners from duplicate requests that arrived before any model existed. submitUpload
     * takes one out by buildKey and gives it to the new model in place of the message's listener.
     */
    private static volatile ArrayMap<String, IRequestListener> pendingListenerMap = new ArrayMap<>();


    /**
     * Removes the queue record for pkgName, together with its models, and then re-saves. The scan
     * works on a copy of the set and stops at the first parsed record whose pkgName matches.
     */
    private static void clearPkgRecord(String userPhoneId, String pkgName) {
        Set<String> uploadSet = getOrCreateUploadSet(userPhoneId, true);
        String jsonText = null;
        UploadModel uploadModel = null;
        Iterator<String> iterator = uploadSet.iterator();
        while (iterator.hasNext()) {
            String json = iterator.next();
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (!TextUtils.isEmpty(pkgName)) {
                    String modelPkgName = jsonObject.optString("pkgName");
                    if (pkgName.equals(modelPkgName)) {
                        // findModel can return null here. removeRecord then only logs and returns,
                        // so the matched text stays in the queue.
                        uploadModel = findModel(userPhoneId, pkgName);
                        jsonText = json;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(jsonText)) {
            com.cylara.utils.Log.info(TAG, " remove item is " + jsonText);
            removeRecord(pkgName, uploadModel, jsonText);
            Set<String> uploadList = getUploadList(userPhoneId);
            com.cylara.utils.Log.info(TAG, " reload list is " + uploadList);
        } else {
            // This placeholder carries only userPhoneId and pkgName, and the empty text sends
            // removeRecordInternal straight to its pkgName fallback; it still drops the models and
            // re-saves.
            UploadModel emptyModel = new UploadModel(userPhoneId, pkgName, 0, "", "", FileMimeType.FILES, null);
            removeRecord(pkgName, emptyModel, "");
        }
    }

    /**
     * Maps userPhoneId to its upload client. The field is public, so other classes read it
     * directly. init replaces an entry when the derived address changes and removes it when
     * connecting fails.
     */
    public static volatile ArrayMap<String, UploadWsClient> wsClientMap = new ArrayMap<>();
    /**
     * Maps userPhoneId to a SharedPreferences file name cached by initSpName. The cached name can
     * be null, and then saveUploadList and doReUpload call getSpName again.
     */
    private static volatile ArrayMap<String, String> spNameMap = new ArrayMap<>();

    /**
     * These listeners hear every success, error and progress on top of the per-task listener. They
     * are iterated on the main looper.
     */
    private static volatile List<IRequestListener> globalListeners = new ArrayList<>();

    /**
     * Assigned inside workThread.start() once its looper exists. release nulls it.
     */
    private static Handler workHandler;
    private static Handler uiCallbackHandler;

    private static HandlerThread workThread;

    /**
     * true after release. It stops ensureInit from restarting the worker until init sets it back
     * to false.
     */
    private static final AtomicBoolean released = new AtomicBoolean(false);

    /**
     * Created lazily by holdWakeLock and then reused for every later acquire.
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * Returns its argument so the call can be used inline.
     */
    public static Handler setWorkHandler(Handler workHandler) {
        ObsUploader.workHandler = workHandler;
        return workHandler;
    }

    /**
     * Starts a worker HandlerThread when there is none or the old one has died, and creates the
     * main-looper handler once. workHandler is set inside the overridden start() after
     * super.start(), so it is already non-null when workThread.start() returns here.
     */
    private static void initHandlers() {
        boolean shouldCreateHandlerThread = false;
        // A finished thread cannot be started again, so both references are dropped. Otherwise
        // posts could go to a looper that has quit.
        if (workThread != null && !workThread.isAlive()) {
            workThread = null;
            workHandler = null;
        }

        if (workThread == null || !workThread.isAlive()) {
            shouldCreateHandlerThread = true;
        }

        if (shouldCreateHandlerThread) {
            com.cylara.utils.Log.info(TAG, " ---- new  HANDLER_THREAD ---- ");
            workThread = new HandlerThread(TAG) {

                @Override
                public synchronized void start() {
                    super.start();
                    // getLooper() waits until the new thread has prepared its looper, so this
                    // handler runs messages on the worker thread, not on the caller's thread.
                    setWorkHandler(new Handler(getLooper(), new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            switch (msg.what) {
                                // The listener travels in msg.obj and every other value in the
                                // bundle keys written by runUploadTask and runUploadModel.
                                case RUN_UPLOAD:
                                    try {
                                        Bundle bundle = msg.getData();
                                        com.cylara.utils.Log.info(TAG, " ===handleMessage== " + bundle.toString());

                                        String pkgName = bundle.getString("pkgName");// 文件的包名
                                        String userPhoneId = bundle.getString("userPhoneId");
                                        String filePath = bundle.getString("filePath");// 文件 路径
                                        long sessionId = bundle.getLong("session");
                                        String resFilePath = bundle.getString("saveTargetDir");
                                        // valueOf throws for a null or unknown name. The catch
                                        // below logs it, and the task is dropped without any
                                        // callback.
                                        FileMimeType type = FileMimeType.valueOf(bundle.getString("fileMimeType"));
                                        doRunUploadTask(userPhoneId, pkgName, sessionId, filePath, resFilePath, type, (IRequestListener) msg.obj);
                                    } catch (Exception ignore) {
                                        ignore.printStackTrace();
                                    }
                                    break;
                                // Handled on the same thread as uploads, so a cancel runs after
                                // any RUN_UPLOAD already queued.
                                case CANCEL_UPLOAD:
                                    try {
                                        Bundle bundle = msg.getData();
                                        String userPhoneId = bundle.getString("userPhoneId");
                                        String pkgName = bundle.getString("pkgName");
                                        Object obj = msg.obj;
                                        // msg.obj is null when the caller gave no listener, and
                                        // doCancelUpload then reports to no one.
                                        IRequestListener listener = (obj instanceof IRequestListener) ? (IRequestListener) obj : null;
                                        doCancelUpload(userPhoneId, pkgName, listener);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                            // Returning false lets Handler fall through to its own handleMessage,
                            // which does nothing for a plain Handler.
                            return false;
                        }
                    }));
                }


                // super.run() loops until the looper quits, so this line only logs after release
                // or quitSafely.
                @Override
                public void run() {
                    super.run();
                    com.cylara.utils.Log.info(TAG, " ===running== ");
                }
            };
            workThread.start();

        }
        // Created once and kept across init calls. It is only rebuilt after release nulls it.
        if (uiCallbackHandler == null) {
            com.cylara.utils.Log.info(TAG, " ---- new  UI_CALLBACK_HANDLER ---- ");
            // Every user-visible callback posted through this handler runs on the UI thread.
            uiCallbackHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Object obj = msg.obj;
                    switch (msg.what) {
                        case NOTIFY_SUCCESS:
                            Bundle successBundle = msg.getData();
                            String successData = successBundle.getString("data");
                            // The global listeners are told first; the task's own listener is
                            // called afterwards, and only if msg.obj is one.
                            ObsUploader.notifySuccess(successData);
                            if (null != obj && obj instanceof IRequestListener) {
                                com.cylara.utils.Log.info(TAG, String.format(" callback onSuccess  %s , result is %s ", obj, successData));
                                ((IRequestListener) obj).onSuccess(successData);
                            } else {
                                com.cylara.utils.Log.info(TAG, String.format(" callback onSuccess  %s", obj));
                            }
                            break;
                        case NOTIFY_ERROR:
                            Bundle errorBundle = msg.getData();
                            String errorData = errorBundle.getString("data");
                            ObsUploader.notifyError(errorData);
                            if (null != obj && obj instanceof IRequestListener) {
                                com.cylara.utils.Log.info(TAG, String.format(" callback onError  %s , result is %s ", obj, errorData));
                                ((IRequestListener) obj).onError(errorData);
                            } else {
                                com.cylara.utils.Log.info(TAG, String.format(" callback onError  %s , result is %s ", obj, errorData));
                            }
                            break;
                        case NOTIFY_PROGRESS:
                            Bundle progressBundle = msg.getData();
                            // Both the progress value and the model JSON come from the bundle
                            // built in updateProgress.
                            float progress = progressBundle.getFloat("data");
                            String uploadModel = msg.getData().getString("uploadModel");
                            ObsUploader.notifyProgress(uploadModel, progress);
                            if (null != obj && obj instanceof IRequestListener) {
                                ((IRequestListener) obj).onProgress(uploadModel, progress);
                            }
                            break;
                        // Posted by scheduleReUpload with the userPhoneId as obj, so the replay
                        // itself runs on the main thread.
                        case MSG_RELOAD_LIST:
                            ObsUploader.doReUpload((String) obj);
                            break;
                    }
                }
            };
        }
    }


    /**
     * A handler whose thread has died counts as not alive.
     */
    private static boolean isWorkThreadAlive() {
        return workHandler != null && workThread != null && workThread.isAlive();
    }

    /**
     * Reports whether the worker can take tasks, restarting it when needed. After release it
     * returns false without restarting, and uploadInternal turns that into error [10001].
     */
    private static boolean ensureInit() {
        if (isWorkThreadAlive()) {
            return true;
        }
        if (released.get()) {
            com.cylara.utils.Log.warn(TAG, "OBSUploader released, call init() before upload");
            return false;
        }
        initHandlers();
        return isWorkThreadAlive();
    }


    /**
     * For example, ("u1", "pkg") gives "u1_pkg". This matches the inline keys used for
     * pendingModelMap.
     */
    private static String buildKey(String userPhoneId, String pkgName) {
        return userPhoneId + "_" + pkgName;
    }


    /**
     * Cancels right away on the caller's thread, skipping the worker queue that cancelUpload uses.
     */
    public static void cancelUploadForListener(String userPhoneId, String pkgName, IRequestListener listener) {
        doCancelUpload(userPhoneId, pkgName, listener);
    }

    /**
     * Uses the playing box id, and if that is empty falls back to the box id stored for
     * userPhoneId. It returns null when neither exists; box id B7 gives reload_list_B7.
     */
    private static String getSpName(String userPhoneId) {
        String boxId = com.zallevan.client.utils.Utils.getPlayingBoxId();
        com.cylara.utils.Log.info(TAG, "getSharePreferencesName  " + boxId);
        if (TextUtils.isEmpty(boxId) && !TextUtils.isEmpty(userPhoneId)) {
            boxId = com.zallevan.client.utils.SpUtils.getBoxId(userPhoneId);
        }
        com.cylara.utils.Log.info(TAG, "getSharePreferencesName  " + boxId);
        if (TextUtils.isEmpty(boxId)) {
            return null;
        }
        return String.format("reload_list_%s", boxId);
    }

    /**
     * A null result is cached as null, so each later save tries the lookup again.
     */
    public static void initSpName(String userPhoneId) {
        String spName = getSpName(userPhoneId);
        spNameMap.put(userPhoneId, spName);
    }

    /**
     * Raw type; this returns the live map, not a copy.
     */
    public static ArrayMap getSpNameMap() {
        return spNameMap;
    }

    /**
     * Writes the live queue set under reload_list_key with a blocking commit. Only when the commit
     * succeeds is the set also mirrored to the cloud side. It returns false, and sends nothing,
     * when no file name can be found or the commit fails.
     */
    private static boolean saveUploadList(String userPhoneId) {
        Context context = com.cylara.utils.AppContext.get();
        String spName = spNameMap.get(userPhoneId);
        com.cylara.utils.Log.info(TAG, "saveUploadList " + spName + ", " + userPhoneId);
        if (TextUtils.isEmpty(spName)) {
            spName = getSpName(userPhoneId);
        }
        if (TextUtils.isEmpty(spName)) {
            com.cylara.utils.Log.info(TAG, " ===== spName is null ==== ");
            return false;
        }
        SharedPreferences shared = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        // commit() reports whether the write succeeded, which lets syncLauncherUploadList avoid
        // clearing the queue after a failed save.
        if (!shared.edit().putStringSet("reload_list_key", getUploadList(userPhoneId)).commit()) {
            com.cylara.utils.Log.error(TAG, "saveUploadList commit failed, userPhoneId=" + userPhoneId + ", spName=" + spName);
            return false;
        }
        syncUploadList(userPhoneId);
        return true;
    }

    // 把当前上传队列同步给云端
    private static void syncUploadList(String userPhoneId) {
        // Sends funcName syncUploadList, with data holding the JSON array text of the record
        // strings. An empty or missing set still sends an empty array.
        try {
            Set<String> uploadSet = getUploadList(userPhoneId);
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            jsonObject.putOpt("funcName", "syncUploadList");
            if (uploadSet != null && !uploadSet.isEmpty()) {
                for (String json : uploadSet) {
                    jsonArray.put(json);
                }
            }
            jsonObject.putOpt("data", jsonArray.toString());
            sendExtendMessage(userPhoneId, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 向云端请求其保存的上传队列
    private static void getLocalUploadList(String userPhoneId) {
        // Only sends the request and does not wait for an answer. doReUpload uses it when nothing
        // has been saved locally.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("funcName", "getLocalUploadList");
            sendExtendMessage(userPhoneId, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A client that exists but is still connecting counts as not ready.
     */
    private static boolean isWsClientReady(String userPhoneId) {
        UploadWsClient client = wsClientMap.get(userPhoneId);
        return client != null && client.isConnected();
    }

    /**
     * Returns false when there is no connected client or when queryCloudStorage returns false.
     */
    public static boolean tryStartUpload(String userPhoneId, String pkgName) {
        return startUploadOnClient(userPhoneId, pkgName);
    }

    private static boolean startUploadOnClient(String userPhoneId, String pkgName) {
        UploadWsClient client = wsClientMap.get(userPhoneId);
        if (client != null && client.isConnected()) {
            return client.queryCloudStorage(pkgName);
        }
        return false;
    }


    /**
     * Removes any pending model for the pair and posts error [10010] to the listener and the
     * global listeners.
     */
    public static void failUpload(UploadModel model, IRequestListener listener) {
        handleUploadFailed(model, listener);
    }

    /**
     * As a side effect, it writes the app icon PNG into the external cache; see getAppInfoJson.
     */
    public static JSONObject getAppInfo(Context context, String pkgName, String filePath) {
        return getAppInfoJson(context, pkgName, filePath);
    }

    /**
     * Returns null when no address can be derived from initParams, and init then creates no
     * client. The address is given later through setup(). Results go through uiCallbackHandler, so
     * initHandlers must have run first.
     */
    private static UploadWsClient createWsClient(String userPhoneId, Bundle initParams) {
        String wsAddress = com.zallevan.client.launch.UploadWsAddress.get(initParams);
        com.cylara.utils.Log.info(TAG, " ==== createUploadWsClient wsAddress is " + wsAddress + " ==== ");
        if (TextUtils.isEmpty(wsAddress)) {
            return null;
        }
        UploadWsClient client = new UploadWsClient(TAG, userPhoneId, uiCallbackHandler);
        return client;
    }


    /**
     * Connects a client for the bundle's userPhoneId, or reuses one, and reports the outcome to
     * listener. A new client is built when there is none or the derived address differs from the
     * one in use. A connected client answers at once, and one still connecting just gets the
     * listener added. It also clears released and starts the worker, so this is the way back after
     * release.
     */
    public static void init(Bundle initParams, final UploadWsClient.ConnectCallback listener) {
        com.cylara.utils.Log.info(TAG, " ---- obs upload init ---- ");
        released.set(false);
        com.zallevan.client.utils.ScreenMonitor.getInstance().start();
        // Copied so that later changes to the caller's bundle cannot affect the address lookups.
        final Bundle paramsForWs = new Bundle(initParams);
        initHandlers();
        com.cylara.utils.Log.info(TAG, " === USE_WSS == ");
        final String userPhoneId = paramsForWs.getString("userPhoneId", "");
        // Returns without calling listener, so a caller waiting on it gets no answer.
        if (TextUtils.isEmpty(userPhoneId)) {
            com.cylara.utils.Log.info(TAG, " ==== userPhoneId is null , no handle ==== ");
            return;
        }
        UploadWsClient wsClient = wsClientMap.get(userPhoneId);
        boolean ipStatus = isIpChanged(userPhoneId);
        com.cylara.utils.Log.info(TAG, " ==== isIpChanged is " + ipStatus + ", usePhoneId " + userPhoneId);
        if (wsClient == null || ipStatus) {
            com.cylara.utils.Log.info(TAG, " ---- obs upload new wsclient ---- ");
            try {
                UploadWsClient uploadWsClient = createWsClient(userPhoneId, paramsForWs);
                if (uploadWsClient != null) {
                    com.cylara.utils.Log.info(TAG, " ==== Andy createUploadWsClient ==== " + uploadWsClient.hashCode());
                    wsClientMap.put(userPhoneId, uploadWsClient);
                    uploadWsClient.addConnectCallback(new UploadWsClient.ConnectCallback() {
                        private final AtomicBoolean told = new AtomicBoolean(); // the listener hears this connect only

                        @Override
                        public void onConnectSuccess() {
                            com.cylara.utils.Log.info(TAG, " ==== onConnectSuccess ==== ");
                            if (listener != null && told.compareAndSet(false, true)) {
                                listener.onConnectSuccess();
                            }
                        }

                        @Override
                        public void onConnectFailed(String reason) {
                            com.cylara.utils.Log.info(TAG, " ==== onConnectFailed ==== ");
                            // The failed client leaves the map, so the next init builds a new one
                            // instead of reusing it.
                            wsClientMap.remove(userPhoneId);
                            if (listener != null && told.compareAndSet(false, true)) {
                                listener.onConnectFailed(reason);
                            }
                        }
                    });
                    // setup runs after the callback is attached, so a result reported during setup
                    // still reaches it.
                    uploadWsClient.setup(com.zallevan.client.launch.UploadWsAddress.get(paramsForWs));
                }
            } catch (Exception ex) {
                wsClientMap.remove(userPhoneId);
                if (listener != null) {
                    listener.onConnectFailed(ex.getMessage());
                }
            }
        } else if (wsClient.isConnected()) {
            com.cylara.utils.Log.info(TAG, "  wsclient connected ip : " + wsClient.getWsBaseAddress());
            if (listener != null) listener.onConnectSuccess();
        } else {
            // The caller's listener is attached directly here, without the once-only wrapper used
            // for new clients.
            wsClient.addConnectCallback(listener);
        }
    }

    /**
     * Compares the client's current address with the one UploadWsAddress.get derives now from a
     * bundle holding only userPhoneId. It returns false when there is no client or the client has
     * no address yet, so this check never replaces such a client.
     */
    private static boolean isIpChanged(String userPhoneId) {
        UploadWsClient client = wsClientMap.get(userPhoneId);
        if (client == null) {
            return false;
        } else  {
            String url = client.getWsBaseAddress();
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            Bundle initParams = new Bundle();
            initParams.putString("userPhoneId", userPhoneId);
            String wsUrl = com.zallevan.client.launch.UploadWsAddress.get(initParams);
            return !url.equals(wsUrl);
        }
    }


    /**
     * If model is null, model.toJson() throws inside notifyModelError's try. The error is still
     * posted, carrying only the message.
     */
    private static void handleUploadFailed(UploadModel model, IRequestListener listener) {
        if (model != null) {
            removePendingModel(model.userPhoneId, model.pkgName);
        }
        String message = "[10010]" + " " + com.cylara.utils.AppContext.get().getString(R.string.streamsdk_ui_upload_app_failed);
        notifyModelError(model, message, listener);
    }

    /**
     * Tells the cloud side first, then clears the local record and the models for the package.
     */
    public static void onInstallFailed(String userPhoneId, String pkgName, String message) {
        sendInstallFailed(userPhoneId, pkgName, message);
        clearPkgRecord(userPhoneId, pkgName);
    }


    /**
     * Null is ignored. A second model for the same userPhoneId and pkgName replaces the first.
     */
    public static void putPendingModel(UploadModel model) {
        if (model == null) {
            return;
        }
        pendingModelMap.put(model.userPhoneId + "_" + model.pkgName, model);
    }


    /**
     * Zeroes speed so the reported JSON shows no transfer running, then posts success to the
     * model's listener. uiCallbackHandler must exist, which is false before init and after
     * release.
     */
    public static void handleInstallApkSuccess(UploadModel model) {
        if (model == null) {
            com.cylara.utils.Log.info(TAG, "handleInstallApkSuccess uploadModel is null");
            return;
        }
        model.speed = 0;
        Bundle bundle = new Bundle();
        bundle.putString("data", model.toJson().toString());
        Message message = uiCallbackHandler.obtainMessage(NOTIFY_SUCCESS, model.listener);
        message.setData(bundle);
        message.sendToTarget();
    }

    /**
     * Reports an install failure and removes the matching queue record. With a model, the text
     * comes from model.toJson(). Without one, the text comes from the first record in the play
     * user's queue copy whose pkgName matches; if none matches, the jsonObject argument is kept.
     * Removal then goes through removeRecord, or, when only JSON is known, through the userPhoneId
     * stored in that JSON.
     */
    public static void handleInstallFailed(String reason, String pkgName, JSONObject jsonObject, UploadModel uploadModel) {
        if (uploadModel != null) {
            uploadModel.speed = 0;
        }
        if (uploadModel != null) {
            sendInstallFailed(uploadModel.userPhoneId, pkgName, reason);
            notifyModelError(uploadModel, reason, uploadModel.listener);
        }

        try {
            if (uploadModel == null) {
                Set<String> list = copyCurrentUploadSet();
                for (String json : list) {
                    JSONObject jsonObject1 = new JSONObject(json);
                    String packageName = jsonObject1.optString("pkgName");
                    // A null pkgName throws here and is caught below, leaving jsonObject as it was
                    // passed in.
                    if (pkgName.equals(packageName)) {
                        jsonObject = jsonObject1;
                        break;
                    }
                }
            } else {
                jsonObject = uploadModel.toJson();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uploadModel != null) {
            // When this text differs from the stored record, removeRecordInternal falls back to
            // matching by pkgName.
            removeRecord(pkgName, uploadModel, jsonObject.toString());
        } else if (jsonObject != null) {
            removeRecordInternal(jsonObject.optString("userPhoneId"), pkgName, jsonObject.toString());
        } else {
            com.cylara.utils.Log.info(TAG, "handleInstallFailed json is null");
        }

    }

    /**
     * The retry budget is read from SdkInitConfig when the task starts. For example, 2 gives up to
     * three submit attempts.
     */
    private static void startUpload(String userPhoneId, String pkgName, long session, String filePath, String saveTargetDir, FileMimeType fileMimeType, IRequestListener listener) {
        doUploadWithRetry(userPhoneId, pkgName, session, filePath, saveTargetDir, fileMimeType, listener,
                SdkInitConfig.getConfigItem().wssUploadFileRetryCount);
    }

    /**
     * 获取安装路径、软件名、软件图标
     */
    private static JSONObject getAppInfoJson(Context context, String pkgName, String apkPath) {
        // Fills sourceDir, title and iconPath where it can and never throws; on any error it
        // returns whatever was filled so far. An installed package is read through PackageManager.
        // Otherwise the archive at apkPath is parsed, and an unreadable archive returns an empty
        // object.
        JSONObject jsonObject = new JSONObject();
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = null;
            if (com.zallevan.client.utils.Utils.isAppInstalled(context, pkgName)) {
                info = packageManager.getApplicationInfo(pkgName, 0);
            } else {
                com.cylara.utils.Log.debug(TAG, " app is not installed, try to get info from apk");
                PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                if (packageInfo == null) {
                    com.cylara.utils.Log.info(TAG, " apkPath is not valid, can't getPackageArchiveInfo");
                    return jsonObject;
                }
                info = packageInfo.applicationInfo;
                if (info != null) {
                    // Pointing both source dirs at the archive lets loadLabel and loadIcon read
                    // resources from that file.
                    info.sourceDir = apkPath;
                    info.publicSourceDir = apkPath;
                }
            }
            if (null != info) {
                jsonObject.putOpt("sourceDir", info.sourceDir);
                jsonObject.putOpt("title", info.loadLabel(packageManager).toString());
                Drawable drawable = info.loadIcon(packageManager);
                if (drawable != null) {
                    Bitmap bitmap = com.zallevan.client.utils.Utils.drawableToBitmap(drawable);
                    if (null == bitmap) {
                        Resources res = com.cylara.utils.AppContext.get().getResources();
                        // Uses the bundled default upload icon when the drawable cannot be turned
                        // into a bitmap.
                        bitmap = BitmapFactory.decodeResource(res, R.drawable.streamsdk_ic_default_upload);
                    }
                    // The icon is cached as <pkgName>.png and written only when absent, so a later
                    // icon change for the same package keeps the old file.
                    File iconPathFile = new File(context.getExternalCacheDir() + File.separator + pkgName
                            + ".png");
                    if (!iconPathFile.exists()) {
                        FileOutputStream fos = new FileOutputStream(iconPathFile);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.close();
                    }
                    jsonObject.putOpt("iconPath", iconPathFile.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Replays the saved queue: each record under reload_list_key goes back through uploadInternal.
     * If nothing was ever saved, it asks the cloud side for its copy instead. A saved but empty
     * set means there is nothing to do.
     */
    public static void doReUpload(String userPhoneId) {
        com.cylara.utils.Log.info(TAG, " doReUpload " + userPhoneId);
        Context context = com.cylara.utils.AppContext.get();
        String spName = spNameMap.get(userPhoneId);
        if (TextUtils.isEmpty(spName)) {
            spName = getSpName(userPhoneId);
        }

        if (TextUtils.isEmpty(spName)) {
            com.cylara.utils.Log.info(TAG, " ===== spName is null ==== ");
            return;
        }

        SharedPreferences shared = context.getSharedPreferences(spName, Context.MODE_PRIVATE);


        // The null default is what separates "never saved" from "saved but empty".
        Set<String> reloadList = shared.getStringSet("reload_list_key", null);
        if (reloadList == null) {
            getLocalUploadList(userPhoneId);
        } else if (reloadList.isEmpty()) {
            com.cylara.utils.Log.info(TAG, " no reload list");
        } else {
            reloadUploadList(reloadList);
        }

    }

    /**
     * Merges a JSON array of record strings into the live queue, saves and syncs it, then empties
     * the in-memory set and schedules a replay. The clear matters: the replay checks the live set
     * for duplicates, and an emptied set lets every record be added and started again.
     */
    public static void syncLauncherUploadList(String userPhoneId, String json) {
        com.cylara.utils.Log.info(TAG, " syncLauncherUploadList is " + json);
        try {
            JSONArray launcherUploadSet = new JSONArray(json);
            Set<String> currentSet = getUploadList(userPhoneId);
            int length = launcherUploadSet.length();
            for (int i = 0; i < length; i++) {
                String jsonEntry = launcherUploadSet.optString(i);
                currentSet.add(jsonEntry);
            }
            // If the save fails, the merged records are kept in memory, because clearing them
            // would leave no saved copy to replay.
            if (!saveUploadList(userPhoneId)) {
                com.cylara.utils.Log.error(TAG, "syncLauncherUploadList saveUploadList failed, skip clear, userPhoneId=" + userPhoneId);
                return;
            }
            currentSet.clear();
            scheduleReUpload(userPhoneId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before initHandlers or after release, when the handler is null. The replay is
     * posted 2000 ms later.
     */
    public static void scheduleReUpload(String userPhoneId) {
        if (uiCallbackHandler != null) {
            Message msg = uiCallbackHandler.obtainMessage(MSG_RELOAD_LIST, userPhoneId);
            uiCallbackHandler.sendMessageDelayed(msg, 2000);
        }
    }

    /**
     * The returned set is live and is created empty on first use, so changes to it change the
     * queue directly.
     */
    public static Set<String> getUploadList(String userPhoneId) {
        return getOrCreateUploadSet(userPhoneId, false);
    }


    /**
     * Calls only the global listeners; uiCallbackHandler calls the per-task listener separately.
     */
    public static void notifySuccess(String data) {
        dispatchSuccess(data);
    }

    public static void notifyProgress(String uploadModel, float progress) {
        dispatchProgress(uploadModel, progress);
    }

    public static void notifyError(String data) {
        dispatchError(data);
    }

    /**
     * Null entries are pruned while iterating. Inside this class it is called from
     * uiCallbackHandler on the main looper.
     */
    private static void dispatchSuccess(String data) {
        Iterator<IRequestListener> iterator = globalListeners.iterator();
        while (iterator.hasNext()) {
            IRequestListener listener = iterator.next();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            com.cylara.utils.Log.info(TAG, String.format(" callback onSuccess , listener is %s ", listener));
            listener.onSuccess(data);
        }
    }

    /**
     * Same iteration and null pruning as dispatchSuccess, calling onError.
     */
    private static void dispatchError(String data) {
        Iterator<IRequestListener> iterator = globalListeners.iterator();
        while (iterator.hasNext()) {
            IRequestListener listener = iterator.next();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            com.cylara.utils.Log.info(TAG, String.format(" callback onError , listener is %s ", listener));
            listener.onError(data);
        }
    }

    /**
     * Same iteration and null pruning as dispatchSuccess, calling onProgress without logging.
     */
    private static void dispatchProgress(String uploadModel, float progress) {
        Iterator<IRequestListener> iterator = globalListeners.iterator();
        while (iterator.hasNext()) {
            IRequestListener listener = iterator.next();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onProgress(uploadModel, progress);
        }
    }

    /**
     * Reports progress for a model, where 100 or more means done. APK tasks send update_progress
     * to the cloud side at every step and get no success message from here. At 100, a non-APK task
     * drops its queue record and posts success. A NOTIFY_PROGRESS is then posted as well, so a
     * non-APK listener sees success before the final progress.
     */
    public static void updateProgress(float progress, UploadModel model) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("funcName", "update_progress");
            jsonObject.putOpt("userPhoneId", model.userPhoneId);
            jsonObject.putOpt("pkgName", model.pkgName);
            jsonObject.putOpt("progress", progress);
            jsonObject.putOpt("session", model.session);
            jsonObject.putOpt("filePath", model.filePath);
            jsonObject.putOpt("saveTargetDir", model.saveTargetDir);
            jsonObject.putOpt("fileMimeType", model.fileMimeType.toString());
            if (FileMimeType.APK == model.fileMimeType) {
                sendExtendMessage(model.userPhoneId, jsonObject.toString());
            }
            if (progress >= 100) {
                // Once funcName and progress are gone, the same six keys remain in the same order
                // as the record built in uploadInternal, so the exact-text removal can match when
                // the values agree.
                jsonObject.remove("funcName");
                jsonObject.remove("progress");
                if (FileMimeType.APK != model.fileMimeType) {
                    removeRecord(model.pkgName, model, jsonObject.toString());
                    Bundle bundle = new Bundle();
                    bundle.putString("data", model.toJson().toString());
                    Message message = uiCallbackHandler.obtainMessage(NOTIFY_SUCCESS, model.listener);
                    message.setData(bundle);
                    message.sendToTarget();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a handler, the progress update is dropped after this log.
        if (uiCallbackHandler == null) {
            com.cylara.utils.Log.info(TAG, " UI_CALLBACK_HANDLER is null");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putFloat("data", progress);
        bundle.putString("uploadModel", model.toJson().toString());
        Message message = uiCallbackHandler.obtainMessage(NOTIFY_PROGRESS, model.listener);
        message.setData(bundle);
        message.sendToTarget();
    }

    /**
     * Picks the channel: an empty userPhoneId, or the user currently playing, goes through
     * StreamSdkE. Any other user goes through its connected upload client, falling back to
     * CloudAppClient's offline send. Failures are only logged.
     */
    private static void sendExtendMessage(String userPhoneId, String data) {
        if (TextUtils.isEmpty(userPhoneId) || isPlayingUser(userPhoneId)) {
            com.cylara.acsdk.helper.StreamSdkW.StreamSdkE(data);
        } else {
            UploadWsClient client = wsClientMap.get(userPhoneId);
            if (client != null && client.isConnected()) {
                client.sendExtendMessage(data);
            } else {
                com.cylara.utils.Log.info(TAG, "sendExtendMessage on uploadWsClient socket failed, client: "
                        + client + " data:" + data);
                boolean status = CloudAppClient.sendExtraMsgToCloudAppInOffline(userPhoneId, data);
                if (!status) {
                    com.cylara.utils.Log.info(TAG, "sendExtendMessage last by screenshot failed： " + data);
                }
            }
        }
    }

    /**
     * True only while CloudAppClient reports playing and the play session's userPhoneId equals the
     * argument.
     */
    private static boolean isPlayingUser(String userPhoneId) {
        String playingUserPhoneId = com.zallevan.client.request.PlaySession.getInstance().getBundle().getString("userPhoneId");
        return null != playingUserPhoneId && CloudAppClient.isPlaying() && playingUserPhoneId.equals(userPhoneId);
    }

    /**
     * The message carries funcName install_failed, pkgName and message.
     */
    public static void sendInstallFailed(String userPhoneId, String pkgName, String message) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("funcName", "install_failed");
            jsonObject.putOpt("pkgName", pkgName);
            jsonObject.putOpt("message", message);
            sendExtendMessage(userPhoneId, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the queue of the user found in the current play parameters, not of a given user.
     * Looking that id up creates an empty entry for it if none exists.
     */
    public static Set<String> copyCurrentUploadSet() {
        String userPhoneId = com.zallevan.client.utils.Utils.getPlayParams().getString("userPhoneId");
        Set<String> result = new HashSet<>();
        result.addAll(getUploadList(userPhoneId));
        com.cylara.utils.Log.info(TAG, " getCurrentSet = " + result.toString());
        return result;
    }

    /**
     * Also returns a copy, so changes to the result do not touch the queue.
     */
    public static Set<String> getCurrentUploadSet() {
        return copyCurrentUploadSet();
    }

    /**
     * A null model removes nothing, not even the queue text. Of the model, only userPhoneId is
     * used.
     */
    public static void removeRecord(String pkgName, UploadModel uploadModel, String jsonText) {

        if (null == uploadModel) {
            com.cylara.utils.Log.info(TAG, "removeRecord uploadModel is null" + jsonText);
            return;
        }
        removeRecordInternal(uploadModel.userPhoneId, pkgName, jsonText);
    }

    /**
     * Removes a queue record and all models for pkgName, then saves and syncs, even when nothing
     * matched. The exact text is tried first. Failing that, the set is scanned: blank entries are
     * dropped, and every parsed entry with this pkgName and a filePath is removed, not only the
     * first. An empty userPhoneId stops it before anything changes.
     */
    private static void removeRecordInternal(String userPhoneId, String pkgName, String jsonText) {
        if (TextUtils.isEmpty(userPhoneId)) {
            com.cylara.utils.Log.debug(TAG, "removeRecordInternal userPhoneId is null");
            return;
        }


        Set<String> currentSet = getUploadList(userPhoneId);

        if (currentSet != null && !currentSet.isEmpty()) {
            boolean isRemove = currentSet.remove(jsonText);
            if (!isRemove) {
                com.cylara.utils.Log.debug(TAG,
                        "removeRecord remove failed, try to parse jsonText to remove. this pkgName: "
                                + pkgName + ", json: " + jsonText);

                boolean result = false;
                try {
                    Iterator<String> iterator = currentSet.iterator();
                    while (iterator.hasNext()) {
                        String next = iterator.next();
                        if (TextUtils.isEmpty(next)) {
                            iterator.remove();
                            continue;
                        }
                        // This substring test skips parsing unrelated records. For example,
                        // pkgName "a.b" also passes for "a.bc", and the parsed equality below
                        // decides.
                        if (!next.contains(pkgName)) {
                            continue;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(next);
                            String curPackName = jsonObject.optString("pkgName", "");
                            String filePath = jsonObject.optString("filePath", "");
                            // A record without a filePath is kept, even if its pkgName matches.
                            if (TextUtils.isEmpty(curPackName) || TextUtils.isEmpty(filePath)) {
                                continue;
                            }
                            if (curPackName.equals(pkgName)) {
                                iterator.remove();
                                result = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (result) {
                    com.cylara.utils.Log.info(TAG, "try to parse jsonText to remove. success, packName: " + pkgName);
                }
            }
        } else {
            com.cylara.utils.Log.debug(TAG, "removeRecord currentSet is empty");
        }
        // Runs whether or not any text matched, so the package's models are dropped either way.
        removeModelsForPkg(userPhoneId, pkgName);
        saveUploadList(userPhoneId);
        com.cylara.utils.Log.info(TAG, " ====== removeRecord ====== " + currentSet);
    }


    /**
     * Starts a task from an existing model. If the client is not connected, it runs init first and
     * uploads only when the connection succeeds. If the connection fails, the record is removed
     * and [10000] is posted with a null listener, so only global listeners hear it.
     */
    public static void uploadModel(final String userPhoneId, final UploadModel model) {
        final Runnable uploadTask = new Runnable() {
            @Override
            public void run() {
                runUploadModel(model, userPhoneId);
            }
        };

        if (!isWsClientReady(userPhoneId)) {
            com.cylara.utils.Log.warn(TAG, " upload ws client not ready , try to init and upload");
            Bundle initParams = new Bundle();
            initParams.putString("userPhoneId", userPhoneId);

            UploadWsClient.ConnectCallback initListener = new UploadWsClient.ConnectCallback() {
                @Override
                public void onConnectSuccess() {
                    uploadTask.run();
                }

                @Override
                public void onConnectFailed(String reason) {
                    String message = "[10000]" + " " + com.cylara.utils.AppContext.get().getString(R.string.streamsdk_ui_upload_app_failed);
                    removeRecord(model.pkgName, model, model.toJson().toString());
                    notifyModelError(model, message, null);
                    com.cylara.utils.Log.warn(TAG, " upload ws client try init fail. submit file, ignore.");
                }
            };

            init(initParams, initListener);
        } else {
            uploadTask.run();
        }
    }

    /**
     * Posts RUN_UPLOAD with the model's fields and listener. When workHandler is null no message
     * is sent, but the wake lock is still taken and the shortcut still requested.
     */
    private static void runUploadModel(UploadModel model, String userPhoneId) {
        if (workHandler != null) {
            Message message = workHandler.obtainMessage();
            message.what = RUN_UPLOAD;
            message.obj = model.listener;
            Bundle bundle = new Bundle();
            bundle.putString("userPhoneId", userPhoneId);
            bundle.putString("pkgName", model.pkgName);
            bundle.putString("filePath", model.filePath);
            bundle.putLong("session", model.session);
            bundle.putString("saveTargetDir", model.saveTargetDir);
            bundle.putString("fileMimeType", model.fileMimeType.toString());
            message.setData(bundle);
            message.sendToTarget();
        }
        // The lock times out on its own; see holdWakeLock.
        holdWakeLock(true);
        createShortcutIfApk(userPhoneId, model.pkgName, model.filePath, model.session, model.fileMimeType);
    }

    /**
     * Same as runUploadModel, but built from separate values. The bundle keys must match those
     * read in the RUN_UPLOAD case.
     */
    private static void runUploadTask(IRequestListener listener, String userPhoneId, String pkgName, String filePath,
                                      long session, String saveTargetDir, FileMimeType mimeType) {
        if (workHandler != null) {
            Message message = workHandler.obtainMessage();
            message.what = RUN_UPLOAD;
            message.obj = listener;
            Bundle bundle = new Bundle();
            bundle.putString("userPhoneId", userPhoneId);
            bundle.putString("pkgName", pkgName);
            bundle.putString("filePath", filePath);
            bundle.putLong("session", session);
            bundle.putString("saveTargetDir", saveTargetDir);
            bundle.putString("fileMimeType", mimeType.toString());
            message.setData(bundle);
            message.sendToTarget();
        }
        holdWakeLock(true);
        createShortcutIfApk(userPhoneId, pkgName, filePath, session, mimeType);
    }

    /**
     * Only APK uploads request a shortcut.
     */
    private static void createShortcutIfApk(String userPhoneId, String pkgName, String filePath, long session, FileMimeType mimeType) {
        if (FileMimeType.APK == mimeType) {
            createShortcut(userPhoneId, pkgName, filePath, session);
        }
    }


    /**
     * Creates and stores an empty map on first use. The returned map is live.
     */
    public static Map<String, UploadModel> getOrCreateModelMap(String userPhoneId) {
        Map<String, UploadModel> map = uploadModelMap.get(userPhoneId);
        if (map == null) {
            map = new HashMap<String, UploadModel>();
            uploadModelMap.put(userPhoneId, map);
        }
        return map;
    }

    /**
     * Scans the user's uuid map by pkgName. With several models for one package, it returns
     * whichever the HashMap yields last and logs a warning. It returns null when the user has no
     * map or there is no match.
     */
    public static UploadModel findModel(String userPhoneId, String pkgName) {
        Map<String, UploadModel> map = uploadModelMap.get(userPhoneId);
        if (null == map) {
            return null;
        }
        int count = 0;
        UploadModel uploadModel = null;
        for (String key : map.keySet()) {
            UploadModel curModel = map.get(key);
            if (null != curModel && curModel.pkgName.equals(pkgName)) {
                count++;
                uploadModel = curModel;
            }
        }
        if (count > 1) {
            com.cylara.utils.Log.warn(TAG, "getUploadModel multiple uuid for pkg=" + pkgName + ", count=" + count + ", userPhoneId=" + userPhoneId);
        }
        return uploadModel;
    }

    /**
     * Keys are collected first and removed afterwards, because removing from a HashMap while
     * iterating its keySet throws ConcurrentModificationException.
     */
    public static void removeModelsForPkg(String userPhoneId, String pkgName) {
        Map<String, UploadModel> map = uploadModelMap.get(userPhoneId);
        if (map == null) {
            return;
        }

        ArrayList<String> keys = new ArrayList<>();
        for (String key : map.keySet()) {
            UploadModel curModel = map.get(key);
            if (null != curModel && curModel.pkgName.equals(pkgName)) {
                keys.add(key);
            }
        }
        for (String key : keys) {
            map.remove(key);
        }
    }

    /**
     * Submits once and, on failure with retries left, runs itself again after a delay. The final
     * failure removes the queue record through the empty-text pkgName fallback and posts the
     * error. When retries remain but the handler is gone, only the error is posted and the record
     * stays. Example with retryCount 1: submit fails, a retry with 0 runs after the interval, it
     * fails too, the record is removed and the listener gets onError.
     */
    private static void doUploadWithRetry(final String userPhoneId, final String pkgName, final long session, final String filePath,
                                          final String resFilePath, final FileMimeType fileMimeType, final IRequestListener listener, final int retryCount) {
        // submitUpload may swap in a pending listener for the model, but the callbacks below still
        // use the listener passed in here.
        JSONObject jsonObject = submitUpload(userPhoneId, pkgName, session, filePath, resFilePath, fileMimeType, listener);
        boolean isSuccess = jsonObject.optBoolean("isSuccess");
        if (isSuccess) {
            // Success here means a uuid was obtained, not that the transfer finished.
            callbackSuccess(listener, jsonObject.toString());
            return;
        }
        // Retries are posted to uiCallbackHandler, so every attempt after the first runs on the
        // main thread. The interval is read again at each retry.
        if (retryCount > 0 && null != uiCallbackHandler) {
            final long delayMillis = SdkInitConfig.getConfigItem().wssUploadFileRetryInterval;
            uiCallbackHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    com.cylara.utils.Log.info(TAG, "=====doUploadWithRetry retry ====== " + retryCount);
                    doUploadWithRetry(userPhoneId, pkgName, session, filePath, resFilePath, fileMimeType, listener, retryCount - 1);
                }
            }, delayMillis);
            return;
        }
        if (retryCount > 0 && null == uiCallbackHandler) {
            notifyListenerError(listener, jsonObject.toString());
            com.cylara.utils.Log.warn(TAG, "=====doUploadWithRetry retry skipped, UI_CALLBACK_HANDLER null======");
        } else {
            removeRecordInternal(userPhoneId, pkgName, "");
            notifyListenerError(listener, jsonObject.toString());
            com.cylara.utils.Log.warn(TAG, "=====doUploadWithRetry fail end======");
        }
    }

    /**
     * Goes through the main looper when possible, so the listener and the global listeners run on
     * the UI thread. Without the handler, it calls only the listener, directly on the current
     * thread.
     */
    private static void callbackSuccess(IRequestListener listener, String response) {
        if (listener == null) {
            return;
        }
        if (uiCallbackHandler == null) {
            listener.onSuccess(response);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("data", response);
        Message message = uiCallbackHandler.obtainMessage(NOTIFY_SUCCESS, listener);
        message.setData(bundle);
        message.sendToTarget();
    }

    /**
     * Mirrors callbackSuccess for errors, including the direct call and the skipped global
     * listeners when there is no handler.
     */
    private static void notifyListenerError(IRequestListener listener, String response) {
        if (listener == null) {
            return;
        }
        if (uiCallbackHandler == null) {
            listener.onError(response);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("data", response);
        Message message = uiCallbackHandler.obtainMessage(NOTIFY_ERROR, listener);
        message.setData(bundle);
        message.sendToTarget();
    }

    /**
     * Posts data of the form {message, uploadModel}. With no handler it is dropped, so neither the
     * listener nor the global listeners hear it. A null listener means only the global listeners
     * are called.
     */
    public static void notifyModelError(UploadModel model, String message, IRequestListener listener) {
        if (uiCallbackHandler == null) {
            com.cylara.utils.Log.info(TAG, " UI_CALLBACK_HANDLER is null");
            return;
        }
        Bundle bundle = new Bundle();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("message", message);
            jsonObject.putOpt("uploadModel", model.toJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
        bundle.putString("data", jsonObject.toString());
        Message msg = uiCallbackHandler.obtainMessage(NOTIFY_ERROR, listener);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * @param userPhoneId 当前用户phoneid
     * @param pkgName     包名
     */
    public static void cancelUpload(String userPhoneId, String pkgName, IRequestListener listener) {
        // Queues the cancel on the worker thread, behind any upload messages already queued. If
        // the thread exists but has died, it cancels inline. If there is no handler at all, the
        // request is only logged and the listener never hears back. Both the start and any
        // exception are traced.
        try {
            com.cylara.utils.Log.info(TAG, "cancelUpload: " + userPhoneId + ", " + pkgName);
            Bundle bundle = new Bundle();
            bundle.putString("pkgName", pkgName);
            bundle.putString("userPhoneId", userPhoneId);
            UploadTrace.getInstance().trace(
                    bundle,
                    pkgName,
                    10006,
                    "cancel",
                    "begin"
            );


            // A dead thread would never run a posted message, so the cancel runs at once on the
            // caller's thread.
            if (workThread != null && !workThread.isAlive()) {
                com.cylara.utils.Log.info(TAG, "handler-thread is not alive!!! cancel immediately");
                doCancelUpload(userPhoneId, pkgName, listener);
                return;
            }

            if (workHandler != null) {
                Message msg = workHandler.obtainMessage(CANCEL_UPLOAD);
                msg.obj = listener;
                msg.setData(bundle);
                msg.sendToTarget();
            } else {
                com.cylara.utils.Log.debug(TAG, "cancelUpload: WORK_HANDLER is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.cylara.utils.Log.info(TAG, "cancelUpload: " + e.getMessage());
            Bundle bundle = new Bundle();
            bundle.putString("pkgName", pkgName);
            bundle.putString("userPhoneId", userPhoneId);
            UploadTrace.getInstance().trace(
                    bundle,
                    pkgName,
                    10006,
                    "cancel",
                    "exception: " + e.getMessage()
            );
        }
    }

    /**
     * isSuccess true goes to onSuccess. Anything else, including an exception turned into
     * {isSuccess false, err}, goes to onError with the JSON text. The listener is called on the
     * current thread.
     */
    private static void doCancelUpload(String userPhoneId, String pkgName, IRequestListener listener) {
        JSONObject json;
        try {
            json = cancelUploadJson(userPhoneId, pkgName);
        } catch (Exception e) {
            String err = "doCancelUpload exception! \n" + android.util.Log.getStackTraceString(e);
            com.cylara.utils.Log.info(TAG, err);
            Map<String, Object> resultJson = new HashMap<>();
            resultJson.put("isSuccess", false);
            resultJson.put("err", e.getMessage());
            json = new JSONObject(resultJson);
        }
        if (listener != null) {
            if (json.optBoolean("isSuccess")) {
                listener.onSuccess(json.toString());
            } else {
                listener.onError(json.toString());
            }
        }
    }

    /**
     * Cancels by pkgName; an empty userPhoneId is taken from the play session. The first model
     * found for the package is used. With a client, sendToLfts gets its uuid key and
     * onInstallFailed reports and clears; without one, the record is only removed locally. With no
     * model, a placeholder drives the pkgName fallback removal. isSuccess is true once the package
     * is no longer queued, whether or not a transfer was stopped.
     */
    private static JSONObject cancelUploadJson(String userPhoneId, String pkgName) {
        com.cylara.utils.Log.info(TAG, "cancelUpload userPhoneId " + userPhoneId + ", pkgName " + pkgName + " begin ");
        Map<String, Object> result = new HashMap<>();
        result.put("isSuccess", false);
        if (TextUtils.isEmpty(userPhoneId)) {
            userPhoneId = com.zallevan.client.request.PlaySession.getInstance().getBundle().getString("userPhoneId");
        }
        Map<String, UploadModel> map = getOrCreateModelMap(userPhoneId);
        if (null == map) {
            com.cylara.utils.Log.info(TAG, " mUploadModelMap  is null");
            result.put("msg", "upload record map is null");
            result.put("isSuccess", isNewPkg(userPhoneId, pkgName));
            return new JSONObject(result);

        }

        // This check comes after the map lookup, so an empty pkgName still creates the user's map.
        if (TextUtils.isEmpty(pkgName)) {
            com.cylara.utils.Log.info(TAG, " pkgName  is null");
            result.put("msg", "cancel id(pkgName) is null");
            return new JSONObject(result);
        }

        if (!map.isEmpty()) {
            String removeKey = null;
            for (String key : map.keySet()) {
                UploadModel value = map.get(key);
                if (null != value && value.pkgName.equals(pkgName)) {
                    removeKey = key;
                    com.cylara.utils.Log.info(TAG, " find cancel pkg is " + value.toJson());
                    UploadWsClient uploadWsClient = wsClientMap.get(value.userPhoneId);
                    if (uploadWsClient != null) {
                        com.cylara.utils.Log.info(TAG, " ========== cancel =========" + key);

                        // The map key is the uuid returned by requestLfts, so this names the
                        // running transfer.
                        uploadWsClient.sendToLfts(key);
                        Context context = com.cylara.utils.AppContext.get();
                        String message = context.getString(R.string.streamsdk_ui_upload_cancel);
                        // onInstallFailed sends install_failed and then clears through
                        // clearPkgRecord, which also removes models from this map.
                        onInstallFailed(value.userPhoneId, value.pkgName, message);
                    } else {
                        removeRecord(pkgName, value, value.toJson().toString());
                    }
                    // The models were just removed from the map being walked, and the next keySet
                    // step would throw ConcurrentModificationException, so the loop must stop
                    // here.
                    break;
                }
            }


            com.cylara.utils.Log.info(TAG, " removeKey： " + removeKey + " pkg:"
                    + pkgName + " uploadModelMap: " + map);
            if (!TextUtils.isEmpty(removeKey)) {
                com.cylara.utils.Log.info(TAG, " ========== remove =========" + removeKey);
            } else {
                com.cylara.utils.Log.info(TAG, String.format(" ====== not found cancel pkg is %s  set is %s ====== ", pkgName, map.toString()));
                UploadModel emptyModel = new UploadModel(userPhoneId, pkgName, 0, "", "", FileMimeType.FILES, null);
                removeRecord(pkgName, emptyModel, "");
            }
        } else {
            UploadModel emptyModel = new UploadModel(userPhoneId, pkgName, 0, "", "", FileMimeType.FILES, null);
            removeRecord(pkgName, emptyModel, "");
        }

        result.put("isSuccess", isNewPkg(userPhoneId, pkgName));
        return new JSONObject(result);
    }

    /**
     * True when no parseable queue record has this pkgName; records that fail to parse are
     * skipped. An empty userPhoneId gives false.
     */
    private static boolean isNewPkg(String userPhoneId, String pkgName) {
        if (TextUtils.isEmpty(userPhoneId)) {
            return false;
        }
        boolean isNewPkg = true;
        Set<String> currentSet = getUploadList(userPhoneId);
        for (String json : currentSet) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String curPackName = jsonObject.optString("pkgName", "");
                if (TextUtils.isEmpty(curPackName)) {
                    continue;
                }
                if (curPackName.equals(pkgName)) {
                    isNewPkg = false;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isNewPkg;
    }

    /**
     * Entry used by the RUN_UPLOAD case on the worker thread.
     */
    public static void doRunUploadTask(String userPhoneId, String pkgName, long session, String filePath, String fileTargetDir, FileMimeType mimeType, IRequestListener listener) {
        startUpload(userPhoneId, pkgName, session, filePath, fileTargetDir, mimeType, listener);
    }

    /**
     * Asks the user's client for a transfer, sending action, an optional dir, pkgName and a fixed
     * fileMd5 of "0" at the current bit rate. A non-empty uuid means success, and a new
     * UploadModel is stored under it. It returns {isSuccess, msg?} and never throws.
     */
    private static JSONObject submitUpload(String userPhoneId, String pkgName, long session, String filePath, String resFilePath, FileMimeType fileMimeType, IRequestListener listener) {
        // Taken before the request, so a pending listener is used up even if the submit then
        // fails.
        IRequestListener pendingListener = takePendingListener(userPhoneId, pkgName, listener);
        Map<String, Object> resultJson = new HashMap<>();
        resultJson.put("isSuccess", false);
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.putOpt("action", fileMimeType.getAction());
            if (!TextUtils.isEmpty(resFilePath)) {
                paramJson.putOpt("dir", resFilePath);
            }
            paramJson.putOpt("pkgName", pkgName);
            paramJson.putOpt("fileMd5", "0");

            com.cylara.utils.Log.info(TAG, " ======submitFile====== " + paramJson.toString());
            if (!wsClientMap.isEmpty()) {
                UploadWsClient uploadWsClient = wsClientMap.get(userPhoneId);
                if (uploadWsClient != null) {
                    int brKbps = getEffectiveBrKbps();
                    String uuid = uploadWsClient.requestLfts(filePath, paramJson, brKbps);
                    com.cylara.utils.Log.info(TAG, " submitFile uuid = " + uuid);

                    // An empty uuid leaves isSuccess false with no msg, which doUploadWithRetry
                    // counts as a failed attempt.
                    if (!TextUtils.isEmpty(uuid)) {
                        Map<String, UploadModel> infoMap = getOrCreateModelMap(userPhoneId);
                        UploadModel model = new UploadModel(userPhoneId, pkgName, session, filePath, resFilePath, fileMimeType, pendingListener);
                        infoMap.put(uuid, model);
                        resultJson.put("isSuccess", true);
                    }
                } else {
                    com.cylara.utils.Log.info(TAG, " lfts is null");
                    String message = "lfts is null";
                    resultJson.put("msg", message);
                }
            } else {
                String message = "lfts is null";
                resultJson.put("msg", message);
                com.cylara.utils.Log.info(TAG, "lftsList size is empty, the uploader maybe not init.");
            }

        } catch (Exception e) {
            e.printStackTrace();
            resultJson.put("msg", e.getMessage());
        }
        return new JSONObject(resultJson);
    }

    /**
     * Removes the entry, so a later submit for the same pair gets the caller's listener.
     */
    private static IRequestListener takePendingListener(String userPhoneId, String pkgName, IRequestListener listener) {
        IRequestListener pending = pendingListenerMap.remove(buildKey(userPhoneId, pkgName));
        return pending != null ? pending : listener;
    }

    /**
     * Moves a later caller's listener onto the task already queued for the pair. It goes to the
     * uuid model if there is one, else to the pending model, else it waits in pendingListenerMap
     * for submitUpload. The previous listener is replaced, not added to, and a null listener is
     * ignored.
     */
    private static void bindListener(String userPhoneId, String pkgName, IRequestListener listener) {
        if (listener == null) {
            return;
        }
        UploadModel model = findModel(userPhoneId, pkgName);
        if (model != null) {
            model.listener = listener;
            return;
        }
        model = pendingModelMap.get(buildKey(userPhoneId, pkgName));
        if (model != null) {
            model.listener = listener;
            return;
        }
        pendingListenerMap.put(buildKey(userPhoneId, pkgName), listener);
    }

    /**
     * acquire(timeout) releases on its own after uploadFileTimeoutPeriod + 30000 ms; a 600000 ms
     * setting gives 630000 ms. Android wake locks are reference counted by default, so each
     * acquire needs its own release or timeout.
     */
    public static void holdWakeLock(boolean acquire) {
        try {
            if (wakeLock == null && acquire) {
                PowerManager pm = (PowerManager) com.cylara.utils.AppContext.get().getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SqStream::" + TAG);
            }
            if (acquire) {
                long timeoutMs = SdkInitConfig.getConfigItem().uploadFileTimeoutPeriod + 30000L;
                wakeLock.acquire(timeoutMs);
            } else if (wakeLock != null) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * True when any record has the same pkgName or, failing that, the same non-empty filePath. An
     * empty pkgName skips every record, so the result is false.
     */
    public static boolean hasUploadRecord(String userPhoneId, String pkgName, String filePath) {
        Set<String> recordList = getUploadList(userPhoneId);
        for (String entry : recordList) {
            try {
                JSONObject json = new JSONObject(entry);
                String curPackName = json.optString("pkgName", "");
                if (TextUtils.isEmpty(curPackName) || TextUtils.isEmpty(pkgName)) {
                    continue;
                }
                if (curPackName.equals(pkgName)) {
                    return true;
                }
                if (TextUtils.isEmpty(filePath)) {
                    continue;
                }
                String curFilePath = json.optString("filePath", "");
                if (TextUtils.isEmpty(curFilePath)) {
                    continue;
                }
                if (filePath.equals(curFilePath)) {
                    return true;
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Resolves an empty userPhoneId from the play session, traces the start and passes session -1,
     * so uploadInternal stamps the current time. skipLaunchCreate is traced as isQueryCloudStorage
     * and reaches uploadInternal as isQueryStorage.
     */
    public static void uploadFile(String userPhoneId, String pkgName, String filePath,
                                  String resFileTargetDir, FileMimeType fileMimeType, boolean skipLaunchCreate, IRequestListener iRequestListener) {
        Bundle beginBundle = new Bundle();
        beginBundle.putString("pkgName", pkgName);
        beginBundle.putBoolean("isQueryCloudStorage", skipLaunchCreate);
        String realUserPhoneId = userPhoneId;
        if (TextUtils.isEmpty(userPhoneId)) {
            realUserPhoneId = com.zallevan.client.request.PlaySession.getInstance().getBundle().getString("userPhoneId");
        }
        beginBundle.putString("userPhoneId", realUserPhoneId);
        JSONObject beginJson = new JSONObject();
        try {
            beginJson.putOpt("filePath", filePath);
            beginJson.putOpt("saveTargetDir", resFileTargetDir);
            // putOpt stores the enum itself; its toString() appears in the traced JSON.
            beginJson.putOpt("fileMimeType", fileMimeType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UploadTrace.getInstance().trace(beginBundle,
                pkgName,
                0,
                " upload begin ",
                beginJson.toString()
        );
        uploadInternal(realUserPhoneId, pkgName, -1, filePath, resFileTargetDir, fileMimeType, skipLaunchCreate, iRequestListener, 0);
    }

    /**
     * Validates, queues and starts one task. Checks run in this order: user id, worker, queue
     * limit, blacklist and the APK path fallback, file existence, folder, target dir for FILES and
     * IMAGE, then duplicate. A new record is saved before any connection attempt, and each
     * rejection carries a bracketed code in its message.
     */
    private static void uploadInternal(final String userPhoneId, final String pkgName, long session, final String filePath,
                                       final String resFilePath, final FileMimeType fileMimeType, final boolean isQueryStorage, final IRequestListener listener,
                                       int repeatation) {
        String uploadFilePath = filePath;
        if (TextUtils.isEmpty(userPhoneId)) {
            // With an empty id, sendExtendMessage takes the StreamSdkE path.
            onInstallFailed(userPhoneId, pkgName, String.format("current userPhoneId %s  is null ", userPhoneId));
            return;
        }
        // Built before validation, so every error can report the request's fields.
        final UploadModel model = new UploadModel(userPhoneId, pkgName, session, filePath, resFilePath, fileMimeType, listener);
        if (!ensureInit()) {
            notifyModelError(model, "[10001] "
                    + com.cylara.utils.AppContext.get().getString(R.string.streamsdk_ui_upload_app_failed), listener);
            return;
        }
        // 上传队列最多 5 个任务
        Set<String> uploadSet = getUploadList(userPhoneId);
        // With 5 records queued, a request matching a record by pkgName or filePath passes (5 is
        // not above 5), while an unmatched one fails (5 + 1 > 5).
        if (hasUploadRecord(userPhoneId, pkgName, filePath)) {
            if (uploadSet.size() > 5) {
                notifyModelError(model, "[10002] "
                        + com.cylara.utils.AppContext.get().getString(R.string.streamsdk_ui_upload_max_error), listener);
                return;
            }
        } else if (uploadSet.size() + 1 > 5) {
            notifyModelError(model, "[10002] "
                    + com.cylara.utils.AppContext.get().getString(R.string.streamsdk_ui_upload_max_error), listener);
            return;
        }
        // Keeps the original path even if uploadFilePath is replaced below, so the folder check
        // tests the original.
        File file = new File(filePath);
        if (FileMimeType.APK == fileMimeType) {
            if (InstallBlackConfig.hasAppInBlackList(pkgName)) {
                notifyModelError(model, "[10003] " + String.format(com.cylara.utils.AppContext.get()
                        .getString(R.string.streamsdk_ui_upload_black_error), pkgName), listener);
                return;
            }
            // 原文件不存在时改用已安装应用的安装包路径
            if (!new File(filePath).exists()) {
                // optString gives "" when getAppInfoJson found nothing, and the existence check
                // below then fails with [10005].
                uploadFilePath = getAppInfoJson(com.cylara.utils.AppContext.get(), pkgName, filePath).optString("sourceDir");
                com.cylara.utils.Log.info(TAG, String.format(" origin file path %s not found , change to local path  %s ", filePath, uploadFilePath));
                model.filePath = uploadFilePath;
            }
        }
        // Unlike the other checks, this path also sends install_failed and removes any queue
        // record for the package.
        if (uploadFilePath == null || !new File(uploadFilePath).exists()) {
            handleInstallFailed("[10005] "
                    + com.cylara.utils.AppContext.get().getString(R.string.streamsdk_ui_upload_app_failed),
                    pkgName, model.toJson(), model);
            return;
        }
        if (file.isDirectory()) {
            notifyModelError(model, "[10004] " + com.cylara.utils.AppContext.get()
                    .getString(R.string.streamsdk_ui_upload_unsupport_folder_error), listener);
            return;
        }
        if ((FileMimeType.FILES == fileMimeType || FileMimeType.IMAGE == fileMimeType) && TextUtils.isEmpty(resFilePath)) {
            notifyModelError(model, "[10005] "
                    + com.cylara.utils.AppContext.get().getString(R.string.streamsdk_ui_upload_app_failed), listener);
            return;
        }
        // -1 marks a new request from uploadFile, while replays keep their saved session. The
        // stamp is written to the model too, so later errors report it.
        if (-1L == session) {
            session = model.session = System.currentTimeMillis();
        }
        // Duplicates are judged by pkgName only. A second request for a queued package starts no
        // new transfer; it only redirects callbacks to the new listener.
        boolean inQueue = false;
        for (String json : getUploadList(userPhoneId)) {
            try {
                if (pkgName.equals(new JSONObject(json).optString("pkgName"))) {
                    inQueue = true;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (inQueue) {
            com.cylara.utils.Log.info(TAG, " duplicate upload ignored, pkg=" + pkgName);
            bindListener(userPhoneId, pkgName, listener);
            return;
        }
        com.cylara.utils.Log.info(TAG, " pkg has not cache queue ");
        // The key order matches what updateProgress keeps after stripping, which lets its
        // exact-text removal find this record.
        JSONObject record = new JSONObject();
        try {
            record.putOpt("userPhoneId", userPhoneId);
            record.putOpt("pkgName", pkgName);
            record.putOpt("session", session);
            record.putOpt("filePath", uploadFilePath);
            record.putOpt("saveTargetDir", resFilePath);
            record.putOpt("fileMimeType", fileMimeType.toString());
            uploadSet.add(record.toString());
            com.cylara.utils.Log.info(TAG, " ======UPLOAD====== " + uploadSet.toString());
            // Saves and syncs at once, so the saved queue lists the task before it starts.
            saveUploadList(userPhoneId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String uploadPath = uploadFilePath;
        final long uploadSession = session;
        final Runnable uploadTask = new Runnable() {
            @Override
            public void run() {
                runUploadTask(listener, userPhoneId, pkgName, uploadPath, uploadSession, resFilePath, fileMimeType);
            }
        };
        // Storage-query path: the model is parked as pending and the transfer is begun through
        // queryCloudStorage instead of uploadTask. If that cannot start, handleUploadFailed
        // removes the pending model but leaves the queue record.
        if (isQueryStorage) {
            putPendingModel(model);
        }
        // When not connected, init connects first and the task starts only on success. A failed
        // connect removes the record just added and posts [10000].
        if (!isWsClientReady(userPhoneId)) {
            com.cylara.utils.Log.warn(TAG, " upload ws client not ready , try to init and upload");
            Bundle initParams = new Bundle();
            initParams.putString("userPhoneId", userPhoneId);
            init(initParams, new UploadWsClient.ConnectCallback() {
                @Override
                public void onConnectSuccess() {
                    if (isQueryStorage) {
                        if (!tryStartUpload(userPhoneId, pkgName)) {
                            failUpload(model, listener);
                        }
                    } else {
                        uploadTask.run();
                    }
                }

                @Override
                public void onConnectFailed(String reason) {
                    com.cylara.utils.Log.error(TAG, " upload ws client try init fail. Connect Failed.");
                    // record holds the same text that went into the set, so the exact-text removal
                    // matches.
                    removeRecord(pkgName, model, record.toString());
                    notifyModelError(model, "[10000] " + com.cylara.utils.AppContext.get()
                            .getString(R.string.streamsdk_ui_upload_app_failed), listener);
                }
            });
        } else if (isQueryStorage) {
            if (!startUploadOnClient(userPhoneId, pkgName)) {
                handleUploadFailed(model, listener);
            }
        } else {
            uploadTask.run();
        }
    }

    /**
     * Runs on BackgroundExecutor, off the caller's thread, including the PackageManager reads and
     * the icon write. The icon file is sent through requestLfts with a createShortcut action
     * carrying pkgName, appName and session. The returned uuid is not stored, so no model tracks
     * this transfer.
     */
    private static void createShortcut(final String userPhoneId, final String pkgName, final String filePath, final long session) {
        BackgroundExecutor.get().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject appInfo = getAppInfo(com.cylara.utils.AppContext.get(),
                        pkgName, filePath);
                try {
                    String appName = appInfo.optString("title");
                    String iconPath = appInfo.optString("iconPath");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.putOpt("action", "createShortcut");
                    jsonObject.putOpt("pkgName", pkgName);
                    jsonObject.putOpt("appName", appName);
                    jsonObject.putOpt("session", session);
                    com.cylara.utils.Log.info(TAG, " submitFile == " + jsonObject);
                    UploadWsClient client = wsClientMap
                            .get(userPhoneId);
                    if (client == null) {
                        com.cylara.utils.Log.info(TAG, " mWsClient is null ");
                    } else {
                        // When getAppInfo found no icon, iconPath is "" and is passed as is.
                        client.requestLfts(iconPath, jsonObject,
                                getBrKbps());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Caches the preferences name and connects the user's client. On success it replays the saved
     * queue through doReUpload on the connect callback's thread; a failed connect is only logged.
     */
    public static void initSyncAllUpload(Bundle bundle) {
        com.cylara.utils.Log.info(TAG, "------initSyncAllUpload------" + bundle.toString());
        final String userPhoneId = bundle.getString("userPhoneId");
        if (TextUtils.isEmpty(userPhoneId)) {
            com.cylara.utils.Log.info(TAG, " userPhoneId is null return ");
            return;
        }
        initSpName(userPhoneId);
        UploadWsClient.ConnectCallback initWsListener = new UploadWsClient.ConnectCallback() {
            @Override
            public void onConnectSuccess() {
                com.cylara.utils.Log.info(TAG, " --------- initSyncAllUpload success ----------");
                if (getSpNameMap() != null) {
                    com.cylara.utils.Log.info(TAG, " mDeviceArrayMap size " + getSpNameMap().size());
                    doReUpload(userPhoneId);
                }
            }

            @Override
            public void onConnectFailed(final String reason) {
                com.cylara.utils.Log.info(TAG, " --------- InitWsListener failed ----------" + reason);
            }
        };
        init(bundle, initWsListener);
    }

    /**
     * Same as addListener.
     */
    @Deprecated
    public static void addListenerLegacy(IRequestListener listener) {
        addListener(listener);
    }

    /**
     * Duplicates are not filtered, so a listener added twice hears every event twice.
     * removeListener removes one occurrence each call.
     */
    public static void addListener(IRequestListener listener) {
        if (null == listener) {
            return;
        }
        try {
            globalListeners.add(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeListener(IRequestListener listener) {
        try {
            globalListeners.remove(listener);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replays each saved record through uploadInternal with a null listener, so results reach only
     * the global listeners. isQueryStorage is always false here. A record that fails to parse, or
     * names an unknown fileMimeType, is skipped.
     */
    private static void reloadUploadList(Set<String> reloadSet) {
        com.cylara.utils.Log.info(TAG, " reload list == " + reloadSet.toString());
        for (String jsonStr : reloadSet) {
            try {
                com.cylara.utils.Log.info(TAG, " start reload " + jsonStr);
                JSONObject jsonObject = new JSONObject(jsonStr);
                boolean skipLaunchCreate = false;
                uploadInternal(jsonObject.optString("userPhoneId"), jsonObject.optString("pkgName"),
                        jsonObject.optLong("session"), jsonObject.optString("filePath"),
                        jsonObject.optString("saveTargetDir"), FileMimeType.valueOf(jsonObject.optString("fileMimeType")),
                        skipLaunchCreate, null, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns the user's live set, or a copy when copyResult is true. When there is no entry yet,
     * it stores a new empty set and returns that live set, even if a copy was asked for.
     */
    private static Set<String> getOrCreateUploadSet(String userPhoneId, boolean copyResult) {
        Set<String> currentSet = uploadListMap.get(userPhoneId);
        if (currentSet != null) {
            com.cylara.utils.Log.info(TAG, "getCurrentSet size " + currentSet.size());
        } else {
            com.cylara.utils.Log.info(TAG, "getCurrentSet is null ");
        }
        if (currentSet == null) {
            Set<String> newSet = new HashSet<String>();
            uploadListMap.put(userPhoneId, newSet);
            return newSet;
        }
        if (copyResult) {
            return new HashSet<String>(currentSet);
        }
        return currentSet;
    }

}
