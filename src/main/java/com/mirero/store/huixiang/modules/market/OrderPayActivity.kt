/*
 * Lets the user choose Alipay or WeChat for an order and pay through that SDK, then routes to a
 * result or details screen. The pay button only asks the presenter for payment data; onSuccess
 * gets that data back by flag and starts the SDK call. An Alipay result goes through mHandler and,
 * on status "9000", triggers a status query whose answer opens PayResultActivity. A PayStatusEvent
 * arriving over EventBus also opens that screen. orderId and payType are shared by every step;
 * EventBus registration in initView is paired with unregistration in onDestroy.
 */
package com.mirero.store.huixiang.modules.market

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.OrderPayStatusBean
import com.mirero.store.huixiang.bean.PayResult
import com.mirero.store.huixiang.bean.WXPayBean
import com.mirero.store.huixiang.event.PayStatusEvent
import com.mirero.store.huixiang.modules.mine.OrderDetailsActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class OrderPayActivity : BaseActivity(), HXContract.View {
    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(1, "支付订单")
    }

    /**
     * Created in beForSetContentView; the safe calls below do nothing while it is null.
     */
    private var present: HXPresent? = null
    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    //支付单号
    private var orderId = ""
    //支付方式
    private var payType = 1

    /**
     * wxApi is lateinit and must be created here, before the pay button or onSuccess reads it.
     */
    override fun initView() {
        EventBus.getDefault().register(this)
        orderId = intent.getStringExtra("orderId")
        wxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER")
        //价格
        val tvPrice = findViewById<TextView>(R.id.tv_price)
        tvPrice.text = intent.getStringExtra("price")
        initEvent()
    }

    private fun initEvent() {
        //选择支付方式
        findViewById<LinearLayout>(R.id.ll_pay_zfb).setOnClickListener {
            // payType 1 means Alipay and 2 means WeChat; the two toggles are kept opposite by hand
            // in each listener.
            payType = 1
            val tbZfb = findViewById<ToggleButton>(R.id.tb_zfb)
            tbZfb.isChecked = true
            val tbWx = findViewById<ToggleButton>(R.id.tb_wx)
            tbWx.isChecked = false
        }
        findViewById<LinearLayout>(R.id.ll_pay_wx).setOnClickListener {
            payType = 2
            val tbZfb = findViewById<ToggleButton>(R.id.tb_zfb)
            tbZfb.isChecked = false
            val tbWx = findViewById<ToggleButton>(R.id.tb_wx)
            tbWx.isChecked = true
        }
        //支付
        findViewById<Button>(R.id.bt_pay).setOnClickListener {
            // Only the presenter request is made here; the SDK payment starts in onSuccess once
            // the data returns.
            when (payType) {
                1 -> {
                    if (orderId.isNotEmpty()) {
                        present?.aliPay(orderId)
                    }
                }
                2 -> {
                    // The install check runs before any server request, so a missing client costs
                    // no round trip.
                    val isInstall = wxApi.isWXAppInstalled
                    if (!isInstall) {
                        Toast.makeText(this@OrderPayActivity, "未安装微信客户端", Toast.LENGTH_SHORT).show()
                    } else {
                        present?.wxPay(orderId)
                    }

                }
            }

        }
    }

    //---------------微信支付----------------
    private lateinit var wxApi: IWXAPI

    //---------------支付宝支付--------------
    private fun paySuccess() {
        //获取订单支付状态
        present?.getPayStatus(orderId)

    }

    /**
     * Every Alipay status other than "9000" ends here, opening details for the same order and
     * closing this screen.
     */
    private fun payCancel() {
        startActivity<OrderDetailsActivity>("orderId" to orderId)
        finish()
    }

    /**
     * Built on the main thread, so handleMessage runs on the UI thread even though the Alipay
     * result is posted from a worker thread.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // msg.obj is the map returned by payV2; PayResult reads resultStatus from it.
            val result = msg.obj as Map<String, String>
            val payResult = PayResult(result)
            val resultStatus = payResult.resultStatus
            if (TextUtils.equals(resultStatus, "9000")) {
                paySuccess()
            } else {
                payCancel()
            }
        }
    }

    /**
     * finish() removes the pay screen, so back navigation does not return to it.
     */
    private fun goToNext(type: Int) {
        startActivity<PayResultActivity>("resultCode" to type, "orderId" to orderId)
        finish()
    }

    /**
     * The presenter's flag selects the branch, and the runtime type of data depends on that flag.
     */
    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.ALIPAY -> {
                if (data != null) {
                    val orderInfo = data as String
                    // payV2 blocks until the Alipay flow ends, so it runs on a new thread and its
                    // result reaches the UI through mHandler.
                    val payRunnable = Runnable {
                        val alipay = PayTask(this@OrderPayActivity)
                        val result = alipay.payV2(orderInfo, true)
                        val msg = Message()
                        msg.obj = result
                        mHandler.sendMessage(msg)
                    }
                    val payThread = Thread(payRunnable)
                    payThread.start()

                }
            }
            HXContract.WXPAY -> {
                // Copies the server-supplied, already signed fields into PayReq; sendReq returns
                // no payment outcome here.
                val bean = data as WXPayBean
                val req = PayReq()
                req.appId = bean.app_id
                req.partnerId = bean.partner_id
                req.prepayId = bean.prepay_id
                req.packageValue = bean.package_value
                req.nonceStr = bean.nonce_str
                req.timeStamp = bean.time_stamp
                req.sign = bean.sign
                wxApi.sendReq(req)
            }
            HXContract.GETPAYSTATUS -> {
                val bean = data as OrderPayStatusBean
                // paystate 1 gives resultCode 1; any other value, such as 0 or 2, gives resultCode
                // 0.
                if (bean.paystate == 1) {
                    goToNext(1)
                } else {
                    goToNext(0)
                }
            }
        }
    }

    override fun onFailed(message: String?, isRefreshList: Boolean) {
        Toast.makeText(this, message!!, Toast.LENGTH_SHORT).show()
    }

    override fun onNetError(isNetError: Boolean) {
        if (isNetError) {
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Main thread mode lets startActivity run safely on the UI thread. A status of 0 opens
     * PayResultActivity with resultCode 0, and 2 is ignored. Unlike goToNext, this does not finish
     * the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshEvent(event: PayStatusEvent) {
        if (event.status != 2) {
            startActivity<PayResultActivity>("resultCode" to event.status, "orderId" to orderId)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_order_pay
    }

}
