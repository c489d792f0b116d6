package com.galravex.lib.util

object StringFormatHelper {
    /** The text with what an HTTP header value may not hold (line breaks, control and non-ASCII chars) left out. */
    fun compliantHeaderValue(value: String): String =
        value.filter { it == '\t' || it in ' '..'~' }.trim()
}
