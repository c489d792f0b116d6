/*
 * Registers the device with a remote service and stores the IDs it returns. The task runs on a
 * retry schedule chosen by the device's registration state. start copies the device header and
 * passes the copy to registerDevice. registerDevice sends the request through requestRegister,
 * writes a returned ssid into five event tables, then saves the IDs under the device manager's
 * lock and notifies ID observers. host.onRegistered is called only when registerDevice returns
 * true.
 */
package app.events

import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import org.json.JSONException
import org.json.JSONObject
import tracker.sdk.api.Level
import java.util.Collections

/**
 * 注册任务
 */
open class RegisterTask(host: Host) :
    DelayTask(host, host.deviceInfo.header.optLong("register_time", 0L)) {
    /**
     * Debug builds wait 1000*60*60*6 = 21,600,000 ms (6 h); other builds wait twice that (12 h).
     */
    override fun getWaitInterval(): Long {
        return if (host.settings.isDebug) {
            1000 * 60 * 60 * 6L
        } else {
            1000 * 60 * 60 * 12L
        }
    }

    override fun getDelays(): LongArray {
        // State 0 uses the 15-step initial schedule, 1 the 8-step partial one, and 2 the 11-step
        // registered one. Any other value is logged and falls back to the partial schedule.
        return when (host.deviceInfo.registerState) {
            0 -> initialDelays
            1 -> partialDelays
            2 -> registeredDelays
            else -> {
                host.reporter.logger.error(1, "Unknown register state")
                partialDelays
            }
        }
    }

    @Throws(JSONException::class)
    override fun start(): Boolean {
        // Uses a new object rather than the header itself, because registerDevice adds req_id,
        // oaid and oaid_may_support keys to it.
        val headerCustom = JSONObject()
        BoolUtil.copyJson(headerCustom, host.deviceInfo.header)
        return registerDevice(headerCustom)
    }

    /**
     * Because the method is synchronized on the task, two calls never overlap. Inside it, a
     * separate lock on the database store and then a lock on the device manager guard each phase.
     */
    @Synchronized
    @Throws(JSONException::class)
    fun registerDevice(headerCustom: JSONObject): Boolean {
        host.reporter.logger.info(1, "Start do register work")
        val userUniqueId = headerCustom.optString("user_unique_id")
        val manager = host.deviceInfo
        val registrar = host.registrar
        // A fresh request id is generated on every call, so each retry carries its own id.
        headerCustom.put("req_id", RequestIds.generator.next())
        // oaid_may_support is added only when the registrar is enabled. If the check throws, the
        // error is logged and the request goes out without the key.
        if (registrar.isEnabled) {
            try {
                val application = Globals.application
                val oaidMaySupport = OaidChecker.instance.check(application).maySupport
                host.reporter.logger.info(1, "Oaid maySupport: {}", oaidMaySupport)
                headerCustom.put("oaid_may_support", oaidMaySupport)
            } catch (t: Throwable) {
                host.reporter.logger.error(1, "Check oaid maySupport failed.", t)
            }
        }
        val response = this.requestRegister(headerCustom)
        // A null response means the request threw or returned nothing. Nothing is saved and the
        // attempt counts as failed.
        if (response == null) {
            host.reporter.logger.info(1, "Register finished")
            return false
        }
        val deviceId = response.optString("device_id", "")
        val installId = response.optString("install_id", "")
        val ssid = response.optString("ssid", "")
        val bdDid = response.optString("bd_did", "")
        val cd = response.optString("cd", "")

        // The tables are touched only when the response carries a non-empty ssid.
        if (BoolUtil.isNotEmpty(ssid)) {
            val store = host.database
            synchronized(store) {
                var db: SQLiteDatabase? = null
                try {
                    db = store.openHelper.writableDatabase
                    db!!.beginTransaction()

                    //更新sqlite中的记录
                    for (tableName in listOf(
                        "launch", "page", "eventv3", "profile", "trace"
                    )) {
                        // Only rows of this user whose ssid is still empty are filled, so rows
                        // that already have an ssid keep it. Table names come from the fixed list
                        // above.
                        db.execSQL(
                            "UPDATE "+tableName+" SET ssid = ? WHERE user_unique_id = ? AND LENGTH(ssid) = 0",
                            arrayOf(ssid, userUniqueId)
                        )
                    }
                    // This is reached only after all five updates succeed, so a failure midway
                    // leaves the transaction unmarked.
                    db.setTransactionSuccessful()
                } catch (e: Throwable) {
                    store.host.reporter.logger.error(
                        5, "Update ssid to:{} for user:{} failed", e,
                        ssid, userUniqueId
                    )
                    store.host.listener?.onEvent(ErrorEvent(e))
                } finally {
                    BoolUtil.endTransaction(db)
                }
            }
        }

        var result:Boolean

        synchronized(manager) {
            manager.reporter.logger.info(
                Collections.singletonList("DeviceManager"),
                "saveRegisterInfo -> uuid:$userUniqueId, did:$deviceId, iid:$installId, ssid:$ssid, did:$bdDid, cd:$cd, response:{}",
                response
            )
            // If the manager's user changed while the request was in flight, nothing from the
            // response is saved. The method still returns true.
            if (!BoolUtil.isEqual(manager.userUniqueId, userUniqueId)) {
                manager.reporter.logger.info(1, "saveRegisterInfo interrupted for uuid is changed")
                result = true
            } else {
                manager.newUser = response.optInt("new_user", 0) > 0
                val deviceToken = response.optString("device_token", "")
                val currentDid = BoolUtil.isValid(deviceId)
                val currentInstallId = BoolUtil.isValid(installId)
                val currentBdDid = BoolUtil.isValid(bdDid)
                val currentCd = BoolUtil.isValid(cd)
                try {
                    val currentSSID = BoolUtil.isValid(ssid)
                    val kv = manager.store

                    // version_code and channel are rewritten in the store only when they differ
                    // from the current header values.
                    val versionCode = kv.getInt("version_code", 0)
                    val version = manager.header.optInt("version_code", 0)
                    if (versionCode != version) {
                        kv.putInt("version_code", version)
                    }

                    val storedChannel = kv.getString("channel", "")
                    val channel = manager.header.optString("channel", "")
                    if (!TextUtils.equals(storedChannel, channel)) {
                        kv.putString("channel", channel)
                    }

                    kv.putString("device_token", deviceToken)
                    // Success needs a valid install id plus either a valid device id or both
                    // bd_did and cd. For example, a valid device id with an invalid install id
                    // matches neither branch: no register_time is stored and no error is reported.
                    if ((currentDid || (currentBdDid && currentCd)) && currentInstallId) {
                        val time = System.currentTimeMillis()
                        kv.putLong("register_time", time)
                        manager.setValue("register_time", time)
                    } else if (!currentDid && (!currentBdDid || !currentCd)) {
                        val fetchErr = JSONObject()
                        fetchErr.put("response", response)
                        manager.reporter.report("tt_fetch_did_error", fetchErr, 0)
                    }

                    val oldDid = manager.idCache.getDeviceId()
                    val oldBdDid = kv.getString("bd_did", null)
                    manager.reporter.logger.info(
                        Collections.singletonList("DeviceManager"),
                        "device: od=$oldDid nd=$deviceId ck=$currentDid"
                    )
                    var changed: Boolean
                    if (currentDid) {
                        // When the device id differs, a copy of the header with the new id is
                        // built and assigned, instead of editing the existing header in place.
                        if (deviceId != manager.header.optString("device_id")) {
                            val header = JSONObject()
                            BoolUtil.copyJson(header, manager.header)
                            header.put("device_id", deviceId)
                            manager.header = header
                            val idCache = manager.idCache
                            // 同步缓存的设备ID
                            if (BoolUtil.isValid(deviceId) && !BoolUtil.isEqual(deviceId, DeviceIdCache.cachedDeviceId)) {
                                val storage = idCache.storage
                                DeviceIdCache.cachedDeviceId =
                                    storage.sync(deviceId, DeviceIdCache.cachedDeviceId, IdStorage.Writer(storage))
                            }
                            changed = true
                        } else {
                            changed = false
                        }
                        // The id is also flagged as changed when it differs from the one held in
                        // idCache, even if the header already matched.
                        if (deviceId != oldDid) {
                            changed = true
                        }
                    } else {
                        changed = false
                    }
                    // bd_did and install_id are written to the store, and flagged as changed, only
                    // when setValue returns true.
                    if (currentBdDid && manager.setValue("bd_did", bdDid)) {
                        kv.putString("bd_did", bdDid)
                        changed = true
                    }
                    val oldInstallId = manager.header.optString("install_id", "")
                    if (currentInstallId && manager.setValue("install_id", installId)) {
                        kv.putString("install_id", installId)
                        changed = true
                    }
                    val oldSsid = manager.header.optString("ssid", "")
                    if (currentSSID && manager.updateSsid(ssid)) {
                        changed = true
                    }
                    // 通知ID变更
                    val observers = manager.reporter.observers
                    if (observers != null) {
                        // Every observer receives the old and new values along with the combined
                        // changed flag.
                        for (observer in observers.list) {
                            observer.onIdsUpdated(changed, oldBdDid, bdDid, oldInstallId, installId, oldSsid, ssid)
                        }
                    }
                } catch (e: Throwable) {
                    manager.reporter.logger.error(
                        Collections.singletonList("DeviceManager"), "JSON handle failed", e
                    )
                }
                // The same condition as the register_time branch decides the result. It is
                // computed from the parsed values, so it holds even if the storage steps above
                // threw.
                result = (currentDid || (currentBdDid && currentCd)) && currentInstallId
            }
        }

        // onRegistered runs after the manager lock is released.
        if (result) {
            host.onRegistered(null)
        }
        return result
    }

    fun requestRegister(headerCustom: JSONObject): JSONObject? {
        host.reporter.logger.info(1, "Start to invokeRegister")
        try {
            // A string oaid is removed and replaced only by a JSONObject oaid from the device
            // header. If the header has none, the request is sent without oaid.
            if (headerCustom.opt("oaid") is String) {
                headerCustom.remove("oaid")
                if (host.deviceInfo != null && host.deviceInfo.header != null) {
                    val oaid = host.deviceInfo.header.opt("oaid")
                    if (oaid is JSONObject) {
                        headerCustom.put("oaid", oaid)
                    }
                }
            }
            val header = BodyBuilder.build(headerCustom)
            val url: String = Globals.urlBuilder.build(headerCustom, host.getUriConfig().registerUri, true, Level.L1)
            return Globals.network.register(url, header)
        } catch (e: Throwable) {
            host.reporter.logger.error(1, "Request to register server failed.", e)
            return null
        }
    }

    override fun getTaskName(): String {
        return "register"
    }

    override fun isEnabled(): Boolean {
        return true
    }

    companion object {
        /**
         * 11 steps from 1 to 9 minutes, in milliseconds, used once the device is registered.
         */
        val registeredDelays = longArrayOf(
            60 * 1000, 60 * 1000, 60 * 1000,
            2 * 60 * 1000, 2 * 60 * 1000, 3 * 60 * 1000,
            3 * 60 * 1000, 6 * 60 * 1000, 6 * 60 * 1000,
            9 * 60 * 1000, 9 * 60 * 1000
        )
        /**
         * 8 steps from 3 to 12 minutes, used for state 1.
         */
        val partialDelays = longArrayOf(
            3 * 60 * 1000, 3 * 60 * 1000,
            6 * 60 * 1000, 6 * 60 * 1000,
            9 * 60 * 1000, 9 * 60 * 1000,
            12 * 60 * 1000, 12 * 60 * 1000
        )
        /**
         * 15 steps from 2 seconds up to 9 minutes, used for state 0, so the first attempts come
         * quickly.
         */
        val initialDelays = longArrayOf(
            2 * 1000, 10 * 1000,
            10 * 1000, 20 * 1000,
            20 * 1000, 60 * 1000,
            60 * 1000, 2 * 60 * 1000,
            2 * 60 * 1000, 3 * 60 * 1000,
            3 * 60 * 1000, 6 * 60 * 1000,
            6 * 60 * 1000, 9 * 60 * 1000,
            9 * 60 * 1000
        )
    }
}
