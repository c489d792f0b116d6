/*
 * Holds a single userback value from a reply, 0 by default.
 */
package com.galravex.tripartite.bean

data class UserBackResponseBean(
    var userback: Int = 0
)
