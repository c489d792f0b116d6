/*
 * Creates and migrates the SDK's SQLite database holding the pay_order, PasswordLogin, log_statis
 * and track_log tables. Callers get the shared handle from openWritableDatabase and release it
 * with closeDatabase. These two methods pair through a counter and are synchronized on the object.
 * Schema upgrades chain: each onUpgradeN first runs every earlier step, then applies its own
 * change only when oldVersion is old enough to need it.
 */
package com.galravex.lib.db

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import com.galravex.lib.SDKContextHolder

import java.util.concurrent.atomic.AtomicInteger

/**
 * This is a process-wide singleton bound to the application context. SQLiteOpenHelper compares the
 * version 8 given here with the stored version to choose between onCreate and onUpgrade.
 */
internal object GmDatabaseHelper : SQLiteOpenHelper(SDKContextHolder.getApplicationContext(), "xqhy_sdk_database", null, 8) {
    private var mDatabase: SQLiteDatabase? = null
    /**
     * Counts outstanding opens; closeDatabase closes the handle only when this drops to zero.
     */
    private val mAtomicInteger = AtomicInteger()


    /**
     * Runs only for a brand-new file, so these statements already give the version 8 shape,
     * including appid on log_statis and prodid on pay_order.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(createPayOrder)
        db?.execSQL(createPasswordLogin)

        db?.execSQL(createStatistics)
        db?.execSQL(createTrackLog)
    }

    const val TAG = "gmDatabase"

    private const val createStatistics = "create table if not exists log_statis " +
            "(id integer primary key," +
            "info text," +
            "appid text DEFAULT '0')"

    private const val createTrackLog = "create table if not exists track_log " +
            "(id integer primary key autoincrement," +
            "paramJson text)"

    private const val createPayOrder = " create table if not exists pay_order " +
            "(id integer primary key autoincrement," +
            "[order] text," +
            "time text," +
            "price text," +
            //productId 商品 id
            "prodid text" +
            ")"

    private const val createPasswordLogin = " create table if not exists PasswordLogin " +
            "(id integer primary key autoincrement," +
            "account text," +
            "password text," +
            "time integer" +
            ")"



    @Synchronized
    fun openWritableDatabase(): SQLiteDatabase? {
        // A new open is tried only when there is no handle or it has been closed; otherwise the
        // cached one is returned and the counter is left unchanged.
        if (mDatabase == null || !(mDatabase?.isOpen ?: false)) {
            try {
                // Only the call that moves the counter from 0 to 1 fetches writableDatabase; at a
                // higher count the cached handle is kept.
                if (mAtomicInteger.incrementAndGet() == 1) {
                    // Opening new database
                    mDatabase = this.writableDatabase
                }
                mDatabase?.apply {
                    // A read-only handle is only logged and is still returned.
                    if (isReadOnly) {
                        Log.w(TAG, "Your memory is not enough!")
                    } else {
                        Log.d(TAG, "Database is open. ${mAtomicInteger.get()}")
                    }
                } ?: Log.e(TAG, "Database is null.")
            } catch (throwable: Throwable) {
                // Undoes the increment so a failed open leaves the count as before; mDatabase is
                // returned unchanged.
                mAtomicInteger.decrementAndGet()
                throwable.printStackTrace()
            }
        } else {
            Log.d(TAG, "Database is already opened! ${mAtomicInteger.get()}")
        }
        return mDatabase
    }

    @Synchronized
    fun closeDatabase() {
        try {
            // The decrement happens only while the handle is open, and the close only when it
            // reaches 0; otherwise just the log line runs.
            if (mDatabase != null && mDatabase!!.isOpen) {
                // Closing database
                if (mAtomicInteger.decrementAndGet() == 0) {
                    mDatabase!!.close()
                }
            }
            Log.d(TAG, "Database is closed! ${mAtomicInteger.get()}")
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    /**
     * Dispatch is on the target version only, and each step recurses down to onUpgrade2. For an
     * upgrade from 3 to 8, steps 4 through 8 act, while steps 2 and 3 skip because 3 is not at or
     * below their thresholds. A newVersion with no branch here runs no migration.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        Log.d(TAG, "oldVersion: $oldVersion" + "   " + "newVersion：$newVersion")
        when (newVersion) {
            2 -> onUpgrade2(db, oldVersion)
            3 -> onUpgrade3(db, oldVersion)
            4 -> onUpgrade4(db, oldVersion)
            5 -> onUpgrade5(db, oldVersion)
            6 -> onUpgrade6(db, oldVersion)
            7 -> onUpgrade7(db, oldVersion)
            8 -> onUpgrade8(db, oldVersion)
        }
    }

    private fun onUpgrade2(db: SQLiteDatabase?, oldVersion: Int) {
        if (oldVersion <= 1) {
            db?.execSQL(createStatistics)
        }
    }

    private fun onUpgrade3(db: SQLiteDatabase?, oldVersion: Int) {
        onUpgrade2(db, oldVersion)
        if (oldVersion <= 2) {
            db?.execSQL(createPayOrder)
        }
    }

    private fun onUpgrade4(db: SQLiteDatabase?, oldVersion: Int) {
        onUpgrade3(db, oldVersion)
        if (oldVersion <= 3) {
            // An unfiltered query exposes the columns, so getColumnIndex returns -1 when prodid is
            // absent and the ALTER runs only then.
            val cursor = db?.query("pay_order", null, null, null, null, null, null, null)
            val columnIndex = if (db != null && cursor != null) {
                cursor.getColumnIndex("prodid")
            } else {
                null
            }
            cursor?.close()
            if (columnIndex != null && -1 == columnIndex) {
                // 数据库对应的字段不存在
                db?.execSQL("ALTER TABLE pay_order ADD COLUMN prodid text DEFAULT 0")
                Log.d(TAG, "Successfully added field ")
            }
        }
    }

    private fun onUpgrade5(db: SQLiteDatabase?, oldVersion: Int) {
        onUpgrade4(db, oldVersion)
        if (oldVersion <= 4) {
            db?.execSQL(createTrackLog)
        }
    }

    private fun onUpgrade6(db: SQLiteDatabase?, oldVersion: Int) {
        onUpgrade5(db, oldVersion)
        if (oldVersion <= 5) {
            db?.execSQL(createTrackLog)
            db?.execSQL(createPasswordLogin)
        }
    }

    private fun onUpgrade7(db: SQLiteDatabase?, oldVersion: Int) {
        onUpgrade6(db, oldVersion)
        // Version 1 is excluded because onUpgrade2 has just created log_statis with appid
        // included, and adding the column again would fail.
        if (oldVersion in 2..6) {
            db?.execSQL("ALTER TABLE log_statis ADD COLUMN appid text DEFAULT 0")
        }
    }

    private fun onUpgrade8(db: SQLiteDatabase?, oldVersion: Int) {
        onUpgrade7(db, oldVersion)
        if (oldVersion <= 7) {
            // Any exception is logged, and endTransaction without setTransactionSuccessful rolls
            // back, leaving the old log_statis in place.
            db?.beginTransaction()
            //创建一个新表
            try {
                db?.execSQL(
                    "create table if not exists log_statis_new (id integer primary key," +
                            "info text," +
                            "appid text DEFAULT '0')"
                )

                //复制数据到新表
                db?.execSQL("INSERT INTO log_statis_new (id, info, appid) SELECT id, info, appid FROM log_statis")

                //删除原始表
                db?.execSQL("DROP TABLE log_statis")

                //重命名新表
                db?.execSQL("ALTER TABLE log_statis_new RENAME TO log_statis")

                //重置 AUTOINCREMENT
                db?.execSQL("DELETE FROM sqlite_sequence WHERE name = 'log_statis'")
                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                Log.e(TAG, "onUpgrade8  field $e")
            } finally {
                db?.endTransaction()
            }
        }
    }

    /**
     * Defers to SQLiteOpenHelper's default, which throws on a downgrade.
     */
    override fun onDowngrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        super.onDowngrade(db, oldVersion, newVersion)
    }

}
