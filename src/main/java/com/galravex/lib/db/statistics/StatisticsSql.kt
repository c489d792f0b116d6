/*
 * Stores report records in the log_statis SQLite table and reads or removes them by app id.
 * insert, delete and both query methods are synchronized and run on the calling thread, while
 * insertData, deleteData and queryReportData hand those calls to
 * GlobalThreadPoolManager.executeDbTask together with a result callback and an error callback.
 * Writes run inside a transaction that is marked successful only after the result checks out, so a
 * failed check is rolled back when endTransaction runs in finally. Queries for
 * SDKConstant.MAIN_APP_ID also match rows whose appid is '0'.
 */
package com.galravex.lib.db.statistics

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.db.GmDatabaseHelper
import com.galravex.lib.global.GlobalThreadPoolManager
import com.galravex.lib.util.log.GMLogUtils

/**
 * 上报数据数据表
 */
object StatisticsSql {
    const val TAG = "StatisticsSql"
    const val TABLE_NAME = "log_statis"
    const val TABLE_NAME_NEW = "log_statis_new"
    const val COLUMN_INFO = "info"
    const val COLUMN_APPID = "appid"
    const val COLUMN_Id = "id"


    /**
     * 保存数据
     * @param info 上报数据内容
     * @param appId 游戏appId
     */
    @Synchronized
    fun insert(info: String?, appId: String?): Boolean {
        val db: SQLiteDatabase? = GmDatabaseHelper.openWritableDatabase()
        return try {
            db?.beginTransaction()
            val values = ContentValues()
            values.put(COLUMN_INFO, info)
            // A null or empty appId leaves the appid column out of the values, so that row gets
            // whatever the table itself supplies for the column.
            if (!appId.isNullOrEmpty()) {
                values.put(COLUMN_APPID, appId)
            }
            val rowId: Long? = db?.insert(TABLE_NAME, null, values)
            if (rowId == -1L) {
                GMLogUtils.e(
                    TAG,
                    "$TABLE_NAME insert fail,rowId:$rowId,info:$info,appId:$appId"
                )
                // Returning here skips setTransactionSuccessful, so the endTransaction call in
                // finally rolls the insert back.
                return false
            }
            db?.setTransactionSuccessful()
            GMLogUtils.d(
                TAG,
                "$TABLE_NAME insert success,rowId:$rowId,info:$info,appId:$appId"
            )
            true
        } catch (e: Exception) {
            GMLogUtils.e(TAG, "$TABLE_NAME insert fail e:$e")
            false
        } finally {
            // endTransaction commits only if setTransactionSuccessful was called before it, so
            // every failure path above ends in a rollback.
            db?.endTransaction()
        }
    }

    fun insertData(
        info: String?,
        appId: String?,
        callback: ((Boolean) -> Unit)? = null,
        errorCallback: ((Exception) -> Unit)? = null
    ) {
        // Runs insert through the shared database task runner under the name data_save and passes
        // both callbacks along with it.
        GlobalThreadPoolManager.executeDbTask(
            "data_save",
            { insert(info, appId) },
            callback,
            errorCallback
        )
    }

    /**
     * 删除指定数据
     * @param dataList 需要删除的数据列表
     */
    @Synchronized
    fun delete(dataList: List<StatisticsBean>): Boolean {
        val db: SQLiteDatabase? = GmDatabaseHelper.openWritableDatabase()
        val dataIdList: MutableList<Long?> = dataList.map { it.id }.toMutableList()
        if (dataIdList.isEmpty()) return false
        try {
            db?.beginTransaction()
            // The ids are written straight into the SQL text, so whereArgs is null. For ids 4, 7
            // and 9 the clause becomes id IN (4,7,9).
            val ids: String = dataIdList.joinToString(",")
            val count: Int? = db?.delete(
                TABLE_NAME, "$COLUMN_Id IN ($ids)",
                null
            )
            // Deletion is all or nothing. With three ids but only two matching rows, count is 2,
            // the method returns false and the transaction is rolled back, leaving both rows in
            // place.
            if (count == null || count != dataIdList.size) {
                GMLogUtils.e(TAG, "$TABLE_NAME delete,deleteCount:$count fail")
                return false
            }
            db?.setTransactionSuccessful()
            GMLogUtils.d(TAG, "$TABLE_NAME delete success,deleteCount:$count")
            return true
        } catch (e: Exception) {
            GMLogUtils.e(TAG, "$TABLE_NAME delete fail")
            return false
        } finally {
            db?.endTransaction()
        }
    }

