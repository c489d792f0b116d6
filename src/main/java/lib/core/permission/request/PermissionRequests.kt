/*
 * Holds the callback interface and the shared list that ties request codes to callbacks.
 */
package lib.core.permission.request

/** The answer to a runtime permission request. */
interface PermissionCallback {
    fun onGranted()

    /** @param neverAskAgain the system will not ask again ("don't ask again" was chosen) */
    fun onDenied(neverAskAgain: Boolean)
}

/**
 * The callback is nullable, so a stored request may carry none.
 */
class PermissionRequest(val callback: PermissionCallback?)

/**
 * The permission requests waiting for the system's answer; a request's code is its index here, and
 * onRequestPermissionsResult takes it off.
 */
object PermissionRequests {
    /**
     * A plain, unsynchronized ArrayList; removing an entry shifts the index of every later one.
     */
    @JvmField
    val requests: MutableList<PermissionRequest> = ArrayList()
}
