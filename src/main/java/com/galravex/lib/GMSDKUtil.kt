/*
 * Holds process-wide SDK state in one object: init and statistics parameters keyed by appId,
 * reserve-domain parameters keyed by DomainType, and per-appId queues of statistics rows waiting
 * for upload. Each map starts null and is created by its first put, so getters return null until
 * something is stored. getDefaultInitParams seeds the init map from app resources, and
 * getDomainType and getDomainConfig read that map, falling back to HttpConstant.SDK_DOMAIN.
 * setUserAgent builds the User-Agent header and installs it on HttpRequestHelper.
 */
package com.galravex.lib

import android.content.Context
import android.webkit.WebSettings
import com.galravex.lib.bean.InitParameter
import com.galravex.lib.bean.ReserveDomainParameter
import com.galravex.lib.bean.StatisticsParameter
import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.db.statistics.StatisticsBean
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.HttpRequestHelper
import com.galravex.lib.network.net.domain.DomainConfig
import com.galravex.lib.network.net.domain.DomainConfigFactory
import com.galravex.lib.network.net.domain.DomainType
import com.galravex.lib.util.ProxyUtils
import com.galravex.lib.util.deviceutils.GMAppVersionUtils
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlin.jvm.JvmStatic

/**
 * sdk 工具类
 */
object GMSDKUtil {

    private const val TAG = "GMSDKUtil"

    /**
     * 初始化参数集合映射表(初始化主模块和指定插件模块)
     *
     * 注意：
     *      该map的key为 appID
     *      该map的value为 InitParameter
     */
    var initParameterMap: MutableMap<String, InitParameter>? = null

    /**
     * 预留域名请求回调参数表
     */
    private var reserveDomainParameterMap: MutableMap<DomainType, ReserveDomainParameter>? = null

    /**
     * 统计上报参数集合映射表（初始化统计时保存的参数集合）
     *
     * 注意：
     *      该map的key为 appID
     *      该map的value为 StatisticsParameter
     */
    private var statisticsParameterMap: MutableMap<String, StatisticsParameter>? = null

    /**
     * 统计上报集合映射表
     *
     * 注意：
     *      该map的key为 appID
     *      该map的value为 StatisticsBean 的集合数据
     */
    private var statisticsListMap: MutableMap<String, MutableList<StatisticsBean>>? = null

    /**
     * 是否已初始化
     */
    var inited: Boolean = false
    /**
     * 是否使用安全模块（默认 true）
     */
    var USE_SECURITY_MODULE: Boolean = true

    /**
     * 加入 User-Agent 的请求头
     * 格式：<默认 User-Agent> sdk/<sdk 版本> app/<应用版本> net/<网络类型>，URL 编码后使用
     */
    @Throws(UnsupportedEncodingException::class)
    fun setUserAgent() {
        // In the is996Box case the header uses SDKConstant.USER_AGENT exactly as it already
        // stands, without rebuilding or encoding it.
        if (SDKConstant.accessAppInfo?.is996Box() == true) {
            HttpRequestHelper.addHeader("User-Agent", SDKConstant.USER_AGENT)
            return
        }
        val context = SDKContextHolder.getApplicationContext()
        // The system WebView's default user agent string starts the header.
        val userAgent = WebSettings.getDefaultUserAgent(context)
        val stringBuilder = StringBuilder()
        stringBuilder.append(userAgent)
        // This literal matches getSDKVersionName, so the two must be kept the same by hand.
        stringBuilder.append(" sdk/1.4.5.2 app/")
        stringBuilder.append(GMAppVersionUtils.getVersionName(context))
        stringBuilder.append(" net/")
        stringBuilder.append(DeviceInfoConstant.NETWORK_TYPE)
        // The whole string is URL-encoded as UTF-8, so spaces become '+' and '/' becomes %2F; for
        // example "sdk/1 app/2" turns into "sdk%2F1+app%2F2". The encoded value is also kept in
        // SDKConstant.USER_AGENT.
        SDKConstant.USER_AGENT = URLEncoder.encode(stringBuilder.toString(), StandardCharsets.UTF_8.name())
        HttpRequestHelper.addHeader("User-Agent", SDKConstant.USER_AGENT)
    }

