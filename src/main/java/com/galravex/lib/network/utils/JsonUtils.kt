package com.galravex.lib.network.utils

import com.urlhttp.json.JsonConverter
import com.urlhttp.json.TypeReference

object JsonUtils {
    /** A JSON object as a map (nested objects and arrays as maps and lists); null when it is none. */
    @Suppress("UNCHECKED_CAST")
    fun getMap(json: String?): Map<String, Any?>? = try {
        JsonConverter.jsonToObject(json, object : TypeReference<Map<String, Any?>>() {}) as Map<String, Any?>?
    } catch (e: Exception) {
        null
    }
}
