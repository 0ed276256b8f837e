/*
 * Shows the user agreement and privacy notice in a dialog whose message holds two tappable,
 * colored ranges. Each range opens WebActivity with its own title and id. The agree and cancel
 * buttons set isAgree and then dismiss. The dismiss override passes that flag to the registered
 * listener, so every way of closing the dialog reports a choice.
 */
package com.mirero.store.huixiang.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.modules.mine.WebActivity
import org.jetbrains.anko.startActivity

class AgreementDialog(context: Context):Dialog(context , R.style.CustomDialog) {
    private var mOnButtonClickListener: OnButtonClickListener? = null
    /**
     * Stays false unless agree was tapped, so any other dismissal reports false.
     */
    private var  isAgree = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_agreement_use)

        val str="请您务必谨慎阅读、充分理解“用户协议”和“隐私政策”各条款，包括但不限于为了向您提供即时通讯、内容分享等服务。我们需要收集您的设备信息、操作日志等个人信息。您可以在“我的”中查看、变更、删除个人信息。您可阅读《惠享全诚用户协议》和《惠享全诚隐私政策》了解详细信息。如您同意，请点击“同意”开始接受我们的服务"
        val spannableString = SpannableStringBuilder(str)
        val messageView = findViewById<TextView>(R.id.tv_message)
        // Without LinkMovementMethod, taps never reach the ClickableSpans set below.
        messageView.movementMethod = LinkMovementMethod.getInstance()

        // Offsets are end-exclusive, and the same two ranges are repeated in the color spans. If
        // the message text changes, all four setSpan calls must be updated together.
        spannableString.setSpan(object: ClickableSpan(){
            override fun onClick(p0: View) {
                context.startActivity<WebActivity>("title" to "用户协议", "id" to "3")
            }
        }, 104 , 113, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        spannableString.setSpan(object: ClickableSpan(){
            override fun onClick(p0: View) {
                context.startActivity<WebActivity>("title" to "隐私政策", "id" to "1")
            }
        }, 115 , 124, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FE605F")), 104, 113, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FE605F")), 115, 124, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_message).text = spannableString
        // White highlight hides the tap background that LinkMovementMethod would otherwise draw
        // over the tapped range.
        findViewById<TextView>(R.id.tv_message).highlightColor = Color.parseColor("#FFFFFF")
        initEvent()
    }
    private fun initEvent()  {
        findViewById<TextView>(R.id.tv_agree).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                isAgree = true
                dismiss()
            }
        })
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                isAgree = false
                dismiss()
            }
        })
    }

    /**
     * Cancel and back press also pass through dismiss, so the listener hears every close. If no
     * listener is set yet, the result is dropped.
     */
    override fun dismiss() {
        super.dismiss()
        mOnButtonClickListener?.onDismissState(isAgree)
    }

    fun setOnButtonClickListener(mOnButtonClickListener: OnButtonClickListener) {
        this.mOnButtonClickListener = mOnButtonClickListener
    }

    interface OnButtonClickListener {
        fun onDismissState(isAgree : Boolean)
    }
}
