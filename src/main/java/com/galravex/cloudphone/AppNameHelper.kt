/*
 * Turns the host app's label into a key: it transliterates Han and other scripts to ASCII Latin,
 * lowercases the result and keeps only letters and digits.
 */
package com.galravex.cloudphone

import android.app.Activity
import android.icu.text.Transliterator

/** The key of the app that embeds the cloud phone: the Latin letters of its name. */
object AppNameHelper {
    /** The apps that have their own channel code and statistics app, by key. */
    val PACKAGE_NAME_MAP: Map<String, String> = mapOf("security" to "com.galravex.security")

    fun getAppNamePinyin(activity: Activity): String {
        val label = activity.packageManager.getApplicationLabel(activity.applicationInfo).toString()
        return try {
            Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(label)
        } catch (e: Throwable) {
            label
        }.lowercase().filter { it.isLetterOrDigit() }
    }
}
