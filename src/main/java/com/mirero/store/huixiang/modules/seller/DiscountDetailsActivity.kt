/*
 * Shows one seller coupon passed in through the intent and lets the seller delete it. initView
 * reads the coupon from the "coupon" extra, copies its fields into text views, then wires the
 * clicks. A delete tap opens DeleteDiscountDialog; its confirm callback sends the id to
 * HXPresent.deleteCoupon, and the answer returns through onSuccess, which reports RESULT_OK and
 * closes the screen. The dialog must exist before initEvent runs, because initEvent registers the
 * confirm listener on it.
 */
package com.mirero.store.huixiang.modules.seller

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.SellerCouponsListBean
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.view.dialog.DeleteDiscountDialog

import org.jetbrains.anko.startActivity

class DiscountDetailsActivity: BaseActivity(), HXContract.View{
    /**
     * Set once in initView from the intent extra; the click handlers read its id later.
     */
    private var coupon: SellerCouponsListBean? = null
    private var deleteDialog: DeleteDiscountDialog? = null
    /**
     * Created in beForSetContentView; the dialog's confirm callback uses it to send the delete
     * request.
     */
    private var present: HXPresent? = null

    override fun getTitleType(): PublicTitleData
            = PublicTitleData(1, "优惠券详情")

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {
        deleteDialog = DeleteDiscountDialog(this)
        // The cast is to a non-null type, so a missing or mismatched extra throws here rather than
        // leaving coupon null.
        coupon = intent.getSerializableExtra("coupon") as SellerCouponsListBean
        coupon?.apply {
            // A send count of -1 is shown as a fixed label instead of the number; tv_send_total
            // below applies the same rule.
            findViewById<TextView>(R.id.tv_send_num).text = if(sendnums == -1) "无限制" else sendnums.toString()
            findViewById<TextView>(R.id.tv_lead_num).text = leadnums.toString()
            findViewById<TextView>(R.id.tv_use_num).text = usenums.toString()
            findViewById<TextView>(R.id.tv_name).text = name
            findViewById<TextView>(R.id.tv_link).text = linkremark
            findViewById<TextView>(R.id.tv_money).text = "¥${preferentialamount}"
            findViewById<TextView>(R.id.tv_limit).text = "¥${amount}"
            findViewById<TextView>(R.id.tv_send_total).text = if(sendnums == -1) "无限制" else sendnums.toString()
            // Zero shows the no-limit label; any other value is shown per person, e.g. receivenums
            // 3 gives "每人限领3次".
            findViewById<TextView>(R.id.tv_lead_limit).text = if(receivenums == 0) "无次数限制" else "每人限领${receivenums}次"
            findViewById<TextView>(R.id.tv_time).text = "$starttime - $endtime"
            findViewById<TextView>(R.id.tv_remark).text = remark
        }
        initEvent()
    }

    private fun initEvent() {
        findViewById<LinearLayout>(R.id.ll_discount_leading).setOnClickListener {
            // Both rows open the same list screen, and the isUsed flag selects which list it
            // shows: false here, true for the used row.
            startActivity<LeadingListActivity>("couponId" to coupon?.id,"isUsed" to false)
        }
        findViewById<LinearLayout>(R.id.ll_discount_used).setOnClickListener {
            startActivity<LeadingListActivity>("couponId" to coupon?.id,"isUsed" to true)
        }
        findViewById<TextView>(R.id.tv_button_del).setOnClickListener {
            if(coupon != null){
                // The dialog hands this id back through onConfirm when the seller confirms.
                deleteDialog?.showNotice(coupon!!.id, 0)
            }
        }
        deleteDialog?.setOnNoticeConfirmListener(object : DeleteDiscountDialog.OnNoticeConfirmListener{
            override fun onConfirm(id: String) {
                present?.deleteCoupon(id)
            }
        })
    }

    override fun onSuccess(flag: String?, data: Any?) {
        // Only the delete-coupon flag is handled; every other flag falls to the empty branch.
        when (flag== HXContract.DELETECOUPON){
        // apply runs only when data is a non-null String, so a null payload shows no toast and
        // keeps the screen open.
        true -> (data as String?)?.apply {
            Toast.makeText(this@DiscountDetailsActivity, "优惠券删除成功", Toast.LENGTH_SHORT).show()
            setResult(Activity.RESULT_OK)
            finish()
         }
            false -> {}
        }
        }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        Toast.makeText(this,string!!,Toast.LENGTH_SHORT).show()
    }

    override fun onNetError(isNetError: Boolean) {
            // Only a real network error shows a toast; false does nothing.
            if (isNetError)
            {
                Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
            }
    }

    override fun getLayoutResource(): Int = R.layout.activity_discount_details
}
