/*
 * Asks the user to confirm taking a product off the shelf or deleting it, and returns both the id
 * and the action type to OnNoticeConfirmListener. showNotice stores the pair and picks the prompt.
 * The confirm button dismisses and passes the stored pair on, so the caller can tell which action
 * was confirmed.
 */
package com.mirero.store.huixiang.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.mirero.store.huixiang.R
import kotlinx.android.synthetic.main.dialog_open_store.*

/**
 *  下架提示dialog
 * */
class DownShelfNoticeDialog(context: Context) : Dialog(context, R.style.CustomDialog) {

    private var mOnNoticeConfirmListener: OnNoticeConfirmListener? = null
    private var id = ""
    private var type = 1//1下架2删除

    interface OnNoticeConfirmListener {
        fun onConfirm(id: String, type: Int)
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
            mOnNoticeConfirmListener?.onConfirm(id,type)
        }
    }


    /**
     * 确认下架/删除提示
     */
    fun showNotice(id: String, type: Int) {
        show()
        this.id = id
        // Stored even when it is neither 1 nor 2; the prompt then keeps its earlier text, but the
        // listener still receives this value.
        this.type = type
        when (type) {
            1 -> {
                tv_text.text = "确认下架此商品?"
                tv_ok.text = "确认"
            }
            2 -> {
                tv_text.text = "确认删除此商品?"
                tv_ok.text = "确认"
            }
        }
    }

    fun setOnNoticeConfirmListener(mOnNoticeConfirmListener: OnNoticeConfirmListener) {
        this.mOnNoticeConfirmListener = mOnNoticeConfirmListener
    }

}
