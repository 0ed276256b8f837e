/*
 * Asks the user to confirm a refund and, on confirm, hands the id saved by showNotice to a
 * listener. It reuses the store-notice layout and fills its texts after show() has run onCreate.
 */
package com.mirero.store.huixiang.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.mirero.store.huixiang.R
import kotlinx.android.synthetic.main.dialog_open_store.*

/**
 * 同意退款提示
 * */
class ReturnAgreeOrRefusedDialog(context: Context) : Dialog(context, R.style.CustomDialog) {

    private var mOnNoticeConfirmListener: OnNoticeConfirmListener? = null
    private var id = ""

    interface OnNoticeConfirmListener {
        fun onConfirm(id: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_open_store)
        iv_close.setOnClickListener {
            dismiss()
        }
        tv_ok.setOnClickListener {
            dismiss()
            // The id is the one from the latest showNotice call, so a single dialog instance can
            // serve many items.
            mOnNoticeConfirmListener?.onConfirm(id)
        }
    }

    fun showNotice(id: String) {
        show()
        this.id = id
        tv_text.text = "确认同意退款?"
        tv_ok.text = "同意"
    }

    fun setOnNoticeConfirmListener(mOnNoticeConfirmListener: OnNoticeConfirmListener) {
        this.mOnNoticeConfirmListener = mOnNoticeConfirmListener
    }
}
