/*
 * Only toJson lacks a default, so every event kind must serialise itself; validateParams and
 * applyParams default to doing nothing with the params object.
 */
package app.events

import org.json.JSONObject

/** An SDK monitor event; each kind overrides the members it has, the others keep these defaults. */
interface SdkEvent {
    fun getName(): String = ""
    fun getKeyName(): String = ""
    fun getTypeId(): Int = 0
    fun getPriority(): Int = 0
    fun getInitEventName(): String = ""
    fun getUsageEventName(): String = ""
    fun getStartTime(): Any? = null
    fun getValue(): Any? = null
    fun getNumericValues(): List<Number> = emptyList()
    fun getFeatureNames(): List<String> = emptyList()
    fun getKeyList(): List<String> = emptyList()
    fun getDelayIntervals(): List<Int> = emptyList()
    fun validateParams(params: JSONObject) {}
    fun applyParams(params: JSONObject) {}
    fun toJson(): JSONObject
}
