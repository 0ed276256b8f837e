/*
 * Collects an appeal reason for the item whose id was passed to showNotice. Confirm rejects an
 * empty reason with a toast. Otherwise it closes the dialog and gives the reason text and the
 * stored id to the listener. The close icon dismisses the dialog without calling the listener.
 */
package com.mirero.store.huixiang.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.mirero.store.huixiang.R

class ApplyPlatformDialog (context: Context):Dialog(context , R.style.CustomDialog) {
    private var mOnNoticeConfirmListener: OnNoticeConfirmListener? = null
    /**
     * Stays empty until showNotice sets it, and is then sent back unchanged in onConfirm.
     */
    private var  id = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_apply_platform)
        initEvent()
    }
    private fun initEvent()  {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                this@ApplyPlatformDialog.dismiss()
            }
        })
        findViewById<TextView>(R.id.tv_ok).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                val content =   findViewById<EditText>(R.id.et_apply_reason).text
                // Only zero-length input is rejected, so a reason made only of spaces passes.
                if(content.isEmpty()){
                    Toast.makeText(context,"请填写申诉原因",Toast.LENGTH_SHORT).show()
                    return
                }
                // The dialog is dismissed before the callback, so the listener can open other UI
                // without this dialog on top.
                dismiss()
                mOnNoticeConfirmListener?.onConfirm(findViewById<EditText>(R.id.et_apply_reason).text.toString(),id)
            }
        })
    }

    /**
     * show() runs onCreate on first use, which builds the views. The id only needs to be set
     * before confirm is tapped.
     */
    fun showNotice(id :String){
        show()
        this.id = id
    }

    fun setOnNoticeConfirmListener(mOnNoticeConfirmListener: OnNoticeConfirmListener) {
        this.mOnNoticeConfirmListener = mOnNoticeConfirmListener
    }

    interface OnNoticeConfirmListener {
        fun onConfirm(content :String, id :String)
    }
}
