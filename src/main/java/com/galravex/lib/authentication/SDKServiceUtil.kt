package com.galravex.lib.authentication

import com.galravex.lib.util.SdkReflectUtils

/**
 * Finds the module services by class name, so the core needs no module in its build; null when a module
 * is not in the app.
 */
object SDKServiceUtil {
    private const val LOGIN_SERVICE = "com.galravex.login.LoginModuleService"
    private const val SECURITY_SERVICE = "com.galravex.security.SecurityModuleService"

    private val login by lazy { SdkReflectUtils.newInstance<Any>(LOGIN_SERVICE) as? LoginModuleInterface }
    private val security by lazy { SdkReflectUtils.newInstance<Any>(SECURITY_SERVICE) as? SecurityModuleInterface }

    @JvmStatic
    fun getLoginService(): LoginModuleInterface? = login

    @JvmStatic
    fun getSecurityService(): SecurityModuleInterface? = security
}
