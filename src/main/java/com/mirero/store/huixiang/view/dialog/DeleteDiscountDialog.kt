/*
 * Asks the user to confirm deleting a coupon, deleting an activity or stopping an activity, and
 * returns the confirmed id to OnNoticeConfirmListener. showNotice picks the prompt by type and
 * stores the id. The confirm button dismisses and then passes that id on, while the close icon
 * only dismisses.
 */
package com.mirero.store.huixiang.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.mirero.store.huixiang.R
import kotlinx.android.synthetic.main.dialog_open_store.*

/**
 *  delete discount dialog
 * */
class DeleteDiscountDialog(context: Context) : Dialog(context, R.style.CustomDialog) {

    private var mOnNoticeConfirmListener: OnNoticeConfirmListener? = null
    private var id = ""

    interface OnNoticeConfirmListener {
        fun onConfirm(id: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_open_store)
        initEvent()
    }

    private fun initEvent() {
        iv_close.setOnClickListener {
            dismiss()
        }
        tv_ok.setOnClickListener {
            dismiss()
            mOnNoticeConfirmListener?.onConfirm(id)
        }
    }


    /**
     * 确认删除/停止提示
     */
    fun showNotice(id: String, type: Int) {
        show()
        this.id = id
        // Type 0 is the coupon, 1 is deleting an activity and 2 is stopping one; any other value
        // leaves the texts as the layout or the previous call left them.
        when (type) {
            0 -> {
                tv_text.text = "确认删除该优惠券?"
                tv_ok.text = "确认"
            }
            1 -> {
                tv_text.text = "确认删除该活动?"
                tv_ok.text = "确认"
            }
            2 -> {
                tv_text.text = "确认停止该活动?"
                tv_ok.text = "确认"
            }
        }

    }

    fun setOnNoticeConfirmListener(mOnNoticeConfirmListener: OnNoticeConfirmListener) {
        this.mOnNoticeConfirmListener = mOnNoticeConfirmListener
    }

}
