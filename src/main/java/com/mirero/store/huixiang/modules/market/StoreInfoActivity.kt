/*
 * Shows one store's details and lets the user collect or uncollect it, phone it, open its map
 * location or license, and share a link to it through WeChat or QQ. initView reads the store id,
 * collection state and fan count from the launching Intent, fills the collect label and fan count,
 * and then asks the presenter for details. The presenter answers through onSuccess, onFailed or
 * onNetError, and onSuccess tells requests apart by their flag. The fetched store is kept in
 * `store`, which the address, license and share actions read, so those actions only work fully
 * after the detail request has succeeded. A successful collection change flips isCollected,
 * adjusts fans locally and sets RESULT_OK for the calling screen.
 */
package com.mirero.store.huixiang.modules.market

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.v7.widget.Toolbar
import android.view.View

import com.gyf.immersionbar.ImmersionBar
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
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.StoreDataBean
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.GlideImageLoader
import com.mirero.store.huixiang.view.dialog.AutoExitDialog
import com.yanzhenjie.permission.AndPermission

import kotlinx.android.synthetic.main.activity_store_info.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class StoreInfoActivity : BaseActivity(), HXContract.View {
    private var storeId: String = ""
    /**
     * Local copy of the collection state: it is set from the Intent and flipped only when the
     * server confirms a collection request, and it decides which request the collect button sends.
     */
    private var isCollected: Boolean = false
    /**
     * Seeded from the Intent and then changed locally on each confirmed collection toggle, without
     * asking the server again.
     */
    private var fans: Int = 0
    private var present: HXPresent? = null
    /**
     * Stays null until the GETSTOREDETAILSINFO request succeeds; the address, share and license
     * actions check or read it.
     */
    private var store: StoreDataBean? = null
    private var wxApi: IWXAPI? = null
    private var tencent: Tencent? = null
    private var autoDialog: AutoExitDialog? = null
    /**
     * The share sheet is shown and hidden by setting this behavior's state, not by a dialog.
     */
    private var shareDialog: BottomSheetBehavior<View>? = null

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(0, "")
    }

    override fun beForSetContentView() {
        // The presenter gets this activity as its View, so every result comes back through
        // onSuccess, onFailed or onNetError.
        present = HXPresent(this@StoreInfoActivity)
    }

    override fun initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .titleBar(findViewById<Toolbar>(R.id.public_title))
                .init()
        // BottomSheetBehavior.from throws if bs_share_view's layout params do not carry a
        // BottomSheetBehavior.
        shareDialog = BottomSheetBehavior.from(bs_share_view)
        autoDialog = AutoExitDialog(this@StoreInfoActivity)
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)
        storeId = intent!!.getStringExtra("storeId")
        isCollected = intent!!.getBooleanExtra("isCollected", false)
        fans = intent!!.getIntExtra("fans", 0)
        tv_store_collect.text = if (isCollected) "已收藏" else "收藏店铺"
        tv_fans_count.text ="粉丝数 $fans"
        // The answer arrives asynchronously in onSuccess with the GETSTOREDETAILSINFO flag.
        present?.getStoreDetailsInfo(storeId)
        initEvent()
    }

    private fun initEvent() {
        v_back.setOnClickListener { finish() }
        ll_license.setOnClickListener { startActivity<LicenseShowActivity>("image" to store?.license) }
        tv_store_collect.setOnClickListener {
            // Sends "0" when the store is already collected and "1" otherwise. The label and fan
            // count change only once onSuccess reports STORECOLLECTION, so a failed request leaves
            // the UI as it was.
            present?.storeCollection(storeId, if (isCollected) "0" else "1")
        }
        rl_store_address.setOnClickListener {
            if (store != null) {
                // Both coordinates must be non-null and strictly greater than zero; a value of 0.0
                // counts as missing and only a toast is shown.
                if (store?.latitude == null || store?.longitude == null
                        || !(store!!.latitude > 0) || !(store!!.longitude > 0)) {
                    toast("店铺未上传经纬度")
                    return@setOnClickListener
                }
                startActivity<MapAddressShowActivity>("latitude" to store?.latitude,
                        "longitude" to store!!.longitude)
            }
        }
        ll_store_phone.setOnClickListener {
            checkPermission()
        }
        iv_share.setOnClickListener {
            // The sheet opens only after the details have loaded, so every share has a store to
            // name in its title.
            if (store != null) shareDialog?.let { it.state = BottomSheetBehavior.STATE_EXPANDED }
        }
        tv_share_cancel.setOnClickListener {
            shareDialog?.let { it.state = BottomSheetBehavior.STATE_HIDDEN }
        }
        v_empty_share.setOnClickListener {
            shareDialog?.let { it.state = BottomSheetBehavior.STATE_HIDDEN }
        }
        ll_wx_friend.setOnClickListener {
            // If WeChat is missing, the sheet stays open and only a toast is shown.
            if (wxApi!!.isWXAppInstalled) {
                shareDialog?.let { it.state = BottomSheetBehavior.STATE_HIDDEN }
                wxShare(0)
            } else {
                toast("未安装微信客户端")
            }
        }
        ll_wx_cloud.setOnClickListener {
            if (wxApi!!.isWXAppInstalled) {
                shareDialog?.let { it.state = BottomSheetBehavior.STATE_HIDDEN }
                wxShare(1)
            } else {
                toast("未安装微信客户端")
            }
        }
        ll_qq_friend.setOnClickListener {
            // The QQ paths do not check whether the client is installed before hiding the sheet.
            shareDialog?.let { it.state = BottomSheetBehavior.STATE_HIDDEN }
            qqShare()
        }
        ll_qq_cloud.setOnClickListener {
            shareDialog?.let { it.state = BottomSheetBehavior.STATE_HIDDEN }
            qqZoneShare()
        }
    }

    private fun checkPermission() {
        AndPermission.with(this)
                .runtime()
                .permission("android.permission.CALL_PHONE")
                .onGranted {
                    val intent = Intent(Intent.ACTION_CALL)
                    // The number comes from the displayed text, which onSuccess fills from
                    // corp_phone; before the details load, it is whatever the layout holds.
                    val data = Uri.parse("tel:" + tv_store_phone.text.toString())
                    intent.data = data
                    // ACTION_CALL dials at once instead of opening the dialer, which is why it
                    // runs only inside onGranted; a denial does nothing.
                    startActivity(intent)
                }
                .onDenied {}
                .start()
    }

    private fun wxShare(type: Int) {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = "http://store.example:11002/page/store.html?id=" + storeId
        val msg = WXMediaMessage(webpage)
        msg.title = store?.name + "_惠享全诚APP"
        msg.description = "我在惠享全诚发现了一个不错的店铺，赶快来看看吧"
        val req = SendMessageToWX.Req()
        req.message = msg
        // Type 0 sends the link to a chat session, and any other value posts it to the timeline.
        if (type == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        }
        req.transaction = "share"
        wxApi?.sendReq(req)
    }

    private fun qqShare() {
        val bundle = Bundle()
        bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
        bundle.putString(QQShare.SHARE_TO_QQ_TITLE, store?.name + "_惠享全诚APP")
        bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://store.example:11002/page/store.html?id=" + storeId)
        bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, "我在惠享全诚发现了一个不错的店铺，赶快来看看吧")
        bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, getPackageName())
        // The result reaches qqShareCallback only after onActivityResult passes it back to the
        // SDK.
        tencent?.shareToQQ(this@StoreInfoActivity, bundle, qqShareCallback)
    }

    private fun qqZoneShare() {
        val bundle = Bundle()
        bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
        bundle.putString(QQShare.SHARE_TO_QQ_TITLE, store?.name + "_惠享全诚APP")
        bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://store.example:11002/page/store.html?id=" + storeId)
        bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, "我在惠享全诚发现了一个不错的店铺，赶快来看看吧")
        bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, getPackageName())
        // Builds the same bundle as qqShare; only the SDK call differs, so a change to one bundle
        // probably belongs in the other too.
        tencent?.shareToQzone(this@StoreInfoActivity, bundle, qqShareCallback)
    }

    /**
     * One listener is shared by both QQ share calls and by onActivityResult; each outcome only
     * shows a toast.
     */
    private val qqShareCallback = object : IUiListener {
        override fun onComplete(response: Any?) {
            toast("分享成功")
        }

        override fun onCancel() {
            toast("取消分享")
        }

        override fun onError(uiError: UiError?) {
            toast("分享失败")
        }
    }


    override fun onSuccess(flag: String?, data: Any?) {
        when(flag) {
            HXContract.GETSTOREDETAILSINFO -> {
                if (data != null) {
                    // The cast assumes the presenter delivers a StoreDataBean for this flag.
                    store = data as StoreDataBean
                    // Hides the placeholder that covers the page until the details arrive.
                    v_empty_store.visibility = View.GONE
                    GlideImageLoader().displayStoreHeadImage(this@StoreInfoActivity, store!!.logo, iv_store_img)
                    tv_store_name_head.text = store!!.name
                    tv_store_name.text = store!!.name
                    tv_store_info.text = store!!.description
                    tv_sale_type.text = store!!.sale_type_name
                    tv_store_phone.text = store!!.corp_phone
                    tv_address.text = store!!.address
                }
            }
            HXContract.STORECOLLECTION -> {
                if (data != null) {
                    // The server accepted the toggle, so the state flips. For example, with
                    // isCollected false and 5 fans, this gives true, the collected label, notice 1
                    // and 6 fans.
                    isCollected = !isCollected
                    tv_store_collect.text = if (isCollected) "已收藏" else "收藏店铺"
                    autoDialog?.showNotice(if (isCollected) 1 else 0)
                    // The decrement is guarded, so the displayed fan count never drops below zero.
                    if (isCollected) fans++ else if(fans>0) fans--
                    tv_fans_count.text ="粉丝数 $fans"
                    // Tells the calling screen that the collection state changed so it can
                    // refresh.
                    setResult(Activity.RESULT_OK)
                }
            }
        }
    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        // Shows the presenter's failure message for any request, whatever its flag.
        toast(string!!)
    }

    override fun onNetError(isNetError: Boolean) {
        // Only a network error shows a message; other failures pass silently.
        if (isNetError) {
            toast("请检查网络连接")
        }
    }

    // Hands the QQ share result back to the SDK so the callback fires
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareCallback)
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_store_info
    }
}
