/*
 * Reads a device id from its own preferences file on init. If there is none, it makes a random
 * UUID without dashes (32 hex characters) and saves it, so the same id is returned across restarts
 * while the preferences are kept. getSMDeviceId returns null until securityModuleInit has run.
 */
package com.galravex.security

import android.content.Context
import com.galravex.lib.authentication.SecurityModuleInterface
import java.util.UUID

/**
 * The security module's service (found by SDKServiceUtil): gives the device an id of its own, made once
 * and kept in the app's preferences.
 */
class SecurityModuleService : SecurityModuleInterface {
    private var deviceId: String? = null

    override fun securityModuleInit(context: Context) {
        val sp = context.getSharedPreferences("xqhy_sp_security", Context.MODE_PRIVATE)
        deviceId = sp.getString(KEY_DEVICE_ID, null)
            ?: UUID.randomUUID().toString().replace("-", "").also { sp.edit().putString(KEY_DEVICE_ID, it).apply() }
    }

    override fun getSMDeviceId(): String? = deviceId

    private companion object {
        const val KEY_DEVICE_ID = "sm_device_id"
    }
}
