/*
 * Collects an arrival date, a contact name and a phone number for one order, then asks the
 * presenter to mark that order as delivered. A bottom sheet holds a date picker, and its OK button
 * writes the chosen date as text into tv_time_select. Submit checks the fields in a fixed order
 * and stops at the first one that fails. When the DELIVERORDER success returns non-null data, the
 * screen posts an OrderListChangeEvent with the same order id and closes.
 */
package com.mirero.store.huixiang.modules.seller

import android.support.design.widget.BottomSheetBehavior
import android.view.View
import android.widget.Toast

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.event.OrderListChangeEvent
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.RegularUtil

import kotlinx.android.synthetic.main.activity_logistics_edit.*

import org.greenrobot.eventbus.EventBus

class LogisticsEditActivity : BaseActivity(), HXContract.View {
    private var timeBottomSheet: BottomSheetBehavior<View>? = null
    private var present: HXPresent? = null
    /**
     * Filled in initView from the launching intent; the same value goes into the request and into
     * the change event.
     */
    private var orderId: String = ""

    override fun getTitleType(): PublicTitleData? {
        return PublicTitleData(1, "填写信息")
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_logistics_edit
    }

    override fun beForSetContentView() {
        // Created before the content view, so it already exists when any click listener runs.
        present = HXPresent(this)
    }

    override fun initView() {
        orderId = intent.getStringExtra("orderId")
        timeBottomSheet = BottomSheetBehavior.from(findViewById(R.id.bs_time_view))
        ll_send_time.setOnClickListener { timeBottomSheet?.setState(BottomSheetBehavior.STATE_EXPANDED) }
        v_empty_time.setOnClickListener { timeBottomSheet?.setState(BottomSheetBehavior.STATE_HIDDEN) }
        iv_time_close.setOnClickListener { timeBottomSheet?.setState(BottomSheetBehavior.STATE_HIDDEN) }
        bt_time_ok.setOnClickListener {
            // Formats the picked date as yyyy-MM-dd
            val sb = StringBuilder()
            sb.append(dp_time.year)
            sb.append("-")
            // DatePicker months are zero-based, hence the plus one; single digits get a leading
            // zero, so month 2 becomes "03" and day 5 becomes "05".
            if (dp_time.month + 1 < 10) {
                sb.append("0" + (dp_time.month + 1))
            } else {
                sb.append(dp_time.month + 1)
            }
            sb.append("-")
            if (dp_time.dayOfMonth < 10) {
                sb.append("0" + (dp_time.dayOfMonth))
            } else {
                sb.append(dp_time.dayOfMonth)
            }
            tv_time_select.text = sb.toString()
            timeBottomSheet?.setState(BottomSheetBehavior.STATE_HIDDEN)
        }
        bt_submit.setOnClickListener {
            // The label stays empty until the OK button is pressed, so this check means a date was
            // picked.
            if (tv_time_select.text.isEmpty()) {
                Toast.makeText(this, "请选择到达时间", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (et_people.text.isEmpty()) {
                Toast.makeText(this, "请输入联系人", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (et_phone.text.isEmpty()) {
                Toast.makeText(this, "请输入联系电话", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Reached only for a non-empty number, so an empty field gets its own message.
            if (!RegularUtil.isChinaPhoneLegal(et_phone.text.toString())) {
                Toast.makeText(this, "联系电话不正确", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            present?.deliverOrder(orderId, et_people.text.toString(), et_phone.text.toString(), tv_time_select.text.toString())
        }
    }

    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.DELIVERORDER -> {
                // A success with null data shows nothing and keeps the screen open.
                if (data != null) {
                    data as String
                    Toast.makeText(this, "发货成功", Toast.LENGTH_SHORT).show()
                    EventBus.getDefault().post(OrderListChangeEvent(orderId))
                    finish()
                }
            }
        }
    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        // Shows the presenter's message text as it is.
        Toast.makeText(this, string!!, Toast.LENGTH_SHORT).show()
    }

    override fun onNetError(isNetError: Boolean) {
        // When the flag is false, nothing is shown.
        if (isNetError) {
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
        }
    }

}
