/*
 * Builds a form for creating a store coupon, checks its fields and hands them to
 * HXPresent.addCoupon, then reacts to the presenter's result callbacks. The coupon type comes from
 * the fragment arguments and decides whether a usage condition must be picked. Taps on the
 * condition row open a picker activity, and its result fills linkId. The host supplies the
 * validity period through setStartAndFinishTime after the time row fires OnTimeSelectListener.
 * Submit reads all of this shared state at once, and success closes the hosting activity.
 */
package com.mirero.store.huixiang.modules.seller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.melbera.lib.base.BaseFragment
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import java.text.SimpleDateFormat

/**
 * Implements HXContract.View, so the presenter created with this fragment reports back through
 * onSuccess, onFailed and onNetError.
 */
class DiscountEditFragment : BaseFragment(), HXContract.View {

    /**
     * Decides whether the condition row is shown and which picker it opens, and is sent to
     * addCoupon as its string form.
     */
    private var type: Int = 0//0=现金券（无条件），1=专区，2=满减券
    /**
     * Stays empty until a picker returns RESULT_OK, so submit rejects types 1 and 2 until then;
     * for type 0 it is sent empty.
     */
    private var linkId: String = ""
    /**
     * Only setStartAndFinishTime fills the period fields; submit parses them as yyyy-MM-dd.
     */
    private var startTime: String = ""
    private var finishTime: String = ""
    /**
     * Null until beForInitView runs; submit calls it with ?., so a click made while it is null
     * sends nothing.
     */
    private var present: HXPresent? = null

    /**
     * The fragment never picks times itself; the host receives the coupon type here and answers
     * through setStartAndFinishTime.
     */
    interface OnTimeSelectListener {
        fun onTimeClick(type: Int)
    }

    companion object {
        // type:0=现金券（无条件），1=专区，2=满减券
        fun newInstance(type: Int, storeId: String): DiscountEditFragment {
            // storeId is stored for every type, but only the type 2 picker reads it back.
            val fragment = DiscountEditFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putString("storeId", storeId)//满减券时传递storeId
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutResource(): Int = R.layout.fragment_discount_add

    override fun initView() {
        // Requires the arguments bundle set by newInstance and throws without one; a missing
        // "type" key falls back to 0.
        type = arguments!!.getInt("type", 0)

        val llCondition: LinearLayout = requireView().findViewById(R.id.ll_discount_condition)
        // Hiding the row for type 0 means linkId can never be set for it, which matches the
        // skipped condition check at submit.
        llCondition.visibility = if (type == 0) View.GONE else View.VISIBLE

        initEvent()
    }

    override fun beForInitView() {
        present = HXPresent(this)
    }

    private fun initEvent() {
        val llTime: LinearLayout = requireView().findViewById(R.id.ll_time)
        llTime.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // With no listener registered the tap does nothing.
                mOnTimeSelectListener?.onTimeClick(type)
            }
        })

