/*
 * Asks the user to confirm deleting one employee and returns the confirmed id to
 * OnNoticeConfirmListener. showNotice shows the dialog, keeps the id and sets the prompt. The
 * confirm button dismisses and then passes that id on, while the close icon only dismisses.
 */
package com.mirero.store.huixiang.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.mirero.store.huixiang.R
import kotlinx.android.synthetic.main.dialog_open_store.*

/**
 *  delete employ dialog
 * */
class DeleteEmployDialog(context: Context) : Dialog(context, R.style.CustomDialog) {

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
        show()
        // Overwrites the id from any earlier showing, so one instance can be reused for different
        // employees.
        this.id = id
        tv_text.text = "确认删除该员工?"
        tv_ok.text = "确认"
    }

    fun setOnNoticeConfirmListener(mOnNoticeConfirmListener: OnNoticeConfirmListener) {
        this.mOnNoticeConfirmListener = mOnNoticeConfirmListener
    }

}
