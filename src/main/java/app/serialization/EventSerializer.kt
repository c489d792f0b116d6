/*
 * Turns an SdkEvent into a JSONObject with one key per getter. A local put() leaves out absent
 * values, so the JSON holds only the members the event has.
 */
package app.serialization

import app.events.SdkEvent
import org.json.JSONArray
import org.json.JSONObject

/** An SDK monitor event as JSON: each member it has (not empty) under its key. */
object EventSerializer {
    @JvmStatic
    fun serialize(event: SdkEvent): JSONObject {
        val json = JSONObject()
        fun put(key: String, value: Any?) {
            when {
                // null, the empty string and 0 add no key; a priority of 0 leaves "priority" out.
                value == null || value == "" || value == 0 -> {}
                // Lists become JSONArrays, and an empty list adds no key.
                value is List<*> -> if (value.isNotEmpty()) json.put(key, JSONArray(value))
                else -> json.put(key, value)
            }
        }
        put("name", event.getName())
        put("key", event.getKeyName())
        put("type", event.getTypeId())
        put("priority", event.getPriority())
        put("init_event", event.getInitEventName())
        put("usage_event", event.getUsageEventName())
        put("start_time", event.getStartTime())
        put("value", event.getValue())
        put("values", event.getNumericValues())
        put("features", event.getFeatureNames())
        put("keys", event.getKeyList())
        put("delays", event.getDelayIntervals())
        return json
    }
}
