/*
 * Shows one lottery item, fetched by the "gid" intent extra, and lets the user join its sharing
 * flow or claim a prize. initView asks the presenter for details, and the presenter's onSuccess
 * callback routes each response by flag. A details response is stored in lottery, then either
 * renders the open-draw page (state 1) or triggers a result request that swaps in the result
 * layout. A WebView shows the goods HTML and reports its content height back through a JavaScript
 * bridge named App, so the view can be resized to fit. Two bottom sheets hold the share targets
 * and the user's lottery codes.
 */
package com.mirero.store.huixiang.modules.home

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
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
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.LotteryShareCountAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.CreateGoodBean
import com.mirero.store.huixiang.bean.CreateOrderBean
import com.mirero.store.huixiang.bean.CreateStoreBean
import com.mirero.store.huixiang.bean.LotteryCodeBean
import com.mirero.store.huixiang.bean.LotteryDetailBean
import com.mirero.store.huixiang.bean.LotteryResultBean
import com.mirero.store.huixiang.bean.WebUrlBean
import com.mirero.store.huixiang.modules.market.OrderConfirmActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.GlideImageLoader
import com.mirero.store.huixiang.view.RoundLittleImageView
import com.mirero.store.huixiang.view.dialog.LotteryRulerDialog

import org.jetbrains.anko.startActivity

/**
 * Implements HXContract.View, so every presenter request started here comes back through
 * onSuccess, onFailed or onNetError.
 */
@SuppressLint("SetJavaScriptEnabled")
class LotteryDetailsActivity : BaseActivity(), HXContract.View {
    private var wxApi: IWXAPI? = null
    private var tencent: Tencent? = null
    /**
     * Key of the item, taken from the intent. It is used for the details and result requests and
     * in every share link.
     */
    private var gid: String = ""
    private lateinit var countAdapter: LotteryShareCountAdapter
    private var present: HXPresent? = null
    /**
     * Null until the first GETLOTTERYDETAILS success stores it. The share button, the code button
     * and initLotteryPager check it first, but the prize button dereferences it with !!.
     */
    private var lottery: LotteryDetailBean? = null
    private var shareDialog: BottomSheetBehavior<View>? = null
    private var countDialog: BottomSheetBehavior<View>? = null
    private var rulerDialog: LotteryRulerDialog? = null
    /**
     * The user's stored "card" value. It is put in the share links as the code parameter.
     */
    private var shareCode: String = ""
    override fun getTitleType(): BaseActivity.PublicTitleData? {
        return BaseActivity.PublicTitleData(1, "详情")
    }

    override fun beForSetContentView() {
        // The presenter is reached through ?. everywhere, so if it is missing, requests are
        // skipped with no error.
        present = HXPresent(this)
    }

    override fun getLayoutResource(): Int = R.layout.activity_lottery_details

