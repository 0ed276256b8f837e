/*
 * Asks the user to confirm deleting an order and returns the confirmed id to
 * OnNoticeConfirmListener. Call setOnNoticeConfirmListener, then showNotice with the id. The
 * confirm button dismisses before notifying, and the close icon dismisses without notifying.
 */
package com.mirero.store.huixiang.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.mirero.store.huixiang.R
import kotlinx.android.synthetic.main.dialog_open_store.*

/**
 *  删除订单提示
 * */
class DeleteOrderDialog(context: Context) : Dialog(context, R.style.CustomDialog) {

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
     * 确认删除提示
     */
    fun showNotice(id: String) {
        // Must come before the text updates, because the views exist only after the first show()
        // has run onCreate.
        show()
        this.id = id
        tv_text.text = "确认删除订单?"
        tv_ok.text = "确认"
    }

    fun setOnNoticeConfirmListener(mOnNoticeConfirmListener: OnNoticeConfirmListener) {
        this.mOnNoticeConfirmListener = mOnNoticeConfirmListener
    }

}
