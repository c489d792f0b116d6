/*
 * Hosts the payment picker: it loads the pay methods allowed for the PayBean extra, then on a tap
 * places an order and hands the returned order data to the matching channel (PayLauncher, the
 * NowPayManager plugin, a cloud bridge reached by reflection, a WeChat web page or AppPayClient).
 * A tap runs handlePayClick, then beginPay sets isPaying. Native methods first ask
 * PayChannelRequest whether bridge pay is on, and onPlaceOrder then posts the order and calls
 * handlePayResponse. Channels with no direct callback are polled from onResume through weakHandler
 * and OrderStatusRequest, while PayCallback results end the flow at once. isPaying,
 * isPollingPayResult, the loading animation and the bridge timeout are shared state that endPay
 * and stopPayResultPolling reset together.
 */
package com.galravex.pay

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.urlhttp.json.JsonConverter
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.db.pay.PayOrderSql
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.network.utils.JsonUtils
import com.galravex.lib.util.EmulatorUtils
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.lib.util.SdkReflectUtils
import com.galravex.lib.util.log.GMLogUtils
import com.galravex.pay.bean.PayBean
import com.galravex.pay.bean.PayListBean
import com.galravex.pay.bean.PayResponseBean
import com.galravex.pay.callback.PayCallback
import com.galravex.pay.wechat.WechatPayWebActivity
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import sdk.alipay.app.env.PayConfig
import pay.list.adapter.PayListAdapter
import sdk.core.pay.launcher.PayLauncher
import sdk.core.pay.nowpay.NowPayManager
import sdk.core.pay.request.OrderStatusRequest
import sdk.core.pay.request.PayChannelRequest
import sdk.core.pay.request.PayTypesRequest
import sdk.core.pay.request.PlaceOrderRequest
import sdk.core.pay.util.DeviceEnvironment
import sdk.core.pay.util.PayResourceUtils
import sdk.core.pay.util.PayRuntimeState
import sdk.unionpay.app.client.AppPayClient
import sdk.unionpay.app.client.AppPayRequest

/**
 * Also serves as the PayCallback handed to PayLauncher and NowPayManager, so payResultSuccess and
 * payResultError below end the flow for those channels.
 */
class PayActivity : BaseActivity(), PayCallback {
    companion object {
        /** 需要轮询支付结果的支付类型集合：微信H5(2)、支付宝小程序(22)、聚合微信H5(24) */
        private val POLLING_PAY_TYPES = setOf(2, 24, 22)
        /**
         * Pay types 1 and 12 sent through the cloud bridge get no local callback, so
         * isBridgeCloudPay adds them to the polled set.
         */
        private val BRIDGE_CLOUD_PAY_TYPES = setOf(1, 12)
        private const val TAG = "GMPAY"
        /**
         * Delay before the bridge timeout runnable gives up on a bridge send: 10000 ms, i.e. 10 s.
         */
        private const val BRIDGE_PAY_TIMEOUT_MILLIS = 10000L
    }

    /**
     * Both flags are read once, when the activity object is constructed, not again for each
     * payment.
     */
    private var isCloudEnv = DeviceEnvironment.isCloudEnv()
    private var isEmulator = DeviceEnvironment.isEmulator()

    // 是否优先走云机桥接支付，由服务端配置，默认开启
    private var isOpenBridgePay: Boolean = true

    // 支付查询重试次数，最多查询 3 次
    private var checkOrderNum = 0

    // 是否正在发起支付
    private var isPaying: Boolean = false

    // 是否正在轮询支付结果
    private var isPollingPayResult: Boolean = false

    // 是否为沙箱环境
    private var isSandBox = false

    // 转圈动画
    private lateinit var mLoadAnim: Animation

    /**
     * Null until initView builds it; initListener runs after initView, so the click listener lands
     * on the real adapter.
     */
    private var payListAdapter: PayListAdapter? = null

    private lateinit var mIvback: ImageView
    private lateinit var mIvLoading: ImageView
    private lateinit var mTvPayMsg: TextView
    private lateinit var mTvPayMoney: TextView
    private lateinit var mTvGameInfo: TextView
    private lateinit var mTvSandBox: TextView

    /**
     * Custom parameters parsed from the customParam JSON extra; stays null when that extra is
     * absent.
     */
    private var mParam: Map<String, Any?>? = null
    private var mPayBean: PayBean? = null
    private lateinit var payRcy: RecyclerView

