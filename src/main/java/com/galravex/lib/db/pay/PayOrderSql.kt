/*
 * Keeps pay orders that have not been handled yet in the pay_order SQLite table. insert stores one
 * row per order, delete removes it by order id once it is processed, and query reads every row
 * back as PayOrderBean objects. Each method opens the writable database through GmDatabaseHelper
 * and is synchronized on the object, so calls from different threads run one at a time, which also
 * guards the shared list that query refills. Failures are only logged; nothing is thrown or
 * returned to the caller.
 */
package com.galravex.lib.db.pay

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.galravex.lib.db.GmDatabaseHelper
import com.galravex.lib.util.log.GMLogUtils

import java.util.ArrayList
import java.util.Arrays

/**
 * 未处理订单信息表
 */
object PayOrderSql {
    const val TABLE_NAME = "pay_order"
    /**
     * The bracketed form quotes the column for SQLite because order is a reserved SQL word. It is
     * used in the insert values and the delete where clause, while the bare name below matches the
     * column name a cursor reports.
     */
    const val COLUMN_ORDER_ = "[order]"
    const val COLUMN_ORDER = "order"
    const val COLUMN_TIME = "time"
    const val COLUMN_PRODID = "prodid"
    const val COLUMN_PRICE = "price"
    /**
     * Shared by every query call. Query clears and refills this same list and returns a copy, so a
     * list held from an earlier call stays as it was.
     */
    private val payOrderBeans: MutableList<PayOrderBean> = ArrayList<PayOrderBean>()

    /**
     * 保存订单信息
     * @param orderId 订单号
     * @param price 价格
     * @param prodId 商品Id
     * @param time   当前时间
     */
    @Synchronized
    fun insert(orderId: String?, time: String?, prodId: String?, price: String?) {
        val db: SQLiteDatabase? = GmDatabaseHelper.openWritableDatabase()
        val values = ContentValues()
        values.put(COLUMN_ORDER_, orderId)
        values.put(COLUMN_TIME, time)
        values.put(COLUMN_PRODID, prodId)
        values.put(COLUMN_PRICE, price)
        // SQLiteDatabase.insert returns -1 on failure rather than throwing, which the check below
        // turns into an error log.
        val rowId: Long? = db?.insert(TABLE_NAME, null, values)
        if (rowId == -1L) {
            GMLogUtils.e("gmDatabase", "$TABLE_NAME insert fail:$orderId")
        } else {
            GMLogUtils.d("gmDatabase", "$TABLE_NAME insert success:$orderId,rowId:$rowId")
        }
    }

    /**
     * 删除已处理的订单
     * @param orderId 订单号
     */
    @Synchronized
    fun delete(orderId: String?) {
        val db: SQLiteDatabase? = GmDatabaseHelper.openWritableDatabase()
        // orderId is bound as an argument instead of being written into the SQL text; a count of
        // zero means no row had that order id.
        val count: Int? = db?.delete(
            TABLE_NAME, "$COLUMN_ORDER_=?",
            arrayOf<String?>(orderId)
        )
        if (count == null || count <= 0) {
            GMLogUtils.e("gmDatabase", "$TABLE_NAME delete fail:$orderId")
        } else {
            GMLogUtils.d("gmDatabase", "$TABLE_NAME delete success:$orderId,deleteRows:$count")
        }
    }

    /**
     * 查询所有未处理的订单
     * @return 查询到的订单信息，以List返回
     */
    @Synchronized
    fun query(): List<PayOrderBean> {
        val db = GmDatabaseHelper.openWritableDatabase()
        payOrderBeans.clear()
        val cursor: Cursor? = db?.rawQuery("select * from $TABLE_NAME", null)
        try {
            val names = Arrays.toString(cursor?.columnNames)
            GMLogUtils.d("gmDatabase", "$TABLE_NAME query: name$names")
            if (cursor?.moveToFirst()!! && cursor != null) {
                do {
                    // Column indexes are looked up by name for each row, so reading does not
                    // depend on the column order that select * returns.
                    val orderNo = cursor.getString(cursor.getColumnIndex(COLUMN_ORDER))
                    val time = cursor.getString(cursor.getColumnIndex(COLUMN_TIME))
                    val price = cursor.getString(cursor.getColumnIndex(COLUMN_PRICE))
                    //兼容旧库中没有prodid字段的问题
                    val prodid: String = if (-1 == cursor.getColumnIndex(COLUMN_PRODID)) {
                        "0"
                    } else {
                        cursor.getString(cursor.getColumnIndex(COLUMN_PRODID))
                    }
                    // The constructor order is order, price, prodid, time, which differs from the
                    // parameter order of insert.
                    payOrderBeans.add(PayOrderBean(orderNo, price, prodid, time))
                    GMLogUtils.d(
                        "gmDatabase",
                        "order:$orderNo time:$time prodid:$prodid price:$price "
                    )
                } while (cursor.moveToNext())
            }
            GMLogUtils.d("gmDatabase", "$TABLE_NAME query success")
        } finally {
            cursor?.close()
        }
        return payOrderBeans.toList()
    }
}
