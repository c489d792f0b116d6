/*
 * Sends game events (install activation, registration, login, role creation, level-up, order
 * submission, payment, custom events, pause/resume/exit) to one third-party attribution SDK. The
 * SDK is chosen by comparing HttpConstant.SDK_TRIPARTITE with the TIKTOK, MONITOR, GAT and UMENG
 * constants. tripartiteSdkInit must run first: it sets the shared mType gate, and the reporting
 * methods and init return early unless it is 1. preInit and the order-check path of onPay do not
 * read the gate. preInit resolves channel strings from ChannelConfig, TurboHelper and the APK file
 * into HttpConstant fields, and init starts the selected SDK. Payments are either reported at once
 * through onPaySubmit or first checked with the server through OrderCheckRequest, depending on
 * SDKConstant.IS_INIT_PAY. When HttpConstant.LAUNCH_MODEL is true, most branches also send a
 * marker event to StatisManager after the SDK call.
 */
package com.galravex.tripartite

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.kwai.monitor.log.TurboAgent
import com.kwai.monitor.log.TurboConfig
import com.kwai.monitor.payload.TurboHelper
import com.qq.gdt.action.ActionUtils
import com.qq.gdt.action.GDTAction
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.db.pay.PayOrderSql
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.util.TimeUtils
import com.galravex.statistics.StatisManager
import com.galravex.tripartite.bean.PushDataInfoResponse
import vendor.game.report.order.OrderCheckRequest
import vendor.game.report.session.UserSession
import tiktok.report.TiktokSdkManager
import vendor.sdk.applog.AppLogHolder
import vendor.sdk.applog.logging.GameLogger
import vendor.sdk.hume.channel.ChannelConfig
import vendor.sdk.packer.channel.reader.apk.helper.ApkChannelReader
import app.events.BoolUtil
import vendor.signing.apk.block.error.MissingSignatureBlockException
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Collections
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

object TripartiteSdkManager {
    /**
     * Gate shared by every reporting method, init and onPaySubmit: only the value 1 lets them
     * reach an SDK. It starts at 0, so until tripartiteSdkInit(1) runs, every such call logs or
     * returns silently.
     */
    private var mType = 0

    /**
     * Stores the gate value, then re-sends every locally stored pay order to the server for a
     * status check. The type is stored before the loop, so later callbacks that reach onPaySubmit
     * see the new gate. With an empty table, only mType changes.
     */
    fun tripartiteSdkInit(type: Int) {
        mType = type
        // The current time is formatted as a string because TimeUtils.judgmentDate compares it
        // with bean.time, which the code passes in as stored.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val systemCurTime = sdf.format(Date())
        val payOrderList = PayOrderSql.query()
        if (payOrderList.isNotEmpty()) {
            for (bean in payOrderList) {
                // When judgmentDate returns false, the row is removed from PayOrderSql. The order
                // is still passed to checkOrderStatus below in the same pass, so every stored
                // order, kept or deleted, produces one request.
                if (!TimeUtils.judgmentDate(bean.time, systemCurTime)) {
                    PayOrderSql.delete(bean.order)
                }
                // Stored orders carry no payment channel, so the fixed string "移动支付" is sent for
                // all of them. The order, product id and price are sent as their toString()
                // values.
                checkOrderStatus(
                    bean.order.toString(),
                    bean.prodId.toString(),
                    "移动支付",
                    bean.price.toString()
                )
            }
            // Logged once after the loop, and only when at least one stored order was found.
            Log.d("GMPAY", "Start to query the order")
        }
    }

    /*
          发送订单
           */
    private fun checkOrderStatus(
        order: String,
        product_id: String,
        payment_channel: String,
        amount: String
    ) {
        // Builds one POST per order. The callback is created with the order id, so the response
        // handling knows which order it belongs to. No gate check happens here, so this request
        // goes out whatever mType is.
        val request: AbsBaseRequest = OrderCheckRequest()
        request.setCallBack(OrderStatusCallback(order))
        val tripartiteMap = mutableMapOf<String, String>()
        tripartiteMap["order"] = order
        // platform_id carries the configured SDK_TRIPARTITE value, so the server learns which SDK
        // branch is active for this order.
        tripartiteMap["platform_id"] = HttpConstant.SDK_TRIPARTITE
        tripartiteMap["product_id"] = product_id
        tripartiteMap["pay_channel"] = payment_channel
        tripartiteMap["amount"] = amount
        request.sendPostRequest(tripartiteMap)
    }

    /*
    触发消息 推送消息
     */
    internal fun submitPayment(item: PushDataInfoResponse, actionType: Int) {
        // Unpacks a PushDataInfoResponse and passes its fields to onPaySubmit. actionType becomes
        // onPaySubmit's type, where 0 reports a purchase and 1 is handled differently only in the
        // TIKTOK branch.
        val productType = item.product_type
        val productName = item.product_name
        val productId = item.product_id
        val order = item.order
        val paymentChannel = item.payment_channel
        val amount = item.amount
        // The amount goes through Double to Int, which truncates any fraction toward zero: 12.9
        // becomes 12 and 0.5 becomes 0.
        onPaySubmit(
            productType,
            productName,
            productId,
            order,
            paymentChannel,
            amount.toDouble().toInt(),
            actionType
        )
    }

