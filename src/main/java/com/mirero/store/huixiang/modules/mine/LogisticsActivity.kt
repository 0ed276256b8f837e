/*
 * Shows the delivery details of one order and lets the user phone either the courier contact or
 * the shop. `initView` reads `orderId`, `storeId`, `phone` and `type` from the launching intent,
 * sets up the views and asks the presenter for the logistics info. `onSuccess` then fills the
 * time, name and phone fields. Both call paths end in `checkPermission`, which places a call only
 * once `CALL_PHONE` is granted.
 */
package com.mirero.store.huixiang.modules.mine

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.support.design.widget.BottomSheetBehavior
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.LogisticsBean
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.yanzhenjie.permission.AndPermission

class LogisticsActivity : BaseActivity(), HXContract.View {

    override fun getTitleType(): BaseActivity.PublicTitleData =
            BaseActivity.PublicTitleData(4, "物流信息", "", R.mipmap.ic_service)

    private var present: HXPresent? = null

    /**
     * Stays empty when the extra is absent. Empty or "0" both stop the logistics phone row from
     * dialing, and "0" also relabels the two fields as company and tracking number.
     */
    private var storeId = ""

    /**
     * When this stays empty, the sheet's call row shows a toast instead of dialing.
     */
    private var phone = ""

    /**
     * Drives the `bs_phone` sheet: the title's right button expands it, and tapping the shade or
     * the call row hides it.
     */
    private var phoneDialog: BottomSheetBehavior<View>? = null

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {
        phoneDialog = BottomSheetBehavior.from(findViewById(R.id.bs_phone))
        // May be null when the extra is missing; it is passed on to `logisticsInfo` as is.
        val orderId = intent.getStringExtra("orderId")
        if (intent.hasExtra("storeId")) {
            storeId = intent.getStringExtra("storeId")
            if (storeId == "0") {
                findViewById<TextView>(R.id.tv_logistics_name).text = "物流公司"
                findViewById<TextView>(R.id.tv_logistics_phone).text = "物流单号"
            }

        }

        if (intent.hasExtra("phone")) {
            phone = intent.getStringExtra("phone")
            findViewById<TextView>(R.id.tv_call_phone).text = "呼叫 $phone"
        }

        // A `type` of 1 hides the right title button, so the phone sheet cannot be opened; the
        // default 0 keeps it.
        if (intent.getIntExtra("type", 0) == 1) {
            findViewById<LinearLayout>(R.id.ll_public_right).visibility = View.GONE
        }

        // The reply comes back through `onSuccess` under `HXContract.LOGISTICSINFO`.
        present?.logisticsInfo(orderId)

        findViewById<LinearLayout>(R.id.ll_logistics_phone).setOnClickListener { //物流电话
            if (storeId.isNotEmpty()) { //非平台物流 可联系店铺
                if (storeId != "0") {
                    // Dials whatever `tv_phone` shows; `onSuccess` sets it from `bean.tel`, and
                    // before that it holds the layout's own text.
                    checkPermission(findViewById<TextView>(R.id.tv_phone).text.toString())
                }
            }
        }

        findViewById<LinearLayout>(R.id.ll_public_right).setOnClickListener { phoneDialog?.state = BottomSheetBehavior.STATE_EXPANDED }

        findViewById<LinearLayout>(R.id.bs_phone_view).setOnClickListener { // 点击阴影处隐藏弹框
            phoneDialog?.state = BottomSheetBehavior.STATE_HIDDEN
        }

        // 联系客服
        findViewById<LinearLayout>(R.id.ll_call_phone).setOnClickListener {
            // The sheet is hidden first, so it closes whether or not a number exists.
            phoneDialog?.state = BottomSheetBehavior.STATE_HIDDEN
            if (phone.isEmpty()) {
                Toast.makeText(this, "店铺电话不存在", Toast.LENGTH_SHORT).show()
            } else {
                checkPermission(phone)
            }
        }
    }

    /**
     * The `onDenied` branch is empty, so a refused permission ends with no call and no message.
     */
    private fun checkPermission(tel: String) {
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.CALL_PHONE)
                .onGranted { permission ->
                    val intent = Intent(Intent.ACTION_CALL)
                    intent.data = Uri.parse("tel:$tel")
                    startActivity(intent)
                }.onDenied { permissions ->
                }.start()
    }

    override fun getLayoutResource(): Int = R.layout.activity_logistics

    /**
     * Other flags and null data leave the views untouched.
     */
    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.LOGISTICSINFO -> {
                data?.let {
                    val bean = data as LogisticsBean
                    // The time is appended right after the label with no separator.
                    findViewById<TextView>(R.id.tv_order_explain).text = "预计送达时间" + bean.time
                    findViewById<TextView>(R.id.tv_name).text = bean.name
                    findViewById<TextView>(R.id.tv_phone).text = bean.tel
                }
            }
        }
    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        Toast.makeText(this, string!!, Toast.LENGTH_SHORT).show()
    }

    override fun onNetError(isNetError: Boolean) {
        // A false `isNetError` shows nothing.
        if (isNetError) Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
    }

}
