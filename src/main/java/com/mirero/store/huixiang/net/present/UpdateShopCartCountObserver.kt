/*
 * Reports the outcome of a cart count update to the presenter's view. The success key carries the
 * item id and the count, so the view can tell which update came back. Error codes go to onFailed
 * and transport failures to onNetError.
 */
package com.mirero.store.huixiang.net.present

import android.content.Context
import com.melbera.lib.net.BaseObserver
import com.melbera.lib.net.HttpResult
import com.mirero.store.huixiang.net.contract.HXContract

class UpdateShopCartCountObserver (private val present: HXPresent, private val id :String,  private val count :String,  context: Context,progress: Boolean?) : BaseObserver<String>(context,progress) {
    override fun onSuccess(t: HttpResult<String>?) {
        val response = t?.data
        // Keys join the constant, id and count with dashes. For example, id "12" and count "3"
        // give "<UPDATESHOPCARTCOUNT>-12-3".
        present.view.onSuccess(HXContract.UPDATESHOPCARTCOUNT+"-"+id+"-" +count,response)
    }

    override fun onCodeError(t: HttpResult<String>) {
        present.view.onFailed(t.message,false)
    }

    override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
        present.view.onNetError(isNetWorkError)
    }
}
