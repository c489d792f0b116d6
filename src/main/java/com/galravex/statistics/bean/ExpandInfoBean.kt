/*
 * A mutable holder; each field stays null until the game fills it in.
 */
package com.galravex.statistics.bean

/**
 * What the game adds to the role that later duration events carry.
 */
class ExpandInfoBean {
    var roleLevel: String? = null
    var roleAtt: String? = null
    var expandInfo: Map<String, Any?>? = null
}
