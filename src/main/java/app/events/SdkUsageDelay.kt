/*
 * Defines an SDK event with type id 23 whose value is a delay in milliseconds. Its candidate
 * intervals run from zero up to six hours, and it is serialized through EventSerializer.
 */
package app.events

import org.json.JSONObject
import app.serialization.EventSerializer

class SdkUsageDelay(var value:Long) : SdkEvent {
    override fun getKeyList(): List<String> {
        return BoolUtil.keyList()
    }

    override fun getValue(): Any? {
        return value
    }

    /**
     * Incoming params are ignored, so only the constructor and the mutable value set the delay.
     */
    override fun applyParams(params: JSONObject) {

    }

    override fun toJson(): JSONObject {
        return EventSerializer.serialize(this)
    }

    override fun getKeyName(): String {
        return "db_delay_interval"
    }

    override fun getTypeId(): Int {
        return 23
    }

    /**
     * Values are milliseconds: 0, 1 s, 10 s, 1 min, 5 min, 20 min, 1 h, 6 h. For example, 6 * 60 *
     * 60 * 1000 = 21,600,000.
     */
    override fun getDelayIntervals(): List<Int> {
        return listOf(0, 1000, 10000, 60 * 1000, 5 * 60 * 1000, 20 * 60 * 1000, 60 * 60 * 1000, 6 * 60 * 60 * 1000)
    }

    override fun getName(): String {
        return "sdk_usage"
    }
}
