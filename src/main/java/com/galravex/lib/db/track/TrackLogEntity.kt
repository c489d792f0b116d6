package com.galravex.lib.db.track

/**
 * A track event kept until it can be uploaded (table track_log).
 */
data class TrackLogEntity(val id: Long, val paramJson: String)
