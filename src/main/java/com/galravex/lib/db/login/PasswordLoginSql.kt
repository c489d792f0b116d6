/*
 * Saves, updates, removes and lists account and password rows in the PasswordLogin table through
 * GmDatabaseHelper.openWritableDatabase. Passwords go through PasswordCipher.encrypt on write and
 * PasswordCipher.decrypt on read. Every method is synchronized on the object, which also guards
 * the reused list in query.
 */
package com.galravex.lib.db.login

import android.content.ContentValues

import com.galravex.lib.db.GmDatabaseHelper
import com.galravex.lib.db.GmDatabaseHelper.TAG
import com.galravex.lib.util.PasswordCipher
import com.galravex.lib.util.log.GMLogUtils

object PasswordLoginSql {
    const val TABLE_NAME = "PasswordLogin"
    const val COLUMN_ACCOUNT = "account"
    const val COLUMN_PASSWORD = "password"
    const val COLUMN_TIME = "time"
    /**
     * This list is cleared and refilled by each query, and callers receive a copy from toList. A
     * list already returned is therefore unaffected by later queries.
     */
    private val passwordLoginBeans = mutableListOf<PasswordLoginBean>()

    @Synchronized
    fun insert(passwordLoginBean: PasswordLoginBean) {
        val database = GmDatabaseHelper.openWritableDatabase()
        val contentValues = ContentValues()
        contentValues.put(COLUMN_ACCOUNT, passwordLoginBean.account)
        contentValues.put(COLUMN_PASSWORD, PasswordCipher.encrypt(passwordLoginBean.password))
        contentValues.put(COLUMN_TIME, passwordLoginBean.time)
        // SQLiteDatabase.insert returns -1 on failure. A repeated account adds another row, since
        // the table puts no unique constraint on account.
        val rowId = database?.insert(TABLE_NAME, null, contentValues)

        if (rowId != -1L) {
            GMLogUtils.d(TAG, "PasswordLogin insert success:${passwordLoginBean.account},rowId:${rowId}")
        } else {
            GMLogUtils.e(TAG, "PasswordLogin insert fail:${passwordLoginBean.account}")
        }
    }

    @Synchronized
    fun delete(account: String?): Boolean {
        val database = GmDatabaseHelper.openWritableDatabase()
        // Removes every row for the account and returns true only when at least one row was
        // deleted.
        val deleteRows = database?.delete(TABLE_NAME, "$COLUMN_ACCOUNT=?", arrayOf(account))

        return if (deleteRows != null && deleteRows > 0) {
            GMLogUtils.d(TAG, "PasswordLogin delete success:${account},deleteRows:$deleteRows")
            true
        } else {
            GMLogUtils.e(TAG, "PasswordLogin delete fail:${account}")
            false
        }
    }

    @Synchronized
    fun update(passwordLoginBean: PasswordLoginBean) {
        val database = GmDatabaseHelper.openWritableDatabase()
        val contentValues = ContentValues()
        contentValues.put(COLUMN_PASSWORD, PasswordCipher.encrypt(passwordLoginBean.password))
        contentValues.put(COLUMN_TIME, passwordLoginBean.time)
        // Rows are matched by account, and their password and time are overwritten. When no row
        // matches, nothing is inserted and only the failure is logged.
        val updateRows = database?.update(TABLE_NAME, contentValues, "$COLUMN_ACCOUNT=?", arrayOf(passwordLoginBean.account))

        if (updateRows != null && updateRows > 0) {
            GMLogUtils.d(TAG, "PasswordLogin update success:${passwordLoginBean.account},updateRows:$updateRows")
        } else {
            GMLogUtils.e(TAG, "PasswordLogin update fail:${passwordLoginBean.account}")
        }
    }

    @Synchronized
    fun query(): List<PasswordLoginBean> {
        val database = GmDatabaseHelper.openWritableDatabase()
        passwordLoginBeans.clear()
        // Sorting by time descending puts the most recent login first.
        val cursor = database?.rawQuery("select * from $TABLE_NAME order by $COLUMN_TIME desc", null)
        try {
            // 判断游标是否为空
            if (cursor!!.moveToFirst()) {
                do {
                    // Column indexes are looked up by name, so the table's column order does not
                    // matter.
                    val account = cursor.getString(cursor.getColumnIndex(COLUMN_ACCOUNT))
                    val time = cursor.getLong(cursor.getColumnIndex(COLUMN_TIME))
                    val password = PasswordCipher.decrypt(cursor.getString(cursor.getColumnIndex(COLUMN_PASSWORD)))
                    passwordLoginBeans.add(PasswordLoginBean(account = account, time = time, password = password))
                } while (cursor.moveToNext())
            }
            GMLogUtils.d(TAG, "PasswordLogin query success")
        } finally {
            cursor?.close()
        }
        return passwordLoginBeans.toList()
    }

}
