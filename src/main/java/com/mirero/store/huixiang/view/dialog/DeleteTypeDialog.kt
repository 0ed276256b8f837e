/*
 * Asks the user to confirm deleting a category and returns the confirmed id to
 * OnNoticeConfirmListener. showNotice shows the dialog, stores the id and fills in the prompt. The
 * confirm button dismisses and then hands that id on, while the close icon dismisses without
 * calling back.
 */
package com.mirero.store.huixiang.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.mirero.store.huixiang.R
import kotlinx.android.synthetic.main.dialog_open_store.*

/**
 * 删除分类提示
 * */
class DeleteTypeDialog(context: Context) : Dialog(context, R.style.CustomDialog) {

    // Null until setOnNoticeConfirmListener is called, and while it is null a tap on confirm only
    // dismisses the dialog.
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
        this.id = id
        tv_text.text = "确认删除分类?"
        tv_ok.text = "确认"
    }

    fun setOnNoticeConfirmListener(mOnNoticeConfirmListener: OnNoticeConfirmListener) {
        this.mOnNoticeConfirmListener = mOnNoticeConfirmListener
    }

}
