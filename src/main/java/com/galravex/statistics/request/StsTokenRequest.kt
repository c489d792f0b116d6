/*
 * Fetches an app's STS token and stores it where the uploads look for it. The request posts the
 * app id, channel, a timestamp in seconds and an MD5 sign. Its callback is wrapped, so a
 * successful answer's platform and token are stored with putStatisticParameter before the caller's
 * own callback runs. credentials then builds the query that StatisticsEventRequest and
 * TxStatisticsEventRequest append; until a parameter is stored for the app, that query carries an
 * empty token.
 */
package com.galravex.statistics.request

import com.galravex.lib.GMSDKUtil
import com.galravex.lib.bean.StatisticsParameter
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.statistics.bean.AuthBean
import java.math.BigInteger
import java.security.MessageDigest

/**
 * Auth of one app id (a blank one is the main app): the answer's platform and STS token are kept as
 * the app's StatisticsParameter before the caller's callback hears of it.
 */
class StsTokenRequest(appId: String?) : AbsBaseRequest() {
    /**
     * Normalised once, so the base address, the body's appid, the sign and the stored parameter
     * all use the same id; a null or blank id becomes SDKConstant.MAIN_APP_ID.
     */
    private val appId = orMain(appId)

    override fun setBaseUrl(): String = GMSDKUtil.getDomainConfig(appId).baseUrl

    override fun setUrl(): String = PATH

    /** Sent as the app: appid, channel, timestamp and sign = md5(appid + timestamp + app key). */
    override fun sendPostJsonRequest(param: Map<String, *>) {
        val initParameter = GMSDKUtil.getInitParameter(appId)
        // The value is in seconds, not milliseconds, and the same value goes into both the body
        // and the sign so the two agree.
        val timestamp = System.currentTimeMillis() / 1000
        // Copies the caller's params, so the fixed keys below overwrite any keys of the same name
        // without changing the caller's map.
        val body = LinkedHashMap<String, Any?>(param)
        body["appid"] = appId
        body["channel"] = initParameter?.channel
        body["timestamp"] = timestamp
        // Example: appid "a1", timestamp 1000 and key "k" hash "a11000k". With no init parameter,
        // the text "null" stands where the key would be, and channel is null.
        body["sign"] = md5("$appId$timestamp${initParameter?.appKey}")
        sendPostJsonRequestWithoutTimestamp(body)
    }

    /**
     * Wraps whatever callback is set: the token is stored first, then the caller is told. A null
     * caller still gets the token stored.
     */
    override fun setCallBack(callBack: CallBack<*>?) {
        @Suppress("UNCHECKED_CAST")
        val caller = callBack as CallBack<Any?>?
        super.setCallBack(object : CallBack<ResponseBean<AuthBean>>() {
            override fun onRequestSuccess(data: ResponseBean<AuthBean>?) {
                // When the body or its data is missing, nothing is stored, but the caller is still
                // told of success.
                data?.data?.let {
                    // Only the exact text "tencent" picks Tencent; any other platform, empty
                    // included, falls back to Aliyun.
                    val platform = if (it.platform == "tencent") StatisticsParameter.Platform.TENCENT else StatisticsParameter.Platform.ALI
                    GMSDKUtil.putStatisticParameter(appId, StatisticsParameter(platform, it.stsToken))
                }
                caller?.onRequestSuccess(data)
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                caller?.onRequestDefeat(data)
            }
        })
    }

    companion object {
        const val PATH = "/api/v1/app/stsToken"

        /** The query an upload of the app carries: its app id and current STS token. */
        @JvmStatic
        fun credentials(appId: String?): String {
            val id = orMain(appId)
            // Example: a blank id and stored token "abc" give "?appid=<main id>&token=abc". With
            // no stored parameter the token part is empty. Values are not URL-encoded.
            return "?appid=$id&token=${GMSDKUtil.getStatisticParameter(id)?.stsToken.orEmpty()}"
        }

        private fun orMain(appId: String?): String = if (appId.isNullOrBlank()) SDKConstant.MAIN_APP_ID else appId

        /**
         * %032x pads with leading zeros, so the hex is always 32 characters even when the digest
         * starts with zero bytes. Kotlin's toByteArray encodes the text as UTF-8.
         */
        private fun md5(text: String): String =
            String.format("%032x", BigInteger(1, MessageDigest.getInstance("MD5").digest(text.toByteArray())))
    }
}
