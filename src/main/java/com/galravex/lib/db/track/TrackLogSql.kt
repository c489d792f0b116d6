package com.galravex.lib.db.track

import android.content.ContentValues
import com.galravex.lib.db.GmDatabaseHelper
import com.galravex.lib.util.log.GMLogUtils

/**
 * Track events kept until they can be uploaded.
 */
object TrackLogSql {
    private const val TABLE_NAME = "track_log"

    @Synchronized
    fun insert(json: String) {
        val values = ContentValues()
        values.put("paramJson", json)
        val rowId = GmDatabaseHelper.openWritableDatabase()?.insert(TABLE_NAME, null, values)
        GMLogUtils.d(GmDatabaseHelper.TAG, "$TABLE_NAME insert rowId:$rowId")
    }

    @Synchronized
    fun query(): List<TrackLogEntity> {
        val list = mutableListOf<TrackLogEntity>()
        GmDatabaseHelper.openWritableDatabase()?.query(TABLE_NAME, arrayOf("id", "paramJson"), null, null, null, null, "id")
            ?.use { cursor ->
                while (cursor.moveToNext()) {
                    list.add(TrackLogEntity(cursor.getLong(0), cursor.getString(1).orEmpty()))
                }
            }
        return list
    }

    /** Deletes every row. */
    @Synchronized
    fun delete() {
        val count = GmDatabaseHelper.openWritableDatabase()?.delete(TABLE_NAME, null, null)
        GMLogUtils.d(GmDatabaseHelper.TAG, "$TABLE_NAME delete count:$count")
    }
}
