package com.galravex.lib.bean

/**
 * How the statistics of one appId are uploaded (kept when its statistics are initialised): the
 * platform and the STS token the uploads carry.
 */
class StatisticsParameter(private val reportPlatform: Platform, val stsToken: String = "") {

    fun getReportPlatform(): Platform = reportPlatform

    enum class Platform { ALI, TENCENT }
}
