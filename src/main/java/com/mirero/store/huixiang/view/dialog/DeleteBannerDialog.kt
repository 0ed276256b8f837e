/*
 * Asks the user to confirm deleting one banner and hands the confirmed id to
 * OnNoticeConfirmListener. The caller registers a listener, then calls showNotice with the id. The
 * close icon only dismisses, while the confirm button dismisses and then passes the stored id on.
 */
package com.mirero.store.huixiang.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.mirero.store.huixiang.R
import kotlinx.android.synthetic.main.dialog_open_store.*

/**
 *   delete banner dialog
 * */
class DeleteBannerDialog(context: Context) : Dialog(context, R.style.CustomDialog) {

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
        // show() comes first because the first call runs onCreate, which inflates the layout that
        // the next lines write to.
        show()
        this.id = id
        tv_text.text = "确认删除该Banner?"
        tv_ok.text = "确认"
    }

    fun setOnNoticeConfirmListener(mOnNoticeConfirmListener: OnNoticeConfirmListener) {
        this.mOnNoticeConfirmListener = mOnNoticeConfirmListener
    }

}
