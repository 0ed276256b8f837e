/*
 * Shows a notice whose text and button depend on a type code, and tells a listener when the user
 * confirms. showNotice calls show() first, so the first show's onCreate has inflated the layout
 * before the texts are set. A type other than 1 or 3 changes no text, so the layout's text or the
 * previous call's text stays.
 */
package com.mirero.store.huixiang.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.mirero.store.huixiang.R
import kotlinx.android.synthetic.main.dialog_open_store.*

/**
 * 提示：1 开通店铺，3 商品已提交
 * */
class NoticeDialog(context: Context) : Dialog(context, R.style.CustomDialog) {

    private var mOnNoticeConfirmListener: OnNoticeConfirmListener? = null

    interface OnNoticeConfirmListener {
        fun onConfirm()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_open_store)
        iv_close.setOnClickListener {
            dismiss()
        }
        tv_ok.setOnClickListener {
            // The dialog closes on both the close icon and confirm, but only confirm reaches the
            // listener.
            dismiss()
            mOnNoticeConfirmListener?.onConfirm()
        }
    }

    fun showNotice(type: Int) {
        show()
        when (type) {
            1 -> {
                tv_text.text = "您还没有开通店铺，是否立即开通?"
                tv_ok.text = "去开店"
            }
            3 -> {
                tv_text.text = "商品已提交，请等待审核"
                tv_ok.text = "知道了"
            }
        }
    }

    fun setOnNoticeConfirmListener(mOnNoticeConfirmListener: OnNoticeConfirmListener) {
        this.mOnNoticeConfirmListener = mOnNoticeConfirmListener
    }
}
