/*
 * All three checks read the environment on each call and keep no state. isCloudEnv only tests
 * whether the bridge class is present, not whether a bridge is working.
 */
package sdk.core.pay.util

import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.util.EmulatorUtils
import com.galravex.lib.util.SdkReflectUtils

/** Where the cashier runs, as the pay server and the choice of pay path need it. */
object DeviceEnvironment {
    /** Inside a cloud phone, whose bridge relays a payment to the player's own device. */
    fun isCloudEnv(): Boolean = SdkReflectUtils.classExists("com.cloud.bridge.BridgeManager")

    fun isEmulator(): Boolean = EmulatorUtils.isEmulator()

    /** The device's address as the SDK learnt it at init, for the server to place the order by. */
    fun clientIpToken(): String = DeviceInfoConstant.IPV6
}
