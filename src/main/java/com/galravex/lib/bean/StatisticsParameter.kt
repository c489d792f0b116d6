package com.galravex.lib.bean

/**
 * How the statistics of one appId are uploaded (kept when its statistics are initialised).
 */
class StatisticsParameter(private val reportPlatform: Platform) {

    fun getReportPlatform(): Platform = reportPlatform

    enum class Platform { ALI, TENCENT }
}
