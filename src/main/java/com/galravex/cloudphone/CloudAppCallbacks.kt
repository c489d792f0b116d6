/*
 * Small listeners and request callbacks that feed the cloud player's events and the server's
 * answers into SDKCloudPhoneManager and CloudPhoneState. They cover the player activity's
 * lifecycle, its float icon and menu, the failed-start guide settings and lookup, the AFK console
 * settings, dialog clicks, and H5 and game-data posts. Most write shared state first and then ask
 * the manager to act on it.
 */
package com.galravex.cloudphone

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.galravex.cloudphone.base.network.AbsBaseRequest
import com.galravex.cloudphone.bean.DeviceConsoleGuideDataBean
import com.galravex.cloudphone.bean.ErrorCodeWrap
import com.galravex.cloudphone.bean.ShowSdkFailGuideBean
import com.galravex.cloudphone.callback.SendDataToSDKCallback
import com.galravex.cloudphone.view.CloudPhoneFloatPopup
import com.galravex.cloudphone.view.RestartDeviceDialogHolder
import com.galravex.cloudphone.view.StopCloudPhoneDialogHolder
import com.galravex.lib.network.net.bean.ResponseBean
import com.sq.sdk.cloudgame.CloudSdk
import com.sq.sdk.cloudgame.FloatUIConfig
import com.sq.sdk.cloudgame.ICloudLifecycleListener
import com.sq.sdk.cloudgame.IFloatUIEventListener
import com.urlhttp.json.JsonConverter
import org.json.JSONObject
import sdk.storage.CloudPhoneState
import sdk.storage.InnerLog

/** The cloud player's screen: it is the context the module's pops and stop use while it lives. */
internal class CloudAppLifecycleListener : ICloudLifecycleListener {
    /**
     * The newest player activity becomes the manager's context.
     */
    override fun onCreate(activity: Activity) {
        SDKCloudPhoneManager.context = activity
    }

    override fun onDestroy(activity: Activity) {
        // The identity check stops the destruction of an older activity from clearing a newer one
        // that is already stored.
        if (SDKCloudPhoneManager.context === activity) {
            SDKCloudPhoneManager.context = null
        }
        // The float pop is refreshed with CloudPhoneState.activity, not the destroyed player, and
        // only after init has succeeded.
        if (SDKCloudPhoneManager.initSuccess) {
            CloudPhoneFloatPopup.getInstance(CloudPhoneState.activity).refreshUserCloudPhonePop()
        }
    }
}

/** The cloud player's float icon from the server's address, into the float UI config. */
internal class FloatUIConfigCallback(private val config: FloatUIConfig) : CustomTarget<Drawable>() {
    /**
     * Glide delivers the loaded icon, and the config keeps it.
     */
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        config.floatIconDrawable = resource
    }

    /**
     * The error drawable may be null, which clears the icon.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {
        config.floatIconDrawable = errorDrawable
    }

    /**
     * Once Glide clears the load, its resource must no longer be used, so the placeholder replaces
     * it.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
        config.floatIconDrawable = placeholder
    }
}

/** The cloud player's float menu is made: the console buttons follow the AFK guide. */
internal class FloatUIEventListener : IFloatUIEventListener {
    /**
     * The menu view is stored and the console marked shown before setDeviceConsole. The AFK
     * settings response also calls it, so either event may come first.
     */
    override fun onFloatMenuCreated(view: View) {
        SDKCloudPhoneManager.view = view
        CloudPhoneState.isConsoleShown = true
        SDKCloudPhoneManager.setDeviceConsole()
    }
}

/** The failed-start guide switch and the error codes that have a guide page. */
internal class SdkDiversionInfoCallback : AbsBaseRequest.CallBack<ResponseBean<JSONObject>>() {
    override fun onRequestSuccess(data: ResponseBean<JSONObject>?) {
        // A missing body returns without changing any state.
        val info = data?.data?.toString() ?: return
        // The same JSON text is read into two beans: one holds the guide switch, the other wraps
        // the error-code list.
        CloudPhoneState.showSdkFailGuide = JsonConverter.toObject(ShowSdkFailGuideBean(), info) as ShowSdkFailGuideBean?
        CloudPhoneState.errorCodeList = (JsonConverter.toObject(ErrorCodeWrap(), info) as ErrorCodeWrap?)?.typeList
        val manager = SDKCloudPhoneManager
        // The pop is only shown when one was waiting for this data, and at most three times: the
        // post-increment lets counts 0, 1 and 2 pass and stops the fourth. The count only rises
        // while the flag is set.
        if (manager.errorCodeRequest && manager.errorCodeRequestCount++ < 3) {
            // Clearing the flag means a later response shows nothing until a new pop request sets
            // it again.
            manager.errorCodeRequest = false
            manager.showErrorCodePop()
        }
    }
}

