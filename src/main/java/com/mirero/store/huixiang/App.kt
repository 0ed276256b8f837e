/*
 * Starts app-wide services when the process starts. It publishes the application as a global
 * instance and registers a WeChat API object. It then asks X5 to initialize its web core,
 * downloading it even off Wi-Fi, and logs the result once the view layer is ready.
 */
package com.mirero.store.huixiang

import com.melbera.lib.app.BaseApplication
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mm.opensdk.utils.Log
import com.tencent.smtt.sdk.QbSdk
import kotlin.properties.Delegates

class App : BaseApplication() {

    companion object {
        /**
         * Reading this before onCreate has run throws IllegalStateException rather than returning
         * null.
         */
        var instance: App by Delegates.notNull()
    }


    override fun onCreate() {
        // The base application sets up first, so init runs against a prepared application.
        super.onCreate()
        init()
    }

    private fun init() {
        instance = this
        val api = WXAPIFactory.createWXAPI(this, null)
        api.registerApp("YOUR_WECHAT_APP_ID")

        //非wifi情况下，主动下载x5内核
        QbSdk.setDownloadWithoutWifi(true)
        val cb = object : QbSdk.PreInitCallback {
            // p0 reports whether the X5 view layer started; it is only logged, so a false result
            // does not stop the app.
            override fun onViewInitFinished(p0: Boolean) {
                //初始化X5结束
                Log.e("Test", "X5--------->complete--->$p0")
            }

            override fun onCoreInitFinished() {

            }
        }
        //X5初始化接口
        QbSdk.initX5Environment(this, cb)
    }

}
