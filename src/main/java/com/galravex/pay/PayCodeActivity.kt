/*
 * Runs a QR-code payment from start to end. onCreate reads the pay type and the purchase and
 * places the order. A good answer stores the order locally, tells the game the order exists, shows
 * the decoded code and schedules the first poll. Each poll asks for the order's status and then
 * either reports the payment and closes, or reschedules itself until expireAt, when end() asks for
 * a final status. The handler, the poll runnable, order and expireAt are shared by these steps,
 * and onDestroy removes any poll still pending.
 */
package com.galravex.pay

import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.widget.ImageView
import android.widget.TextView
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.db.pay.PayOrderSql
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.network.utils.JsonUtils
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.pay.bean.PayBean
import com.galravex.pay.bean.PayResponseBean
import com.urlhttp.json.JsonConverter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import sdk.core.pay.request.OrderStatusRequest
import sdk.core.pay.request.PlaceOrderRequest
import sdk.core.pay.util.DeviceEnvironment
import sdk.core.pay.util.PayResourceUtils

/**
 * Pay by QR code (on an emulator, where no pay app can run): places the order for payType 3 (Alipay)
 * or 4 (WeChat), shows its code and asks the server every few seconds whether it was paid. Paid: the
 * game hears of it and the page closes. Closed or expired unpaid: the order's last state is asked
 * once more (GMPayManager.queryOrderStatus) and told to the game.
 */
class PayCodeActivity : BaseActivity() {
    /**
     * Defaults to 3 (Alipay), here and also when the intent has no payType.
     */
    private var payType = 3
    /**
     * Stays empty until the order is placed; end() checks it and skips the final query when there
     * is no order.
     */
    private var order = ""
    /**
     * Wall-clock milliseconds after which polling stops; it is set only once the order is placed.
     */
    private var expireAt = 0L
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One runnable is reused for every poll, so removeCallbacks can cancel whichever one is
     * pending.
     */
    private val poll = Runnable { checkOrderStatus() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this, "activity_pay_code"))
        setWindowBg()
        payType = intent.getIntExtra("payType", 3)
        val payBean = intent.getSerializableExtra("payBean") as? PayBean
        // Without a purchase, nothing is ordered and no callback is made; the page just closes.
        if (payBean == null) {
            finish()
            return
        }
        findViewById<TextView>(ProxyUtils.getControl(this, "pay_code_money")).text =
            getString(ProxyUtils.getString(this, "xqhy_pay_price"), payBean.price)
        findViewById<TextView>(ProxyUtils.getControl(this, "pay_code_tip")).text = PayResourceUtils.getString(
            this, if (payType == 4) "xqhy_pay_code_wechat" else "xqhy_pay_code_alipay"
        )
        PayResourceUtils.bindClick(findViewById<ImageView>(ProxyUtils.getControl(this, "pay_code_close"))) { end() }
        placeOrder(payBean, intent.getStringExtra("customParam"))
    }

    private fun placeOrder(payBean: PayBean, customParam: String?) {
        val params = mutableMapOf<String, Any?>()
        // The game's custom parameters go in first, so the purchase's own fields overwrite any key
        // the two share.
        customParam?.let { JsonUtils.getMap(it)?.let(params::putAll) }
        JsonUtils.getMap(JsonConverter.objectToJson(payBean))?.let(params::putAll)
        // This renames userId to uid; remove returns null when the key is absent, so uid would
        // then be sent as null.
        params["uid"] = params.remove("userId")
        params["sdk_version"] = 1
        params["scene"] = 10
        params["pay_way"] = payType
        params["_client_env"] = HttpConstant.CLIENT_ENV
        params["client_ip_token"] = DeviceEnvironment.clientIpToken()
        val request = PlaceOrderRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<PayResponseBean>>() {
            override fun onRequestSuccess(info: ResponseBean<PayResponseBean>?) {
                val data = info?.data
                val orderNo = data?.order_no
                val qr = data?.qr_img
                // All three are needed: an answer without an order number or a QR image is
                // reported as an order error, and the page closes.
                if (data == null || orderNo.isNullOrBlank() || qr.isNullOrBlank()) {
                    orderError("订单信息异常")
                    return
                }
                order = orderNo
                GMPayManager.payOrderSuccessCallback(order, payType, data.ext.toString())
                val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
                // The order is kept locally with its time, product and price. The row is deleted
                // once payment is confirmed, either here or in OrderStatusCallback.
                PayOrderSql.insert(order, time, payBean.prodid, payBean.price)
                // The image may be a data URI such as "data:image/png;base64,<data>". Only the
                // part after the first comma is decoded, and a string without a comma is decoded
                // whole.
                val png = Base64.decode(qr.substringAfter(","), Base64.DEFAULT)
                findViewById<ImageView>(ProxyUtils.getControl(this@PayCodeActivity, "pay_code_img"))
                    .setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.size))
                // expire_time is in seconds; without one the code is taken as good for 5 minutes
                expireAt = data.expire_time?.toLongOrNull()?.times(1000) ?: (System.currentTimeMillis() + 300_000)
                // The first poll runs POLL_MILLIS (2 s) after the code is shown.
                handler.postDelayed(poll, POLL_MILLIS)
            }

            override fun onRequestDefeat(bean: ResponseBean<*>?) {
                orderError(bean?.msg ?: "下单失败")
            }
        })
        request.sendPostRequest(params)
    }

    private fun orderError(msg: String) {
        GMPayManager.payOrderErrorCallback(msg)
        GMToastUtils.show(msg)
        finish()
    }

    private fun checkOrderStatus() {
        val request = OrderStatusRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<PayResponseBean>>() {
            override fun onRequestSuccess(info: ResponseBean<PayResponseBean>?) {
                // An answer that arrives after the page has started closing is dropped, so no late
                // success or reschedule follows end().
                if (isFinishing) return
                // On success the page closes without calling end(), so no final status query is
                // sent.
                if (info?.data?.status == "success") {
                    GMPayManager.paySuccessCallback(payType, order)
                    PayOrderSql.delete(order)
                    finish()
                } else {
                    next()
                }
            }

            override fun onRequestDefeat(bean: ResponseBean<*>?) {
                // A failed query counts as an unpaid one, and polling goes on until expiry.
                if (!isFinishing) next()
            }
        })
        request.sendPostRequest(mutableMapOf("order_no" to order))
    }

    private fun next() {
        // For example, with expireAt 300,000 ms after the order, polls run about every 2 s plus
        // the request time until that moment, and then end() runs.
        if (System.currentTimeMillis() >= expireAt) end() else handler.postDelayed(poll, POLL_MILLIS)
    }

    /** Closed or expired: the game hears the order's last state. */
    private fun end() {
        handler.removeCallbacks(poll)
        if (order.isNotEmpty()) {
            GMPayManager.queryOrderStatus(this, order, payType)
        }
        finish()
    }

    /**
     * Back also goes through end(), so leaving this way still asks for the order's final state.
     */
    override fun onBackPressed() {
        end()
    }

    override fun onDestroy() {
        // Removing the poll here stops a delayed check from running after the page is gone,
        // however it was closed.
        handler.removeCallbacks(poll)
        super.onDestroy()
    }

    companion object {
        private const val POLL_MILLIS = 2000L
    }
}
