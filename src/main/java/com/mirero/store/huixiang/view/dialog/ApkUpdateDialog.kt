/*
 * Shows the update notes from an UpdateInfoBean and hands that bean to a listener when the user
 * confirms. showUpdate must run before the buttons matter, because it stores the bean that the
 * confirm handler reads. When ismust is 1, confirm leaves the dialog open and only the cancel
 * button's text changes; otherwise confirm closes the dialog before the listener runs.
 */
package com.mirero.store.huixiang.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.UpdateInfoBean
import kotlinx.android.synthetic.main.dialog_apk_update.*

/**
 * 新版本更新提示；强制更新时确认后留在下载中，关闭即退出
 * */
class ApkUpdateDialog(context: Context) : Dialog(context, R.style.CustomDialog) {

    private var mOnApkDownloadConfirmListener: OnApkDownloadConfirmListener? = null
    private var info: UpdateInfoBean? = null

    interface OnApkDownloadConfirmListener {
        fun onConfirmDownload(info: UpdateInfoBean)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_apk_update)
        setCanceledOnTouchOutside(false)
        tv_cancel.setOnClickListener {
            dismiss()
        }
        tv_ok.setOnClickListener {
            // Until showUpdate has stored a bean there is nothing to report, so a tap does
            // nothing.
            val bean = info ?: return@setOnClickListener
            if (bean.ismust == 1) {
                tv_ok.text = "下载中..."
                // With the button disabled, more taps cannot call the listener again while the
                // dialog stays open.
                tv_ok.isEnabled = false
            } else {
                dismiss()
            }
            mOnApkDownloadConfirmListener?.onConfirmDownload(bean)
        }
    }

    fun showUpdate(info: UpdateInfoBean) {
        // show() comes first because the first show runs onCreate, which inflates the views
        // written to below.
        show()
        this.info = info
        tv_update_info.text = info.tip
        tv_cancel.text = if (info.ismust == 1) "退出" else "以后再说"
    }

    fun setOnApkDownloadConfirmListener(mOnApkDownloadConfirmListener: OnApkDownloadConfirmListener) {
        this.mOnApkDownloadConfirmListener = mOnApkDownloadConfirmListener
    }
}
