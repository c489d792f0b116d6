package com.galravex.lib.db.statistics

import java.io.Serializable

/**
 * 上报数据bean
 */
data class StatisticsBean(var id: Long?, var info: String?, var appId: String?) : Serializable
