/*
 * Thin wrappers over one SharedPreferences file: KvStore reads and writes typed values with
 * asynchronous apply, IdStorage owns the device_id key, and DeviceIdCache keeps the first non-null
 * id in a static so every DeviceManager in the process shares it.
 */
package app.events

import android.content.SharedPreferences

/** The device's stored values. */
class KvStore(private val prefs: SharedPreferences) {
    fun getInt(key: String, def: Int): Int = prefs.getInt(key, def)
    fun getLong(key: String, def: Long): Long = prefs.getLong(key, def)
    fun getString(key: String, def: String?): String? = prefs.getString(key, def)
    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()
}

/** Where the device id is kept. */
class IdStorage(private val prefs: SharedPreferences) {
    fun read(): String? = prefs.getString("device_id", null)

    /** Keeps value (written through writer when it is not old); answers the id kept. */
    fun sync(value: String, old: String?, writer: Writer): String? {
        // Skips the write when the id is unchanged; it always returns value, never old.
        if (value != old) writer.write(value)
        return value
    }

    class Writer(private val storage: IdStorage) {
        fun write(id: String) = storage.prefs.edit().putString("device_id", id).apply()
    }
}

/** The device id, read once from its storage and kept for the process. */
class DeviceIdCache(val storage: IdStorage) {
    /**
     * A null read is not cached, so storage is read again on the next call until an id appears.
     */
    fun getDeviceId(): String? = cachedDeviceId ?: storage.read()?.also { cachedDeviceId = it }

    companion object {
        @JvmStatic
        @Volatile
        var cachedDeviceId: String? = null
    }
}