    /**
     * Current pay method; starts at 1 and is overwritten by continuePlaceOrder before every order
     * request, so handlePayResponse and polling read the tapped method.
     */
    private var payType = 1
    /**
     * Order number from the last successful order request; empty until then, which keeps
     * shouldPollingPayResult false.
     */
    private var order = ""
    /**
     * Main-looper handler used only for the bridge timeout, kept apart from weakHandler so
     * clearing polling messages never drops the timeout, and the reverse.
     */
    private val bridgePayTimeoutHandler = Handler(Looper.getMainLooper())
    private var nowPayManager: NowPayManager? = null
    private var bridgePayTimeoutRunnable: Runnable? = null

    /**
     * 弱引用持有 Activity，定时查询订单状态
     */
    class WeakReferenceHandler(obj: PayActivity) :
        Handler(Looper.getMainLooper()) {
        /**
         * Holding the activity weakly lets it be collected while a delayed query message is still
         * queued.
         */
        private val mRef = WeakReference(obj)

        /**
         * The message's what and payload are ignored: any message runs one status query on the
         * activity's order field, read at delivery time.
         */
        override fun handleMessage(msg: Message) {
            val activity = mRef.get()
            if (activity != null) {
                activity.checkOrderStatus(activity.order)
            }
        }
    }

