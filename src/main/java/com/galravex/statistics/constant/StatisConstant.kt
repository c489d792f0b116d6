/*
 * Collects game and app analytics events, builds them into JSON-ready maps and either uploads them
 * at once or stores them locally for batched upload. Public lifecycle calls (login, register,
 * enterGame, role, pay, foreground and background) record shared state: user ids per app id, the
 * current role bean and which duration timer is active. Each event then goes through
 * sendEventData. That method sends basic event types straight to the platform picked for the app,
 * and sends every other type through sendSaveData into StatisticsSql. A periodic task then drains
 * the stored rows through sendEventsData. enterGame and the role and pay methods require a user id
 * stored first through setLogin, setRegister or putUserId.
 */
package com.galravex.statistics.constant

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.urlhttp.json.JsonConverter
import com.galravex.lib.GMSDKUtil
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.bean.StatisticsParameter
import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.db.statistics.StatisticsBean
import com.galravex.lib.db.statistics.StatisticsSql
import com.galravex.lib.global.GlobalTimerManager
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.oaid.OAIDConstants
import com.galravex.lib.util.EmulatorUtils
import com.galravex.lib.util.deviceutils.GMAppVersionUtils
import com.galravex.lib.util.log.GMLogUtils
import com.galravex.statistics.SDKConfigure
import com.galravex.statistics.bean.ExpandInfoBean
import com.galravex.statistics.bean.PayStatisBean
import com.galravex.statistics.bean.RoleStatisBean
import com.galravex.statistics.request.StatisticsEventRequest
import com.galravex.statistics.request.StsTokenRequest
import com.galravex.statistics.request.TxStatisticsEventRequest
import com.galravex.statistics.util.DurationTimer
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Process-wide singleton, so every field below is shared by all app ids. The main-thread Handler
 * delivers the timer callbacks, while upload and query callbacks run on whatever thread the
 * request and database layers use.
 */
object StatisConstant {

    /**
     * Time in epoch seconds at which onBackstage last ran. It starts at 0, so the first
     * onReception always sees a gap above 30 seconds and reports device_login, unless the box
     * check returns first.
     */
    private var mBackTime: Long = 0L 
    
    /**
     * Maps an app id to its user id, with a blank app id stored under MAIN_APP_ID. It is null
     * until the first putUserId, and exitGame resets it to null when no boxId is set. getUserId
     * reads null in both states, which blocks the role and pay events.
     */
    private var mUserIdMap: MutableMap<String, String>? = null 
    
    /**
     * True between enterGame and exitGame. onStopTimer, onPauseTimer and onResumeTimer use it to
     * pick the game timer instead of the box timer.
     */
    private var mIsEnterGame = false 
    
    /**
     * Set only when login or register starts the box timer. onResumeTimer resumes the box timer
     * only when this is true.
     */
    private var mIsLoginOrRegister = false 
    
    /**
     * Role snapshot taken by enterGame. setRoleTask, setPrePay, setPayFinish and setExpandInfo
     * patch its level and extra fields, and game_duration reads it for its properties.
     */
    private var mStatisBean: RoleStatisBean? = null 
    
    /**
     * Makes oaid_error fire at most once. Only the first getAndIncrement that passes the other
     * checks returns 0.
     */
    private val mOaidErrorAtomic = AtomicInteger() 
    
