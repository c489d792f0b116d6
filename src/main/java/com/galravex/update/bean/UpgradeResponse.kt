/*
 * Serializable, so it can be put in an Intent or Bundle; every field except status may be null.
 */
package com.galravex.update.bean

import java.io.Serializable

/** The upgrade check's answer: status 0 = none, 1 = optional (may be cancelled), other = forced. */
class UpgradeResponse : Serializable {
    var status: Int = 0
    var version: String? = null
    var downloadUrl: String? = null
    var updateContent: String? = null
}
