/*
 * Shows the detail page of one free goods item. initView reads the goods id from the intent and
 * asks HXPresent for the details; onSuccess stores the returned FreeDetailBean in free, and
 * initFreePager then renders it. The goods HTML goes into a WebView whose onPageFinished script
 * shrinks wide images and reads back the page height, so resize can make the WebView tall enough
 * to fit. The bottom button acts on the same state, partcounts/limitnums and isreceive fields that
 * initFreePager used to label it: it opens the share sheet, closes the page, or builds a
 * zero-price order for OrderConfirmActivity. The share sheet sends a register link with the stored
 * card code and goods id to WeChat or QQ, and QQ results return through onActivityResult into
 * qqShareCallback.
 */
package com.mirero.store.huixiang.modules.home

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.LinearLayout
import android.widget.Toast

import com.melbera.lib.commonutils.DensityUtils
import com.melbera.lib.commonutils.ScreenUtils
import com.melbera.lib.commonutils.SharedPreferencesUtil
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.FreeListAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.CreateGoodBean
import com.mirero.store.huixiang.bean.CreateOrderBean
import com.mirero.store.huixiang.bean.CreateStoreBean
import com.mirero.store.huixiang.bean.FreeDetailBean
import com.mirero.store.huixiang.bean.WebUrlBean
import com.mirero.store.huixiang.modules.market.OrderConfirmActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.GlideImageLoader
import com.mirero.store.huixiang.view.NoScrollLayoutManager
import com.mirero.store.huixiang.view.dialog.LotteryRulerDialog

import kotlinx.android.synthetic.main.activity_free.*
import org.jetbrains.anko.startActivity

/**
 * Acts as the HXContract.View for its own HXPresent, which reports the results of freeGoodDetail
 * and getWebUrl through onSuccess, onFailed and onNetError.
 */
