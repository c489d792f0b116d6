package com.galravex.login.bean

/** An entry of the login log (SDKLoginManager.getLogList). */
class LogBean
