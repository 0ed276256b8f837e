/*
 * Collects a refusal reason for the item whose id showNotice stored, then passes the reason and
 * the id to a listener. showNotice shows the dialog first so the views exist, saves the id and
 * clears any reason left from an earlier use. A confirm with an empty box shows a toast and keeps
 * the dialog open.
 */
package com.mirero.store.huixiang.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import com.mirero.store.huixiang.R
import kotlinx.android.synthetic.main.dialog_refuse_edit.*

/**
 * 拒绝退款，填写原因
 * */
class RefuseEditDialog(context: Context) : Dialog(context, R.style.CustomDialog) {

    private var mOnNoticeConfirmListener: OnNoticeConfirmListener? = null
    private var id = ""

    interface OnNoticeConfirmListener {
        fun onConfirm(content: String, id: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_refuse_edit)
        iv_close.setOnClickListener {
            dismiss()
        }
        tv_ok.setOnClickListener {
            val content = et_refuse_reason.text.toString()
            // Only the empty string is refused; a reason made only of spaces passes unchanged.
            if (content.isEmpty()) {
                Toast.makeText(context, "请填写拒绝原因", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            dismiss()
            mOnNoticeConfirmListener?.onConfirm(content, id)
        }
    }

    fun showNotice(id: String) {
        show()
        this.id = id
        et_refuse_reason.setText("")
    }

    fun setOnNoticeConfirmListener(mOnNoticeConfirmListener: OnNoticeConfirmListener) {
        this.mOnNoticeConfirmListener = mOnNoticeConfirmListener
    }
}
