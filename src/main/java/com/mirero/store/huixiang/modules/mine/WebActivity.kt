/*
 * Shows a web page in the SDK WebView, with the title bar text taken from the "title" extra. The
 * "id" extra picks the page. "0" loads the address in the "url" extra, and "1" to "3" load a fixed
 * content page built from the content_base_url string with the id as its query. Any other value
 * loads nothing. The view is resumed, paused and destroyed along with the activity.
 */
package com.mirero.store.huixiang.modules.mine

import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity() {

    override fun getTitleType(): PublicTitleData {
        val title = intent.getStringExtra("title")
        return PublicTitleData(1, title)
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_web
    }

    override fun initView() {
        wb_info.settings.setSupportZoom(true)
        wb_info.settings.builtInZoomControls = true
        wb_info.settings.displayZoomControls = true
        wb_info.settings.blockNetworkImage = false
        wb_info.settings.loadsImagesAutomatically = true
        wb_info.settings.defaultTextEncodingName = "utf-8"


        // Scripts in the page reach this activity through the object named App.
        wb_info.addJavascriptInterface(this, "App")

        wb_info.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
                // Follows each link inside this same view.
                webView?.loadUrl(url)
                return super.shouldOverrideUrlLoading(webView, url)
            }
        }

        val mode = intent.getStringExtra("id")
        if (mode == "0") {//可以跳转任意界面,所以要传递url参数
            wb_info.loadUrl(intent.getStringExtra("url"))
        } else if (mode == "1" || mode == "2" || mode == "3"){
            //按id加载固定内容页
            wb_info.loadUrl(getString(R.string.content_base_url) + "page/content.html?id=$mode")
        }
    }


    override fun onResume() {
        super.onResume()
        wb_info.onResume()
        wb_info.settings.javaScriptEnabled = true
    }

    override fun onPause() {
        super.onPause()
        wb_info.onPause()
        wb_info.settings.lightTouchEnabled = false
    }

    override fun onDestroy() {
        wb_info?.destroy()
        super.onDestroy()
    }

}