    /**
     * [putInitParameter] 放入初始化参数
     *
     * @param appId          初始化的 appId
     * @param initParameter  初始化参数集合
     */
    @JvmStatic
    fun putInitParameter(appId: String, initParameter: InitParameter){
        // The map is created lazily. A second put for the same appId replaces the earlier
        // parameters.
        if (initParameterMap == null) {
            initParameterMap = mutableMapOf()
        }
        initParameterMap?.put(appId, initParameter)
    }

    /**
     * [getInitParameter] 获取初始化参数
     *
     * @param appId  初始化的 appId
     * @return       初始化参数集合
     */
    @JvmStatic
    fun getInitParameter(appId: String?): InitParameter? {
        // A null appId, or no entry for it, gives null.
        return appId?.let {
            initParameterMap?.get(it)
        }
    }

    /**
     * [removeInitParameter] 移除初始化参数
     *
     * @param appId        初始化的 appId
     */
    @JvmStatic
    fun removeInitParameter(appId: String?) {
        appId?.let {
            initParameterMap?.remove(it)
        }
    }

    /**
     * 读取资源中的默认初始化参数（仅在默认 appId 未设置时执行）
     */
    @JvmStatic
    fun getDefaultInitParams() {
        // Runs only while DEFAULT_APP_ID is blank; once an appId has been stored, later calls
        // return at once.
        if (SDKConstant.DEFAULT_APP_ID.isNotBlank()) {
            return
        }
        try {
            val context: Context = SDKContextHolder.getApplicationContext()
            // ProxyUtils.getString yields the resource id for each name, and context.getString
            // reads its value.
            val appId = context.getString(ProxyUtils.getString(context, "app_id"))
            val appKey = context.getString(ProxyUtils.getString(context, "app_key"))
            val channelId = context.getString(ProxyUtils.getString(context, "channel_id"))
            // 同一 appId 已有参数时沿用其中的状态
            val initParameter = getInitParameter(appId)
            // With no earlier entry, the flags default to false, the period to 0 and the domain to
            // DomainType.DEFAULT.
            val authSuc = initParameter?.isAuthSuc() ?: false
            val reportDeviceLogin = initParameter?.isReportDeviceLogin() ?: false
            // 是否主模块
            val isMain = initParameter?.isMain() ?: false
            val durationPeriod = initParameter?.getDurationPeriod() ?: 0
            // 域名配置
            val domainType = initParameter?.getDomainType() ?: DomainType.DEFAULT
            // The new entry replaces any older one for this appId. Only appId, appKey and
            // channelId come fresh from resources.
            putInitParameter(appId, InitParameter(
                appId, appKey, channelId, authSuc, reportDeviceLogin, isMain, durationPeriod,domainType))
            // Set last, so any exception above leaves it blank and the next call tries again. The
            // catch block swallows every exception.
            SDKConstant.DEFAULT_APP_ID = appId
        } catch (e: Exception) {
        }
    }

    /**
     * 获取 appId 对应的域名配置
     */
    fun getDomainConfig(appId: String?): DomainConfig {
        return DomainConfigFactory.getDomainConfig(getDomainType(appId))
    }

    /**
     * 获取 appId 对应的域名类型，未配置时取 SDK_DOMAIN 对应的类型
     */
    fun getDomainType(appId: String?): DomainType {
        // Lookup order: the appId's own domain type first. A null appId, an unknown appId or a
        // null domain type falls back to DomainType.fromValue(HttpConstant.SDK_DOMAIN).
        if (appId != null) {
            initParameterMap?.get(appId)?.getDomainType()?.let {
                return it
            }
        }
        return DomainType.fromValue(HttpConstant.SDK_DOMAIN)
    }

    /**
     * [putStatisticParameter] 放入统计上报参数
     *
     * @param appId                 初始化的 appId
     * @param statisticsParameter   统计上报参数集合（初始化统计时保存的参数集合）
     */
    fun putStatisticParameter(appId: String, statisticsParameter: StatisticsParameter) {
        if (statisticsParameterMap == null) {
            statisticsParameterMap = mutableMapOf()
        }
        statisticsParameterMap?.put(appId, statisticsParameter)
    }

