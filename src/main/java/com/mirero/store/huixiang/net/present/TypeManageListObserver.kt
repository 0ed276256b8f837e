/*
 * Sends the type-manage list result to the presenter's view under HXContract.GETTYPEMANAGELIST,
 * with the data cast to a nullable List. Error codes are reported through onFailed(message,
 * false), and transport failures through onNetError.
 */
package com.mirero.store.huixiang.net.present

import android.content.Context
import com.melbera.lib.net.BaseObserver
import com.melbera.lib.net.HttpResult
import com.mirero.store.huixiang.net.contract.HXContract

class TypeManageListObserver (private val present: HXPresent, private val isProgress :Boolean, context: Context, progress: Boolean?) : BaseObserver<Any>(context,progress) {
    override fun onSuccess(t: HttpResult<Any>?) {
        // If the result or its data is null, null is passed on.
        val response = t?.data as List<*>?
        present.view.onSuccess(HXContract.GETTYPEMANAGELIST,response)
    }

    override fun onCodeError(t: HttpResult<Any>) {
        present.view.onFailed(t.message,false)
    }

    override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
        present.view.onNetError(isNetWorkError)
    }
}
