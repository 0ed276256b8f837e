/*
 * Shows one store's page: a header with the store's info and banner, a sortable, paged product
 * grid, a favourite toggle, a phone-call sheet and sharing to WeChat or QQ. initView wires the
 * views and asks HXPresent for the store info and the first product page. Results come back
 * through the HXContract.View callbacks, where onSuccess branches on the request flag and onFailed
 * and onNetError roll back paging. The store bean, the page counter and the sort fields are shared
 * by the click handlers and these callbacks. Returning from the store-info or category screens
 * re-fetches the store and posts a CollectionActionEvent.
 */
package com.mirero.store.huixiang.modules.market

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.view.View
import android.widget.Toast

import com.gyf.immersionbar.ImmersionBar
import com.melbera.lib.commonutils.DensityUtils
import com.melbera.lib.commonutils.LoadingDialog
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.BezierRadarHeader
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.StoreCommodityGridAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.CommodityBean
import com.mirero.store.huixiang.bean.StoreInfoBean
import com.mirero.store.huixiang.event.CollectionActionEvent
import com.mirero.store.huixiang.modules.mine.WebActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.GlideImageLoader
import com.mirero.store.huixiang.view.MyImageLoader
import com.mirero.store.huixiang.view.dialog.AutoExitDialog
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission

import kotlinx.android.synthetic.main.activity_store_details.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class StoreDetailsActivity : BaseActivity(), HXContract.View {
    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(0, "")
    }

    /**
     * Every network request goes through this presenter, created in beForSetContentView; the safe
     * calls make each request a no-op while it is null.
     */
    private var present: HXPresent? = null
    private lateinit var mAdapter: StoreCommodityGridAdapter

    private var wxApi: IWXAPI? = null
    private var tencent: Tencent? = null

    private var loadingDialog: LoadingDialog? = null
    private var shareDialog: BottomSheetBehavior<View>? = null

    private var autoDialog: AutoExitDialog? = null
    private var phoneDialog: BottomSheetBehavior<View>? = null

    /**
     * Page number of the last product request: reset to 1 on refresh and incremented on load-more.
     * The result and error callbacks read it to tell which of the two is finishing.
     */
    private var mPager = 1
    private var storeId = ""
    /**
     * sortType holds the sort-bar position (1–4) and sortMode is 1 only for position 4 in state 2.
     * Both are sent as strings with every product request, so changing them requires a refresh
     * from page 1.
     */
    private var sortType = 1
    private var sortMode = 0

    /**
     * True until the first successful response of either kind arrives; that response is what
     * closes the loading dialog shown in initView.
     */
    private var isFirst = true
    /**
     * Null until the first store-info response arrives, so share, service, favourite and category
     * actions check it before acting.
     */
    private var store : StoreInfoBean? = null

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun getLayoutResource(): Int = R.layout.activity_store_details

    override fun initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarView(R.id.v_bar).init()
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true)
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)

        loadingDialog = LoadingDialog(this)
        shareDialog = BottomSheetBehavior.from(bs_share_view)
        autoDialog = AutoExitDialog(this)
        phoneDialog = BottomSheetBehavior.from(bs_phone_view)

        if (intent != null) {
            // The store id drives the search screen, the store-info and product requests and the
            // share links.
            storeId = intent.getStringExtra("storeId")
        }

        swipe_refresh_layout.setRefreshHeader(BezierRadarHeader(this))
        swipe_refresh_layout.setRefreshFooter(ClassicsFooter(this))

        mAdapter = StoreCommodityGridAdapter(this)
        rcy_commodity_list.adapter = mAdapter

        banner_view.setBannerStyle(6)
        banner_view.setImageLoader(MyImageLoader())

        initEvent()
        // The product list and the store info are requested together. Whichever returns first
        // clears isFirst and closes the dialog.
        if (isFirst) {
            showProgressDialog()
            getCommodityList(true)
            getStoreDetails()
        }
    }

    private fun initEvent() {
        v_back.setOnClickListener {
            finish()
        }

        v_search.setOnClickListener {
            startActivity<CommodityActivity>("type" to 0, "storeId" to storeId)
        }

        tv_store_name.setOnClickListener {
            // Request code 7001 makes onActivityResult reload the store, so a favourite change
            // made on that screen shows up here.
            startActivityForResult<StoreInfoActivity>(7001, "storeId" to storeId, "isCollected" to (store?.iscollect == 1), "fans" to store?.store?.fans)
        }

        // Fade the title bars in and out while the header scrolls away
        msv_commodity_list.setOnScrollListener {
            // Worked example at 3 px per dp: dp2px is 840, so a scroll past 840 shows only title 2
            // and the pinned sort bar. At 0 or less, only title 3 shows. In between, max is 420.
            val dp2px = DensityUtils.dp2px(this, 280f).toFloat()
            val height = dp2px - it.toFloat()
            if (height < 0) {
                home_title_1.alpha = 0f
                home_title_2.alpha = 1f
                home_title_3.alpha = 0f
                sst_title_content.setVis(View.VISIBLE)
            } else {
                sst_title_content.setVis(View.GONE)
                if (it <= 0) {
                    home_title_1.alpha = 0f
                    home_title_2.alpha = 0f
                    home_title_3.alpha = 1f
                    return@setOnScrollListener
                }
                val max = dp2px / 2f
                // At scroll 210, rate is 0.5, so title 1 is at 0.5 and title 2 at 0. At scroll
                // 378, rate is 0.1, so title 1 is at 0.1 and title 2 jumps to 0.3. At scroll 630
                // this branch is skipped and title 2 gets 0.3 + 210/420 = 0.8.
                val value: Float = if (max - it.toFloat() > 0) {
                    val rate = (max - it) / max
                    home_title_1.alpha = rate
                    if (rate < 0.3) 0.3f else 0f
                } else {
                    home_title_1.alpha = 0f
                    0.3f + ((it - max) / max)
                }
                home_title_2.alpha = value
                home_title_3.alpha = 0f
            }
        }

        // Two sort bars, the pinned one and the one in the header, feed the same handler, so
        // either can change the query.
        sst_title_content.setOnSortSelectListener { position, state ->
            sortClick(position, state)
        }

        sst_title_head.setOnSortSelectListener { position, state ->
            sortClick(position, state)
        }

        // Pull-to-refresh reloads both the first product page and the store info.
        swipe_refresh_layout.setOnRefreshListener {
            getCommodityList(true)
            getStoreDetails()
        }

        swipe_refresh_layout.setOnLoadMoreListener {
            getCommodityList(false)
        }

        tv_collect_store.setOnClickListener {
            if (store != null && present != null) {
                // Sends "0" when the store is already collected and "1" otherwise, so each tap
                // toggles the favourite. The result arrives as STORECOLLECTION.
                present?.storeCollection(store?.store?.id!!, if (store?.iscollect == 1) "0" else "1")
            }
        }

        rcy_commodity_list.setOnItemClickListener { parent, view, position, id ->
            startActivity<CommodityDetailsActivity>("id" to mAdapter.data[position].id)
        }

        v_share.setOnClickListener {
            if (store != null && shareDialog != null) {
                shareDialog!!.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        tv_share_cancel.setOnClickListener {
            if (shareDialog != null) {
                shareDialog!!.state = BottomSheetBehavior.STATE_HIDDEN
            }
        }

        v_empty_share.setOnClickListener {
            if (shareDialog != null) {
                shareDialog!!.state = BottomSheetBehavior.STATE_HIDDEN
            }
        }

        ll_wx_friend.setOnClickListener {
            // The sheet is hidden only when WeChat is installed; otherwise it stays open behind
            // the toast. Type 0 sends to a chat and 1 to the timeline.
            if (wxApi?.isWXAppInstalled!!) {
                if (shareDialog != null) {
                    shareDialog!!.state = BottomSheetBehavior.STATE_HIDDEN
                }
                wxShare(0)
            } else {
                Toast.makeText(this, "未安装微信客户端", Toast.LENGTH_SHORT).show()
            }
        }

        ll_wx_cloud.setOnClickListener {
            if (wxApi?.isWXAppInstalled!!) {
                if (shareDialog != null) {
                    shareDialog!!.state = BottomSheetBehavior.STATE_HIDDEN
                }
                wxShare(1)
            } else {
                Toast.makeText(this, "未安装微信客户端", Toast.LENGTH_SHORT).show()
            }
        }

        ll_qq_friend.setOnClickListener {
            if (shareDialog != null) {
                shareDialog!!.state = BottomSheetBehavior.STATE_HIDDEN
            }
            qqShare()
        }

        ll_qq_cloud.setOnClickListener {
            if (shareDialog != null) {
                shareDialog!!.state = BottomSheetBehavior.STATE_HIDDEN
            }
            qqZoneShare()
        }

        v_service.setOnClickListener {
            if (store != null && phoneDialog != null) {
                phoneDialog!!.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        // Tapping the phone sheet's own root view closes it, which works as an outside-tap
        // dismiss.
        bs_phone_view.setOnClickListener {
            if (phoneDialog != null) {
                phoneDialog!!.state = BottomSheetBehavior.STATE_HIDDEN
            }
        }

        ll_call_phone.setOnClickListener {
            if (phoneDialog != null) {
                phoneDialog!!.state = BottomSheetBehavior.STATE_HIDDEN
            }
            // An empty or missing number stops before any permission prompt.
            if (store?.store?.storetel.isNullOrEmpty()) {
                Toast.makeText(this, "店铺电话不存在", Toast.LENGTH_SHORT).show()
            } else {
                checkPermission()
            }
        }
    }

    /**
     * The lint warning is suppressed because the call intent starts only inside onGranted, after
     * the runtime CALL_PHONE grant. A denial does nothing.
     */
    @SuppressLint("MissingPermission")
    private fun checkPermission() {
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.CALL_PHONE)
                .onGranted(Action<List<String>> {
                    // ACTION_CALL dials at once, with no dialer confirmation, which is why the
                    // CALL_PHONE grant is required.
                    val intent = Intent(Intent.ACTION_CALL)
                    intent.data = Uri.parse("tel:" + store?.store?.storetel)
                    startActivity(intent)
                })
                .onDenied { }
                .start()
    }

    /**
     * Positions 1–3 are plain sorts and always use mode 0. Position 4 is two-way: state 2 gives
     * mode 1, so position 4 in state 2 requests page "1", sort "4", mode "1". Position 5 opens the
     * category screen without re-querying. Any other position is ignored.
     */
    private fun sortClick(position: Int, state: Int) {
        when (position) {
            1, 2, 3 -> {
                sortType = position
                sortMode = 0
                getCommodityList(true)
            }
            4 -> {
                sortType = position
                sortMode = if (state == 2) 1 else 0
                getCommodityList(true)
            }
            5 -> {
                if (store != null) {
                    // Request code 7002 makes onActivityResult reload the store when the category
                    // screen returns.
                    startActivityForResult<StoreTypeActivity>(7002, "store" to store!!)
                }
            }
        }
    }

    private fun getStoreDetails() {
        present?.getStoreInfo(storeId)
    }

    private fun getCommodityList(isRefresh: Boolean) {
        if (isRefresh) {
            mPager = 1
        } else {
            mPager++
        }
        // Only the page, the sort fields and the store id are filled; every other filter argument
        // goes as an empty string.
        present?.getCommodityList(mPager.toString(), sortType.toString(), sortMode.toString(), "",
                storeId, "", "", "", "", "", "", "")
    }

    private fun wxShare(type: Int) {
        val webPage = WXWebpageObject()
        webPage.webpageUrl = "http://shop.example:11002/page/store.html?id=$storeId"
        val msg = WXMediaMessage(webPage)
        msg.title = "${store?.store?.name}_惠享全诚APP"
        msg.description = "我在惠享全诚发现了一个不错的店铺，赶快来看看吧"
        val req = SendMessageToWX.Req()
        req.message = msg
        // transaction tags the request so the WeChat response can be matched to it. Anything other
        // than 0 selects the timeline.
        req.scene = if (type == 0) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
        req.transaction = "share"
        wxApi?.sendReq(req)
    }

    private fun qqShare() {
        val params = Bundle()
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
        params.putString(QQShare.SHARE_TO_QQ_TITLE, "${store?.store?.name}_惠享全诚APP")
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://shop.example:11002/page/store.html?id=$storeId")
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "我在惠享全诚发现了一个不错的店铺，赶快来看看吧")
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, packageName)
        tencent?.shareToQQ(this, params, qqShareCallback)
    }

    /**
     * Builds the same bundle as qqShare and differs only in sending through shareToQzone.
     */
    private fun qqZoneShare() {
        val params = Bundle()
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
        params.putString(QQShare.SHARE_TO_QQ_TITLE, "${store?.store?.name}_惠享全诚APP")
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://shop.example:11002/page/store.html?id=$storeId")
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "我在惠享全诚发现了一个不错的店铺，赶快来看看吧")
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, packageName)
        tencent?.shareToQzone(this, params, qqShareCallback)
    }

    /**
     * Shared by both QQ shares and by onActivityResult, which forwards QQ results here so these
     * toasts can fire.
     */
    private val qqShareCallback = object : IUiListener {
        override fun onComplete(p0: Any?) {
            Toast.makeText(this@StoreDetailsActivity, "分享成功", Toast.LENGTH_SHORT).show()
        }

        override fun onCancel() {
            Toast.makeText(this@StoreDetailsActivity, "取消分享", Toast.LENGTH_SHORT).show()
        }

        override fun onError(p0: UiError?) {
            Toast.makeText(this@StoreDetailsActivity, "分享失败", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The flag says which request answered. A null data payload is ignored for every flag, apart
     * from closing the first-load dialog.
     */
    override fun onSuccess(flag: String?, data: Any?) {
        if (isFirst) {
            isFirst = false
            closeProgressDialog()
        }

        when (flag) {
            HXContract.GETSTOREINFO -> {
                if (data != null) {
                    store = data as StoreInfoBean

                    ll_info_area.visibility = View.VISIBLE
                    GlideImageLoader().displayStoreHeadImage(this, store!!.store.logo, iv_store_img)
                    tv_store_name.text = store!!.store.name
                    tv_store_fans.text = "粉丝数 ${store!!.store.fans}"
                    tv_collect_store.text = if (store!!.iscollect == 1) "已收藏" else "收藏店铺"

                    tv_commodity_count.text = "全部商品(${store!!.store.count})"

                    tv_call_phone.text = "呼叫 ${store!!.store.storetel}"

                    // The banner is shown only when the list has entries. Each tap looks up the
                    // entry at the tapped position: type 1 opens a web page, type 2 opens a
                    // product and any other type does nothing.
                    if(store!!.bannerlist.isNotEmpty()){
                        banner_view.visibility = View.VISIBLE
                        val images = arrayListOf<String>()
                        for (item in store!!.bannerlist) {
                            images.add(item.imgurl)
                        }
                        banner_view.setImages(images)
                        banner_view.start()
                        banner_view.setOnBannerListener { position ->
                            run {
                                when(data.bannerlist[position].type){
                                    1 -> startActivity<WebActivity>("id" to "0", "title" to "广告", "url" to data.bannerlist[position].hrefurl)
                                    2 -> startActivity<CommodityDetailsActivity>("id" to data.bannerlist[position].goodsid)
                                }
                            }
                        }
                    }else{
                        banner_view.visibility = View.GONE
                    }
                }
            }
            HXContract.GETCOMMODITYLIST -> {
                if (data != null) {
                    val list = data as List<*>
                    // Page 1 replaces the grid, a non-empty later page is appended and an empty
                    // later page marks the end. The counter is not moved back in the end case.
                    if (mPager <= 1) {
                        swipe_refresh_layout.finishRefresh()
                        mAdapter.setNewData(list as List<CommodityBean>?)
                    } else if (list.isNotEmpty()) {
                        swipe_refresh_layout.finishLoadMore()
                        mAdapter.addNewData(list as List<CommodityBean>?)
                    } else {
                        swipe_refresh_layout.finishLoadMoreWithNoMoreData()
                    }
                }
            }
            HXContract.STORECOLLECTION -> {
                if (data != null) {
                    if (autoDialog != null) {
                        // The notice uses the favourite state from before the toggle: iscollect 0
                        // means the store has just been collected, so 1 is shown. getStoreDetails
                        // then fetches the new state.
                        autoDialog!!.showNotice(if (store!!.iscollect == 0) 1 else 0)
                    }
                    getStoreDetails()
                    // Posts an event so other screens listening on EventBus learn that favourites
                    // changed.
                    EventBus.getDefault().post(CollectionActionEvent(1))
                }
            }
        }
    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        // A failed first load ends the loading dialog too.
        closeProgressDialog()
        // Only list failures touch paging. A failed load-more moves the counter back so the next
        // load-more asks for the same page again.
        if (isRefreshList) {
            if (mPager <= 1) {
                swipe_refresh_layout.finishRefresh(false)
            } else {
                mPager--
                swipe_refresh_layout.finishLoadMore(false)
            }
        }
        Toast.makeText(this, string!!, Toast.LENGTH_SHORT).show()
    }

    override fun onNetError(showToast: Boolean) {
        closeProgressDialog()
        // Network errors stop whichever indicator matches the current page. The store and favourite
        // requests fail here too; only a page in flight is failed and asked for again.
        if (mPager <= 1) {
            swipe_refresh_layout.finishRefresh(false)
        } else if (swipe_refresh_layout.isLoading) {
            mPager--
            swipe_refresh_layout.finishLoadMore(false)
        }
        if (showToast) {
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Request codes 7001 and 7002 come from the two child screens started here. Every other code
     * is handed to the Tencent SDK so a QQ share result reaches qqShareCallback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            7001, 7002 -> {
                getStoreDetails()
                EventBus.getDefault().post(CollectionActionEvent(1))
            }
            else -> Tencent.onActivityResultData(requestCode, resultCode, data, qqShareCallback)
        }
    }

    /**
     * Shown only during the first load in initView; later refreshes rely on the refresh layout's
     * own indicators.
     */
    fun showProgressDialog() {
        loadingDialog?.showLoading("加载中...")
    }

    fun closeProgressDialog() {
        loadingDialog?.dismiss()
    }
}