    /*
    游戏退出事件
     */
    @JvmStatic
    fun onExit() {
        // Returns silently when the gate is closed. Only the UMENG branch below does any work;
        // every other SDK gets nothing on exit.
        if (mType != 1) return
        if (HttpConstant.SDK_TRIPARTITE == HttpConstant.UMENG_TRIPARTITE) {
            if (HttpConstant.UMENG_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            // Both the UMENG key and the UMENG channel must be non-empty; if either is null or "",
            // the exit is only logged.
            if (HttpConstant.SDK_UM_KEY.isNullOrEmpty() || HttpConstant.SDK_UM_CHANNEL.isNullOrEmpty()) {
                Log.e("SDKConfigure", "友盟AppKey或友盟channel为空,请在配置文件添加")
                return
            }
            // Uses the application context from SDKContextHolder, so this works even after the
            // game's Activity is gone.
            MobclickAgent.onKillProcess(SDKContextHolder.getApplicationContext())
            if (HttpConstant.LAUNCH_MODEL) {
                val map: MutableMap<String, Any?> = LinkedHashMap()
                map["um_exitGame"] = "友盟退出"
                StatisManager.setOnEvent("umEvent_exitGame", map)
            }
        }
    }
    /*
       游戏终止事件(生命周期中onPause()使用)
        */

    @JvmStatic
    fun onPause(context: Context) {
        // Only the MONITOR SDK takes pause events; the other branches do nothing, and a closed
        // gate returns without logging.
        if (mType != 1) return
        if (HttpConstant.SDK_TRIPARTITE == HttpConstant.MONITOR_TRIPARTITE) {
            if (HttpConstant.MONITOR_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_KS_KEY.isNullOrEmpty() || HttpConstant.SDK_KS_NAME.isNullOrEmpty()) {
                Log.e("SDKConfigure", "快手AppID或快手appName为空,请在配置文件添加")
                return
            }
            // Callers must pass an Activity here: any other Context fails this cast with a
            // ClassCastException.
            TurboAgent.onPagePause(context as Activity)
            if (HttpConstant.LAUNCH_MODEL) {
                val map: MutableMap<String, Any?> = LinkedHashMap()
                map["ks_onPause"] = "快手onPause"
                StatisManager.setOnEvent("ksEvent_onPause", map)
            }
        }
    }

    /*
    生命周期中onResume()使用
     */
    @JvmStatic
    fun onResume(context: Context) {
        // MONITOR forwards the resume to TurboAgent, and GAT logs a START_APP action instead;
        // TIKTOK and UMENG get nothing.
        if (mType != 1) return
        if (HttpConstant.SDK_TRIPARTITE == HttpConstant.MONITOR_TRIPARTITE) {
            if (HttpConstant.MONITOR_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_KS_KEY.isNullOrEmpty() || HttpConstant.SDK_KS_NAME.isNullOrEmpty()) {
                Log.e("SDKConfigure", "快手AppID或快手appName为空,请在配置文件添加")
                return
            }
            // The same Activity precondition as onPause applies; a plain Context makes the cast
            // throw.
            TurboAgent.onPageResume(context as Activity)
            if (HttpConstant.LAUNCH_MODEL) {
                val map: MutableMap<String, Any?> = LinkedHashMap()
                map["ks_onResume"] = "快手onResume"
                StatisManager.setOnEvent("ksEvent_onResume", map)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.GAT_TRIPARTITE) {
            if (HttpConstant.GAT_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_GDT_ID.isNullOrEmpty() || HttpConstant.SDK_GDT_KEY.isNullOrEmpty()) {
                Log.e("SDKConfigure", "广点通userActionSetId或广点通appSecretKey为空,请在配置文件添加")
                return
            }
            // START_APP is logged on every resume, so a session that resumes three times sends
            // three such actions, on top of the ones logged in init.
            GDTAction.logAction("START_APP")
            if (HttpConstant.LAUNCH_MODEL) {
                val map: MutableMap<String, Any?> = LinkedHashMap()
                map["gdt_onResume"] = "广点通onResume"
                StatisManager.setOnEvent("gdtEvent_onResume", map)
            }
        }
    }

    /*
    游戏第一次登录事件
     */
    @JvmStatic
    fun onRegister(method: String, userId: String) {
        // Unlike onExit, onPause and onResume, a closed gate is logged as an error here before
        // returning.
        if (mType != 1) {
            Log.e("SDKConfigure", "三方模块没有权限,请联系运营获取权限")
            return
        }
        if (HttpConstant.SDK_TRIPARTITE == HttpConstant.TIKTOK_TRIPARTITE) {
            // The TIKTOK branch leaves config validation to TiktokSdkManager.checkConfig, and
            // nothing is sent when that returns false. No LAUNCH_MODEL marker is sent on this
            // branch.
            if (TiktokSdkManager.checkConfig()) {
                /*
                    此处进行激活事件
                     */
                if (SDKConstant.IS_INIT_LOGIN) {
                    // When SDKConstant.IS_INIT_LOGIN is true, registration is reported as an
                    // activation with flag 0; otherwise it goes out as a normal register report.
                    TiktokSdkManager.sendActiveEvent(method, 0)
                } else {
                    TiktokSdkManager.reportRegister(method)
                }
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.MONITOR_TRIPARTITE) {
            if (HttpConstant.MONITOR_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_KS_KEY.isNullOrEmpty() || HttpConstant.SDK_KS_NAME.isNullOrEmpty()) {
                Log.e("SDKConfigure", "快手AppID或快手appName为空,请在配置文件添加")
                return
            }
            // TurboAgent.onRegister takes no arguments, so method and userId are not passed to
            // this SDK.
            TurboAgent.onRegister()
            if (HttpConstant.LAUNCH_MODEL) {
                val map: MutableMap<String, Any?> = LinkedHashMap()
                map["ks_onRegister"] = "快手onRegister"
                StatisManager.setOnEvent("ksEvent_onRegister", map)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.GAT_TRIPARTITE) {
            if (HttpConstant.GAT_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_GDT_ID.isNullOrEmpty() || HttpConstant.SDK_GDT_KEY.isNullOrEmpty()) {
                Log.e("SDKConfigure", "广点通userActionSetId或广点通appSecretKey为空,请在配置文件添加")
                return
            }
            // The method string is passed as the registration type, together with true.
            ActionUtils.onRegister(method, true) //自定义账号注册的方式
            if (HttpConstant.LAUNCH_MODEL) {
                val map: MutableMap<String, Any?> = LinkedHashMap()
                map["gdt_onRegister"] = "广点通onRegister"
                StatisManager.setOnEvent("gdtEvent_onRegister", map)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.UMENG_TRIPARTITE) {
            if (HttpConstant.UMENG_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_UM_KEY.isNullOrEmpty() || HttpConstant.SDK_UM_CHANNEL.isNullOrEmpty()) {
                Log.e("SDKConfigure", "友盟AppKey或友盟channel为空,请在配置文件添加")
                return
            }
            // UserSession.userId is set here and in onLogin. onPaySubmit and onOrderSubmit later
            // read it for their UMENG payloads, so registration or login must come before payment
            // for those events to carry the right user.
            UserSession.userId = userId
            val map: MutableMap<String, String> = LinkedHashMap()
            map["userid"] = userId
            // The map holds one entry, userid, and is sent as the "__register" event using
            // SDKContextHolder.getContext().
            MobclickAgent.onEvent(SDKContextHolder.getContext(), "__register", map) //用户注册统计
            if (HttpConstant.LAUNCH_MODEL) {
                val umMap: MutableMap<String, Any?> = LinkedHashMap()
                umMap["um_onRegister"] = "友盟onRegister"
                StatisManager.setOnEvent("umEvent_onRegister", umMap)
            }
        }
    }

    /*
    游戏登录事件
     */
    @JvmStatic
    fun onLogin(method: String, userId: String) {
        // There is no MONITOR branch here, so a MONITOR configuration sends nothing on login.
        // UMENG also stores the user id for later payment events.
        if (mType != 1) {
            Log.e("SDKConfigure", "三方模块没有权限,请联系运营获取权限")
            return
        }
        if (HttpConstant.SDK_TRIPARTITE == HttpConstant.TIKTOK_TRIPARTITE) {
            if (TiktokSdkManager.checkConfig()) {
                /*
                此处进行激活事件
                 */
                if (SDKConstant.IS_INIT_LOGIN && !HttpConstant.SDK_IS_REGISTER) {
                    TiktokSdkManager.sendActiveEvent(method, 1)
                } else {
                    TiktokSdkManager.reportLogin(method)
                }
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.GAT_TRIPARTITE) {
            if (HttpConstant.GAT_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_GDT_ID.isNullOrEmpty() || HttpConstant.SDK_GDT_KEY.isNullOrEmpty()) {
                Log.e("SDKConfigure", "广点通userActionSetId或广点通appSecretKey为空,请在配置文件添加")
                return
            }
            // The login method string is passed as the login type, together with true.
            ActionUtils.onLogin(method, true) //自定义登陆的方式
            if (HttpConstant.LAUNCH_MODEL) {
                val map: MutableMap<String, Any?> = LinkedHashMap()
                map["gdt_onLogin"] = "广点通onLogin"
                StatisManager.setOnEvent("gdtEvent_onLogin", map)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.UMENG_TRIPARTITE) {
            if (HttpConstant.UMENG_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_UM_KEY.isNullOrEmpty() || HttpConstant.SDK_UM_CHANNEL.isNullOrEmpty()) {
                Log.e("SDKConfigure", "友盟AppKey或友盟channel为空,请在配置文件添加")
                return
            }
            // Overwrites any user id stored by an earlier onRegister or onLogin; the last call
            // wins for later payment events.
            UserSession.userId = userId
            val map: MutableMap<String, String> = LinkedHashMap()
            map["userid"] = userId
            MobclickAgent.onEvent(SDKContextHolder.getContext(), "__login", map) // 玩家账户登录(登录成功则记录)
            if (HttpConstant.LAUNCH_MODEL) {
                val umMap: MutableMap<String, Any?> = LinkedHashMap()
                umMap["um_onLogin"] = "友盟onLogin"
                StatisManager.setOnEvent("umEvent_onLogin", umMap)
            }
        }
    }

    /*
    游戏创建角色事件
     */
    @JvmStatic
    fun onCreateRole(role_id: String, role_name: String) {
        // TIKTOK reports role_id, while MONITOR, GAT and UMENG report role_name. Callers should
        // fill both.
        if (mType != 1) {
            Log.e("SDKConfigure", "三方模块没有权限,请联系运营获取权限")
            return
        }
        if (HttpConstant.SDK_TRIPARTITE == HttpConstant.TIKTOK_TRIPARTITE) {
            if (HttpConstant.TIKTOK_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_JL_KEY.isNullOrEmpty() || HttpConstant.SDK_JL_CHANNEL.isNullOrEmpty()) {
                Log.e("SDKConfigure", "巨量AppID或巨量Channel为空,请在配置文件添加")
                return
            }
            try {
                val json = JSONObject()
                json.put("gamerole_id", role_id)
                // Sent as the "create_gamerole" event with the role id under "gamerole_id"; the
                // trailing 1 is passed to track as given.
                AppLogHolder.instance.track("create_gamerole", json, 1)
            } catch (e: JSONException) {
                // A JSONException while building the payload is logged through GameLogger and
                // swallowed, so the event is dropped without an error reaching the caller. This
                // branch sends no LAUNCH_MODEL marker.
                GameLogger.getInstance().logError(
                    Collections.singletonList("GameReportHelper"), "JSON handle failed",
                    e
                )
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.MONITOR_TRIPARTITE) {
            if (HttpConstant.MONITOR_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_KS_KEY.isNullOrEmpty() || HttpConstant.SDK_KS_NAME.isNullOrEmpty()) {
                Log.e("SDKConfigure", "快手AppID或快手appName为空,请在配置文件添加")
                return
            }
            // Only role_name goes to TurboAgent; role_id is not used on this branch.
            TurboAgent.onGameCreateRole(role_name)
            if (HttpConstant.LAUNCH_MODEL) {
                val map: MutableMap<String, Any?> = LinkedHashMap()
                map["ks_onCreateRole"] = "快手onCreateRole"
                StatisManager.setOnEvent("ksEvent_onCreateRole", map)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.GAT_TRIPARTITE) {
            if (HttpConstant.GAT_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_GDT_ID.isNullOrEmpty() || HttpConstant.SDK_GDT_KEY.isNullOrEmpty()) {
                Log.e("SDKConfigure", "广点通userActionSetId或广点通appSecretKey为空,请在配置文件添加")
                return
            }
            ActionUtils.onCreateRole(role_name) //自定义创建角色的方式
            if (HttpConstant.LAUNCH_MODEL) {
                val map: MutableMap<String, Any?> = LinkedHashMap()
                map["gdt_onCreateRole"] = "广点通onCreateRole"
                StatisManager.setOnEvent("gdtEvent_onCreateRole", map)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.UMENG_TRIPARTITE) {
            if (HttpConstant.UMENG_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_UM_KEY.isNullOrEmpty() || HttpConstant.SDK_UM_CHANNEL.isNullOrEmpty()) {
                Log.e("SDKConfigure", "友盟AppKey或友盟channel为空,请在配置文件添加")
                return
            }
            val map: MutableMap<String, String> = LinkedHashMap()
            map["role"] = role_name
            // The role name goes under "role" in the "__create_role" event; the user id is not
            // included.
            MobclickAgent.onEvent(SDKContextHolder.getContext(), "__create_role", map) //选择角色区分游戏中创建不同的角色
            if (HttpConstant.LAUNCH_MODEL) {
                val umMap: MutableMap<String, Any?> = LinkedHashMap()
                umMap["um_onCreateRole"] = "友盟onCreateRole"
                StatisManager.setOnEvent("umEvent_onCreateRole", umMap)
            }
        }
    }

    /*
    游戏完成订单事件
     */
    private fun onPaySubmit(
        product_type: String,
        product_name: String,
        product_id: String,
        order: String,
        payment_channel: String,
        amount: Int,
        type: Int
    ) {
        // Shared by onPay and submitPayment. type only matters in the TIKTOK branch. MONITOR, GAT
        // and UMENG ignore it and always report a completed purchase, so type 1 still produces a
        // payment event there.
        if (mType != 1) {
            Log.e("SDKConfigure", "三方模块没有权限,请联系运营获取权限")
            return
        }
        if (HttpConstant.SDK_TRIPARTITE == HttpConstant.TIKTOK_TRIPARTITE) { //巨量充值事件
            // Type 0 reports a purchase and type 1 a "game_addiction" custom event. Any other
            // value sends nothing and no marker.
            when (type) {
                0 -> {
                    if (HttpConstant.TIKTOK_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                        Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                        return
                    }
                    if (HttpConstant.SDK_JL_KEY.isNullOrEmpty() || HttpConstant.SDK_JL_CHANNEL.isNullOrEmpty()) {
                        Log.e("SDKConfigure", "巨量AppID或巨量Channel为空,请在配置文件添加")
                        return
                    }
                    try {
                        val json = JSONObject()
                        json.put("content_type", product_type)
                        json.put("content_name", product_name)
                        json.put("content_id", product_id)
                        // The quantity is always 1 and the currency always "CNY", whatever was
                        // bought. Success is sent as BoolUtil.toInt(true), and currency_amount is
                        // the whole-number amount.
                        json.put("content_num", 1)
                        json.put("payment_channel", payment_channel)
                        json.put("currency", "CNY")
                        json.put("is_success", BoolUtil.toInt(true))
                        json.put("currency_amount", amount)
                        AppLogHolder.instance.track("purchase", json, 1)
                    } catch (e: JSONException) {
                        GameLogger.getInstance().logError(
                            Collections.singletonList("GameReportHelper"), "JSON handle failed",
                            e
                        )
                    }
                    if (HttpConstant.LAUNCH_MODEL) {
                        val map: MutableMap<String, Any?> = LinkedHashMap()
                        // The marker carries the AppLogHolder identifiers (ssid, did, iid) next to
                        // the purchase fields, so the StatisManager event can be matched to the
                        // SDK's own record.
                        val identity = AppLogHolder.instance
                        map["tiktok_ssid"] = identity.ssid
                        map["tiktok_did"] = identity.did
                        map["tiktok_installID"] = identity.iid
                        map["product_type"] = product_type
                        map["product_name"] = product_name
                        map["product_id"] = product_id
                        map["product_num"] = 1
                        map["payment_channel"] = payment_channel
                        map["isSuccess"] = true
                        map["amount"] = amount
                        StatisManager.setOnEvent("tiktokEvent_onPurchase", map)
                    }
                }
                1 -> {
                    // Type 1 skips the JL key and channel checks that type 0 performs. It sends
                    // only origin_event through TiktokSdkManager, with no product or amount data.
                    val json = JSONObject()
                    json.put("origin_event", "关键行为")
                    TiktokSdkManager.reportCustomEvent("game_addiction", json)
                }
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.MONITOR_TRIPARTITE) {
            if (HttpConstant.MONITOR_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_KS_KEY.isNullOrEmpty() || HttpConstant.SDK_KS_NAME.isNullOrEmpty()) {
                Log.e("SDKConfigure", "快手AppID或快手appName为空,请在配置文件添加")
                return
            }
            // The Int amount is widened to Double for TurboAgent; the marker map records the same
            // Double value.
            TurboAgent.onPay(amount.toDouble())
            if (HttpConstant.LAUNCH_MODEL) {
                val map: MutableMap<String, Any?> = LinkedHashMap()
                map["amount"] = amount.toDouble()
                map["ks_onPay"] = "快手支付成功"
                StatisManager.setOnEvent("ksEvent_onPay", map)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.GAT_TRIPARTITE) {
            if (HttpConstant.GAT_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_GDT_ID.isNullOrEmpty() || HttpConstant.SDK_GDT_KEY.isNullOrEmpty()) {
                Log.e("SDKConfigure", "广点通userActionSetId或广点通appSecretKey为空,请在配置文件添加")
                return
            }
            // The amount is multiplied by 100 before it is passed, so 6 becomes 600. Amounts above
            // 21474836 overflow Int in this product and wrap negative.
            ActionUtils.onPurchase(
                product_type,
                product_name,
                product_id,
                1,
                payment_channel,
                "CNY",
                amount * 100,
                true
            ) //自定义充值的方式
            // The marker records the amount before the ×100 scaling, so it and the GDT value
            // differ by a factor of 100.
            if (HttpConstant.LAUNCH_MODEL) {
                val map: MutableMap<String, Any?> = LinkedHashMap()
                map["product_type"] = product_type
                map["product_name"] = product_name
                map["product_id"] = product_id
                map["product_num"] = 1
                map["isSuccess"] = true
                map["amount"] = amount
                map["gdt_onPurchase"] = "广点通支付成功"
                StatisManager.setOnEvent("gdtEvent_onPurchase", map)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.UMENG_TRIPARTITE) {
            if (HttpConstant.UMENG_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_UM_KEY.isNullOrEmpty() || HttpConstant.SDK_UM_CHANNEL.isNullOrEmpty()) {
                Log.e("SDKConfigure", "友盟AppKey或友盟channel为空,请在配置文件添加")
                return
            }
            // The user id comes from the last onRegister or onLogin. The amount is sent as a
            // decimal string, e.g. 6 becomes "6".
            val map: MutableMap<String, String> = LinkedHashMap()
            map["userid"] = UserSession.userId
            map["orderid"] = order
            map["item"] = product_name
            map["amount"] = amount.toString()
            MobclickAgent.onEvent(SDKContextHolder.getContext(), "__finish_payment", map) //支付成功, 此支付方式为游戏中内置支付
            if (HttpConstant.LAUNCH_MODEL) {
                val umMap: MutableMap<String, Any?> = LinkedHashMap()
                umMap["userid"] = UserSession.userId
                umMap["orderid"] = order
                umMap["amount"] = amount.toString()
                umMap["um_onPay"] = "友盟支付成功"
                StatisManager.setOnEvent("umEvent_onPay", umMap)
            }
        }
    }

    /*
    游戏发起订单事件
     */
    @JvmStatic
    fun onOrderSubmit(
        type: String,
        name: String,
        id: String,
        price: Int
    ) {
        // There is no TIKTOK branch, so order submission is not reported to that SDK. A closed
        // gate is logged before returning.
        if (mType != 1) {
            Log.e("SDKConfigure", "三方模块没有权限,请联系运营获取权限")
            return
        }
        if (HttpConstant.SDK_TRIPARTITE == HttpConstant.MONITOR_TRIPARTITE) {
            if (HttpConstant.MONITOR_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_KS_KEY.isNullOrEmpty() || HttpConstant.SDK_KS_NAME.isNullOrEmpty()) {
                Log.e("SDKConfigure", "快手AppID或快手appName为空,请在配置文件添加")
                return
            }
            // The Int price is widened to Double, so 30 is reported as 30.0.
            TurboAgent.onOrderSubmit(price.toDouble())
            if (HttpConstant.LAUNCH_MODEL) {
                val map: MutableMap<String, Any?> = LinkedHashMap()
                map["amount"] = price.toDouble()
                map["ks_onOrderSubmit"] = "快手下单成功"
                StatisManager.setOnEvent("ksEvent_onOrderSubmit", map)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.GAT_TRIPARTITE) {
            if (HttpConstant.GAT_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_GDT_ID.isNullOrEmpty() || HttpConstant.SDK_GDT_KEY.isNullOrEmpty()) {
                Log.e("SDKConfigure", "广点通userActionSetId或广点通appSecretKey为空,请在配置文件添加")
                return
            }
            // The price is not passed in this call or its marker; GDT receives only the product
            // type, name and id, a quantity of 1, and the fixed trailing arguments.
            ActionUtils.onCheckout(
                type,
                name,
                id,
                1,
                false,
                "",
                "CNY",
                true
            ) //自定义下单的方式
            if (HttpConstant.LAUNCH_MODEL) {
                val map: MutableMap<String, Any?> = LinkedHashMap()
                map["product_type"] = type
                map["product_name"] = name
                map["product_id"] = id
                map["product_num"] = 1
                map["isSuccess"] = true
                map["gdt_onCheckout"] = "广点通下单成功"
                StatisManager.setOnEvent("gdtEvent_onCheckout", map)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.UMENG_TRIPARTITE) {
            if (HttpConstant.UMENG_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_UM_KEY.isNullOrEmpty() || HttpConstant.SDK_UM_CHANNEL.isNullOrEmpty()) {
                Log.e("SDKConfigure", "友盟AppKey或友盟channel为空,请在配置文件添加")
                return
            }
            val map: MutableMap<String, String> = LinkedHashMap()
            map["userid"] = UserSession.userId
            // The id argument fills "orderid", and the price goes as a string, so a price of 30 is
            // sent as "30".
            map["orderid"] = id
            map["item"] = name
            map["amount"] = price.toString()
            MobclickAgent.onEvent(SDKContextHolder.getContext(), "__submit_payment", map)
            if (HttpConstant.LAUNCH_MODEL) {
                val umMap: MutableMap<String, Any?> = LinkedHashMap()
                umMap["userid"] = UserSession.userId
                umMap["orderid"] = id
                umMap["amount"] = price.toString()
                umMap["um_onOrderSubmit"] = "友盟下单成功"
                StatisManager.setOnEvent("umEvent_onOrderSubmit", umMap)
            }
        }
    }

    /*
    传入支付数据,根据IS_INIT_PAY查询订单状态或直接上报支付
     */
    @JvmStatic
    fun onPay(
        product_type: String,
        product_name: String,
        product_id: String,
        order: String,
        payment_channel: String,
        amount: Int
    ) {
        // With IS_INIT_PAY set, the server confirms the order first, and product_type and
        // product_name are not sent. Otherwise the payment is reported at once as type 0, going
        // through onPaySubmit's gate check.
        if (SDKConstant.IS_INIT_PAY) {
            // The amount is turned into a string for the POST body, e.g. 6 becomes "6". No mType
            // check runs on this path.
            checkOrderStatus(order, product_id, payment_channel, amount.toString())
        } else {
            onPaySubmit(
                product_type,
                product_name,
                product_id,
                order,
                payment_channel,
                amount,
                0
            )
        }
    }

    /*
    游戏自定义事件
     */
    @JvmStatic
    fun onCustomEvents(
        event_name: String,
        paramsObj: JSONObject
    ) {
        // Only the TIKTOK, MONITOR and GAT configurations send custom events; UMENG gets nothing.
        if (mType != 1) {
            Log.e("SDKConfigure", "三方模块没有权限,请联系运营获取权限")
            return
        }
        if (HttpConstant.SDK_TRIPARTITE == HttpConstant.TIKTOK_TRIPARTITE) {
            // The TIKTOK branch does no local config check and passes the name and params straight
            // to TiktokSdkManager, with no marker event.
            TiktokSdkManager.reportCustomEvent(event_name, paramsObj)
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.MONITOR_TRIPARTITE) {
            if (HttpConstant.MONITOR_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_KS_KEY.isNullOrEmpty() || HttpConstant.SDK_KS_NAME.isNullOrEmpty()) {
                Log.e("SDKConfigure", "快手AppID或快手appName为空,请在配置文件添加")
                return
            }
            // Only the event name reaches TurboAgent; paramsObj is dropped on this branch.
            TurboAgent.reportKeyPathOptimization(event_name)
            if (HttpConstant.LAUNCH_MODEL) {
                val map: MutableMap<String, Any?> = LinkedHashMap()
                map["ks_onCustomEvents"] = "快手自定义事件"
                map["ks_actionName"] = event_name
                StatisManager.setOnEvent("ksEvent_onCustomEvents", map)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.GAT_TRIPARTITE) {
            if (HttpConstant.GAT_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_GDT_ID.isNullOrEmpty() || HttpConstant.SDK_GDT_KEY.isNullOrEmpty()) {
                Log.e("SDKConfigure", "广点通userActionSetId或广点通appSecretKey为空,请在配置文件添加")
                return
            }
            // GDT receives both the name and the full params object, and the marker stores the
            // params as their JSON string.
            GDTAction.logAction(event_name, paramsObj)
            if (HttpConstant.LAUNCH_MODEL) {
                val map: MutableMap<String, Any?> = LinkedHashMap()
                map["gdt_onCustomEvents"] = "广点通自定义事件"
                map["gdt_actionType"] = event_name
                map["gdt_actionParam"] = paramsObj.toString()
                StatisManager.setOnEvent("gdtEvent_onCustomEvents", map)
            }
        }
    }

    /*
    游戏升级事件
     */
    @JvmStatic
    fun onUpdateLevel(level: Int) {
        // UMENG has no level branch, so level changes are sent only to the TIKTOK, MONITOR and GAT
        // SDKs.
        if (mType != 1) {
            Log.e("SDKConfigure", "三方模块没有权限,请联系运营获取权限")
            return
        }
        if (HttpConstant.SDK_TRIPARTITE == HttpConstant.TIKTOK_TRIPARTITE) {
            if (HttpConstant.TIKTOK_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_JL_KEY.isNullOrEmpty() || HttpConstant.SDK_JL_CHANNEL.isNullOrEmpty()) {
                Log.e("SDKConfigure", "巨量AppID或巨量Channel为空,请在配置文件添加")
                return
            }
            try {
                val json = JSONObject()
                json.put("level", level)
                // Sent as "update_level" with the level under "level". A JSONException is logged
                // and swallowed, like in onCreateRole.
                AppLogHolder.instance.track("update_level", json, 1)
            } catch (e: JSONException) {
                GameLogger.getInstance().logError(
                    Collections.singletonList("GameReportHelper"), "JSON handle failed",
                    e
                )
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.MONITOR_TRIPARTITE) {
            if (HttpConstant.MONITOR_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_KS_KEY.isNullOrEmpty() || HttpConstant.SDK_KS_NAME.isNullOrEmpty()) {
                Log.e("SDKConfigure", "快手AppID或快手appName为空,请在配置文件添加")
                return
            }
            // The level is passed to TurboAgent.onGameUpgradeRole without change.
            TurboAgent.onGameUpgradeRole(level)
            if (HttpConstant.LAUNCH_MODEL) {
                val map: MutableMap<String, Any?> = LinkedHashMap()
                map["ks_onUpdateLevel"] = "快手onUpdateLevel"
                StatisManager.setOnEvent("ksEvent_onUpdateLevel", map)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.GAT_TRIPARTITE) {
            if (HttpConstant.GAT_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_GDT_ID.isNullOrEmpty() || HttpConstant.SDK_GDT_KEY.isNullOrEmpty()) {
                Log.e("SDKConfigure", "广点通userActionSetId或广点通appSecretKey为空,请在配置文件添加")
                return
            }
            ActionUtils.onUpdateLevel(level)
            if (HttpConstant.LAUNCH_MODEL) {
                val map: MutableMap<String, Any?> = LinkedHashMap()
                map["gdt_onUpdateLevel"] = "广点通onUpdateLevel"
                StatisManager.setOnEvent("gdtEvent_onUpdateLevel", map)
            }
        }

    }

    /*
    初始化SDK
     */
    @JvmStatic
    fun init(context: Context, isDebug: Boolean) {
        // A closed gate is logged as a warning rather than an error, and no SDK is started.
        // tripartiteSdkInit(1) must therefore run before init.
        if (mType != 1) {
            Log.w("SDKConfigure", "三方模块没有权限,请联系运营获取权限")
            return
        }
        if (HttpConstant.SDK_TRIPARTITE == HttpConstant.TIKTOK_TRIPARTITE) {
            // TIKTOK setup, including its own config checks, is handled inside
            // TiktokSdkManager.init.
            TiktokSdkManager.init(context, isDebug)
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.MONITOR_TRIPARTITE) {
            if (HttpConstant.MONITOR_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_KS_KEY.isNullOrEmpty() || HttpConstant.SDK_KS_NAME.isNullOrEmpty()) {
                Log.e("SDKConfigure", "快手AppID或快手appName为空,请在配置文件添加")
                return
            }
            // Only the key and app name are checked above; SDK_KS_CHANNEL is passed as it is, and
            // isDebug turns on the SDK's debug mode.
            val turboConfig = TurboConfig.TurboConfigBuilder.create(context)
                .setAppId(HttpConstant.SDK_KS_KEY) //设置快手APPID
                .setAppName(HttpConstant.SDK_KS_NAME) //设置快手APPID对应的APPNAME
                .setAppChannel(HttpConstant.SDK_KS_CHANNEL) //设置包渠道
                .setEnableDebug(isDebug) // 是否开启debug调试
                .build()
            // TurboAgent.init must run before onAppActive and before any later TurboAgent call in
            // this object, such as onPagePause, onPay or onRegister.
            TurboAgent.init(turboConfig)
            //激活上报
            TurboAgent.onAppActive()
            if (HttpConstant.LAUNCH_MODEL) {
                val map: MutableMap<String, Any?> = LinkedHashMap()
                map["ks_init"] = "快手init"
                StatisManager.setOnEvent("ksEvent_Init", map)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.GAT_TRIPARTITE) {
            if (HttpConstant.GAT_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_GDT_ID.isNullOrEmpty() || HttpConstant.SDK_GDT_KEY.isNullOrEmpty()) {
                Log.e("SDKConfigure", "广点通userActionSetId或广点通appSecretKey为空,请在配置文件添加")
                return
            }
            //初始化SDK。
            GDTAction.setAnidEnable(false)
            // GDTAction.setAnidEnable(false) is called before GDTAction.init; init must come
            // before the logAction and start calls that follow.
            GDTAction.init(
                context,
                HttpConstant.SDK_GDT_ID,
                HttpConstant.SDK_GDT_KEY
            )
            //手动上报一次激活事件。
            GDTAction.logAction("START_APP")
            //上报应用激活事件。
            GDTAction.start()
            //手动上报一次激活事件。
            GDTAction.logAction("START_APP")
            if (HttpConstant.LAUNCH_MODEL) {
                val map: MutableMap<String, Any?> = LinkedHashMap()
                map["gdt_start"] = "广点通start"
                StatisManager.setOnEvent("gdtEvent_Start", map)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.UMENG_TRIPARTITE) {
            // Unlike the other branches, this one uses if/else instead of early returns. A failed
            // check is only logged, which has the same effect because nothing follows the branch.
            if (HttpConstant.UMENG_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
            } else {
                if (HttpConstant.SDK_UM_KEY.isNullOrEmpty() || HttpConstant.SDK_UM_CHANNEL.isNullOrEmpty()) {
                    Log.e("SDKConfigure", "友盟AppKey或友盟channel为空,请在配置文件添加")
                } else {
                    // 提交隐私政策授权结果
                    UMConfigure.submitPolicyGrantResult(
                        SDKContextHolder.getApplicationContext(),
                        true
                    )
                    // 日志开关
                    UMConfigure.setLogEnabled(isDebug)
                    // 友盟配置
                    UMConfigure.init(
                        context,
                        HttpConstant.SDK_UM_KEY,
                        HttpConstant.SDK_UM_CHANNEL,
                        UMConfigure.DEVICE_TYPE_PHONE,
                        null
                    )
                    // The marker is sent only after UMConfigure.init has been called with the key,
                    // the channel and the phone device type.
                    if (HttpConstant.LAUNCH_MODEL) {
                        val map: MutableMap<String, Any?> = LinkedHashMap()
                        map["um_init"] = "友盟init"
                        StatisManager.setOnEvent("umEvent_init", map)
                    }
                }
            }
        }
    }

    /*
    预初始化
     */
    @JvmStatic
    fun preInit(context: Context) {
        // preInit does not check mType, so it can run before tripartiteSdkInit. It calls
        // UMConfigure.preInit only when UMENG is configured with a non-empty key and channel; the
        // channel lookups below always run.
        if (HttpConstant.SDK_TRIPARTITE == HttpConstant.UMENG_TRIPARTITE) {
            if (HttpConstant.UMENG_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
            } else {
                if (HttpConstant.SDK_UM_KEY.isNullOrEmpty() || HttpConstant.SDK_UM_CHANNEL.isNullOrEmpty()) {
                    Log.e("SDKConfigure", "友盟AppKey或友盟channel为空,请在配置文件添加")
                } else {
                    UMConfigure.preInit(
                        context,
                        HttpConstant.SDK_UM_KEY,
                        HttpConstant.SDK_UM_CHANNEL
                    )
                }
            }
        }
        //Hume
        if (!ChannelConfig.initialized) {
            // ChannelConfig is loaded at most once per process, guarded by its initialized flag.
            ChannelConfig.load(context)
            ChannelConfig.initialized = true
        }
        if (!ChannelConfig.initialized) {
            ChannelConfig.load(context)
            ChannelConfig.initialized = true
        }
        // The first slot of channelInfo is preferred and the second is the fallback; if both are
        // empty, humeInfo is "" and JSON parsing is skipped.
        val humeInfo = when {
            !TextUtils.isEmpty(ChannelConfig.channelInfo[0]) -> ChannelConfig.channelInfo[0]
            !TextUtils.isEmpty(ChannelConfig.channelInfo[1]) -> ChannelConfig.channelInfo[1]
            else -> ""
        }
        // 渠道信息为JSON,逐个键读出
        var humeMap: HashMap<String, String>? = null
        if (!TextUtils.isEmpty(humeInfo)) {
            try {
                // Every top-level key is copied into a string map. Any parse or read failure
                // prints the stack trace and leaves humeMap null, so the Hume channel ends up as
                // "".
                val json = JSONObject(humeInfo)
                val keys = json.keys()
                val parsed = HashMap<String, String>()
                while (keys.hasNext()) {
                    val key = keys.next().toString()
                    parsed[key] = json.getString(key)
                }
                humeMap = parsed
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // A missing "hume_channel_id" key gives null, and the next line turns null into "", so
        // only a non-empty id changes the HttpConstant fields.
        val humeChannelId = if (humeMap != null && humeMap.size > 0) humeMap["hume_channel_id"] else ""
        var channel: String? = if (humeChannelId.isNullOrEmpty()) "" else humeChannelId
        if (!channel.isNullOrEmpty()) {
            // The Hume channel fills SDK_PROMOTE_INFO and SDK_AD_CHANNEL. The later KS and GDT
            // steps overwrite SDK_AD_CHANNEL whenever they find a non-empty value.
            HttpConstant.SDK_PROMOTE_INFO = channel
            HttpConstant.SDK_AD_CHANNEL = channel
        }
        Log.d("HumeSDK", "channel: $channel")
        //Ks
        channel = TurboHelper.getChannel(context)
        if (!channel.isNullOrEmpty()) {
            HttpConstant.SDK_PROMOTE_KS = channel
            // Later non-empty channels win. For example, Hume "h1", an empty KS result and an APK
            // channel "a1" leave SDK_AD_CHANNEL as "a1", SDK_PROMOTE_INFO as "h1" and
            // SDK_PROMOTE_GDT as "a1".
            HttpConstant.SDK_AD_CHANNEL = channel
        }
        Log.d("KsSDK", "channel: $channel")
        //Gdt
        if (ApkChannelReader.cachedChannel == null) {
            val sourceDir: String? = try {
                // sourceDir is the path of the installed APK. If it is null or cannot be read, the
                // path becomes "", the File does not exist, and the signing-block read is skipped.
                context.applicationInfo?.sourceDir
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
            val apkFile = File(sourceDir.orEmpty())
            println("try to read channel info from apk : " + apkFile.absolutePath)
            var apkChannel: String? = null
            // 先从APK签名块读取渠道
            if (apkFile.exists() && apkFile.isFile) {
                var bytes: ByteArray? = null
                if (apkFile.exists() && apkFile.isFile) {
                    var buffer: ByteBuffer? = null
                    if (apkFile.exists() && apkFile.isFile) {
                        var idValueMap: Map<*, *>? = null
                        if (apkFile.exists() && apkFile.isFile) {
                            try {
                                // The signing block is parsed into a map from numeric id to
                                // ByteBuffer. An IOException prints the stack trace, and a missing
                                // block is only printed; in both cases idValueMap stays null.
                                idValueMap = ApkChannelReader.parseIdValues(ApkChannelReader.findSigningBlock(apkFile))
                            } catch (e: IOException) {
                                e.printStackTrace()
                            } catch (e: MissingSignatureBlockException) {
                                println("APK : " + apkFile.absolutePath + " not have apk signature block")
                            }
                        }
                        println(
                            "getByteBufferValueById , destApk " + apkFile.absolutePath
                                    + " IdValueMap = " + idValueMap
                        )
                        if (idValueMap != null) {
                            // The channel value is looked up under one fixed id. No entry, or no
                            // map, leaves buffer null, and the zip-comment fallback runs.
                            buffer = idValueMap[-2012129793] as ByteBuffer?
                        }
                    }
                    println("getByteValueById , id = -2012129793 , value = " + buffer)
                    if (buffer != null) {
                        // Only the bytes between position and limit of the backing array are
                        // copied, shifted by arrayOffset. For example, arrayOffset 100, position 0
                        // and limit 5 copy indices 100 to 104.
                        bytes = Arrays.copyOfRange(
                            buffer.array(), buffer.arrayOffset() + buffer.position(),
                            buffer.arrayOffset() + buffer.limit()
                        )
                    }
                }
                try {
                    // An empty value leaves apkChannel null, so an empty entry in the block also
                    // falls through to the zip-comment reader.
                    if (bytes != null && bytes.size > 0) {
                        apkChannel = String(bytes, charset("UTF-8"))
                    }
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                    apkChannel = null
                }
            }
            Log.i("ChannelReaderUtil", "getChannelByV2 , channel = $apkChannel")
            // 签名块中没有时从Zip注释读取
            if (apkChannel == null) {
                val sourceDir1: String? = try {
                    context.applicationInfo?.sourceDir
                } catch (e: Throwable) {
                    e.printStackTrace()
                    null
                }
                val zipFile = File(sourceDir1.orEmpty())
                var commentChannel: String? = null
                try {
                    // Any exception from readCommentChannel, including a missing or unreadable
                    // file, is printed and leaves the channel null.
                    commentChannel = ApkChannelReader.readCommentChannel(zipFile)
                } catch (e: Exception) {
                    println("APK : " + zipFile.absolutePath + " not have channel info from Zip Comment")
                }
                Log.i("ChannelReaderUtil", "getChannelByV1 , channel = $commentChannel")
                apkChannel = commentChannel
            }
            // Whatever was found, null included, is stored in the cache that the check above
            // reads.
            ApkChannelReader.cachedChannel = apkChannel
        }
        channel = ApkChannelReader.cachedChannel
        if (!channel.isNullOrEmpty()) {
            // A non-empty APK channel fills SDK_PROMOTE_GDT and, as the last step, decides the
            // final SDK_AD_CHANNEL.
            HttpConstant.SDK_PROMOTE_GDT = channel
            HttpConstant.SDK_AD_CHANNEL = channel
        }
        Log.d("GdtSDK", "channel: $channel")
    }


}
