/*
 * Shows one store's header and its list of product categories, and lets the user open category,
 * search and store-detail screens, collect or uncollect the store, share it, or call it. initView
 * reads the store from the launching intent, sets up the views and share clients, asks the
 * presenter for the category list and then wires the click handlers in initEvent. Network results
 * return through onSuccess, onFailed and onNetError, keyed by the HXContract flag. Sharing and
 * calling use bottom sheets that open and close by changing their state.
 */
package com.mirero.store.huixiang.modules.market

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.tencent.connect.share.QQShare
import com.tencent.connect.share.QzoneShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.StoreTypeAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.StoreInfoBean
import com.mirero.store.huixiang.bean.TypeManageBean
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.GlideImageLoader
import com.mirero.store.huixiang.view.dialog.AutoExitDialog
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.activity_store_type.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class StoreTypeActivity : BaseActivity(), HXContract.View {

    /**
     * Declared lateinit, so it must be assigned in initView before initEvent registers its
     * listeners.
     */
    private lateinit var mAdapter: StoreTypeAdapter

    /**
     * Requests go through this presenter, and their results come back to this activity as the
     * HXContract.View callbacks.
     */
    private var present: HXPresent? = null

    /**
     * Filled from the intent in initView; every handler afterwards reads it with !!.
     */
    private var store: StoreInfoBean? = null

    //分享弹框
    private var shareDialog: BottomSheetBehavior<View>? = null

    private var tencent: Tencent? = null

    private var wxApi: IWXAPI? = null

    //更改的提示弹框
    private var autoDialog: AutoExitDialog? = null

    //打电话的提示弹框
    private var phoneDialog: BottomSheetBehavior<View>? = null

    override fun getLayoutResource(): Int {
        return R.layout.activity_store_type
    }

    override fun getTitleType(): BaseActivity.PublicTitleData {
        return PublicTitleData(0, "")
    }

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {
        // Sets a dark status-bar font and offsets public_title so the title sits below the status
        // bar.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .titleBar(public_title)
                .init()

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true)
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)

        // The share and phone sheets are layout views; setting their behavior state to EXPANDED or
        // HIDDEN shows or hides them.
        shareDialog = BottomSheetBehavior.from(bs_share_view)
        autoDialog = AutoExitDialog(this)
        phoneDialog = BottomSheetBehavior.from(bs_phone_view)

        // The launching intent must carry a StoreInfoBean under "store"; without it this cast
        // throws before anything is shown.
        store = intent.getSerializableExtra("store") as StoreInfoBean
        GlideImageLoader().displayStoreHeadImage(this, store!!.store.logo, iv_store_img)
        tv_store_name?.text = store!!.store.name
        tv_fans_count?.text = "粉丝数 ${store!!.store.fans}"
        // An iscollect of 1 means collected; any other value shows the label for collecting.
        tv_store_collect?.text = if (store!!.iscollect == 1) "已收藏" else "收藏店铺"
        tv_call_phone?.text = "呼叫 ${store!!.store.storetel}"

        mAdapter = StoreTypeAdapter()
        rcy_store_type.layoutManager = LinearLayoutManager(this)
        rcy_store_type.adapter = mAdapter

        // The categories arrive later in onSuccess under GETSTORETYPELIST and fill mAdapter.
        present?.getStoreTypeList(store!!.store.id)

        // Runs last because its listeners use mAdapter and the views set up above.
        initEvent()
    }

    private fun initEvent() {
        v_back.setOnClickListener {
            this.finish()
        }
        // Tapping a parent category row opens the commodity list for that category; its id string
        // must parse as an Int.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.ll_type_parent -> {
                    startActivity<CommodityActivity>("type" to 0, "sCatId" to mAdapter.data[position].id.toInt())
                }
            }
        }
        // Picking a child category also opens the commodity list, using the child's id.
        mAdapter.setOnSelectTypeChildListener(object : StoreTypeAdapter.OnSelectTypeChildListener {
            override fun onSelectChild(id: String) {
                startActivity<CommodityActivity>("type" to 0, "sCatId" to id.toInt())
            }
        })
        // Opens the commodity list with no category or store filter.
        v_search.setOnClickListener {
            startActivity<CommodityActivity>("type" to 0)
        }
        tv_store_name.setOnClickListener {
            // The store detail screen gets the collected state as a Boolean and the current fan
            // count.
            startActivity<StoreInfoActivity>("storeId" to store!!.store.id, "isCollected" to (store!!.iscollect == 1), "fans" to store!!.store.fans)
        }
        ll_home_search_1.setOnClickListener {
            startActivity<CommodityActivity>("type" to 0, "storeId" to store!!.store.id)
        }
        tv_store_collect.setOnClickListener {
            // Sends "0" to remove an existing collection and "1" to add one; the label and fan
            // count change only after the request succeeds in onSuccess.
            present?.storeCollection(store!!.store.id, if (store!!.iscollect == 1) "0" else "1")
        }
        v_share.setOnClickListener {
            if (store == null) {
                return@setOnClickListener
            }
            shareDialog?.state = BottomSheetBehavior.STATE_EXPANDED
        }
        tv_share_cancel.setOnClickListener {
            //操作分享弹框
            shareDialog?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        v_empty_share.setOnClickListener {
            //操作分享弹框
            shareDialog?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        // The sheet is hidden only when the client is installed; otherwise it stays open and a
        // toast is shown.
        ll_wx_friend.setOnClickListener {
            //判断是否安装客户端
            if (wxApi?.isWXAppInstalled!!) {
                shareDialog?.state = BottomSheetBehavior.STATE_HIDDEN
                wxShare(0)
            } else {
                toast("未安装微信客户端")
            }
        }
        ll_wx_cloud.setOnClickListener {
            //判断是否安装客户端
            if (wxApi?.isWXAppInstalled!!) {
                shareDialog?.state = BottomSheetBehavior.STATE_HIDDEN
                wxShare(1)
            } else {
                toast("未安装微信客户端")
            }
        }
        // QQ sharing has no install check; the share is handed straight to the Tencent client.
        ll_qq_friend.setOnClickListener {
            shareDialog?.state = BottomSheetBehavior.STATE_HIDDEN
            qqShare()
        }
        ll_qq_cloud.setOnClickListener {
            shareDialog?.state = BottomSheetBehavior.STATE_HIDDEN
            qqZoneShare()
        }
        v_service.setOnClickListener {
            phoneDialog?.state = BottomSheetBehavior.STATE_EXPANDED
        }
        // Tapping the phone sheet's own view closes it.
        bs_phone_view.setOnClickListener {
            phoneDialog?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        ll_call_phone.setOnClickListener {
            //拨打电话的步骤
            phoneDialog?.state = BottomSheetBehavior.STATE_HIDDEN
            //先检查店铺电话，再检查拨打电话权限
            if (store!!.store.storetel.isNullOrEmpty()) {
                toast("店铺电话不存在")
            } else {
                checkPermission()
            }
        }
    }

    /**
     * ACTION_CALL places the call directly, so CALL_PHONE must be granted at runtime; on grant it
     * dials the store number, and on denial nothing happens.
     */
    private fun checkPermission() {
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.CALL_PHONE)
                .onGranted {
                    val intent = Intent(Intent.ACTION_CALL)
                    intent.data = Uri.parse("tel:${store!!.store.storetel}")
                    startActivity(intent)
                }
                .onDenied {

                }
                .start()
    }

    //分享到微信，type 为 0 时分享给好友，否则分享到朋友圈
    private fun wxShare(type: Int) {
        // The shared page is the store's web page, picked out by the store id.
        val webpage = WXWebpageObject()
        webpage.webpageUrl = "http://shop.example:11002/page/store.html?id=${store!!.store.id}"
        val msg = WXMediaMessage(webpage)
        msg.title = "${store!!.store.name}_惠享全诚APP"
        msg.description = "我在惠享全诚发现了一个不错的店铺，赶快来看看吧"

        val req = SendMessageToWX.Req()
        req.message = msg
        // wxShare(0) sends to a chat session; any other value, such as wxShare(1), posts to the
        // timeline.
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
        // The default type sends a link with a title and summary to a QQ contact.
        bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
        bundle.putString(QQShare.SHARE_TO_QQ_TITLE, "${store!!.store.name}_惠享全诚APP")
        bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://shop.example:11002/page/store.html?id=${store!!.store.id}")
        bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, "我在惠享全诚发现了一个不错的店铺，赶快来看看吧")
        bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, packageName)
        tencent?.shareToQQ(this, bundle, qqShareCallback)
    }

    private fun qqZoneShare() {
        val bundle = Bundle()
        // Qzone uses the image-text type but reuses the QQ title, link and summary keys.
        bundle.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT)
        bundle.putString(QzoneShare.SHARE_TO_QQ_TITLE, "${store!!.store.name}_惠享全诚APP")
        bundle.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, "http://shop.example:11002/page/store.html?id=${store!!.store.id}")
        bundle.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, "我在惠享全诚发现了一个不错的店铺，赶快来看看吧")
        bundle.putString(QzoneShare.SHARE_TO_QQ_APP_NAME, packageName)
        tencent?.shareToQzone(this, bundle, qqShareCallback)
    }

    /**
     * Shared by the QQ and Qzone shares, and given to onActivityResult so the SDK can report their
     * outcome.
     */
    private val qqShareCallback = object : IUiListener {
        override fun onComplete(response: Any?) {
            toast("分享成功")
        }

        override fun onCancel() {
            toast("取消分享")
        }

        override fun onError(error: UiError?) {
            toast("分享失败")
        }
    }

    /**
     * Dispatches on the flag that the presenter attaches to each result.
     */
    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.GETSTORETYPELIST -> {
                data?.let {
                    mAdapter.setNewData(data as MutableList<TypeManageBean>)
                }
            }

            HXContract.STORECOLLECTION -> {
                data?.let {
                    // Flips the local state, then adjusts fans to match; for example, collected
                    // with 5 fans becomes uncollected with 4, and a count of 0 stays 0.
                    store!!.iscollect = if (store!!.iscollect == 1) 0 else 1
                    tv_store_collect?.text = if (store!!.iscollect == 1) "已收藏" else "收藏店铺"
                    autoDialog?.showNotice(store!!.iscollect)
                    if (store!!.iscollect == 1) {
                        store!!.store.fans++
                    } else {
                        if (store!!.store.fans > 0) {
                            store!!.store.fans--
                        }
                    }
                    tv_fans_count?.text = "粉丝数 ${store!!.store.fans}"
                    // Tells the calling screen that the collection state changed.
                    setResult(Activity.RESULT_OK)
                }
            }
        }
    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        // Shows the presenter's failure message as a toast.
        toast(string!!)
    }

    override fun onNetError(isNetError: Boolean) {
        // A toast is shown only when isNetError is true.
        if (isNetError) {
            toast("请检查网络连接")
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes the result back to the Tencent SDK so qqShareCallback receives the QQ or Qzone
        // share outcome.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareCallback)
    }

}
