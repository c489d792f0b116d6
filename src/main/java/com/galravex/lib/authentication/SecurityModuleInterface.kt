package com.galravex.lib.authentication

import android.content.Context

/**
 * The security module: identifies the device (found by SDKServiceUtil.getSecurityService).
 */
interface SecurityModuleInterface {
    fun securityModuleInit(context: Context)
    fun getSMDeviceId(): String?
}
