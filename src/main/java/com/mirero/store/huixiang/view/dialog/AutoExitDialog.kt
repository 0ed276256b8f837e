/*
 * Shows a short collect or uncollect message and closes itself one second later.
 */
package com.mirero.store.huixiang.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.widget.TextView
import com.mirero.store.huixiang.R

class AutoExitDialog (context: Context):Dialog(context , R.style.CustomDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_auto_exit)
    }

    /**
     * Views exist only after show(), because onCreate sets the content there. A type other than 0
     * or 1 keeps the text from the layout.
     */
    fun showNotice(type :Int){//0 取消收藏 1 收藏成功
        show()
        when(type){
            0-> {
                findViewById<TextView>(R.id.tv_loading_text).text = "取消收藏"
            }
            1->{
                findViewById<TextView>(R.id.tv_loading_text).text = "收藏成功"
            }
        }

        // Handler() binds to the calling thread's looper, so showNotice must be called from a
        // thread that has one, normally the main thread.
        val handler = Handler()
        handler.postDelayed(object: Runnable {
            override fun run() {
               dismiss()
            }
        }, 1000)
    }
}
