/*
 * Shows a load-in notice whose only action, the next button, dismisses the dialog and then calls
 * OnNoticeConfirmListener. The caller shows it with show(), and there is no id or text to pass in.
 */
package com.mirero.store.huixiang.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.mirero.store.huixiang.R
import kotlinx.android.synthetic.main.dialog_load_in_notice.*

/**
 * load-in notice dialog
 * */
class LoadInNoticeDialog(context: Context) : Dialog(context, R.style.CustomDialog) {

    private var mOnNoticeConfirmListener: OnNoticeConfirmListener? = null

    interface OnNoticeConfirmListener {
        fun onConfirm()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_load_in_notice)
        // Touching outside does not close the dialog. Cancelling with the back key is not disabled
        // here, and that path skips the listener.
        setCanceledOnTouchOutside(false)
        initEvent()
    }

    private fun initEvent() {
        tv_next.setOnClickListener {
            dismiss()
            mOnNoticeConfirmListener?.onConfirm()
        }
    }

    fun setOnNoticeConfirmListener(mOnNoticeConfirmListener: OnNoticeConfirmListener) {
        this.mOnNoticeConfirmListener = mOnNoticeConfirmListener
    }

}