        val llCondition: LinearLayout = requireView().findViewById(R.id.ll_discount_condition)
        llCondition.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Type 0 matches no branch. onActivityResult ignores the request codes 6001 and
                // 6002, so both pickers must return "linkId" and "linkName" the same way.
                when (type) {
                    1 -> {//专区
                        val intent = Intent(activity, SpecialAreaActivity::class.java)
                        intent.putExtra("linkId", linkId)
                        startActivityForResult(intent, 6001)
                    }
                    2 -> {//满减券
                        val intent: Intent = Intent(activity, DiscountConditionActivity::class.java)
                        intent.putExtra("storeId", arguments?.getString("storeId"))
                        startActivityForResult(intent, 6002)
                    }
                }
            }
        })

        val btSubmit: Button = requireView().findViewById(R.id.bt_submit)
        btSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val etName: EditText = requireView().findViewById(R.id.et_discount_name)
                // Checks run in a fixed order and stop at the first failure with one toast. Only
                // emptiness is tested, so the number fields reach addCoupon as raw text.
                if (etName.text.isEmpty()) {
                    if (activity != null) {
                        Toast.makeText(activity, "请输入优惠券名称", Toast.LENGTH_SHORT).show()
                    }
                    return
                }
                if (type != 0 && linkId.isEmpty()) {
                    if (activity != null) {
                        Toast.makeText(activity, "请选择使用条件", Toast.LENGTH_SHORT).show()
                    }
                    return
                }
                val etMoney: EditText = requireView().findViewById(R.id.et_discount_money)
                if (etMoney.text.isEmpty()) {
                    if (activity != null) {
                        Toast.makeText(activity, "请输入优惠金额", Toast.LENGTH_SHORT).show()
                    }
                    return
                }
                val etLimitMoney: EditText = requireView().findViewById(R.id.et_limit_money)
                if (etLimitMoney.text.isEmpty()) {
                    if (activity != null) {
                        Toast.makeText(activity, "请输入使用条件金额", Toast.LENGTH_SHORT).show()
                    }
                    return
                }
                val etSendNum: EditText = requireView().findViewById(R.id.et_send_num)
                if (etSendNum.text.isEmpty()) {
                    if (activity != null) {
                        Toast.makeText(activity, "请输入发放数量", Toast.LENGTH_SHORT).show()
                    }
                    return
                }
                val etGetNum: EditText = requireView().findViewById(R.id.et_get_num)
                if (etGetNum.text.isEmpty()) {
                    if (activity != null) {
                        Toast.makeText(activity, "请输入领取数量", Toast.LENGTH_SHORT).show()
                    }
                    return
                }
                if (startTime.isEmpty()) {
                    if (activity != null) {
                        Toast.makeText(activity, "请输入开始时间", Toast.LENGTH_SHORT).show()
                    }
                    return
                }
                if (finishTime.isEmpty()) {
                    if (activity != null) {
                        Toast.makeText(activity, "请输入结束时间", Toast.LENGTH_SHORT).show()
                    }
                    return
                }
                val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                val date1 = sdf.parse(startTime)
                val date2 = sdf.parse(finishTime)
                // Equal days give equal millis and are rejected, so the finish day must come at
                // least one day after the start day.
                if (date1.time >= date2.time) {
                    if (activity != null) {
                        Toast.makeText(activity, "结束时间必须大于开始时间", Toast.LENGTH_SHORT).show()
                    }
                    return
                }
                // Arguments go in the presenter's positional order; the remark is optional and is
                // sent even when it is empty.
                present?.addCoupon(
                        etName.text.toString(),
                        etMoney.text.toString(),
                        etLimitMoney.text.toString(),
                        type.toString(),
                        linkId,
                        etSendNum.text.toString(),
                        etGetNum.text.toString(),
                        startTime,
                        finishTime,
                        requireView().findViewById<EditText>(R.id.et_remark_content).text.toString()
                )
            }
        })
    }

    /**
     * Overwrites both times and shows them as "start - finish". requireView makes this valid only
     * while the view exists.
     */
    fun setStartAndFinishTime(startTime: String, finishTime: String) {
        this.startTime = startTime
        this.finishTime = finishTime
        val tvTime: TextView = requireView().findViewById(R.id.tv_discount_time)
        tvTime.text = "$startTime - $finishTime"
    }

    fun setOnTimeSelectListener(mOnTimeSelectListener: OnTimeSelectListener) {
        this.mOnTimeSelectListener = mOnTimeSelectListener
    }

    private var mOnTimeSelectListener: OnTimeSelectListener? = null

    /**
     * Any OK result, whatever its request code, replaces linkId and the shown condition name;
     * other result codes leave both unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {//判断返回数据是否成功
            linkId = data!!.getStringExtra("linkId")
            val tvLinkName: TextView = requireView().findViewById(R.id.tv_discount_condition)
            tvLinkName.text = data.getStringExtra("linkName")
        }

    }

    /**
     * Acts only on the ADDCOUPON flag with non-null data. The cast throws if data is not a String.
     * On success it sets RESULT_OK on the hosting activity and finishes it.
     */
    override fun onSuccess(flag: String?, data: Any?) {
        if (flag != null)
            if (flag == HXContract.ADDCOUPON) {
                if (data != null) {
                    data as String
                    if (activity != null) {
                        Toast.makeText(activity, "优惠券添加成功", Toast.LENGTH_SHORT).show()
                    }
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                }
            }
    }

    /**
     * The message must be non-null because of !!, and isRefreshList is not used.
     */
    override fun onFailed(string: String?, isRefreshList: Boolean) {
        if (activity != null) {
            Toast.makeText(activity, string!!, Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * A false flag shows nothing.
     */
    override fun onNetError(netError: Boolean) {
        if (netError) {
            if (activity != null) {
                Toast.makeText(activity, "请检查网络连接", Toast.LENGTH_SHORT).show()
            }
        }
    }

}
