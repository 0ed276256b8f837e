/*
 * Asks whether to cancel a refund request for the id given to showNotice, reusing the open-store
 * layout with replaced text. Confirm dismisses and then gives the stored id to the listener. The
 * close icon only dismisses.
 */
package com.mirero.store.huixiang.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mirero.store.huixiang.R

class CancelReturnOrderDialog (context: Context):Dialog(context , R.style.CustomDialog) {
    private var mOnNoticeConfirmListener: OnNoticeConfirmListener? = null
    private var  id = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_open_store)
        initEvent()
    }

    private fun initEvent()  {

        findViewById<ImageView>(R.id.iv_close).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                dismiss()
            }
        })

        findViewById<TextView>(R.id.tv_ok).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                dismiss()
                // Sends the id set by the latest showNotice, or "" if showNotice was never called.
                mOnNoticeConfirmListener?.onConfirm(id)
            }
        })
    }

    fun showNotice(id :String){
        // show() must come first, because onCreate calls setContentView on the first show. Before
        // that, the findViewById calls below would find nothing.
        show()
        this.id = id
        // These texts are set on every show, replacing the open-store wording from the shared
        // layout.
        findViewById<TextView>(R.id.tv_text).text = "是否取消申请退款?"
        findViewById<TextView>(R.id.tv_ok).text = "确认"
    }

    fun setOnNoticeConfirmListener(mOnNoticeConfirmListener: OnNoticeConfirmListener) {
        this.mOnNoticeConfirmListener = mOnNoticeConfirmListener
    }

    interface OnNoticeConfirmListener {
        fun onConfirm(id: String)
    }
}
