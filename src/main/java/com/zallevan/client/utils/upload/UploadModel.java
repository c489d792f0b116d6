/*
 * Describes one upload to a cloud phone: which phone, package, session, file and target folder,
 * its kind, and the listener to tell. The constructor sets these fixed facts. speed and progress
 * start at 0 and are public fields the uploader updates. toJson gives the record without the
 * listener, speed or progress; toString adds those two for logs.
 */
package com.zallevan.client.utils.upload;

import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/** One upload to a cloud phone. */
public class UploadModel {
    public String userPhoneId;
    public String pkgName;
    public long session;
    public String filePath;
    public String saveTargetDir;
    public FileMimeType fileMimeType;
    public IRequestListener listener;
    /** speed, KB/s */
    public float speed;
    /** progress, % */
    public float progress;

    public UploadModel(String userPhoneId, String pkgName, long session, String filePath, String saveTargetDir,
                       FileMimeType fileMimeType, IRequestListener listener) {
        this.userPhoneId = userPhoneId;
        this.pkgName = pkgName;
        this.session = session;
        this.filePath = filePath;
        this.saveTargetDir = saveTargetDir;
        this.fileMimeType = fileMimeType;
        this.listener = listener;
    }

    /** The upload's record, with the keys in the order of the uploader's list. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips null values, so a missing field is absent from the record rather than
            // null.
            json.putOpt("userPhoneId", userPhoneId);
            json.putOpt("pkgName", pkgName);
            // session is a primitive long, so it is always present.
            json.putOpt("session", session);
            json.putOpt("filePath", filePath);
            json.putOpt("saveTargetDir", saveTargetDir);
            // The kind is stored by constant name (APK, FILES, IMAGE), not by its action.
            json.putOpt("fileMimeType", fileMimeType == null ? null : fileMimeType.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public String toString() {
        // Example: "{...} progress=42.5% speed=300.0KB/s"; floats always print with at least one
        // decimal.
        return toJson() + " progress=" + progress + "% speed=" + speed + "KB/s";
    }
}
