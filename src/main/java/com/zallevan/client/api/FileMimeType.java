/*
 * Ties each upload kind to the action text sent to the cloud phone. toString gives the constant
 * name (APK) and getAction gives the action (installApk); UploadModel records the name.
 */
package com.zallevan.client.api;

/** What an upload is; the action tells the cloud phone what to do with the file. */
public enum FileMimeType {
    /** An app: installed on the cloud phone. */
    APK("installApk"),
    /** A file: saved in the target folder. */
    FILES("saveFile"),
    /** A picture: saved in the target folder and added to the gallery. */
    IMAGE("saveImage");

    private final String action;

    FileMimeType(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
