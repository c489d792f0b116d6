/*
 * The callback gets exactly one answer from here or later. With no activity it is denied at once;
 * when every permission is already held it is granted at once. Otherwise the answer comes once the
 * system result is matched to the stored request.
 */
package lib.core.permission

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import lib.core.permission.request.PermissionCallback
import lib.core.permission.request.PermissionRequest
import lib.core.permission.request.PermissionRequests

/**
 * The SDK's runtime permission helper: granted already -> the callback hears so at once; else the
 * request is kept in PermissionRequests and the system asks, with the request's index as its code.
 */
object PermissionHelper {
    @JvmStatic
    fun requestPermissions(activity: Activity?, callback: PermissionCallback, vararg permissions: String) {
        if (activity == null) {
            // No activity counts as a plain denial, with neverAskAgain false.
            callback.onDenied(false)
            return
        }
        // All permissions must be granted; with none passed, all() is true and onGranted fires at
        // once.
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            callback.onGranted()
            return
        }
        PermissionRequests.requests.add(PermissionRequest(callback))
        // The request code is the new entry's index: the first pending request gets 0, the next 1.
        ActivityCompat.requestPermissions(activity, permissions, PermissionRequests.requests.size - 1)
    }
}
