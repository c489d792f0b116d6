/*
 * Reads key-value settings from the bundled sensitive.properties asset into one shared Properties
 * table, loaded once when the object is first used. Each getter looks a key up in that table and
 * falls back to an empty string, false, 0 or a caller default when the value is absent or
 * unusable.
 */
package com.galravex.lib.util

import com.galravex.lib.SDKContextHolder
import com.galravex.lib.util.log.GMLogUtils
import java.io.IOException
import java.io.InputStream
import java.util.Properties
import kotlin.jvm.JvmStatic

/**
 * 提供sensitive.properties中K-V的读取的工具类
 */
object SensitiveReader {
    private val TAG = SensitiveReader::class.java.simpleName

    /**
     * 对sts密钥进行解密的key
     */
    const val KEY_STS_TOKEN_DECRYPT = "sts.token.decrypt.key"

    /**
     * 加密配置文件中参数的密钥
     */
    const val KEY_ENV_ENCRYPT = "env.encrypt.key"

    private val properties = Properties()

    init {
        var inputStream: InputStream? = null
        try {
            inputStream = SDKContextHolder.getApplicationContext().assets.open("sensitive.properties")
            // If the asset cannot be opened or read, the error is logged and the table stays
            // empty, so every getter returns its fallback.
            properties.load(inputStream)
        } catch (e: IOException) {
            GMLogUtils.e(TAG, "sensitive文件加载失败,$e")
        } finally {
            // The stream is null when open itself failed, so it is closed only if it was opened.
            inputStream?.close()
        }
    }

    @JvmStatic
    fun getString(key: String): String {
        // An absent key gives an empty string, not null.
        return properties.getProperty(key) ?: ""
    }

    @JvmStatic
    fun getString(key: String, defaultValue: String): String {
        // Properties returns the default only when the key is absent, not when its value is empty.
        return properties.getProperty(key, defaultValue)
    }

    @JvmStatic
    fun getBoolean(key: String): Boolean {
        // Returns true only for the text "true" in any letter case; any other text gives false.
        return properties.getProperty(key).toBoolean()
    }

    @JvmStatic
    fun getInt(key: String): Int {
        val value = properties.getProperty(key)
        return try {
            value.toInt()
        } catch (e: NumberFormatException) {
            GMLogUtils.e(TAG, "$key,不是有效的整数,$e")
            // A value such as "12a" is logged and gives 0.
            0
        }
    }

    @JvmStatic
    fun getInt(key: String, defaultValue: Int): Int {
        val value = properties.getProperty(key)
        return try {
            value.toInt()
        } catch (e: NumberFormatException) {
            // A value that is not a number gives the default without logging.
            defaultValue
        }
    }
}