/** The AFK button's settings for the cloud player's console. */
internal class SdkAfkInfoCallback : AbsBaseRequest.CallBack<ResponseBean<DeviceConsoleGuideDataBean>>() {
    override fun onRequestSuccess(data: ResponseBean<DeviceConsoleGuideDataBean>?) {
        // Null data is stored as it is.
        CloudPhoneState.deviceConsoleGuide = data?.data
        // The flag marks the request as answered, then the console is updated.
        SDKCloudPhoneManager.deviceConsoleRequest = true
        SDKCloudPhoneManager.setDeviceConsole()
    }
}

/** Whether the failed start's error code has a guide page: it shows, else the plain failed pop. */
internal class GamePullSdkFailGuideCallback(private val errorCode: Int) : AbsBaseRequest.CallBack<ResponseBean<Boolean>>() {
    override fun onRequestSuccess(data: ResponseBean<Boolean>?) {
        val manager = SDKCloudPhoneManager
        // Comparing with true makes a null body count as having no guide page.
        if (data?.data == true) {
            // The flag is set before the configuration pop is shown.
            manager.showFailedConfigurationWebPop = true
            manager.showCloudGameFailedConfigurationPop(errorCode)
        } else {
            manager.showCloudGameFailedPop(manager.message)
        }
    }

    /**
     * A failed lookup falls back to the plain failed pop with the manager's message.
     */
    override fun onRequestDefeat(data: ResponseBean<*>?) {
        SDKCloudPhoneManager.showCloudGameFailedPop(SDKCloudPhoneManager.message)
    }
}

/**
 * Restarts the given cloud phone when the restart dialog's button is clicked.
 */
internal class RestartDeviceClickCallback(private val userPhoneId: String) : RestartDeviceDialogHolder.DialogHolderClickCallback {
    override fun onHandleClick() {
        SDKCloudPhoneManager.restartDevice(userPhoneId)
    }
}

/**
 * Stops the cloud player with the context captured at construction, which may be null, then
 * reports the console button under its label.
 */
internal class StopCloudPhoneClickCallback(private val context: Context?) : StopCloudPhoneDialogHolder.DialogHolderClickCallback {
    override fun onHandleClick() {
        CloudSdk.getInstance().stop(context)
        SDKCloudPhoneManager.cloudPhoneConsoleBtnReport("返回游戏")
    }
}

/** A form post of an H5 page's data to the address it names. */
internal class SdkH5Request(private val baseUrl: String, private val requestUrl: String) : AbsBaseRequest() {
    /**
     * The base address and the path both come from the constructor, so one class serves any H5
     * target.
     */
    override fun setBaseUrl() = baseUrl

    override fun setUrl() = requestUrl
}

/**
 * Only logs the outcome; nothing is passed back to the page.
 */
internal class SdkH5RequestCallback : AbsBaseRequest.CallBack<ResponseBean<Any>>() {
    override fun onRequestSuccess(data: ResponseBean<Any>?) {
        InnerLog.log("SDKCloudPhone", "sendPostRequest: ${data?.code}")
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        InnerLog.log("SDKCloudPhone", "sendPostRequest failed: ${data?.code} ${data?.msg}")
    }
}

/** How sending the game's data ended, told to the host. */
internal class SendDataCallback(private val callback: SendDataToSDKCallback?) : AbsBaseRequest.CallBack<ResponseBean<Any>>() {
    /**
     * The response body is turned back into JSON for the host; a null callback is skipped.
     */
    override fun onRequestSuccess(data: ResponseBean<Any>?) {
        callback?.onSuccess(JsonConverter.objectToJson(data?.data))
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        // The code is -1 when no response object came back.
        callback?.onFail(data?.code ?: -1, data?.msg)
    }
}