    fun deleteData(
        dataList: List<StatisticsBean>,
        callback: ((Boolean) -> Unit)? = null,
        errorCallback: ((Exception) -> Unit)? = null
    ) {
        // Same dispatch as insertData, under the task name data_delete.
        GlobalThreadPoolManager.executeDbTask(
            "data_delete",
            { delete(dataList) },
            callback,
            errorCallback
        )
    }

    /**
     * 查询指定appID或主appId下的数据
     * @param appId  appId
     */
    @Synchronized
    fun query(appId: String): Int {
        val db: SQLiteDatabase? = GmDatabaseHelper.openWritableDatabase()
        var sql = ""
        var count:Int = 0
        var cursor: Cursor? = null
        try {
            // For the main app id, rows saved with appid '0' are counted together with rows that
            // carry that id.
            sql = if (appId == SDKConstant.MAIN_APP_ID) {//查主appId所有数据
                "SELECT COUNT(*) FROM $TABLE_NAME WHERE $COLUMN_APPID = ? OR $COLUMN_APPID = '0'"
            } else {
                "SELECT COUNT(*) FROM $TABLE_NAME WHERE $COLUMN_APPID = ?"
            }
            cursor = db?.rawQuery(
                sql,
                arrayOf<String>(appId)
            )
            if (cursor != null && cursor.moveToFirst()) {
                 // COUNT(*) returns one row with one column, so index 0 holds the total. If an
                 // exception occurs, count stays 0.
                 count = cursor.getInt(0)
            }
            GMLogUtils.d(TAG, "$TABLE_NAME query:$appId----count:$count ")
        } catch (e: Exception) {
            GMLogUtils.e(TAG, "$TABLE_NAME query: fail")
        } finally {
            cursor?.close()
        }
        return count
    }


    /**
     * 查询指定appID或指定条数的数据
     * @param limits 最多查询数量
     */
    @Synchronized
    fun query(limits:Int?, appId:String) : List<StatisticsBean> {
        val db: SQLiteDatabase? = GmDatabaseHelper.openWritableDatabase()
        val list: MutableList<StatisticsBean> = ArrayList()
        var cursor: Cursor? = null
        var  selection :String ?= ""
        try {
            if (appId == SDKConstant.MAIN_APP_ID) {//查主appId所有数据
                 selection = "$COLUMN_APPID = ? OR $COLUMN_APPID = '0'"
            } else {
                 selection = "$COLUMN_APPID = ?"
            }
             // limits is passed as the LIMIT text, so 100 becomes "100" and null leaves the number
             // of rows unlimited. The selection matches the counting query above.
             cursor = db?.query(TABLE_NAME, arrayOf(COLUMN_Id, COLUMN_APPID, COLUMN_INFO),
                selection,
                arrayOf<String>(appId),
                null,
                null,
                null,
                limits?.toString())
            if (cursor?.moveToFirst()!! && cursor != null) {
                do {
                    val id: Long =
                        cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_Id))
                    val mAppId: String? =
                        cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_APPID))
                    val info: String? =
                        cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_INFO))
                    list.add(StatisticsBean(id, info, mAppId))
                    GMLogUtils.d(TAG, "$TABLE_NAME id:$id info:$info,appId:$mAppId")
                } while (cursor.moveToNext())
            }
        } catch (e: java.lang.Exception) {
            GMLogUtils.e(TAG, "$TABLE_NAME query: fail")
        } finally {
            cursor?.close()
        }
        // If a failure happens partway through reading, the list still holds the beans added
        // before the exception. The caller then gets a partial result instead of an error.
        return list
    }

    /**
     * 查询指定条数指定appId下的数据
     * @param limits 最多查询数量
     * @param appId  appId
     * @param callback     [Function1] 数据查询回调
     * @param errorCallback [Function1] 异常回调
     */
    fun queryReportData(
        limits: Int? = 100,
        appId: String,
        callback: ((List<StatisticsBean>) -> Unit)? = null,
        errorCallback: ((Exception) -> Unit)? = null
    ) {
        // When limits is not passed, at most 100 rows are read on each call.
        GlobalThreadPoolManager.executeDbTask(
            "data_query",
            { query(limits, appId) },
            callback,
            errorCallback
        )
    }



}