class FreeDetailsActivity : BaseActivity(), HXContract.View {
    /**
     * Goods id from the "gid" intent extra; it is sent with every detail request and placed in the
     * share link.
     */
    private var goodsId: String = ""
    /**
     * Code read from the user's stored "card" preference and put into the share link as its code
     * parameter.
     */
    private var shareCode: String = ""
    private var present: HXPresent? = null
    // 惠享Api IWXAPI 是第三方app和微信通信的openapi接口
    private var wxApi: IWXAPI? = null
    private var tencent: Tencent? = null
    /**
     * Latest detail response. It stays null until the first FREEGOODDETAIL success, so the share
     * button ignores taps before then.
     */
    private var free: FreeDetailBean? = null
    private var rulerDialog: LotteryRulerDialog? = null
    private lateinit var mAdapter: FreeListAdapter
    /**
     * Behavior of the bs_share_view bottom sheet; the share panel is shown by setting its state to
     * expanded and dismissed by setting it to hidden.
     */
    private var shareDialog: BottomSheetBehavior<View>? = null
    override fun getLayoutResource(): Int {
        return R.layout.activity_free
    }

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(1, "详情")
    }

    override fun beForSetContentView() {
        // initView depends on present being set here; if it were null, the ?. call there would
        // skip the detail request without any error.
        present = HXPresent(this)
    }

    override fun initView() {
        goodsId = intent.getStringExtra("gid")
        shareCode = SharedPreferencesUtil.getUserString(this@FreeDetailsActivity, "card")
        wxApi = WXAPIFactory.createWXAPI(this@FreeDetailsActivity, "YOUR_WX_APP_ID", true)
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this@FreeDetailsActivity)
        shareDialog = BottomSheetBehavior.from(findViewById(R.id.bs_share_view))
        rulerDialog = LotteryRulerDialog(this)
        mAdapter = FreeListAdapter()
        rcy_free_list.layoutManager = NoScrollLayoutManager(this@FreeDetailsActivity)
        rcy_free_list.adapter = mAdapter
        // The WebView and the listeners are set up before the request goes out, so the response
        // handlers find them ready.
        initWebView()
        initEvent()
        present?.freeGoodDetail(goodsId)
    }

    private fun initWebView() {
        wb_good_info.settings.setSupportZoom(true)
        wb_good_info.settings.builtInZoomControls = true
        wb_good_info.settings.setDisplayZoomControls(true)
        wb_good_info.settings.setBlockNetworkImage(false)
        wb_good_info.settings.setLoadsImagesAutomatically(true)
        wb_good_info.settings.defaultTextEncodingName = "utf-8"
        // Runs after the setDisplayZoomControls(true) call above, so this reflective call with
        // false decides whether the on-screen zoom buttons show.
        setZoomControlGoneX(wb_good_info.settings, false)
        wb_good_info.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Returning false lets the WebView load every navigated URL itself instead of
                // handing it to another app.
                return false
            }
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                try {
                    val screenWidth = ScreenUtils.getScreenWidth(this@FreeDetailsActivity)
                    // Image width limit in dp: the screen width converted from pixels by
                    // DensityUtils, minus 20. For example, a conversion that gives 360 caps images
                    // at 340.
                    val dpScreenWidth = DensityUtils.px2dp(this@FreeDetailsActivity, screenWidth.toFloat()) - 20
                    // 把宽于屏幕的图片缩放到屏幕宽度，再把页面高度回传给 resize()
                    val str = "javascript:" +
                            "function ResizeImages() {" +
                            "var myimg,oldwidth;" +
                            "var maxwidth = document.body.clientWidth;" +
                            "for(i=0;i <document.images.length;i++){" +
                            "myimg = document.images[i];" +
                            "if(myimg.width > " + dpScreenWidth.toString() + "){" +
                            "oldwidth = myimg.width;" +
                            "myimg.width =" + dpScreenWidth.toString() + ";" +
                            "}" +
                            "}" +
                            "}"
                    // The first loadUrl only defines ResizeImages on the page and the second one
                    // runs it. Every image wider than the limit is set to exactly the limit, and
                    // narrower images keep their width.
                    view.loadUrl(str)
                    view.loadUrl("javascript:ResizeImages();")
                    // Reads the document's rendered height in CSS pixels. evaluateJavascript
                    // returns it as a string, and a value that does not parse as a float skips the
                    // resize.
                    view.evaluateJavascript("document.body.getBoundingClientRect().height", object : ValueCallback<String> {
                        override fun onReceiveValue(value: String?) {
                            val height = value?.toFloatOrNull()
                            if (height != null) {
                                resize(height)
                            }
                        }
                    })
                } catch (e: Exception) {

                }

            }
        }
    }

    /**
     * Converts the CSS height to device pixels and adds 30, with the width set to the full screen
     * width. For example, height 800 at density 3 gives 2430 px. The change is posted through
     * runOnUiThread because layout params must be changed on the UI thread.
     */
    @JavascriptInterface
    fun resize(height: Float) { //根据页面高度调整WebView高度
        runOnUiThread(object :Runnable{
            override fun run() {
                var params = LinearLayout.LayoutParams(resources.displayMetrics.widthPixels,
                        (height * resources.displayMetrics.density).toInt() + 30)
                wb_good_info.layoutParams = params
            }
        })
    }

    /**
     * Searches the settings object's public methods for the first one named setDisplayZoomControls
     * and invokes it with b. A failure in the invoke or in the lookup is printed and otherwise
     * ignored.
     */
    private fun setZoomControlGoneX(view: WebSettings, b: Boolean) {
        val classType: Class<*>?
        try {
            classType = view.javaClass
            val args = arrayOfNulls<Class<*>>(1)
            args[0] = java.lang.Boolean::class.java
            val rMethod = classType.methods
            for (i in rMethod.indices) {
                if (rMethod[i].name == "setDisplayZoomControls") {
                    try {
                        rMethod[i].invoke(view, b)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
    }

    override fun onResume() {
        super.onResume()
        wb_good_info.onResume()
        // JavaScript is switched on only here, so the image-resize and height scripts in
        // onPageFinished rely on the activity having been resumed.
        wb_good_info.getSettings().setJavaScriptEnabled(true)
    }

    override fun onPause() {
        super.onPause()
        wb_good_info.onPause()
        wb_good_info.getSettings().setLightTouchEnabled(false)
    }

    override fun onDestroy() {
        if (wb_good_info != null) {
            wb_good_info.destroy()
        }
        super.onDestroy()
    }

    private fun initEvent() {
        tv_share.setOnClickListener {
            // Taps before the first detail response arrives do nothing.
            if (free == null) {
                return@setOnClickListener
            }
            // These branches match the labels set in initFreePager. In state 1 below the limit,
            // the button opens the share sheet. An item already received closes the page. A
            // reached limit that has not been received starts a free order.
            if (free?.ret?.state == 1) {
                if (free!!.ret.partcounts < free!!.ret.limitnums) {
                    shareDialog?.state = BottomSheetBehavior.STATE_EXPANDED
                } else {
                    if (free!!.ret.isreceive == 1) {
                        finish()
                    } else {
                        var city = SharedPreferencesUtil.getCommonString(this@FreeDetailsActivity, "city_id")
                        // Builds an order with one store holding one item: payment price 0,
                        // orderType 2, city taken from the common "city_id" preference, storeId
                        // and specId "0" with empty names, and the item's own price kept as
                        // specPrice.
                        val order = CreateOrderBean().apply {
                            cityId = city
                            paymentPrice = 0.00
                            orderType = 2
                        }
                        val store = CreateStoreBean().apply {
                            storeId = "0"
                            storeName = ""
                            totalCount = 1
                        }
                        val good = CreateGoodBean().apply {
                            commodityId = free!!.ret.gid
                            commodityName = free!!.ret.goodsname
                            commodityImg = free!!.ret.image
                            specId = "0"
                            specName = ""
                            specPrice = free!!.ret.price.toDouble()
                            selectNum = 1
                        }
                        store.commodityList.add(good)
                        order.storeList.add(store)
                        // OrderConfirmActivity receives the order as the "order" extra through
                        // Anko's startActivity.
                        this@FreeDetailsActivity.startActivity<OrderConfirmActivity>("order" to order)
                    }
                }
            } else {
                // Outside state 1, an item still below its limit only closes the page; a reached
                // limit follows the same receive rules as above.
                if (free!!.ret.partcounts < free!!.ret.limitnums) {
                    finish()
                } else {
                    if (free!!.ret.isreceive == 1) {
                        finish()
                    } else {
                        var city = SharedPreferencesUtil.getCommonString(this@FreeDetailsActivity, "city_id")
                        val order = CreateOrderBean().apply {
                            cityId = city
                            paymentPrice = 0.00
                            orderType = 2
                        }
                        val store = CreateStoreBean().apply {
                            storeId = "0"
                            storeName = ""
                            totalCount = 1
                        }
                        val good = CreateGoodBean().apply {
                            commodityId = free!!.ret.gid
                            commodityName = free!!.ret.goodsname
                            commodityImg = free!!.ret.image
                            specId = "0"
                            specName = ""
                            specPrice = free!!.ret.price.toDouble()
                            selectNum = 1
                        }
                        store.commodityList.add(good)
                        order.storeList.add(store)
                        this@FreeDetailsActivity.startActivity<OrderConfirmActivity>("order" to order)
                    }
                }
            }
        }
        tv_share_cancel.setOnClickListener {
            shareDialog?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        v_empty_share.setOnClickListener {
            shareDialog?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        tv_ruler.setOnClickListener {
            // Requests web content with code "5". The reply arrives in onSuccess under GETWEBURL
            // and opens the rules dialog.
            present?.getWebUrl("5")
        }
        ll_wx_friend.setOnClickListener {
            // The sheet is hidden and the share sent only when WeChat is installed. Otherwise a
            // toast says so and the sheet stays open.
            if (wxApi?.isWXAppInstalled!!) {
                shareDialog?.state = BottomSheetBehavior.STATE_HIDDEN
                wxShare(0)
            } else {
                Toast.makeText(this@FreeDetailsActivity, "未安装微信客户端", Toast.LENGTH_SHORT).show()
            }
        }
        ll_wx_cloud.setOnClickListener {
            if (wxApi?.isWXAppInstalled!!) {
                shareDialog?.state = BottomSheetBehavior.STATE_HIDDEN
                wxShare(1)
            } else {
                Toast.makeText(this@FreeDetailsActivity, "未安装微信客户端", Toast.LENGTH_SHORT).show()
            }
        }
        // QQ shares hide the sheet with no install check; the result comes back through
        // qqShareCallback.
        ll_qq_friend.setOnClickListener {
            shareDialog?.state = BottomSheetBehavior.STATE_HIDDEN
            qqShare()
        }
        ll_qq_cloud.setOnClickListener {
            shareDialog?.state = BottomSheetBehavior.STATE_HIDDEN
            qqZoneShare()
        }
        // Pull-to-refresh requests the details again; the spinner stops in onSuccess, onFailed or
        // onNetError.
        swipe_refresh_layout.setOnRefreshListener {
            present?.freeGoodDetail(goodsId)
        }
    }

    /**
     * func:微信分享
     * @param shareType 分享类型，0分享给好友，1分享到朋友圈
     */
    private fun wxShare(shareType: Int) {
        val webpage = WXWebpageObject();
        // The link carries the user's card code and the goods id as query parameters, the same as
        // in both QQ shares.
        webpage.webpageUrl = "http://share.example:11002/page/register.html?code=${shareCode}&goodsid=${goodsId}"
        val wxMediaMessage = WXMediaMessage(webpage);
        // 标题
        wxMediaMessage.title = "${free?.ret?.goodsname} 免费助力_惠享全诚app";
        // 描述
        wxMediaMessage.description = "${free?.ret?.goodsname}惠享全诚专享";
        // 分享图
        val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_logo)
        // The thumbnail is always the app logo, not the goods image.
        wxMediaMessage.setThumbImage(bitmap);

        // 构造一个Req
        val req = SendMessageToWX.Req();
        req.message = wxMediaMessage
        // Any shareType other than 0 posts to the timeline, not only 1.
        if (shareType == 0) {
            //将该信息分享到微信的好友会话
            req.scene = SendMessageToWX.Req.WXSceneSession
        } else {
            //将该信息分享到微信的朋友圈
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        }
        req.transaction = "share"
        // 调用api接口发送数据到微信
        wxApi?.sendReq(req)
    }

    /**
     * func:QQ分享
     */
    private fun qqShare() {
        val params = Bundle()
        // QQ shares use the default type with the same title and link as WeChat. Unlike the WeChat
        // description, the summary leaves out the goods name.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
        params.putString(QQShare.SHARE_TO_QQ_TITLE, "${free?.ret?.goodsname} 免费助力_惠享全诚app")
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://share.example:11002/page/register.html?code=${shareCode}&goodsid=${goodsId}")
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "惠享全诚专享")
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, packageName)
        tencent?.shareToQQ(this, params, qqShareCallback)
    }

    /**
     * func:QQ分享到空间
     */
    private fun qqZoneShare() {

        val params = Bundle()
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
        params.putString(QQShare.SHARE_TO_QQ_TITLE, "${free?.ret?.goodsname} 免费助力_惠享全诚app")
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://share.example:11002/page/register.html?code=${shareCode}&goodsid=${goodsId}")
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "惠享全诚专享")
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, packageName)
        // Sends the same bundle as qqShare, but to shareToQzone.
        tencent?.shareToQzone(this@FreeDetailsActivity, params, qqShareCallback)
    }

    /**
     * func:qq分享回调
     */
    private val qqShareCallback = object : IUiListener {
        override fun onCancel() {
            Toast.makeText(this@FreeDetailsActivity, "取消分享", Toast.LENGTH_SHORT).show()
        }

        override fun onComplete(p0: Any?) {
            Toast.makeText(this@FreeDetailsActivity, "分享成功", Toast.LENGTH_SHORT).show()
        }

        override fun onError(p0: UiError?) {
            Toast.makeText(this@FreeDetailsActivity, "分享失败", Toast.LENGTH_SHORT).show()
        }
    }

    private fun initFreePager() {
        val data = free
        // Does nothing until a detail response has been stored in free.
        if (data != null) {
            sv_lottery_detail.visibility = View.VISIBLE
            GlideImageLoader().displayImage(this@FreeDetailsActivity, data.ret.image, iv_commodity_img)
            tv_time.text = "截止至${data.ret.endtime}结束"
            tv_good_name.text = data.ret.goodsname
            tv_price.text = "¥${data.ret.price}"
            tv_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            tv_count.text = "数量${data.ret.goodsnums}"
            // Percentage of assists collected. Converting the divisor to a double makes the
            // division fractional, so 3 of 10 gives 0.3 × 100 = 30.
            pb_help_progress.progress = (data.ret.partcounts/data.ret.limitnums.toDouble() * 100).toInt()
            tv_progress.text = "邀请进度 ${data.ret.partcounts}/${data.ret.limitnums}"
            mAdapter.setNewData(data.list)
            // Loading the goods HTML triggers onPageFinished, which then shrinks the images and
            // resizes the WebView.
            wb_good_info.loadData(data.ret.goodsbody, "text/html", "UTF-8")
            // The list of assist entries is shown only when it has at least one entry.
            if (data.list.isNotEmpty()) {
                ll_help_view.visibility = View.VISIBLE
            } else {
                ll_help_view.visibility = View.GONE
            }
            ll_share_bottom.visibility = View.VISIBLE
            if (data.ret.activityinfo.isNotEmpty() && data.ret.activityinfo.length > 0) {
                ll_lottery_info.visibility = View.VISIBLE
                val builder = SpannableStringBuilder("活动说明:" + data.ret.activityinfo)
                val redSpan = ForegroundColorSpan(Color.parseColor("#FE605F"))
                // The red colour covers characters 0 to 5, which are exactly the five characters
                // of the "活动说明:" prefix.
                builder.setSpan(redSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                tv_lottery_info.text = builder
            } else {
                ll_lottery_info.visibility = View.GONE
            }
            // The status text and button label depend on state, on the assist count compared with
            // the limit, and on isreceive. The share button's click handler branches on the same
            // fields.
            if (data.ret.state == 1) {
                if (data.ret.partcounts < data.ret.limitnums) {
                    tv_state.text = "进行中"
                    tv_share.text = "好友助力"
                } else {
                    if (data.ret.isreceive == 1) {
                        tv_state.text = "助力成功"
                        tv_share.text = "更多0元助力商品"
                    } else {
                        tv_state.text = "助力成功"
                        tv_share.text = "立即领取"
                    }
                }
            } else {
                if (data.ret.partcounts < data.ret.limitnums) {
                    tv_state.text = "已结束"
                    tv_share.text = "更多0元助力商品"
                } else {
                    if (data.ret.isreceive == 1) {
                        tv_state.text = "已结束"
                        tv_share.text = "更多0元助力商品"
                    } else {
                        tv_share.text = "立即领取"
                    }
                }
            }
        }
    }

    /**
     * Results are handled by flag. A null payload is ignored, and for details that also leaves the
     * refresh spinner running.
     */
    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.FREEGOODDETAIL -> {
                if (data != null) {
                    swipe_refresh_layout.isRefreshing = false
                    // The flag alone decides the payload type, so detail data is cast straight to
                    // FreeDetailBean and kept in free for the click handlers.
                    free = data as FreeDetailBean
                    initFreePager()
                }
            }
            HXContract.GETWEBURL -> {
                if (data != null) {
                    val webData = data as WebUrlBean
                    // Shows the returned info in the rules dialog, passing 2 as the first
                    // argument.
                    rulerDialog?.showContent(2, webData.info)
                }
            }
        }
    }

    /**
     * Stops the refresh spinner and shows the presenter's message as a toast.
     */
    override fun onFailed(string: String?, isRefreshList: Boolean) {
        swipe_refresh_layout.isRefreshing = false
        Toast.makeText(this@FreeDetailsActivity, string!!, Toast.LENGTH_SHORT).show()
    }

    /**
     * The spinner is stopped in every case; the toast appears only when the presenter asks for it.
     */
    override fun onNetError(showToast: Boolean) {
        swipe_refresh_layout.isRefreshing = false
        if (showToast) {
            Toast.makeText(this@FreeDetailsActivity, "请检查网络连接", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes QQ's activity result to the Tencent SDK so qqShareCallback receives the share
        // outcome.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareCallback)
    }
}
