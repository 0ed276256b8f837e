/*
 * Receives the HTTP result of the address-list request and hands it to the presenter's view.
 * Success sends the data, cast to a nullable List, under the HXContract.GETADDRESSLIST key. A
 * server error code goes to onFailed, and a transport failure goes to onNetError.
 */
package com.mirero.store.huixiang.net.present

import android.content.Context
import com.melbera.lib.net.BaseObserver
import com.melbera.lib.net.HttpResult
import com.mirero.store.huixiang.net.contract.HXContract

class AddressListObserver (private val present: HXPresent, private val isProgress :Boolean, context: Context,progress: Boolean?) : BaseObserver<Any>(context,progress) {
    override fun onSuccess(t: HttpResult<Any>?) {
        // If the result or its data is null, null reaches the view.
        val response = t?.data as List<*>?
        present.view.onSuccess(HXContract.GETADDRESSLIST,response)
    }

    override fun onCodeError(t: HttpResult<Any>) {
        present.view.onFailed(t.message,false)
    }

    override fun onFailure(e: Throwable?, isNetWorkError: Boolean) {
        present.view.onNetError(isNetWorkError)
    }
}
