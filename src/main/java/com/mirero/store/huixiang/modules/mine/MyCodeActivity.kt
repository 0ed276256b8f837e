/*
 * Shows the account's nickname, referral code, avatar and QR image, all taken from the AccountBean
 * passed in the "account" extra. The share button opens a bottom sheet. Each option in the sheet
 * hides it and sends a registration link carrying the account's card_num to a WeChat chat, the
 * WeChat timeline, a QQ chat or Qzone. WeChat options first check that the app is installed; QQ
 * options call the SDK directly. QQ and Qzone outcomes reach qqShareCallback only because
 * onActivityResult forwards results to the Tencent SDK.
 */
package com.mirero.store.huixiang.modules.mine

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.view.View
import android.widget.Toast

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
import com.mirero.store.huixiang.bean.AccountBean
import com.mirero.store.huixiang.utils.GlideImageLoader

import kotlinx.android.synthetic.main.activity_my_code.*

class MyCodeActivity : BaseActivity() {

    // Set once in initView; it supplies the shown profile data and the name and card number used
    // in every share message.
    private var account: AccountBean? = null
    // This controls bs_share_view: STATE_EXPANDED shows the sheet and STATE_HIDDEN hides it.
    private var shareDialog: BottomSheetBehavior<View>? = null
    private var wxApi: IWXAPI? = null
    private var tencent: Tencent? = null

    override fun getTitleType() = PublicTitleData(1, "我的二维码")

    override fun initView() {
        account = intent.getSerializableExtra("account") as AccountBean
        shareDialog = BottomSheetBehavior.from<View>(bs_share_view)
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true)
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)
        tv_user_name.text = account?.nick_name
        tv_user_code.text = "推荐码: ${account?.card_num}"
        val loader = GlideImageLoader()
        loader.displayHeadImage(this, account?.avatar_url, iv_user_head)
        val codeLoader = GlideImageLoader()
        codeLoader.displayImage(this, account?.card_qr_code, iv_share_code)
        tv_share.setOnClickListener {
            // The sheet opens only after the account has been loaded.
            if (account == null) return@setOnClickListener
            shareDialog?.let {
                it.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        tv_share_cancel.setOnClickListener {
            shareDialog?.let {
                it.state = BottomSheetBehavior.STATE_HIDDEN
            }
        }
        // Tapping the empty area outside the options hides the sheet, the same as cancel.
        v_empty_share.setOnClickListener {
            shareDialog?.let {
                it.state = BottomSheetBehavior.STATE_HIDDEN
            }
        }
        ll_wx_friend.setOnClickListener {
            // If WeChat is not installed, the sheet stays open and only a toast is shown.
            if (wxApi!!.isWXAppInstalled) {
                shareDialog?.let {
                    it.state = BottomSheetBehavior.STATE_HIDDEN
                }
                // A value of 0 picks a chat session; wxShare sends every other value to the
                // timeline.
                wxShare(0)
            } else {
                Toast.makeText(this, "未安装微信客户端", Toast.LENGTH_SHORT).show()
            }
        }
        ll_wx_cloud.setOnClickListener {
            if (wxApi!!.isWXAppInstalled) {
                shareDialog?.let {
                    it.state = BottomSheetBehavior.STATE_HIDDEN
                }
                wxShare(1)
            } else {
                Toast.makeText(this, "未安装微信客户端", Toast.LENGTH_SHORT).show()
            }
        }
        // QQ options check nothing before sharing; they hide the sheet and hand off to the SDK.
        ll_qq_friend.setOnClickListener {
            shareDialog?.let {
                it.state = BottomSheetBehavior.STATE_HIDDEN
            }
            qqShare()
        }
        ll_qq_cloud.setOnClickListener {
            shareDialog?.let {
                it.state = BottomSheetBehavior.STATE_HIDDEN
            }
            qqZoneShare()
        }
    }

    private fun wxShare(type: Int) {
        val webPage = WXWebpageObject()
        webPage.webpageUrl = "http://app.example:11002/page/register.html?code=${account?.card_num}"
        val msg = WXMediaMessage(webPage)
        msg.title = "${account?.nick_name}邀请您注册惠享全诚APP!"
        msg.description = "惠享全诚你的家居购物平台"
        val req = SendMessageToWX.Req()
        req.message = msg
        // Any type other than 0 falls to the timeline scene.
        when(type) {
            0 -> req.scene = SendMessageToWX.Req.WXSceneSession
            else -> req.scene = SendMessageToWX.Req.WXSceneTimeline
        }
        // WeChat returns this transaction string in its response, so a handler can match the
        // response to this request.
        req.transaction = "share"
        wxApi?.sendReq(req)
    }

    private fun qqShare() {
        val bundle = Bundle()
        // The keys are the names the QQ share SDK reads from the bundle; the same bundle layout is
        // built again for Qzone.
        bundle.putInt("req_type", 1)
        bundle.putString("targetUrl", "http://app.example:11002/page/register.html?code=${account?.card_num}")
        bundle.putString("title", "${account?.nick_name}邀请您注册惠享全诚APP!")
        bundle.putString("summary", "惠享全诚你的家居购物平台")
        bundle.putString("appName", packageName)
        tencent?.shareToQQ(this, bundle, qqShareCallback)
    }

    // One listener serves both QQ and Qzone sharing; each outcome only shows a toast.
    private val qqShareCallback = object : IUiListener {
        override fun onCancel() {
            Toast.makeText(this@MyCodeActivity, "取消分享", Toast.LENGTH_SHORT).show()
        }

        override fun onComplete(response: Any?) {
            Toast.makeText(this@MyCodeActivity, "分享成功", Toast.LENGTH_SHORT).show()
        }

        override fun onError(error: UiError?) {
            Toast.makeText(this@MyCodeActivity, "分享失败", Toast.LENGTH_SHORT).show()
        }
    }

    private fun qqZoneShare() {
        val bundle = Bundle()
        bundle.putInt("req_type", 1)
        bundle.putString("targetUrl", "http://app.example:11002/page/register.html?code=${account?.card_num}")
        bundle.putString("title", "${account?.nick_name}邀请您注册惠享全诚APP!")
        bundle.putString("summary", "惠享全诚你的家居购物平台")
        bundle.putString("appName", packageName)
        // The bundle is identical to qqShare's; only the SDK target differs.
        tencent?.shareToQzone(this, bundle, qqShareCallback)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Without this forwarding, QQ share results would never reach qqShareCallback.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareCallback)
    }

    override fun getLayoutResource() = R.layout.activity_my_code
}
