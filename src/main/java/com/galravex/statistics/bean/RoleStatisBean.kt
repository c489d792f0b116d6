/*
 * Every field is nullable and starts null, so one report may fill only the fields its event uses.
 */
package com.galravex.statistics.bean

/**
 * A role as the game reports it (create, enter, level, task); the game's JSON keys are these names.
 */
class RoleStatisBean {
    var server_id: String? = null
    var server_name: String? = null
    var main_servid: String? = null
    var main_server_name: String? = null
    var role_id: String? = null
    var role_name: String? = null
    var role_level: String? = null
    var job_id: String? = null
    var job_name: String? = null
    var role_att: String? = null
    var task_id: String? = null
    var task_name: String? = null
    /**
     * Extra values of any type, nulls included, travel with the role under this key.
     */
    var expandInfo: Map<String, Any?>? = null
}
