/*
 * A single process-wide field, null until something sets it.
 */
package sdk.storage

/** The app's label, read once for the reports. */
object AppNameCache {
    var appName: String? = null
}