    override fun initView() {
        // The caller must pass a "gid" extra. A null from getStringExtra cannot be stored in this
        // non-null String and throws here.
        gid = intent!!.getStringExtra("gid")
        shareCode = SharedPreferencesUtil.getUserString(this, "card")
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true)
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)
        // Both sheets are shown and hidden only by setting their state to STATE_EXPANDED or
        // STATE_HIDDEN in the listeners and callbacks below.
        shareDialog = BottomSheetBehavior.from(findViewById(R.id.bs_share_view))
        countDialog = BottomSheetBehavior.from(findViewById(R.id.bs_count_view))
        rulerDialog = LotteryRulerDialog(this)
        countAdapter = LotteryShareCountAdapter()
        findViewById<RecyclerView>(R.id.rcy_share_count).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rcy_share_count).adapter = countAdapter
        // The WebView and the listeners are set up before the details request, so the response can
        // render into a ready page.
        initWebView()
        initEvent()
        present?.getLotteryDetails(gid)
    }


    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {

        findViewById<WebView>(R.id.wb_good_info).settings.setSupportZoom(true)
        findViewById<WebView>(R.id.wb_good_info).settings.builtInZoomControls = true
        findViewById<WebView>(R.id.wb_good_info).settings.displayZoomControls = true
        findViewById<WebView>(R.id.wb_good_info).settings.blockNetworkImage = false
        findViewById<WebView>(R.id.wb_good_info).settings.loadsImagesAutomatically = true
        findViewById<WebView>(R.id.wb_good_info).settings.defaultTextEncodingName = "utf-8"
        // Exposes this activity's @JavascriptInterface methods to page scripts under the name App.
        // The script in onPageFinished calls resize through it.
        findViewById<WebView>(R.id.wb_good_info).addJavascriptInterface(this, "App")
        // Runs after the settings above, so the page ends with zoom buttons not displayed.
        setZoomControlGoneX(findViewById<WebView>(R.id.wb_good_info).settings, arrayOf(false))

        findViewById<WebView>(R.id.wb_good_info).setWebViewClient(object : WebViewClient() {
            // Runs after each loadData. It injects a resize script, runs it, then asks the page to
            // report its height.
            override fun onPageFinished(view: WebView, s: String?) {
                super.onPageFinished(view, s)
                try {
                    val wid = ScreenUtils.getScreenWidth(this@LotteryDetailsActivity)
                    // Target width in dp, less 20 for margins. For example, if px2dp gives 360 for
                    // the screen, images wider than 340 are shrunk to 340.
                    var width = (DensityUtils.px2dp(this@LotteryDetailsActivity, wid.toFloat()) - 20).toString()
                    // Shrink images wider than the page so they fit the screen
                    view.loadUrl("javascript:function ResizeImages() {"
                            + "var myimg,oldwidth;"
                            + "var maxwidth = document.body.clientWidth;"
                            + "for(i=0;i <document.images.length;i++){"
                            + "myimg = document.images[i];"
                            + "if(myimg.width > " + width + "){"
                            + "oldwidth = myimg.width;"
                            + "myimg.width =" + width + ";"
                            + "}"
                            + "}"
                            + "}")
                    // Must follow the previous loadUrl, which only defines ResizeImages.
                    view.loadUrl("javascript:ResizeImages();")

                    // Passes the body height in CSS pixels to resize. Images are shrunk first, so
                    // the height reflects their new size.
                    view.loadUrl("javascript:App.resize(document.body.getBoundingClientRect().height)")
                } catch (e: Exception) {
                }

            }

            // Returning false lets the WebView load tapped links itself instead of handing them to
            // another app.
            override fun shouldOverrideUrlLoading(webView: WebView, webResourceRequest: WebResourceRequest): Boolean {
                return false
            }

        })
    }

    @JavascriptInterface
    fun resize(height: Float) {
        runOnUiThread {
            findViewById<WebView>(R.id.wb_good_info).layoutParams = LinearLayout.LayoutParams(resources.displayMetrics.widthPixels, (height * resources.displayMetrics.density).toInt() + 30)
        }
    }

    // Hides the zoom controls through reflection, as the setter may not exist on every WebSettings version
    private fun setZoomControlGoneX(settings: WebSettings, bool: Array<out Boolean>): Unit {
        val sClass = settings::class.java

        try {
            val p = Array<Class<*>?>(bool.size) {

                bool[it].javaClass
            }

            sClass.methods.forEach { method ->
                if (method.name == "setDisplayZoomControls") {
                    try {
                        method.invoke(settings, false)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    return
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onResume() {
        // JavaScript is re-enabled on every resume. The injected resize scripts and the App bridge
        // depend on it.
        super.onResume()
        findViewById<WebView>(R.id.wb_good_info).onResume()
        findViewById<WebView>(R.id.wb_good_info).settings.javaScriptEnabled = true
    }

    override fun onPause() {
        super.onPause()
        findViewById<WebView>(R.id.wb_good_info).onPause()
        findViewById<WebView>(R.id.wb_good_info).settings.lightTouchEnabled = false
    }

    override fun onDestroy() {
        // Destroys the WebView before super.onDestroy so its resources are released while the
        // activity still holds it.
        findViewById<WebView>(R.id.wb_good_info)?.apply {
            destroy()
        }
        super.onDestroy()
    }

    private fun initEvent() {
        // Pull-to-refresh repeats the details request. The spinner is stopped in onSuccess,
        // onFailed and onNetError.
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            present?.getLotteryDetails(gid)
        }
        findViewById<TextView>(R.id.tv_share).setOnClickListener {
            // The sheet opens only after details load, because the share title is built from
            // lottery.
            if (lottery != null) {
                shareDialog?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        findViewById<TextView>(R.id.tv_share_cancel).setOnClickListener {
            shareDialog?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        findViewById<View>(R.id.v_empty_share).setOnClickListener {
            shareDialog?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        findViewById<TextView>(R.id.tv_count_cancel).setOnClickListener {
            countDialog?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        findViewById<View>(R.id.v_empty_code).setOnClickListener {
            countDialog?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        findViewById<TextView>(R.id.tv_ruler).setOnClickListener {
            // Both rule links make the same request. Its GETWEBURL response fills and shows
            // rulerDialog.
            present?.getWebUrl("4")
        }
        findViewById<TextView>(R.id.tv_ruler_result).setOnClickListener {
            present?.getWebUrl("4")
        }
        findViewById<TextView>(R.id.tv_count).setOnClickListener {
            if (lottery != null) {
                // Uses the loaded item's own gid, not the intent value. The list comes back as
                // GETLOTTERYCODELIST.
                present?.getLotteryCodeList(lottery!!.gid)
            }
        }
        findViewById<LinearLayout>(R.id.ll_wx_friend).setOnClickListener {
            // The sheet closes only if WeChat is installed. Otherwise it stays open and a toast is
            // shown. Type 0 targets a chat and 1 the timeline.
            if (wxApi?.isWXAppInstalled()!!) {
                shareDialog?.state = BottomSheetBehavior.STATE_HIDDEN
                wxShare(0)
            } else {
                Toast.makeText(this, "未安装微信客户端", Toast.LENGTH_SHORT).show()
            }
        }
        findViewById<LinearLayout>(R.id.ll_wx_cloud).setOnClickListener {
            if (wxApi?.isWXAppInstalled()!!) {
                shareDialog?.state = BottomSheetBehavior.STATE_HIDDEN
                wxShare(1)

            } else {
                Toast.makeText(this, "未安装微信客户端", Toast.LENGTH_SHORT).show()
            }
        }
        findViewById<LinearLayout>(R.id.ll_qq_friend).setOnClickListener {
            // The QQ targets close the sheet with no install check. The SDK reports the outcome
            // through qqShareCallback.
            shareDialog?.state = BottomSheetBehavior.STATE_HIDDEN
            qqShare()
        }
        findViewById<LinearLayout>(R.id.ll_qq_cloud).setOnClickListener {
            shareDialog?.state = BottomSheetBehavior.STATE_HIDDEN
            qqZoneShare()
        }
        findViewById<TextView>(R.id.tv_get_win).setOnClickListener {
            // Builds a zero-price order for one unit of the prize, using placeholder store and
            // spec ids of "0", and opens the order confirmation under the "order" extra. It reads
            // lottery with !!, so it must only run after details have loaded.
            val cityId = SharedPreferencesUtil.getCommonString(this, "city_id")
            val bean = CreateOrderBean()
            bean.orderType = 1
            bean.paymentPrice = 0.00
            bean.cityId = cityId
            val createStoreBean = CreateStoreBean()
            createStoreBean.storeId = "0"
            createStoreBean.storeName = ""
            createStoreBean.totalCount = 1
            val createGoodBean = CreateGoodBean()
            createGoodBean.commodityImg = lottery!!.image
            createGoodBean.commodityId = lottery!!.gid
            createGoodBean.commodityName = lottery!!.goodsname
            createGoodBean.selectNum = 1
            createGoodBean.specId = "0"
            createGoodBean.specName = ""
            createGoodBean.specPrice = lottery!!.price.toDouble()
            createStoreBean.commodityList.add(createGoodBean)
            bean.storeList.add(createStoreBean)
            startActivity<OrderConfirmActivity>(Pair("order", bean))
        }
    }

    /**
     * Both WeChat scenes share one message. Only req.scene differs: type 0 is a chat session and
     * anything else is the timeline.
     */
    private fun wxShare(type: Int) {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = "http://share.example:11002/page/register.html?code=${shareCode}&goodsid=${gid}"
        val msg = WXMediaMessage(webpage)
        msg.title = lottery?.goodsname + " 实物抽奖_示例商城app"
        msg.description = lottery?.goodsname + "示例商城专享"
        // The logo bitmap is decoded again on every share.
        val thumb = BitmapFactory.decodeResource(resources, R.mipmap.ic_logo)
        msg.setThumbImage(thumb)
        val req = SendMessageToWX.Req()
        req.message = msg
        if (type == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        }
        req.transaction = "share"
        wxApi?.sendReq(req)
    }

    private fun qqShare() {
        // Builds the same bundle as qqZoneShare. The two differ only in calling shareToQQ or
        // shareToQzone.
        val params = Bundle()
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
        params.putString(QQShare.SHARE_TO_QQ_TITLE, lottery?.goodsname + " 实物抽奖_示例商城app")
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://share.example:11002/page/register.html?code=${shareCode}&goodsid=${gid}")
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "示例商城专享")
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, packageName)
        tencent?.shareToQQ(this, params, qqShareCallback)
    }

    private fun qqZoneShare() {
        val params = Bundle()
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
        params.putString(QQShare.SHARE_TO_QQ_TITLE, lottery?.goodsname + " 实物抽奖_示例商城app")
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://share.example:11002/page/register.html?code=${shareCode}&goodsid=${gid}")
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "示例商城专享")
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, packageName)
        tencent?.shareToQzone(this, params, qqShareCallback)
    }

    private fun initLotteryPager() {
        // Does nothing when no details are loaded. State 1 renders the open draw from lottery. Any
        // other state requests the result, which arrives as GETLOTTERYRESULT.
        if (lottery != null) {
            if (lottery!!.state == 1) {
                findViewById<ScrollView>(R.id.sv_lottery_detail).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.lv_lottery_detail).visibility = View.GONE
                val imageLoader = GlideImageLoader()
                imageLoader.displayImage(this, lottery!!.image, findViewById<RoundLittleImageView>(R.id.iv_commodity_img))
                findViewById<TextView>(R.id.tv_time).text = "截止至${lottery!!.endtime}开奖"
                findViewById<TextView>(R.id.tv_good_name).text = lottery!!.goodsname
                findViewById<TextView>(R.id.tv_price).text = "¥" + lottery!!.price
                // Assigns the flag rather than adding it, so the price paint keeps only
                // strike-through.
                findViewById<TextView>(R.id.tv_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                findViewById<TextView>(R.id.tv_code_count).text = lottery!!.partcounts.toString()
                findViewById<TextView>(R.id.tv_limit_count).text = lottery!!.limitnums.toString()
                // Loading the HTML fires onPageFinished, which starts the image-resize and
                // height-report chain.
                findViewById<WebView>(R.id.wb_good_info).loadData(lottery!!.goodsbody, "text/html", "UTF-8")
                if (lottery!!.activityinfo.isNotEmpty()) {
                    findViewById<LinearLayout>(R.id.ll_lottery_info).visibility = View.VISIBLE
                    val info = SpannableStringBuilder("活动说明:${lottery!!.activityinfo}")
                    // Colours indices 0 to 4, the five characters of the "活动说明:" label, and leaves
                    // the description text itself unstyled.
                    info.setSpan(
                        ForegroundColorSpan(Color.parseColor("#FE605F")),
                        0,
                        5,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    findViewById<TextView>(R.id.tv_lottery_info).text = info
                } else {
                    findViewById<LinearLayout>(R.id.ll_lottery_info).visibility = View.GONE
                }
            } else {
                present?.getLotteryResult(gid)
            }
        }
    }

    private fun initLotteryResult(data: LotteryResultBean) {
        // Hides the details scroll view in favour of the result layout. The participant count
        // fills both the winner and non-winner blocks before one is chosen.
        findViewById<ScrollView>(R.id.sv_lottery_detail).visibility = View.GONE
        findViewById<LinearLayout>(R.id.lv_lottery_detail).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_result_code).text = "开奖码 ${data.winningnumber}"
        findViewById<TextView>(R.id.tv_open_time).text = "${data.starttime}已自动开奖"
        findViewById<TextView>(R.id.tv_join_number_yes).text = "感谢${data.peoplenums}人参与"
        findViewById<TextView>(R.id.tv_join_number_no).text = "感谢${data.peoplenums}人参与"
        // An iswin of 1 shows the winner block. Any other value shows the non-winner block.
        if (data.iswin == 1) {
            findViewById<LinearLayout>(R.id.ll_lottery_finish_yes).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_lottery_finish_no).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_lottery_finish_yes).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_lottery_finish_no).visibility = View.VISIBLE
        }
    }

    override fun onSuccess(flag: String?, data: Any?) {
        // Dispatches by request flag and casts data to the type that flag returns. A wrong type
        // would throw ClassCastException. Flags not listed are ignored.
        when (flag) {
            HXContract.GETLOTTERYDETAILS -> {
                val refresh = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                // The spinner stops even when data is null. In that case lottery keeps its
                // previous value and the page is not redrawn.
                refresh.isRefreshing = false
                if (data != null) {
                    lottery = data as LotteryDetailBean
                    initLotteryPager()
                }
            }
            HXContract.GETWEBURL -> {
                val bean = data as WebUrlBean
                rulerDialog?.showContent(1, bean.info)
            }
            HXContract.GETLOTTERYCODELIST -> {
                // An empty list shows a toast and leaves the sheet closed. Otherwise the adapter's
                // data is replaced before the sheet expands.
                val list = data as List<LotteryCodeBean>
                if (list.isNotEmpty()) {
                    countAdapter.setNewData(list)
                    countDialog?.state = BottomSheetBehavior.STATE_EXPANDED
                } else {
                    Toast.makeText(this, "暂无抽奖码", Toast.LENGTH_SHORT).show()
                }
            }
            HXContract.GETLOTTERYRESULT -> {
                val bean = data as LotteryResultBean
                initLotteryResult(bean)
            }
        }
    }

    /**
     * The message is asserted non-null with !!, so a null message throws instead of showing a
     * toast.
     */
    override fun onFailed(message: String?, isRefreshList: Boolean) {
        val refresh = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        refresh.isRefreshing = false
        Toast.makeText(this, message!!, Toast.LENGTH_SHORT).show()
    }

    override fun onNetError(isNetError: Boolean) {
        val refresh = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        refresh.isRefreshing = false
        // The spinner stops either way, but the network toast appears only when isNetError is
        // true.
        if (isNetError) {
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * One listener serves the QQ chat share, the Qzone share and the results forwarded from
     * onActivityResult. Each outcome only shows a toast.
     */
    private val qqShareCallback = object : IUiListener {
        override fun onComplete(p0: Any?) {
            val toast = Toast.makeText(this@LotteryDetailsActivity, "分享成功", Toast.LENGTH_SHORT)
            toast.show()
        }

        override fun onCancel() {
            val toast = Toast.makeText(this@LotteryDetailsActivity, "取消分享", Toast.LENGTH_SHORT)
            toast.show()
        }

        override fun onError(p0: UiError?) {
            val toast = Toast.makeText(this@LotteryDetailsActivity, "分享失败", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Hands the returned intent to the Tencent SDK so it can invoke qqShareCallback for shares
        // that went through QQ.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareCallback)
    }


}