    /**
     * [getStatisticParameter] 获取统计上报参数
     *
     * @param appId 初始化的 appId
     * @return      统计上报参数集合（初始化统计时保存的参数集合）
     */
    fun getStatisticParameter(appId: String? = null): StatisticsParameter? {
        // A null appId reads the entry for SDKConstant.MAIN_APP_ID instead.
        return statisticsParameterMap?.get(appId ?: SDKConstant.MAIN_APP_ID)
    }

    /**
     * [removeStatisticParameter]  移除统计上报参数集合
     *
     * @param appId 初始化的 appId
     */
    fun removeStatisticParameter(appId: String?){
        appId?.let {
            statisticsParameterMap?.remove(it)
        }
    }

    /**
     * 获取上报平台
     *
     *      （默认：ALI）
     */
    fun getReportPlatform(appId: String?): StatisticsParameter.Platform {
        // A null appId, a missing entry or a null platform all give ALI.
        return if (appId != null) {
            statisticsParameterMap?.get(appId)?.getReportPlatform()
        } else {
            null
        } ?: StatisticsParameter.Platform.ALI
    }

    /**
     * 放入预留域名参数
     *
     * @param domainType              域名类型
     * @param reserveDomainParameter  对应域名的参数集合
     */
    fun putReserveDomainParameter(domainType: DomainType, reserveDomainParameter: ReserveDomainParameter) {
        // There is one entry per DomainType, and putting again replaces it.
        if (reserveDomainParameterMap == null) {
            reserveDomainParameterMap = mutableMapOf()
        }
        reserveDomainParameterMap?.put(domainType, reserveDomainParameter)
    }

    /**
     * 获取预留域名参数
     *
     * @param domainType 域名类型
     * @return           相应的域名的参数集合
     */
    fun getReserveDomainParameter(domainType: DomainType): ReserveDomainParameter? {
        return reserveDomainParameterMap?.get(domainType)
    }

    /**
     * 增加 一个待上报的统计数据
     *
     * @param appId         初始化的 appId
     * @param statisticsList  集合
     */
    fun addStatisticList(appId: String, statisticsList: List<StatisticsBean>) {
        if (statisticsListMap == null) {
            statisticsListMap = mutableMapOf()
        }
        // If a queue exists, the rows are appended to it in place; otherwise the given list is
        // used. In both cases the result is copied into a new mutable list and stored. A list
        // returned earlier by getStatisticList therefore gets no later additions. Example: queue
        // [a] plus [b] stores a fresh [a, b].
        statisticsListMap?.let { statisticsListMap ->
            statisticsListMap[appId]?.apply {
                addAll(statisticsList)
            } ?: statisticsList
        }?.let { data ->
            statisticsListMap?.put(appId, data.toMutableList())
        }
    }

    /**
     * Queues rows for upload: false, queuing nothing, while any of them is still queued (being
     * uploaded).
     */
    fun addStatisticListItems(appId: String, statisticsList: List<StatisticsBean>): Boolean {
        // Membership uses StatisticsBean equality. Example: with queue [a, b], adding [b, c]
        // returns false and adds nothing, while adding [c] appends it and returns true.
        if (getStatisticList(appId)?.any { it in statisticsList } == true) {
            return false
        }
        addStatisticList(appId, statisticsList)
        return true
    }

    /**
     * 获取 指定的appId 对应的统计上报集合
     *
     * @param appId     初始化的 appId
     * @return          appId 对应的统计上报集合
     */
    fun getStatisticList(appId: String): MutableList<StatisticsBean>? {
        // Returns the stored list itself, so changes made through it change the queue.
        return statisticsListMap?.get(appId)
    }

    /**
     * 移除上报的统计上报集合
     *
     * @param appId     初始化的 appId
     * @param statisticsList 待移除的统计上报集合
     */
    fun removeStatisticListItems(appId: String?, statisticsList: List<StatisticsBean>) {
        // removeAll drops every queued row equal to one given. A null appId or a missing queue
        // does nothing, and an emptied queue stays in the map.
        statisticsListMap?.get(appId)?.let {
            it.removeAll(statisticsList)
        }
    }

    /**
     * 获取 sdk 版本号
     */
    fun getSDKVersionCode(): Int = 20260722

    /**
     * 获取 sdk 版本名称
     */
    fun getSDKVersionName(): String = "1.4.5.2"
}
