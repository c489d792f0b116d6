package com.zallevan.client.utils.upload;

import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/** One upload to a cloud phone. */
public class StreamSdkE {
    /** userPhoneId */
    public String StreamSdkQ;
    /** pkgName */
    public String StreamSdkW;
    /** session */
    public long StreamSdkE;
    /** filePath */
    public String StreamSdkR;
    /** saveTargetDir */
    public String StreamSdkT;
    public FileMimeType StreamSdkY;
    public IRequestListener StreamSdkU;
    /** speed, KB/s */
    public float StreamSdkI;
    /** progress, % */
    public float StreamSdkO;

    public StreamSdkE(String userPhoneId, String pkgName, long session, String filePath, String saveTargetDir,
                      FileMimeType fileMimeType, IRequestListener listener) {
        StreamSdkQ = userPhoneId;
        StreamSdkW = pkgName;
        StreamSdkE = session;
        StreamSdkR = filePath;
        StreamSdkT = saveTargetDir;
        StreamSdkY = fileMimeType;
        StreamSdkU = listener;
    }

    /** The upload's record, with the keys in the order of the uploader's list. */
    public JSONObject StreamSdkQ() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("userPhoneId", StreamSdkQ);
            json.putOpt("pkgName", StreamSdkW);
            json.putOpt("session", StreamSdkE);
            json.putOpt("filePath", StreamSdkR);
            json.putOpt("saveTargetDir", StreamSdkT);
            json.putOpt("fileMimeType", StreamSdkY == null ? null : StreamSdkY.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public String toString() {
        return StreamSdkQ() + " progress=" + StreamSdkO + "% speed=" + StreamSdkI + "KB/s";
    }
}
