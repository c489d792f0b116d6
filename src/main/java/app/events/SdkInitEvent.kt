/*
 * Describes an SDK start-up event with a fixed priority of 7, taking its numeric values and
 * feature names from BoolUtil and converting itself to JSON through EventSerializer.
 */
package app.events

import org.json.JSONObject
import app.serialization.EventSerializer

class SdkInitEvent(@JvmField val startTime: Long) : SdkEvent {
    override fun getPriority(): Int = 7
    override fun getInitEventName(): String = "sdk_init"
    override fun getUsageEventName(): String = "sdk_usage"

    /**
     * Returns the constructor's Long boxed as Any?, so this override never yields null.
     */
    override fun getStartTime(): Any? = startTime

    override fun getNumericValues(): List<Number> = BoolUtil.numericValues()
    override fun getFeatureNames(): List<String> = BoolUtil.featureNames()

    /**
     * Accepts any params without checks.
     */
    override fun validateParams(params: JSONObject) { /* no-op */ }

    override fun toJson(): JSONObject = EventSerializer.serialize(this)
}
