package com.galravex.lib.util.timer

object GMStringUtils {
    /** Only the Chinese characters of the text (a real name as typed). */
    fun checkChinese(text: String): String = text.replace(Regex("[^\\u4e00-\\u9fa5]"), "")
}