    // arg1: 0 for the game timer, otherwise the box timer; arg2: elapsed duration
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) { 
        // Only messages with what == 1 are handled. Both branches report under mCurEnterGameAppId,
        // which is the app id from the last enterGame or MAIN_APP_ID.
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                val saveKey = msg.arg1
                val duration = msg.arg2
                // Game timer branch: role fields are copied only when non-null and non-empty. This
                // differs from enterGame, which also copies empty strings.
                if (saveKey == 0) {

                    val params: MutableMap<String, Any> = LinkedHashMap() 
                    params["duration"] = duration
                    mStatisBean?.let {
                        if (!it.server_id.isNullOrEmpty()) {
                            params["servid"] = it.server_id!!
                        }
                        if (!it.server_name.isNullOrEmpty()) {
                            params["server_name"] = it.server_name!!
                        }
                        if (!it.main_servid.isNullOrEmpty()) {
                            params["main_servid"] = it.main_servid!!
                        }
                        if (!it.main_server_name.isNullOrEmpty()) {
                            params["main_server_name"] = it.main_server_name!!
                        }
                        if (!it.role_level.isNullOrEmpty()) {
                            params["role_level"] = it.role_level!!
                        }
                        if (!it.role_name.isNullOrEmpty()) {
                            params["role_name"] = it.role_name!!
                        }
                        if (!it.role_id.isNullOrEmpty()) {
                            params["role_id"] = it.role_id!!
                        }
                        if (!it.job_id.isNullOrEmpty()) {
                            params["job_id"] = it.job_id!!
                        }
                        if (!it.job_name.isNullOrEmpty()) {
                            params["job_name"] = it.job_name!!
                        }
                        if (!it.role_att.isNullOrEmpty()) {
                            params["role_att"] = it.role_att!!
                        }

                        // Extra entries are added after the fixed fields, so a matching key
                        // replaces them. For example, an expandInfo of {"role_level": "9"} sends
                        // role_level 9 even when the bean holds 5. Entries with an empty key or a
                        // null value are dropped.
                        if (!it.expandInfo.isNullOrEmpty()) {
                            it.expandInfo!!.filter { entry ->
                                entry.key.isNotEmpty() && entry.value != null
                            }.forEach { entry ->
                                params[entry.key] = entry.value as Any
                            }
                        }
                    }

                    // Example of the properties sent: {"duration": 120, "servid": "s1", "role_id":
                    // "r7"}, with absent role fields simply missing.
                    sendEventData("game_duration", 
                        "track",
                        mCurEnterGameAppId,
                         
                        params)
                } else {

                    // Box timer branch: only the duration is sent, with no role data.
                    val params: MutableMap<String, Any> = LinkedHashMap() 
                    params["duration"] = duration
                    sendEventData("app_duration", 
                        "track",
                        mCurEnterGameAppId,
                         
                        params)
                }
            }
        }
    }
    
    /**
     * Set by callers. While true, onReception does not resume the active timer when the app
     * returns to the foreground.
     */
    var mIsUserPauseDuration = false 
    /**
     * Reassigned by enterGame, using MAIN_APP_ID for a blank app id. It is not reset by exitGame.
     */
    var mCurEnterGameAppId: String = SDKConstant.MAIN_APP_ID 
    
    
    /**
     * Created lazily on first start, pause or stop. Its second constructor argument is 0, the same
     * value the handler treats as the game branch.
     */
    private val mGameTimer by lazy { 
        DurationTimer(
            mHandler,
            0,
            0
        )
    }
    
    /**
     * Built with 1 as the second argument, which the handler's else branch receives.
     */
    private val mBoxTimer by lazy { 
        DurationTimer(
            mHandler,
            1,
            0
        )
    }
    
    private var lastDataInsertTime: Long = 0L
    
    /**
     * When StatisticsSql.query reports a non-zero count for this app id, the polling upload task
     * starts, so rows kept from an earlier run are sent. The OAID error check then runs once more.
     */
    fun init(appId: String) {
        val dataCount = StatisticsSql.query(appId)
        if (dataCount != 0) {
            sendEventsData()
        }
        oaidError()
    }
    
    /**
     * Requires that the main app passed auth and that the OAID callback has arrived. It is called
     * again from init, so whichever of the two happens last can trigger it.
     */
    fun oaidError() {
        if (isAuthSuc() && SDKConfigure.mOAIDHasCallback) {
            // An error text must exist while no OAID value was obtained. The atomic counter is
            // checked last, so it only advances when the first two conditions hold.
            if (SDKConstant.OAID_ERROR.isNotBlank() && OAIDConstants.OAID.isNullOrBlank()
                && mOaidErrorAtomic.getAndIncrement() == 0
            ) {

                val params: MutableMap<String, Any> = LinkedHashMap() 
                params["key"] = SDKConstant.OAID_ERROR
                // A null app id sends the event without an appid key, while the user id is looked
                // up under MAIN_APP_ID.
                sendEventData("oaid_error", "track", null, params)
            }
        }
    }
    
    /**
     * The user id is stored before any auth check, so it is kept even when this app is not yet
     * authorised and no event is sent.
     */
    fun setLogin(
        userId: String,
        appId: String? = null,
        map: Map<String, Any>? = null
    ) {
        putUserId(appId, userId)
        if (isAuthSuc(appId)) {
            // With IS_INIT_LOGIN set, a call without a property map sends nothing and does not
            // start the box timer.
            if (SDKConstant.IS_INIT_LOGIN && map.isNullOrEmpty()) {
                return
            }
            // The box timer runs only when access info marks a box that reports duration. Setting
            // mIsLoginOrRegister lets onResumeTimer restart that timer later.
            if (SDKConstant.accessAppInfo != null && SDKConstant.accessAppInfo!!.is996Box() &&
                SDKConstant.accessAppInfo?.isReportDuration() == true
            ) {
                mIsLoginOrRegister = true
                mBoxTimer.startTimer()
            }
            sendEventData("user_login", "track", appId, map)
        }
    }
    
    /**
     * Same flow as setLogin, but it sends user_register.
     */
    fun setRegister(
        userId: String,
        appId: String? = null,
        map: Map<String, Any>? = null
    ) {
        putUserId(appId, userId)
        if (isAuthSuc(appId)) {
            if (SDKConstant.IS_INIT_LOGIN && map.isNullOrEmpty()) {
                return
            }
            if (SDKConstant.accessAppInfo != null && SDKConstant.accessAppInfo!!.is996Box() &&
                SDKConstant.accessAppInfo?.isReportDuration() == true
            ) {
                mIsLoginOrRegister = true
                mBoxTimer.startTimer()
            }
            sendEventData("user_register", "track", appId, map)
        }
    }
    
    /**
     * Does nothing, and only logs, unless a user id was stored for this app id earlier. On success
     * it records the role for later duration events, switches timing from the box timer to the
     * game timer and sends game_login.
     */
    fun enterGame(
        bean: RoleStatisBean,
        appId: String? = null,
        eventMap: Map<String, Any>? = null
    ) {
        if (getUserId(appId).isNullOrEmpty()) {
            Log.e(
                "SDKConfigure",  
                "enterGame,userId为空"
            )
            return
        }
        if (isAuthSuc(appId)) {
            mStatisBean = bean
            mIsEnterGame = true
            // The duration events fired by the handler use this value.
            mCurEnterGameAppId = if (appId.isNullOrBlank()) {
                SDKConstant.MAIN_APP_ID
            } else {
                appId
            }
            mGameTimer.startTimer()
            if (SDKConstant.accessAppInfo != null &&
                SDKConstant.accessAppInfo!!.is996Box()
            ) {
                mBoxTimer.pauseTimer()
            }

            // Caller entries go in first, so the bean fields below replace any keys with the same
            // name. Only null bean fields are skipped, while empty strings are sent.
            val params: MutableMap<String, Any> = LinkedHashMap() 
            if (eventMap != null) {
                params.putAll(eventMap)
            }
            bean.server_id?.let { params["servid"] = it }
            bean.server_name?.let {
                params["server_name"] = it
            } 
            bean.main_servid?.let {
                params["main_servid"] = it
            } 
            bean.main_server_name?.let { params["main_server_name"] = it } 
            bean.role_id?.let { params["role_id"] = it }
            bean.role_name?.let { params["role_name"] = it }
            bean.role_level?.let { params["role_level"] = it }
            bean.job_id?.let { params["job_id"] = it }
            bean.job_name?.let { params["job_name"] = it }
            sendEventData("game_login", "track", appId, params)
        }
    }
    
    /**
     * Needs a stored user id and app auth, like enterGame. The role is not stored here:
     * mStatisBean stays as enterGame left it.
     */
    fun setCreateRole(
        bean: RoleStatisBean,
        appId: String? = null,
        roleMap: Map<String, Any>? = null
    ) {
        if (getUserId(appId).isNullOrEmpty()) {
            Log.e(
                "SDKConfigure",  
                "setCreateRole,userId为空"
            )
            return
        }
        if (isAuthSuc(appId)) {

            val params: MutableMap<String, Any> = LinkedHashMap() 
            if (roleMap != null) {
                params.putAll(roleMap)
            }
            bean.server_id?.let { params["servid"] = it }
            bean.server_name?.let { params["server_name"] = it }
            bean.main_servid?.let { params["main_servid"] = it }
            bean.main_server_name?.let { params["main_server_name"] = it }
            bean.role_id?.let { params["role_id"] = it }
            bean.role_name?.let { params["role_name"] = it }
            bean.role_level?.let { params["role_level"] = it }
            bean.job_id?.let { params["job_id"] = it }
            bean.job_name?.let { params["job_name"] = it }
            // Ad attribution fields are added only when the HttpConstant values are non-empty.
            if (HttpConstant.SDK_TRIPARTITE.isNotEmpty()) {
                params["ad_platform"] = HttpConstant.SDK_TRIPARTITE 
            }
            if (HttpConstant.SDK_AD_CHANNEL.isNotEmpty()) {
                params["ad_channel"] = HttpConstant.SDK_AD_CHANNEL 
            }
            sendEventData("create_role", "track", appId, params)
        }
    }
    
    /**
     * Besides sending role_task, it keeps the level in mStatisBean current so later game_duration
     * events carry it. Nothing changes when enterGame has not run, because mStatisBean is then
     * null.
     */
    fun setRoleTask(
        bean: RoleStatisBean,
        appId: String? = null,
        roleMap: Map<String, Any>? = null
    ) {
        if (getUserId(appId).isNullOrEmpty()) {
            Log.e(
                "SDKConfigure",  
                "setRoleTask,userId为空"
            )
            return
        }
        if (isAuthSuc(appId)) {
            if (!bean.role_level.isNullOrBlank()) {
                mStatisBean?.role_level = bean.role_level
            }

            val params: MutableMap<String, Any> = LinkedHashMap() 
            if (roleMap != null) {
                params.putAll(roleMap)
            }
            bean.server_id?.let { params["servid"] = it }
            bean.server_name?.let { params["server_name"] = it }
            bean.main_servid?.let { params["main_servid"] = it }
            bean.main_server_name?.let { params["main_server_name"] = it }
            bean.role_id?.let { params["role_id"] = it }
            bean.role_name?.let { params["role_name"] = it }
            bean.role_level?.let { params["role_level"] = it }
            bean.task_id?.let { params["task_id"] = it }
            bean.task_name?.let { params["task_name"] = it }
            sendEventData("role_task", "track", appId, params)
        }
    }
    
    /**
     * Sends prepay. charge from setPayFinish uses the same field set, and both share the user id
     * guard and the role_level update.
     */
    fun setPrePay(
        bean: PayStatisBean,
        appId: String? = null,
        payMap: Map<String, Any>? = null
    ) {
        if (getUserId(appId).isNullOrEmpty()) {
            Log.e(
                "SDKConfigure",  
                "setPrePay,userId为空"
            )
            return
        }
        if (isAuthSuc(appId)) {
            // With IS_INIT_PAY set, an empty or null payMap drops the event, and the role level is
            // not updated either.
            if (SDKConstant.IS_INIT_PAY && payMap.isNullOrEmpty()) {
                return
            }
            if (!bean.role_level.isNullOrBlank()) {
                mStatisBean?.role_level = bean.role_level
            }

            val params: MutableMap<String, Any> = LinkedHashMap() 
            if (payMap != null) {
                params.putAll(payMap)
            }
            bean.server_id?.let { params["servid"] = it }
            bean.server_name?.let { params["server_name"] = it }
            bean.main_servid?.let { params["main_servid"] = it }
            bean.main_server_name?.let { params["main_server_name"] = it }
            bean.role_id?.let { params["role_id"] = it }
            bean.role_name?.let { params["role_name"] = it }
            bean.role_level?.let { params["role_level"] = it }
            bean.order_id?.let { params["order_id"] = it }
            bean.amount?.let { params["amount"] = it }
            bean.channel?.let { params["channel"] = it }
            bean.prodid?.let { params["prodid"] = it }
            bean.job_id?.let { params["job_id"] = it }
            bean.job_name?.let { params["job_name"] = it }
            bean.prod_name?.let { params["prod_name"] = it }
            sendEventData("prepay", "track", appId, params)
        }
    }
    
    /**
     * Same checks and fields as setPrePay, but it sends charge.
     */
    fun setPayFinish(
        bean: PayStatisBean,
        appId: String? = null,
        payMap: Map<String, Any>? = null
    ) {
        if (getUserId(appId).isNullOrEmpty()) {
            Log.e(
                "SDKConfigure",  
                "setPayFinish,userId为空"
            )
            return
        }
        if (isAuthSuc(appId)) {
            if (SDKConstant.IS_INIT_PAY && payMap.isNullOrEmpty()) {
                return
            }
            if (!bean.role_level.isNullOrBlank()) {
                mStatisBean?.role_level = bean.role_level
            }

            val params: MutableMap<String, Any> = LinkedHashMap() 
            if (payMap != null) {
                params.putAll(payMap)
            }
            bean.server_id?.let { params["servid"] = it }
            bean.server_name?.let { params["server_name"] = it }
            bean.main_servid?.let { params["main_servid"] = it }
            bean.main_server_name?.let { params["main_server_name"] = it }
            bean.role_id?.let { params["role_id"] = it }
            bean.role_name?.let { params["role_name"] = it }
            bean.role_level?.let { params["role_level"] = it }
            bean.order_id?.let { params["order_id"] = it }
            bean.amount?.let { params["amount"] = it }
            bean.channel?.let { params["channel"] = it }
            bean.prodid?.let { params["prodid"] = it }
            bean.job_id?.let { params["job_id"] = it }
            bean.job_name?.let { params["job_name"] = it }
            bean.prod_name?.let { params["prod_name"] = it }
            sendEventData("charge", "track", appId, params)
        }
    }
    
    /**
     * Sends no event. It only patches mStatisBean, so the changes appear in the next game_duration
     * report, and nothing happens before enterGame.
     */
    fun setExpandInfo(
        bean: ExpandInfoBean
    ) {
        if (isAuthSuc()) {
            if (mStatisBean != null) {
                if (!bean.roleLevel.isNullOrEmpty()) {
                    mStatisBean?.role_level = bean.roleLevel
                }
                if (!bean.roleAtt.isNullOrEmpty()) {
                    mStatisBean?.role_att = bean.roleAtt
                }
                if (!bean.expandInfo.isNullOrEmpty()) {
                    // The whole extra map is replaced, not merged with earlier entries.
                    mStatisBean?.expandInfo = bean.expandInfo
                }
            }
        }
    }
    
    /**
     * Sends pv with the caller's map as properties, and only when the app is authorised.
     */
    fun setAccessPage(
        map: Map<String, Any>,
        appId: String? = null
    ) {
        if (isAuthSuc(appId)) {
            sendEventData("pv", "track", appId, map)
        }
    }
    
    /**
     * Unlike the other public senders, this checks neither auth nor a stored user id. Any
     * filtering left is the statistics parameter check for basic types.
     */
    fun setOnEvent(
        eventName: String,
        appId: String? = null,
        map: Map<String, Any>? = null
    ) {
        sendEventData(eventName, "track", appId, map)
    }
    
    /**
     * Timers are stopped while mIsEnterGame is still true, so the game timer rather than the box
     * timer is the one stopped.
     */
    fun exitGame() {
        onStopTimer()
        mIsEnterGame = false
        // The boxId is read before it is reset below: user ids survive an exit only when a box id
        // was set.
        if (SDKConstant.accessAppInfo?.boxId.isNullOrEmpty()) {
            mUserIdMap?.clear()
            mUserIdMap = null
        }
        mStatisBean = null
        SDKConstant.accessAppInfo?.boxId = ""
    }
    
    /**
     * Stops the game timer after enterGame, otherwise the box timer when running in a box.
     */
    private fun onStopTimer() {
        if (isAuthSuc()) {
            if (mIsEnterGame) {
                mGameTimer.stopTimer()
            } else {
                if (SDKConstant.accessAppInfo != null &&
                    SDKConstant.accessAppInfo!!.is996Box()
                ) {
                    mBoxTimer.stopTimer()
                }
            }
        }
    }
    
    /**
     * Pauses whichever timer is active under the same rule as onStopTimer.
     */
    fun onPauseTimer() {
        if (isAuthSuc()) {
            if (mIsEnterGame) {
                mGameTimer.pauseTimer()
            } else {
                if (SDKConstant.accessAppInfo != null && SDKConstant.accessAppInfo!!.is996Box()) {
                    mBoxTimer.pauseTimer()
                }
            }
        }
    }
    
    /**
     * Restarts the game timer after enterGame. Otherwise it restarts the box timer, but only if
     * login or register started it.
     */
    fun onResumeTimer() {
        if (isAuthSuc()) {
            if (mIsEnterGame) {
                mGameTimer.startTimer()
            } else {
                if (mIsLoginOrRegister) {
                    mBoxTimer.startTimer()
                }
            }
        }
    }
    
    /**
     * Foreground callback. In a box it returns before any timer or device_login handling.
     */
    fun onReception() {
        if (SDKConstant.accessAppInfo != null && SDKConstant.accessAppInfo!!.is996Box()) {
            return
        }
        // Resuming is skipped while the caller has asked for the duration to stay paused.
        if (!mIsUserPauseDuration) {
            onResumeTimer()
        }

        // back from background for more than 30 seconds counts as a new device login
        if (System.currentTimeMillis() / 1000 - mBackTime > 30) {
            if (SDKConstant.accessAppInfo != null && SDKConstant.accessAppInfo!!.is996Box()) {
                return
            }
            setDeviceLogin()
        }
    }
    
    /**
     * Background callback. It pauses the active timer and records the time that onReception
     * compares against, unless the app is unauthorised or in a box.
     */
    fun onBackstage() {
        if (isAuthSuc()) {
            if (SDKConstant.accessAppInfo != null && SDKConstant.accessAppInfo!!.is996Box()) {
                return
            }
            onPauseTimer()
            // Stored in seconds to match the subtraction in onReception.
            mBackTime = System.currentTimeMillis() / 1000
        }
    }
    
    /**
     * One of three triggers for the first device_login of an app id. This one needs both the IP
     * and the OAID callbacks to have arrived.
     */
    fun setDeviceStartAuth(appId: String) {
        if (SDKConfigure.mIPHasCallback && SDKConfigure.mOAIDHasCallback
        ) {
            val initParameter = GMSDKUtil.getInitParameter(appId)
            if (initParameter != null &&
                !initParameter.isReportDeviceLogin() && GMSDKUtil.getStatisticParameter(appId) != null
            ) {
                Log.i("SDKConfigure", "setDeviceStartAuth,$appId")
                // The flag is set before sending, so later calls from the other triggers skip this
                // app id.
                GMSDKUtil.getInitParameter(appId)?.setReportDeviceLogin(true)
                setDeviceLogin(appId)
            }
        }
    }
    
    /**
     * Checks only the IP callback flag and then covers every app id that is already authorised,
     * still has no device_login reported and has a statistics parameter.
     */
    fun setDeviceStartOAID() {
        if (!SDKConfigure.mIPHasCallback 
            || GMSDKUtil.initParameterMap.isNullOrEmpty()
        ) {
            return
        }
        for (value in GMSDKUtil.initParameterMap!!.values) {
            if (value.isAuthSuc() &&
                !value.isReportDeviceLogin() && GMSDKUtil.getStatisticParameter(value.appId) != null
            ) {
                Log.i("SDKConfigure", "setDeviceStartOAID,${value.appId}")
                value.setReportDeviceLogin(true)
                setDeviceLogin(value.appId)
            }
        }
    }
    
    /**
     * Mirror of setDeviceStartOAID with the OAID callback flag checked instead, so whichever of
     * the two callbacks arrives last sends the report.
     */
    fun setDeviceStartIP() {
        if (!SDKConfigure.mOAIDHasCallback 
            || GMSDKUtil.initParameterMap.isNullOrEmpty()
        ) {
            return
        }
        for (value in GMSDKUtil.initParameterMap!!.values) {
            if (value.isAuthSuc() &&
                !value.isReportDeviceLogin() && GMSDKUtil.getStatisticParameter(value.appId) != null
            ) {
                Log.i("SDKConfigure", "setDeviceStartIP,${value.appId}")
                value.setReportDeviceLogin(true)
                setDeviceLogin(value.appId)
            }
        }
    }
    
    /**
     * Builds the device_login properties. is_vm is 1 on an emulator and 0 otherwise, ipv6 is
     * always set, and ad fields are set when present.
     */
    fun setDeviceLogin(appId: String? = null) {
        if (isAuthSuc(appId)) {

            val params: MutableMap<String, Any> = LinkedHashMap() 
            params["is_vm"] = if (EmulatorUtils.isEmulator()) {
                1
            } else {
                0
            }
            params["ipv6"] = DeviceInfoConstant.IPV6 
            if (HttpConstant.SDK_TRIPARTITE.isNotEmpty()) {
                params["ad_platform"] = HttpConstant.SDK_TRIPARTITE 
            }
            if (HttpConstant.SDK_AD_CHANNEL.isNotEmpty()) {
                params["ad_channel"] = HttpConstant.SDK_AD_CHANNEL 
            }
            // Package name and pre-attribution fields are added only when both the tripartite
            // platform and its model equal the constants compared here.
            if (HttpConstant.TIKTOK_TRIPARTITE == HttpConstant.SDK_TRIPARTITE &&
                HttpConstant.TIKTOK_MODEL_UNION == HttpConstant.SDK_TRIPARTITE_MODEL
            ) {
                params["package_name"] = HttpConstant.SDK_PACK_NAME
                params["pre_ascribe"] = HttpConstant.SDK_TRIPARTITE
            }
            sendEventData("device_login", "track", appId, params)
        }
    }
    
    /**
     * Returns the current device info map unchanged, for callers that want to display it.
     */
    fun printDeviceInfo(): Map<String, Any> {
        return DeviceInfoConstant.getDeviceInfo()
    }
    
    /**
     * Wraps an event into the upload envelope: optional appid, user {id}, optional boxid, event
     * {name, type, time in epoch seconds} and properities holding the caller's map. For example:
     * {"appid":"a1","user":{"id":"u1"},"event":{"name":"pv","type":"track","time":1000},"properities":{...}}.
     */
    private fun sendEventData(
        event: String,
        eventType: String,
        appId: String?,
        map: Map<String, Any>?
    ) {

        val obj: MutableMap<String, Any> = LinkedHashMap() 
        if (!appId.isNullOrBlank()) {
            obj["appid"] = appId
        }
        val userId = getUserId(appId)
        if (!userId.isNullOrEmpty()) {
            val userObj: MutableMap<String, Any> = LinkedHashMap() 
            userObj["id"] = userId
            obj["user"] = userObj
        }
        val boxId = SDKConstant.accessAppInfo?.boxId
        if (!boxId.isNullOrEmpty()) {
            obj["boxid"] = boxId
        }

        val eventObj: MutableMap<String, Any> = LinkedHashMap() 
        eventObj["name"] = event
        eventObj["type"] = eventType
        eventObj["time"] = System.currentTimeMillis() / 1000
        obj["event"] = eventObj
        // The key is written exactly as shown, and it is omitted when there is no property map.
        if (map != null) {
            obj["properities"] = map
        }
        // basic events are sent right away, all others are stored and reported in batches
        if (Constant.BASIC_TYPES.contains(event)) {
            // Basic events are dropped, with only a log, when the app has no statistics parameter.
            // A platform other than the two handled also sends nothing.
            val saveAppId = appId ?: SDKConstant.MAIN_APP_ID
            if (GMSDKUtil.getStatisticParameter(saveAppId) == null) {
                GMLogUtils.e(
                    "sendEventData skip, statisticsParameter is null, appId:$saveAppId, event:$event"
                )
                return
            }
            when (GMSDKUtil.getReportPlatform(saveAppId)) {
                StatisticsParameter.Platform.ALI -> {
                    sendAliYunData(obj, map, appId)
                }

                StatisticsParameter.Platform.TENCENT -> {
                    sendTxCloudData(obj, map, appId)
                }

                else -> {}
            }
        } else {
            // sendSaveData clears obj after storing it, and the polling task then starts, or stays
            // running, to upload the stored rows.
            sendSaveData(obj, map)
            sendEventsData(System.currentTimeMillis())
        }
    }
    
    /**
     * Uploads one event immediately. On success the envelope is cleared. On failure a 401 triggers
     * a token refresh, and the event is stored for the batch report. That stored row is sent on a
     * later polling run, which this path does not start itself.
     */
    private fun sendAliYunData(map: MutableMap<String, Any>, mapInfos: Map<String, Any>?, appId: String?) {
        if (GMSDKUtil.getStatisticParameter(appId) == null) {
            GMLogUtils.e(
                "sendAliYunData skip, statisticsParameter is null, appId:$appId"
            )
            return
        }
        val request = StatisticsEventRequest(appId)
        request.setCallBack(object :
                AbsBaseRequest.CallBack<ResponseBean<*>>() {
                override fun onRequestSuccess(data: ResponseBean<*>?) {
                    GMLogUtils.d("onRequestSuccess: ")
                    map.clear()
                }

                override fun onRequestDefeat(data: ResponseBean<*>?) {
                    GMLogUtils.e(
                         
                        "onRequestDefeat: code：" + data?.code
                            .toString() + "，msg：" + data?.msg
                    )
                    // The token is refreshed for later requests, and this event is not resent
                    // right away.
                    if (data != null && data.code == 401) {
                        refreshStsToken(appId)
                    }
                    // keep the failed event for the batch report
                    sendSaveData(map, mapInfos) 
                    map.clear()
                }
            })
        request.sendAliYunPostRequest(map)
    }
    
    /**
     * Same flow as sendAliYunData, using the other platform's request class.
     */
    private fun sendTxCloudData(map: MutableMap<String, Any>, mapInfos: Map<String, Any>?, appId: String?) {
        if (GMSDKUtil.getStatisticParameter(appId) == null) {
            GMLogUtils.e(
                "sendTxCloudData skip, statisticsParameter is null, appId:$appId"
            )
            return
        }
        val request = TxStatisticsEventRequest(appId)
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>>() {
            override fun onRequestSuccess(data: ResponseBean<*>?) {
                map.clear()
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                GMLogUtils.e(
                     
                    "onRequestDefeat: code：" + data?.code
                        .toString() + "，msg：" + data?.msg
                )
                if (data != null && data.code == 401) {
                    refreshStsToken(appId)
                }
                // keep the failed event for the batch report
                sendSaveData(map, mapInfos) 
                map.clear()
            }
        })
        request.sendTxCloudPostRequest(map)
    }
    
    /**
     * Adds device info, network type, SDK and app versions, a default appid and the app's channel,
     * then stores the map as JSON under that app id. The map is cleared at the end, so callers
     * must not reuse it.
     */
    private fun sendSaveData(map: MutableMap<String, Any>, mapInfos: Map<String, Any>?) {
        map["device"] = DeviceInfoConstant.getDeviceInfo()
        map["net_type"] = DeviceInfoConstant.NETWORK_TYPE
        map["sdk_ver"] = "1.4.5.2"
        map["app_ver"] = GMAppVersionUtils.getVersionName(SDKContextHolder.getApplicationContext())
        // A missing or blank appid falls back to MAIN_APP_ID, and the stored row is keyed by that
        // same id.
        var appId = map["appid"] as? String
        if (appId.isNullOrBlank()) {
            appId = SDKConstant.MAIN_APP_ID
            map["appid"] = appId
        }
        val initParameter = GMSDKUtil.getInitParameter(appId)
        if (initParameter != null && initParameter.channel.isNotBlank()) {
            map["channel"] = initParameter.channel
        }
        // duration events are not stored
        if (map.toString().indexOf(
                "game_duration"
            ) == -1 && map.toString()
                .indexOf("app_duration") == -1
        ) {
            // The duration check above matches against the whole map's text. Any value containing
            // either event name, such as a custom property app_duration_x, also prevents storage.
            val data = JsonConverter.objectToJson(map)
            StatisticsSql.insertData(data, appId)
            
            // A second copy is stored only when the properties hold both customize_app_id and
            // customize_app_key. It has appid replaced by the custom id but is still filed under
            // the original appId.
            if (mapInfos != null && mapInfos.containsKey("customize_app_id")) {
                if (mapInfos.containsKey("customize_app_key")) {
                    val customizeAppId = mapInfos["customize_app_id"]!!
                    map["appid"] = customizeAppId
                    val data = JsonConverter.objectToJson(map)
                    StatisticsSql.insertData(data, appId)
                }
            }
        }
        // Clears the caller's envelope whether or not anything was stored.
        map.clear()
    }
    
    /**
     * Starts the shared polling task unless it is already scheduled, so repeated calls never add a
     * second one.
     */
    private fun sendEventsData(lastDataTime: Long = 0) {
        lastDataInsertTime = lastDataTime
        if (!GlobalTimerManager.isTaskScheduled("data_time_report")) {
            GlobalTimerManager.addPeriodicTask(
                "data_time_report", 0, 3L
            ) {
                // Each run goes through the app ids in the init parameter map. The count and
                // success flag are local to the run, so each run decides its own cancellation.
                if (!GMSDKUtil.initParameterMap.isNullOrEmpty()) {

                    val appIds: List<String>? = GMSDKUtil.initParameterMap?.keys?.toList()
                    var taskReportSuc = false
                    // Each app id lowers this counter once, either in its query callback or
                    // directly when unauthorised, so reaching 0 means every app id of this run is
                    // done.
                    var count: Int = appIds?.size ?: 0 
                    var beforeQueryTime = 0L
                    appIds?.forEach { appId ->
                        if (isAuthSuc(appId)) {
                            GMLogUtils.d("GlobalTimerManager", "当前appId:$appId 数据查询")
                            beforeQueryTime = System.currentTimeMillis()

                            // Queries stored rows asynchronously. Example: with two app ids, where
                            // A is unauthorised (count 1) and B returns an empty list (count 0
                            // with no success), the task is cancelled. If B's rows had been
                            // queued, polling would continue.
                            StatisticsSql.queryReportData(appId = appId, callback = { dataList ->
                                if (dataList.isNotEmpty()) {
                                    // Rows are sent only when adding them to the in-flight list
                                    // returns true. Otherwise nothing is uploaded for this app in
                                    // this run.
                                    val suc = GMSDKUtil.addStatisticListItems(appId, dataList)
                                    GMLogUtils.d(
                                        "GlobalTimerManager",
                                        "$suc 队列添加数据 ${System.currentTimeMillis() - beforeQueryTime}ms"
                                    )
                                    if (suc) {
                                        taskReportSuc = true
                                        when (GMSDKUtil.getReportPlatform(appId)) {
                                            StatisticsParameter.Platform.ALI -> {
                                                sendAliYunEventData(dataList, appId)
                                            }

                                            StatisticsParameter.Platform.TENCENT -> {
                                                sendTxCloudEventData(dataList, appId)
                                            }

                                            else -> {}
                                        }
                                    } 
                                }
                                // stop polling once every app has been handled without new data
                                if ((--count) == 0 && !taskReportSuc) {

                                    // Polling stops until a new non-basic event or init calls
                                    // sendEventsData again.
                                    GlobalTimerManager.cancelTask("data_time_report")
                                }
                            })
                        } else {
                            if ((--count) == 0 && !taskReportSuc) {

                                GlobalTimerManager.cancelTask("data_time_report")
                            }
                        }
                    }
                }

            }
        } else {
            GMLogUtils.sdkLog("GlobalTimerManager start already")
        }
    }
    
    /**
     * Batch upload of stored rows' JSON. On success the rows are deleted from the database and
     * then removed from the in-flight list. On failure they only leave the in-flight list, so they
     * stay stored and are sent again on a later run.
     */
    private fun sendAliYunEventData(
        dataList: List<StatisticsBean>,
        appId: String?
    ) {
        GMLogUtils.d("GlobalTimerManager", "当前appId:$appId 数据批量上报")
        val list = dataList.map { it.info }
        val request = StatisticsEventRequest(appId)

        request.setCallBack(object :
                AbsBaseRequest.CallBack<ResponseBean<*>>() {
                override fun onRequestSuccess(data: ResponseBean<*>?) {
                     
                    GMLogUtils.e("sendAliYunEventsData----onRequestSuccess: ")

                    // Removal from the in-flight list waits for the delete callback, so the next
                    // run cannot queue rows that are still being deleted.
                    StatisticsSql.deleteData(dataList, {
                        GMSDKUtil.removeStatisticListItems(appId, dataList)
                    })
                }

                override fun onRequestDefeat(data: ResponseBean<*>?) {
                     
                    GMLogUtils.e("sendAliYunEventsData-----onRequestDefeat: ")
                    if (data != null && data.code == 401) {
                        refreshStsToken(appId)
                    }
                    
                    // A 401 refreshes the token first. The rows remain in the database for the
                    // next polling run.
                    GMSDKUtil.removeStatisticListItems(appId, dataList)
                }
            })
        request.sendAliYunPostRequest(list)
    }
    
    /**
     * Same batch flow as sendAliYunEventData, for the other platform's request class.
     */
    private fun sendTxCloudEventData(
        dataList: List<StatisticsBean>,
        appId: String?
    ) {
        GMLogUtils.d("GlobalTimerManager", "当前appId:$appId 数据批量上报")
        val list = dataList.map { it.info }

        val request = TxStatisticsEventRequest(appId)
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>>() {
            override fun onRequestSuccess(data: ResponseBean<*>?) {
                 
                GMLogUtils.e("sendTxCloudEventsData----onRequestSuccess: ")

                StatisticsSql.deleteData(dataList, {
                    GMSDKUtil.removeStatisticListItems(appId, dataList)
                })
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                 
                GMLogUtils.e("sendTxCloudEventsData-----onRequestDefeat: ")
                if (data != null && data.code == 401) {
                    refreshStsToken(appId)
                }
                
                GMSDKUtil.removeStatisticListItems(appId, dataList)
            }
        })
        request.sendTxCloudPostRequest(list)
    }
    
    /**
     * Requests a new token for the app id with an empty JSON body. The outcome is only logged, and
     * no failed upload is retried from here.
     */
    private fun refreshStsToken(appId: String?) {
        val params: MutableMap<String, Any> = LinkedHashMap()

        val request = StsTokenRequest(appId)
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>>() {
            override fun onRequestSuccess(data: ResponseBean<*>?) {
                GMLogUtils.d("refreshStsToken onRequestSuccess, appId:$appId")
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                GMLogUtils.e("refreshStsToken onRequestDefeat, appId:$appId")
            }
        })
        request.sendPostJsonRequest(params)
    }
    
    /**
     * A blank app id checks MAIN_APP_ID. An app id without an init parameter counts as not
     * authorised.
     */
    private fun isAuthSuc(appId: String? = null): Boolean {
        var saveAppId = appId
        if (saveAppId.isNullOrBlank()) {
            saveAppId = SDKConstant.MAIN_APP_ID
        }
        val initParameter = GMSDKUtil.getInitParameter(saveAppId)
        return initParameter != null && initParameter.isAuthSuc()
    }
    
    /**
     * Creates the map on first use. A later call for the same app id replaces the earlier user id.
     */
    fun putUserId(appId: String?, userId: String) {
        var saveAppId = appId
        if (saveAppId.isNullOrBlank()) {
            saveAppId = SDKConstant.MAIN_APP_ID
        }
        if (mUserIdMap == null) {
            mUserIdMap = LinkedHashMap()
        }
        mUserIdMap!![saveAppId] = userId
    }
    
    /**
     * Returns null before any putUserId, after exitGame cleared the map, or when this app id has
     * no entry. Blank ids resolve to MAIN_APP_ID, as in putUserId.
     */
    private fun getUserId(appId: String? = null): String? {
        if (mUserIdMap == null) {
            return null
        }
        var saveAppId = appId
        if (saveAppId.isNullOrBlank()) {
            saveAppId = SDKConstant.MAIN_APP_ID
        }
        return mUserIdMap!![saveAppId]
    }
}
