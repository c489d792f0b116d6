package com.zallevan.client.utils.upload;

import androidx.collection.ArrayMap;

import com.zallevan.client.api.IRequestListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The uploader's calls as UploadWsClient makes them: each is ObsUploader's. */
final class StreamSdkW {
    /** The upload socket of each phone. */
    static final ArrayMap<String, UploadWsClient> StreamSdkA_2 = ObsUploader.wsClientMap;

    static Map<String, UploadModel> StreamSdkI(String userPhoneId) {
        return ObsUploader.getOrCreateModelMap(userPhoneId);
    }

    static void StreamSdkQ(float progress, UploadModel model) {
        ObsUploader.updateProgress(progress, model);
    }

    static List<String> StreamSdkY(String userPhoneId) {
        return new ArrayList<>(ObsUploader.getUploadList(userPhoneId));
    }

    static void StreamSdkQ(UploadModel model, String message, IRequestListener listener) {
        ObsUploader.notifyModelError(model, message, listener);
    }

    static void StreamSdkE(String userPhoneId, String pkgName, String message) {
        ObsUploader.sendInstallFailed(userPhoneId, pkgName, message);
    }

    static void StreamSdkQ(String pkgName, UploadModel model, String jsonText) {
        ObsUploader.removeRecord(pkgName, model, jsonText);
    }

    /** The submitted upload of this app. */
    static UploadModel StreamSdkR(String userPhoneId, String pkgName) {
        return ObsUploader.findModel(userPhoneId, pkgName);
    }

    /** The upload of this app waiting for the storage answer (taken off the wait). */
    static UploadModel StreamSdkU(String userPhoneId, String pkgName) {
        return ObsUploader.removePendingModel(userPhoneId, pkgName);
    }

    static void StreamSdkQ(String reason, String pkgName, JSONObject json, UploadModel model) {
        ObsUploader.handleInstallFailed(reason, pkgName, json, model);
    }

    static void StreamSdkW(String userPhoneId, String pkgName, IRequestListener listener) {
        ObsUploader.cancelUploadForListener(userPhoneId, pkgName, listener);
    }

    static void StreamSdkQ(String userPhoneId, UploadModel model) {
        ObsUploader.uploadModel(userPhoneId, model);
    }

    static void StreamSdkQ(UploadModel model) {
        ObsUploader.handleInstallApkSuccess(model);
    }

    static void StreamSdkO(String userPhoneId, String pkgName) {
        ObsUploader.removeModelsForPkg(userPhoneId, pkgName);
    }

    static void StreamSdkQ(boolean acquire) {
        ObsUploader.holdWakeLock(acquire);
    }
}