    /**
     * Created on first use by startPayResultPolling or by one of the cleanup paths.
     */
    private val weakHandler: WeakReferenceHandler by lazy {
        WeakReferenceHandler(this@PayActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // An activity started with a data URI only closes itself; super.onCreate is still called
        // because Android requires it in every onCreate.
        val dataUrl = intent?.data
        Log.e(TAG, "onCreate:url----- $dataUrl")
        // url 时直接返回
        if (dataUrl != null) {
            super.onCreate(savedInstanceState)
            finish()
            return
        }
        // 判断沙箱环境
        if (SDKConstant.PAY_SANDBOX == 1) {
            PayConfig.environment = PayConfig.PayEnvironment.SANDBOX
            isSandBox = true
            Log.d(TAG, "支付宝沙箱环境启动")
        }
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this, "activity_pay"))
        initView()
        setWindowBg()
        // payTypes needs mPayBean and payListAdapter, both set by initView just above;
        // initListener also needs the adapter, so this order matters.
        payTypes()
        initListener()
        // Created last; the NowPay handlers use safe calls, so nothing is sent to the plugin while
        // this is null.
        nowPayManager = NowPayManager()
    }

    /**
     * 设置按钮监听
     */
    private fun initListener() {
        // 关闭按钮
        PayResourceUtils.bindClick(mIvback) {
            // 正在调起支付或查询支付结果时，不允许关闭
            if (isPaying || isPollingPayResult || mIvLoading.animation != null) {
                // Any active payment, running poll or visible spinner blocks closing, so the page
                // stays open for the result callback or status query.
                GMToastUtils.show(PayResourceUtils.getString(this@PayActivity, "xqhy_pay_payment_wait_moment"))
                return@bindClick
            }
            finish()
        }
        // 列表点击
        payListAdapter?.clickListener = object : PayListAdapter.OnPayClickListener {
            // payWay is the method id of the tapped list item; position is not used.
            override fun onClick(position: Int, payWay: Int) {
                handlePayClick(payWay)
            }
        }
    }

    private fun handlePayClick(payWay: Int) {
        // Ids 1, 2 and 12 go through the emulator branch and channel check; 5, 6, 22 and 24 place
        // the order at once; any other id is ignored.
        when (payWay) {
            1, 2, 12 -> handleNativePay(payWay)
            5, 6 -> submitOrder(payWay)
            22, 24 -> submitOrder(payWay)
        }
    }

    /** 处理原生支付分支
     * 模拟器中跳转扫码支付页，否则查询支付通道后下单
     */
    private fun handleNativePay(payWay: Int) {
        // On an emulator, types 1 and 2 move to the QR-code page instead; 12 has no code-page
        // mapping and is refused with a toast.
        if (isRunningOnEmulator()) {
            if (payWay == 12) {
                GMToastUtils.show(PayResourceUtils.getString(this, "xqhy_pay_method_nonsupport"))
                return
            }
            startCodeActivity(payWay)
            return
        }
        // beginPay is the guard against double taps: a second tap while isPaying is true only
        // shows a toast.
        if (!beginPay(payWay)) return
        payChannel(payWay)
    }

    /**
     * Returns false with no side effect when a payment is already running; otherwise sets
     * isPaying, which endPay later clears.
     */
    private fun beginPay(payWay: Int): Boolean {
        if (isPaying) {
            GMToastUtils.show(PayResourceUtils.getString(this, "xqhy_pay_payment_wait_moment"))
            return false
        }
        isPaying = true
        // 仅微信支付提交时显示等待动画
        if (shouldShowSubmitLoading(payWay)) {
            // shouldShowSubmitLoading is true only for 2, so other methods show the spinner later,
            // e.g. after a bridge send or when polling starts.
            startProgressAnimation()
        }
        return true
    }

    private fun submitOrder(payWay: Int) {
        if (!beginPay(payWay)) return
        continuePlaceOrder(payWay)
    }

    /**
     * 初始化视图与支付信息
     */
    private fun initView() {
        // Views and resources are looked up by name through ProxyUtils rather than by generated
        // resource ids.
        payRcy = findViewById(ProxyUtils.getControl(this, "game_pay_rcy"))
        mIvLoading = findViewById(ProxyUtils.getControl(this, "pay_loading_view"))
        // 初始化转圈动画
        mLoadAnim = AnimationUtils.loadAnimation(this, ProxyUtils.getAnim(this, "xqhy_loading"))
        // A linear interpolator keeps the loading animation at an even pace with no ease-in or
        // ease-out.
        mLoadAnim.interpolator = LinearInterpolator()
        mTvGameInfo = findViewById(ProxyUtils.getControl(this, "tv_pay_game_info"))
        mTvPayMoney = findViewById(ProxyUtils.getControl(this, "tv_pay_money"))
        mTvPayMsg = findViewById(ProxyUtils.getControl(this, "tv_pay_msg"))
        mIvback = findViewById(ProxyUtils.getControl(this, "back"))
        mTvSandBox = findViewById(ProxyUtils.getControl(this, "tv_sandbox"))
        if (isSandBox) {
            mTvSandBox.visibility = View.VISIBLE
        }
        // 获取支付信息
        mPayBean = intent.getSerializableExtra("payBean") as? PayBean
        val customParam = intent.getStringExtra("customParam")
        if (customParam != null) {
            // Parsed once here; onPlaceOrder merges it into the order params and startCodeActivity
            // passes it on re-encoded as JSON.
            mParam = JsonUtils.getMap(customParam)
        }
        Log.d(TAG, "支付自定义参数: $mParam")
        // 关闭按钮
        mIvback.setImageDrawable(
            ResourcesCompat.getDrawable(
                this.resources,
                ProxyUtils.getDrawable(this, "xqhy_icon_close"),
                null
            )
        )

        // Order labels are filled only when payBean is present; otherwise the layout's own texts
        // stay.
        mPayBean?.apply {
            //设置订单信息
            mTvGameInfo.text = getString(
                ProxyUtils.getString(this@PayActivity, "xqhy_pay_server_role_name"),
                server_name,
                role_name
            )
            mTvPayMoney.text = getString(ProxyUtils.getString(this@PayActivity, "xqhy_pay_price"), price)
            mTvPayMsg.text = props_name

        }
        payListAdapter = PayListAdapter(this)
        // rcy默认是3列
        payRcy.layoutManager = GridLayoutManager(this, 3)
        payRcy.adapter = payListAdapter
    }

    /** 组装下单的基础支付参数 */
    private fun buildPayParams(payBean: PayBean): MutableMap<String, Any?> {
        // sdk_version and scene are fixed values; pay_way reads the payType field, so
        // continuePlaceOrder must set it before this runs. userId is sent under the key uid.
        return mutableMapOf(
            "game_id" to payBean.game_id,
            "main_servid" to payBean.main_servid,
            "main_server_name" to payBean.main_server_name,
            "server_id" to payBean.server_id,
            "role_id" to payBean.role_id,
            "server_name" to payBean.server_name,
            "trade_no" to payBean.trade_no,
            "price" to payBean.price,
            "props_name" to payBean.props_name,
            "role_name" to payBean.role_name,
            "payplatform2cp" to payBean.payplatform2cp,
            "uid" to payBean.userId,
            "prodid" to payBean.prodid,
            "sdk_version" to 1,
            "scene" to 10,
            "role_level" to payBean.role_level,
            "job_id" to payBean.job_id,
            "job_name" to payBean.job_name,
            "pay_way" to this.payType
        )
    }

    /**
     * 创建支付订单，成功后根据支付方式发起支付
     */
    private fun onPlaceOrder() {
        // Local copy so the smart cast to non-null also holds inside the request callback below.
        val mPayBean = mPayBean
        // Without payBean there is nothing to order, so the pay state is reset but the page stays
        // open.
        if (mPayBean == null) {
            Log.d(TAG, "payBean is null")
            endPay()
            return
        }
        // 先放入自定义参数，再用基础支付参数覆盖同名字段
        val params = mutableMapOf<String, Any?>()

        // 自定义参数
        mParam?.let { params.putAll(it) }

        // 支付参数
        params.putAll(buildPayParams(mPayBean))

        // 客户端环境信息
        params["_client_env"] = HttpConstant.CLIENT_ENV
        // Because the base map is added after mParam, a custom price key is replaced by
        // payBean.price and only keys the base map lacks survive from mParam; these two client
        // fields are added last and so win over both.
        params["client_ip_token"] = DeviceEnvironment.clientIpToken()

        Log.d(TAG, "params: $params")

        // 记录当前支付方式
        PayRuntimeState.payType = this.payType

        val request = PlaceOrderRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<PayResponseBean>>() {
            override fun onRequestDefeat(bean: ResponseBean<*>?) {
                // In onPlaceOrder only a failed request shows a toast; bad data in a successful
                // response reports through the error callback alone.
                finishPayWithOrderError(bean?.msg ?: "下单失败", showToast = true)
            }

            override fun onRequestSuccess(info: ResponseBean<PayResponseBean>?) {
                val data = info?.data
                val orderNo = data?.order_no
                // A blank order number ends the flow before order is set, so
                // shouldPollingPayResult stays false for this attempt.
                if (orderNo.isNullOrBlank()) {
                    finishPayWithOrderError("订单信息异常")
                    return
                }
                // order is saved before validation; if validation then fails,
                // finishPayWithOrderError closes the page anyway.
                this@PayActivity.order = orderNo
                if (!validatePayResponse(data)) return
                // The order-created callback fires before the pay channel is launched.
                GMPayManager.payOrderSuccessCallback(
                    this@PayActivity.order,
                    this@PayActivity.payType,
                    data?.ext.toString()
                )
                handlePayResponse(data)
                val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
                // The local record with creation time, product id and price is written after the
                // channel starts; payResultSuccess, payResultError and handlePayStatusSuccess
                // delete it by order number.
                PayOrderSql.insert(this@PayActivity.order, time, mPayBean.prodid, mPayBean.price)
            }
        })
        request.sendPostRequest(params)
    }

    /**
     * 查询订单状态
     */
    private fun checkOrderStatus(order: String) {
        // Counted before the request is sent, so retryOrFinishPayQuery sees 1 after the first
        // query; with its limit of 3 the queries run 500 ms after polling starts and then 1000 ms
        // apart.
        checkOrderNum++
        val request = OrderStatusRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<PayResponseBean>>() {
            // A request failure ends polling and closes the page at once, without the retries used
            // for an unpaid status.
            override fun onRequestDefeat(bean: ResponseBean<*>?) {
                Log.d(TAG, "Order interface query failed")
                // 查询失败，回调支付失败
                GMPayManager.payErrorCallback(
                    bean?.msg ?: PayResourceUtils.getString(this@PayActivity, "xqhy_pay_fail")
                )
                stopPayResultPolling()
                finish()
            }

            override fun onRequestSuccess(info: ResponseBean<PayResponseBean>?) {
                // Any status other than success, including a missing one, counts as not paid yet
                // and takes the retry path.
                when (info?.data?.status) {
                    "success" -> handlePayStatusSuccess(order)
                    "fail" -> retryOrFinishPayQuery(order)
                    else -> retryOrFinishPayQuery(order)
                }
            }
        })
        // Uses the order passed in rather than the field; weakHandler passes the field's value as
        // it was at delivery.
        val params = mutableMapOf("order_no" to order)
        request.sendPostRequest(params)
    }

    /** 提交创建订单请求，并保存当前支付方式。 */
    private fun continuePlaceOrder(payWay: Int) {
        // Stored before onPlaceOrder because buildPayParams and handlePayResponse both read the
        // field.
        this.payType = payWay
        onPlaceOrder()
    }

    /** 查询是否开启桥接支付，之后下单
     * @param payWay 支付方式
     */
    private fun payChannel(payWay: Int) {
        val mPayBean = mPayBean
        // Resets pay state so another method can be tapped.
        if (mPayBean == null) {
            Log.d(TAG, "payBean is null")
            endPay()
            return
        }
        val request = PayChannelRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<Boolean>>() {
            override fun onRequestDefeat(bean: ResponseBean<*>?) {
                // 查询失败时默认开启桥接支付
                this@PayActivity.isOpenBridgePay = true
                // On failure bridge pay stays on and the order is placed anyway.
                continuePlaceOrder(payWay)
                Log.d(TAG, bean?.msg.toString())
            }

            override fun onRequestSuccess(bean: ResponseBean<Boolean>?) {
                // A null data also means on; only an explicit false makes handleWechatPay and
                // handleAliOrHuaBeiPay skip the bridge.
                this@PayActivity.isOpenBridgePay = bean?.data ?: true
                continuePlaceOrder(payWay)
            }
        })
        val params = mutableMapOf(
            // 游戏id
            "game_id" to mPayBean.game_id
        )
        // Sent as GET without a timestamp, unlike the other requests here, which are POSTs.
        request.sendGetRequestWithoutTimestamp(params)
    }

    /**
     * 查询支付方式
     */
    private fun payTypes() {
        val mPayBean = mPayBean
        if (mPayBean == null) {
            Log.d(TAG, "payBean is null")
            // Without payBean no methods are loaded and the list stays empty, so nothing can be
            // tapped.
            return
        }
        val request = PayTypesRequest()
        request.setCallBack(object :
            AbsBaseRequest.CallBack<ResponseBean<ArrayList<PayListBean>>>() {
            override fun onRequestDefeat(bean: ResponseBean<*>?) {
                // Failure only logs; the list keeps its current items.
                Log.d(TAG, bean?.msg.toString())
            }

            override fun onRequestSuccess(bean: ResponseBean<ArrayList<PayListBean>>?) {
                val data = bean?.data ?: return
                // An empty list is ignored, keeping whatever the adapter already shows.
                if (data.isEmpty()) return
                payListAdapter?.apply {
                    // Empties the previous list object and then swaps in the new one before
                    // redrawing.
                    items?.clear()
                    items = data
                    notifyDataSetChanged()
                }
            }
        })
        val params =
            mutableMapOf("game_id" to mPayBean.game_id, "price" to mPayBean.price, "uid" to mPayBean.userId)
        request.sendPostRequest(params)
    }

    // ================= 下单响应分发 =================
    /** 支付下单返回后的总入口，根据支付方式发起对应的支付。 */
    private fun handlePayResponse(data: PayResponseBean?) {
        // Missing order data becomes an empty string; validatePayResponse has already rejected a
        // blank order for every type except 2, which uses mWeb_url instead.
        val orderValue = data?.order.orEmpty()
        // 5, 6, 22 and 24 come from submitOrder, 1, 2 and 12 from handleNativePay; any other value
        // launches nothing.
        when (payType) {
            1, 12 -> handleAliOrHuaBeiPay(orderValue)
            2 -> handleWechatPay(data)
            5 -> handleNowAliPay(orderValue)
            6 -> handleNowWechatPay(orderValue)
            22 -> unionAliMin(orderValue)
            24 -> unionWechatH5(orderValue)
        }
    }

    // ================= 现在支付（BramelioPlugin） =================
    /** 现在支付：支付宝 */
    private fun handleNowAliPay(orderValue: String) {
        // attach binds the manager to this activity before each payment; if the plugin is null no
        // payment starts, though the callback below is still set.
        nowPayManager?.attach(this)
        nowPayManager?.let { manager ->
            val plugin = manager.plugin
            if (plugin != null) {
                plugin.setCustomLoading(manager.customLoading)
                    .setCallResultReceiver(manager)
                    .pay(orderValue)
                // payType and order are copied onto the manager only after pay() is called; the
                // plugin posts its result to the main looper, so the manager has them by then.
                manager.payType = payType
                manager.order = order
            }
        }
        // The manager reports back through payResultSuccess or payResultError; 5 is not a polled
        // type, so only this callback closes the flow.
        nowPayManager?.callback = this
    }

    /** 现在支付：微信 */
    private fun handleNowWechatPay(orderValue: String) {
        nowPayManager?.attach(this)
        nowPayManager?.let { manager ->
            val plugin = manager.plugin
            if (plugin != null) {
                // Same chain as the Alipay case plus setMiniProgramEnv(0).
                plugin.setCustomLoading(manager.customLoading)
                    .setMiniProgramEnv(0)
                    .setCallResultReceiver(manager)
                    .pay(orderValue)
                manager.payType = payType
                manager.order = order
            }
        }
        // 6 is also outside POLLING_PAY_TYPES, so only this callback ends the flow.
        nowPayManager?.callback = this
    }

    // ================= 微信H5 =================
    /** 微信H5支付，云机环境下优先通过桥接下发，失败时回退到本地H5支付 */
    private fun handleWechatPay(data: PayResponseBean?) {
        // Empty strings stand in for nulls here; validatePayResponse already required a non-blank
        // mWeb_url for type 2.
        val webUrl = data?.mWeb_url.orEmpty()
        val referer = data?.referer.orEmpty()
        // The bridge is tried only when the server allowed it and the device is a cloud env;
        // elsewhere the local web page opens directly.
        if (isOpenBridgePay && isCloudEnv) {
            // Fallback for a missing bridge class or a failed call: opens the local WeChat page,
            // which also ends pay state.
            val onBridgeFailure: (Throwable) -> Unit = {
                Log.e(TAG, "handleWechatPay: $it")
                weChatH5(url = webUrl, referer = referer)
            }
            var isSent = false
            // The bridge class is checked and called by name through reflection, so it need not be
            // present at runtime.
            if (!SdkReflectUtils.classExists("com.cloud.bridge.BridgeManager")) {
                onBridgeFailure(ClassNotFoundException("com.cloud.bridge.BridgeManager"))
            } else {
                // 微信H5：传 url、支付方式 2 和 referer
                val result = SdkReflectUtils.callStaticResult<Any>(
                    "com.cloud.bridge.BridgeManager", "sendPayMessage", webUrl, 2, referer
                )
                result.exceptionOrNull()?.let {
                    GMLogUtils.w("BridgeSdkHelper", "call BridgeManager failed: sendPayMessage, $it")
                }
                // The same exception is logged as a warning and then passed to the fallback.
                result.exceptionOrNull()?.let(onBridgeFailure)
                // True only when the reflective call returned without error; the spinner and 10 s
                // timeout then wait until onPause and onResume start polling.
                isSent = result.isSuccess
            }
            if (isSent) {
                startProgressAnimation()
                startBridgePayTimeout()
            }
            // Returns in both outcomes; in the failure case the fallback has already run.
            return
        }
        weChatH5(url = webUrl, referer = referer)
    }

    /** 支付宝/花呗，云机环境下优先通过桥接下发，失败时回退到本地支付 */
    private fun handleAliOrHuaBeiPay(orderValue: String) {
        if (isOpenBridgePay && isCloudEnv) {
            // The fallback registers this activity as PayLauncher's callback and launches locally
            // with the current order number.
            val onBridgeFailure: (Throwable) -> Unit = {
                Log.e(TAG, "handleAliOrHuaBeiPay: $it")
                PayLauncher.callback = this@PayActivity
                PayLauncher.launch(this@PayActivity, orderValue, payType, order)
            }
            var isSent = false
            if (!SdkReflectUtils.classExists("com.cloud.bridge.BridgeManager")) {
                onBridgeFailure(ClassNotFoundException("com.cloud.bridge.BridgeManager"))
            } else {
                // 支付宝/花呗：传订单信息和支付方式 1
                val result = SdkReflectUtils.callStaticResult<Any>(
                    "com.cloud.bridge.BridgeManager", "sendPayMessage", orderValue, 1
                )
                result.exceptionOrNull()?.let {
                    GMLogUtils.w("BridgeSdkHelper", "call BridgeManager failed: sendPayMessage, $it")
                }
                result.exceptionOrNull()?.let(onBridgeFailure)
                isSent = result.isSuccess
            }
            // After a send, types 1 and 12 count as bridge cloud pay, so returning to this page
            // starts polling; if the page never pauses, the timeout ends pay state after 10 s.
            if (isSent) {
                startProgressAnimation()
                startBridgePayTimeout()
            }
        } else {
            // Local path: the result arrives through PayCallback.
            PayLauncher.callback = this@PayActivity
            PayLauncher.launch(this, orderValue, payType, order)
        }
    }

    // 支付宝小程序
    private fun unionAliMin(orderValue: String) {
        // getPackageInfo throws NameNotFoundException when the app is absent, which leaves
        // isInstalled false.
        var isInstalled = false
        try {
            packageManager.getPackageInfo("com.eg.android.AlipayGphone", 0)
            isInstalled = true
        } catch (_: PackageManager.NameNotFoundException) {

        }
        if (isInstalled) {
            val request = AppPayRequest()
            request.type = "04"
            request.orderInfo = orderValue
            AppPayClient.getInstance(this).pay(request)
            // Pay state is cleared right after the handoff; as 22 is a polled type, the result
            // comes from polling when the page resumes.
            endPay()
        } else {
            notInstall("xqhy_pay_alipay_not_installed")
        }
    }

    // 微信H5
    private fun unionWechatH5(orderValue: String) {
        var isInstalled = false
        try {
            packageManager.getPackageInfo("com.tencent.mm", 0)
            isInstalled = true
        } catch (_: PackageManager.NameNotFoundException) {

        }
        // The order data is opened as a URL in WechatPayWebActivity without a referer, unlike
        // weChatH5; 24 is polled on resume.
        if (isInstalled) {
            val intent = Intent(this, WechatPayWebActivity::class.java)
            intent.putExtra("URL", orderValue)
            startActivity(intent)
            endPay()
        } else {
            notInstall("xqhy_pay_wechat_not_installed")
        }
    }

    /** 校验下单返回的支付参数。 */
    private fun validatePayResponse(data: PayResponseBean?): Boolean {
        // WeChat H5 (2) needs a web URL; every other type needs the order string.
        if (payType == 2) {
            if (data?.mWeb_url.isNullOrBlank()) {
                finishPayWithOrderError("微信支付链接异常")
                return false
            }
            return true
        }
        if (data?.order.isNullOrBlank()) {
            finishPayWithOrderError("支付信息异常")
            return false
        }
        return true
    }

    /**
     * 启动微信H5支付页面
     */
    private fun weChatH5(url: String, referer: String) {
        // Same install probe as the union paths; without the app the page closes with a toast.
        var isInstalled = false
        try {
            packageManager.getPackageInfo("com.tencent.mm", 0)
            isInstalled = true
        } catch (_: PackageManager.NameNotFoundException) {

        }
        if (isInstalled) {
            val intent = Intent(this, WechatPayWebActivity::class.java)
            intent.putExtra("URL", url)
            intent.putExtra("referer", referer)
            startActivity(intent)
            endPay()
        } else {
            notInstall("xqhy_pay_wechat_not_installed")
        }
    }

    /**
     * Shows the named string resource, resets pay state and closes the page, since the chosen
     * method cannot run.
     */
    private fun notInstall(messageName: String) {
        GMToastUtils.show(PayResourceUtils.getString(this, messageName))
        endPay()
        finish()
    }

    // ================= 云机桥接支付 =================

    private fun isBridgeCloudPay(): Boolean {
        // Checks configuration and type only, not whether a bridge send actually succeeded.
        return isOpenBridgePay && isCloudEnv && BRIDGE_CLOUD_PAY_TYPES.contains(payType)
    }

    private fun isRunningOnEmulator(): Boolean {
        // Combines the live EmulatorUtils check with the DeviceEnvironment value read at
        // construction.
        return EmulatorUtils.isEmulator() || isEmulator
    }

    // 下单失败统一出口：回调失败并关闭页面
    private fun finishPayWithOrderError(msg: String, showToast: Boolean = false) {
        // Reports the order error first, then resets state and closes, so the caller hears of the
        // failure even when no toast is shown.
        GMPayManager.payOrderErrorCallback(msg)
        if (showToast) GMToastUtils.show(msg)
        endPay()
        finish()
    }

    // 结束支付：取消超时、重置状态并收起Loading动画
    private fun endPay() {
        // Each step does nothing when already reset, so endPay can follow an earlier reset, e.g.
        // when stopPayResultPolling runs after pay has ended.
        cancelBridgePayTimeout()
        isPaying = false
        stopProgressAnimation()
    }

    /** 跳转扫码支付页
     * @param payWay 1支付宝 2微信
     */
    private fun startCodeActivity(payWay: Int) {
        val intent = Intent(this, PayCodeActivity::class.java)
        // Maps 1 to 3 and 2 to 4 for the code page; any other id also becomes 3, though
        // handleNativePay refuses 12 before this.
        val type = when (payWay) {
            1 -> 3
            2 -> 4
            else -> 3
        }
        intent.putExtra("payType", type)
        intent.putExtra("payBean", this.mPayBean)
        // 将原始自定义参数以 JSON 字符串形式透传给 PayCodeActivity
        mParam?.let { intent.putExtra("customParam", JsonConverter.objectToJson(it)) }
        startActivity(intent)
        // This page closes; the code page continues the flow with its own copy of payBean and the
        // custom params.
        finish()
    }

    /** 拉起三方支付后无直接回调的支付方式及云机桥接支付，需轮询查询订单状态 */
    private fun shouldPollingPayResult(): Boolean {
        // Needs an order number and either a polled type (2, 22, 24) or bridge cloud pay with 1 or
        // 12; e.g. type 5 is never polled.
        return !order.isBlank() && (POLLING_PAY_TYPES.contains(payType) || isBridgeCloudPay())
    }

    private fun shouldShowSubmitLoading(payWay: Int): Boolean {
        // True only when payWay is 2.
        return payWay != 1 && payWay == 2
    }

    /** 启动桥接支付超时定时器，防止 sendPayMessage 成功后无响应导致一直转圈。 */
    private fun startBridgePayTimeout() {
        cancelBridgePayTimeout()
        val runnable = Runnable {
            // Cleared first so a later cancelBridgePayTimeout does not try to remove a runnable
            // that has already run.
            bridgePayTimeoutRunnable = null
            if (isFinishing) return@Runnable
            // 正在轮询支付结果时由查询接口负责后续逻辑，不在此处强制结束
            if (!isPaying || isPollingPayResult) return@Runnable
            Log.e(TAG, "Bridge pay timeout")
            endPay()
            GMToastUtils.show(PayResourceUtils.getString(this@PayActivity, "xqhy_pay_timeout_retry"))
        }
        bridgePayTimeoutRunnable = runnable
        // Only one timeout is pending at a time, because cancelBridgePayTimeout removed the
        // previous one above.
        bridgePayTimeoutHandler.postDelayed(runnable, BRIDGE_PAY_TIMEOUT_MILLIS)
    }

    private fun cancelBridgePayTimeout() {
        bridgePayTimeoutRunnable?.let(bridgePayTimeoutHandler::removeCallbacks)
        bridgePayTimeoutRunnable = null
    }

    /** 查询到支付成功：回调成功、删除本地订单并结束轮询 */
    private fun handlePayStatusSuccess(orderValue: String) {
        GMPayManager.paySuccessCallback(payType, orderValue)
        PayOrderSql.delete(orderValue)
        stopPayResultPolling()
        if (orderValue == order) {
            finish()
        }
        Log.d(TAG, "query pay success $orderValue")
    }

    // 启动支付结果轮询：显示 loading，延迟后查询订单状态
    private fun startPayResultPolling() {
        // Polling takes over from the bridge timeout, whose runnable would otherwise still be
        // pending.
        cancelBridgePayTimeout()
        // A repeat onResume while polling keeps the count and the queued query, only making sure
        // the spinner is shown.
        if (isPollingPayResult) {
            startProgressAnimation()
            return
        }
        isPollingPayResult = true
        startProgressAnimation()
        checkOrderNum = 0
        // Drops any stale query before scheduling the first one 500 ms later.
        weakHandler.removeCallbacksAndMessages(null)
        weakHandler.sendEmptyMessageDelayed(0, 500)
    }

    // 未查询到支付成功：未达最大次数时延迟重试，否则结束轮询并回调失败
    private fun retryOrFinishPayQuery(orderValue: String) {
        // checkOrderNum reaches 3 on the third query: counts 1 and 2 reschedule, 3 stops.
        if (checkOrderNum >= 3) {
            stopPayResultPolling()
            // The failure callback and close fire only if the queried order is still the current
            // one.
            if (orderValue == order) {
                GMPayManager.payErrorCallback(PayResourceUtils.getString(this, "xqhy_pay_fail"))
                finish()
            }
        } else {
            // Next query after 1000 ms; handleMessage queries the order field, which may differ
            // from orderValue if a new order was placed meanwhile.
            weakHandler.sendEmptyMessageDelayed(0, 1000)
        }
        Log.d(TAG, "query pay not success $orderValue")
    }

    private fun stopPayResultPolling() {
        // Cleared before endPay so the timeout runnable and the back button see polling as over.
        isPollingPayResult = false
        weakHandler.removeCallbacksAndMessages(null)
        endPay()
    }

    private fun startProgressAnimation() {
        // Skips restarting, so an animation already running does not jump back to its first frame.
        if (mIvLoading.visibility == View.VISIBLE && mIvLoading.animation != null) {
            return
        }
        mIvLoading.visibility = View.VISIBLE
        mIvLoading.startAnimation(mLoadAnim)
    }

    private fun stopProgressAnimation() {
        // Skips when nothing is showing; clearAnimation also makes getAnimation return null, which
        // the back-button check reads.
        if (mIvLoading.visibility == View.GONE && mIvLoading.animation == null) {
            return
        }
        mIvLoading.clearAnimation()
        mIvLoading.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // 页面返回后自动查询订单状态
        if (shouldPollingPayResult()) {
            // Coming back from the payment app, web page or bridge is what starts polling for the
            // types without a callback.
            Log.e(TAG, "onResume: 开始查询支付结果")
            startPayResultPolling()
        }
    }

    override fun onPause() {
        // Leaving the page, e.g. for a payment app, cancels the timeout so it cannot end pay state
        // while the user is paying elsewhere; onResume then polls instead.
        super.onPause()
        // 进后台时取消桥接支付超时定时器
        cancelBridgePayTimeout()
    }

    override fun onDestroy() {
        // Lets the NowPay plugin release this activity before the handlers are cleared.
        nowPayManager?.plugin?.onActivityDestroy()
        cancelBridgePayTimeout()
        // Drops queued queries so no poll runs after destruction.
        weakHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /** 支付回调：支付成功 */
    override fun payResultSuccess() {
        // Direct callbacks from PayLauncher or NowPayManager end any polling too, so a queued
        // status query cannot report a second result.
        weakHandler.removeCallbacksAndMessages(null)
        isPollingPayResult = false
        PayOrderSql.delete(order)
        endPay()
        finish()
        Log.d(TAG, "pay success $order")
    }

    /** 支付回调：支付失败或取消 */
    override fun payResultError() {
        // Failure and cancel get the same cleanup as success, including deleting the local order
        // record; only the log differs.
        weakHandler.removeCallbacksAndMessages(null)
        isPollingPayResult = false
        PayOrderSql.delete(order)
        endPay()
        finish()
        Log.d(TAG, "pay fail $order")
    }
}
