/*
 * Asks the user to allow installing unknown apps and tells a listener when they agree. It reuses
 * the store-notice layout. showOpenAuthority shows the dialog before it writes the texts, so the
 * first show's onCreate has already inflated the views.
 */
package com.mirero.store.huixiang.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.mirero.store.huixiang.R
import kotlinx.android.synthetic.main.dialog_open_store.*

/**
 * 请求开启“安装未知应用”权限
 * */
class OpenAuthorityDialog(context: Context) : Dialog(context, R.style.CustomDialog) {

    private var mOnOpenAuthorityConfirmListener: OnOpenAuthorityConfirmListener? = null

    interface OnOpenAuthorityConfirmListener {
        fun onConfirm()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_open_store)
        iv_close.setOnClickListener {
            dismiss()
        }
        tv_ok.setOnClickListener {
            dismiss()
            // The listener is optional: with none set, confirm only closes the dialog.
            mOnOpenAuthorityConfirmListener?.onConfirm()
        }
    }

    fun showOpenAuthority() {
        show()
        tv_text.text = "安装新版本需要开启“安装未知应用”权限，是否去开启?"
        tv_ok.text = "去开启"
    }

    fun setOnOpenAuthorityConfirmListener(mOnOpenAuthorityConfirmListener: OnOpenAuthorityConfirmListener) {
        this.mOnOpenAuthorityConfirmListener = mOnOpenAuthorityConfirmListener
    }
}
