/*
 * Sends the type-params result to the presenter's view under HXContract.GETTYPEPARAMS, with the
 * data as a nullable List. Error codes go to onFailed and transport failures to onNetError, the
 * same as the other list observers.
 */
package com.mirero.store.huixiang.net.present

import android.content.Context
import com.melbera.lib.net.BaseObserver
import com.melbera.lib.net.HttpResult
import com.mirero.store.huixiang.net.contract.HXContract

class TypeParamsObserver (private val present: HXPresent, private val isProgress :Boolean, context: Context,progress: Boolean?) : BaseObserver<Any>(context,progress) {
    override fun onSuccess(t: HttpResult<Any>?) {
        // If the result or its data is null, the view gets null.
        val response = t?.data as List<*>?
        present.view.onSuccess(HXContract.GETTYPEPARAMS,response)
    }

    override fun onCodeError(t: HttpResult<Any>) {
        present.view.onFailed(t.message,false)
    }

    override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
        present.view.onNetError(isNetWorkError)
    }
}
