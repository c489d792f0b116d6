/*
 * Callbacks for the outcome of PermissionHelper.requestPermissions: either all granted or the
 * denied subset.
 */
package com.cylara.acsdk.widget;

/** The answer to a permission request. */
public interface PermissionListener {
    void onGranted(String[] permissions);

    void onDenied(String[] denied);
}
