/*
 * Runs the profile tab. It shows the login state, order counters, the unread-message count and a
 * customer-service phone number, and it routes taps to other screens. initUser first fills the
 * views from values cached in SharedPreferencesUtil, then asks HXPresent for fresh account data
 * and the unread count. onSuccess dispatches the replies by HXContract flag, updates views and
 * badges, and keeps the AccountBean in account. That field is the shared state: handlers that pass
 * account data on refuse to navigate while it is null, and signing out clears it. initView must
 * run before initUser and initEvent use the badges and the dialog.
 */
package com.mirero.store.huixiang.modules.mine

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import android.widget.Toast
import com.melbera.lib.base.BaseFragment
import com.melbera.lib.commonutils.SharedPreferencesUtil
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.AccountBean
import com.mirero.store.huixiang.bean.OpenStoreStateBean
import com.mirero.store.huixiang.modules.login.LoginActivity
import com.mirero.store.huixiang.modules.seller.CheckResultActivity
import com.mirero.store.huixiang.modules.seller.OpenStoreActivity
import com.mirero.store.huixiang.modules.seller.SellerHomeActivity
import com.mirero.store.huixiang.modules.seller.StoreManageListActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.GlideImageLoader
import com.mirero.store.huixiang.utils.LoginUserUtil
import com.mirero.store.huixiang.view.dialog.NoticeDialog
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.fragment_mine.*
import org.jetbrains.anko.startActivity
import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

/**
 * Implementing HXContract.View is what lets the HXPresent built in beForInitView report back
 * through onSuccess, onFailed and onNetError.
 */
class MineFragment : BaseFragment(), HXContract.View {
    override fun getLayoutResource() = R.layout.fragment_mine

    /**
     * Null until beForInitView runs, which is why every request goes through present?.
     */
    private var present: HXPresent? = null
    /**
     * Set only by the GETUSERDATA reply and cleared when initUser finds no login. Null means no
     * account data has arrived yet, and the handlers that need it show a toast instead of
     * navigating.
     */
    private var account: AccountBean? = null
    private var toPayBadge: Badge? = null
    private var toShipBadge: Badge? = null
    private var toReceiveBadge: Badge? = null
    private var toCommentBadge: Badge? = null
    private var messageBadge: Badge? = null
    /**
     * Shown by the seller-center handler with showNotice(1) when the account has no store_state.
     * Its confirm listener, registered in initEvent, opens OpenStoreActivity.
     */
    private var openDialog: NoticeDialog? = null

    companion object {
        /**
         * Attaches an empty Bundle, so arguments is non-null even though nothing is put in it.
         */
        fun newInstance(): MineFragment {
            val fragment = MineFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * initView's getServicePhone call goes through present, so that request is sent only if this
     * method has already run.
     */
    override fun beForInitView() {
        present = HXPresent(this)
    }

    override fun initView() {
        openDialog = NoticeDialog(context!!)
        // Each order-state icon gets its own badge, filled from the matching to_*_num count in the
        // GETUSERDATA reply.
        toPayBadge = QBadgeView(activity).bindTarget(iv_order_state_1)
        toShipBadge = QBadgeView(activity).bindTarget(iv_order_state_2)
        toReceiveBadge = QBadgeView(activity).bindTarget(iv_order_state_3)
        toCommentBadge = QBadgeView(activity).bindTarget(iv_order_state_4)
        // The message badge is bound to the message icon at a smaller text size. Its number comes
        // from the separate GETNOREADMESSAGE reply.
        messageBadge = QBadgeView(activity).bindTarget(iv_my_message).setBadgeTextSize(8f, true)
        // initEvent must come after openDialog is created, because it registers the dialog's
        // confirm listener through openDialog?.
        initEvent()
        // The service phone is requested once per view creation, not on resume. Until it arrives,
        // the phone row's text is empty and taps on it are ignored.
        present?.getServicePhone()
    }

    /**
     * The city arguments are not used. The tab only reloads the user.
     */
    override fun initData(cityId: String, cityName: String) {
        initUser()
    }

    override fun onResume() {
        super.onResume()
        // Reloading here refreshes the tab after returning from login, settings or order screens.
        initUser()
    }

    //加载用户信息
    private fun initUser() {
        // A logged-in user sees the cached nickname, code and avatar at once. The onSuccess
        // GETUSERDATA branch then overwrites them with the server values.
        if (LoginUserUtil.isLogin(activity)) {
            tv_nick_name.text = SharedPreferencesUtil.getUserString(activity, "nickname")
            tv_invitation.text = "推荐码" + SharedPreferencesUtil.getUserString(activity, "card")
            ll_invitation.visibility = View.VISIBLE
            GlideImageLoader().displayHeadImage(
                    activity,
                    SharedPreferencesUtil.getUserString(activity, "avatar"),
                    cv_avatar
            )
            present?.getUserData()
            present?.getNoReadMessage()
        } else {
            // No request is sent on this branch, so the pull-to-refresh spinner is stopped here
            // directly.
            swipe_refresh_layout.finishRefresh()
            tv_nick_name.text = "登录/注册"
            ll_invitation.visibility = View.GONE
            cv_avatar.setImageResource(R.mipmap.ic_head_default)
            // The signed-out user's account goes, so the next user's entries wait for their own.
            account = null
            // The counters are zeroed so that no badge keeps showing the previous user's numbers.
            toPayBadge?.setBadgeNumber(0)
            toShipBadge?.setBadgeNumber(0)
            toReceiveBadge?.setBadgeNumber(0)
            toCommentBadge?.setBadgeNumber(0)
            messageBadge?.setBadgeNumber(0)
            tv_special_discount.text = "0"
            tv_mine_discount.text = "0"
            tv_mine_collection.text = "0"
        }
    }

    private fun initEvent() {
        // Pull-to-refresh reruns the same load. The spinner stops in onSuccess, onFailed,
        // onNetError, or on the logged-out branch of initUser.
        swipe_refresh_layout.setOnRefreshListener {
            initUser()
        }

        // Most handlers send a logged-out user to LoginActivity. Those that pass account data also
        // require the account reply, and otherwise show a short toast.
        tv_special_discount.setOnClickListener {
            if (LoginUserUtil.isLogin(activity)) {
                if (account != null) {
                    // The account's point value is passed under the key "money".
                    activity?.startActivity<SpecialDiscountActivity>("money" to account?.point)
                } else {
                    activity?.let {
                        val toast = Toast.makeText(it, "网络不可用,请稍后重试", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
            } else {
                activity?.startActivity<LoginActivity>()
            }

        }

        tv_mine_discount.setOnClickListener {
            if (LoginUserUtil.isLogin(activity)) {
                activity?.startActivity<DiscountActivity>()
            } else {
                activity?.startActivity<LoginActivity>()
            }
        }

        tv_mine_collection.setOnClickListener {
            if (LoginUserUtil.isLogin(activity)) {
                activity?.startActivity<CollectionActivity>()
            } else {
                activity?.startActivity<LoginActivity>()
            }
        }

        tv_order_all.setOnClickListener {
            if (LoginUserUtil.isLogin(activity)) {
                // type 0 is the full list. Types 1 to 4 match the order-state icons and their
                // badges toPayBadge to toCommentBadge.
                activity?.startActivity<OrderActivity>("type" to 0)
            } else {
                activity?.startActivity<LoginActivity>()
            }
        }

        iv_order_state_1.setOnClickListener {
            if (LoginUserUtil.isLogin(activity)) {
                activity?.startActivity<OrderActivity>("type" to 1)
            } else {
                activity?.startActivity<LoginActivity>()
            }
        }

        iv_order_state_2.setOnClickListener {
            if (LoginUserUtil.isLogin(activity)) {
                activity?.startActivity<OrderActivity>("type" to 2)
            } else {
                activity?.startActivity<LoginActivity>()
            }
        }

        iv_order_state_3.setOnClickListener {
            if (LoginUserUtil.isLogin(activity)) {
                activity?.startActivity<OrderActivity>("type" to 3)
            } else {
                activity?.startActivity<LoginActivity>()
            }
        }

        iv_order_state_4.setOnClickListener {
            if (LoginUserUtil.isLogin(activity)) {
                activity?.startActivity<OrderActivity>("type" to 4)
            } else {
                activity?.startActivity<LoginActivity>()
            }
        }

        // The fifth icon opens the return list instead of an OrderActivity type, and it has no
        // badge.
        iv_order_state_5.setOnClickListener {
            if (LoginUserUtil.isLogin(activity)) {
                activity?.startActivity<SalesReturnListActivity>()
            } else {
                activity?.startActivity<LoginActivity>()
            }
        }

        ll_my_generalize.setOnClickListener {
            if (LoginUserUtil.isLogin(activity)) {
                if (account != null) {
                    activity?.startActivity<GeneralizeActivity>("account" to account)
                } else {
                    activity?.let {
                        val toast = Toast.makeText(it, "网络不可用,请稍后重试", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
            } else {
                activity?.startActivity<LoginActivity>()
            }
        }

        ll_my_comment.setOnClickListener {
            if (LoginUserUtil.isLogin(activity)) {
                activity?.startActivity<CommentActivity>()
            } else {
                activity?.startActivity<LoginActivity>()
            }
        }

        ll_my_setting.setOnClickListener {
            if (LoginUserUtil.isLogin(activity)) {
                activity?.startActivity<SettingActivity>()
            } else {
                activity?.startActivity<LoginActivity>()
            }
        }

        iv_my_message.setOnClickListener {
            if (LoginUserUtil.isLogin(activity)) {
                activity?.startActivity<MessageActivity>()
            } else {
                activity?.startActivity<LoginActivity>()
            }
        }

        ll_my_account.setOnClickListener {
            if (LoginUserUtil.isLogin(activity)) {
                if (account != null) {
                    activity?.startActivity<AccountActivity>("account" to account)
                } else {
                    activity?.let {
                        val toast = Toast.makeText(it, "网络不可用,请稍后重试", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
            } else {
                activity?.startActivity<LoginActivity>()
            }
        }

        ll_service_phone.setOnClickListener {
            // The number is read from the view itself, so it is empty until the GETSERVICEPHONE
            // reply has set it.
            val phone = tv_service_phone.text
            if (phone.isNotEmpty()) {
                checkPermission()
            }
        }

        // Identity 2 opens the store list. Otherwise the route depends on store_state: null shows
        // the open-store dialog, "1" opens the seller home for store_id, and "0" or "2" asks for
        // the open state. Any other value does nothing. For example, store_state "2" calls
        // getOpenState, and a reply with state 1 then opens SellerHomeActivity.
        ll_seller_center.setOnClickListener {
            if (LoginUserUtil.isLogin(activity)) {
                if (account != null) {
                    if (account?.identity == 2) {
                        activity?.startActivity<StoreManageListActivity>()
                    } else {
                        when {
                            account?.store_state == null -> {
                                openDialog?.showNotice(1)
                            }
                            else -> {
                                when (account?.store_state) {
                                    "1" -> {
                                        activity?.startActivity<SellerHomeActivity>("storeId" to account?.store_id)
                                    }
                                    "2" -> {
                                        present?.getOpenState()
                                    }
                                    "0" -> {
                                        present?.getOpenState()
                                    }
                                }
                            }
                        }
                    }
                } else {
                    activity?.let {
                        val toast = Toast.makeText(it, "网络不可用,请稍后重试", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
            } else {
                activity?.startActivity<LoginActivity>()
            }
        }

        // There is no login check here. While logged out the row is GONE and account is null, so a
        // tap can only produce the toast.
        tv_invitation.setOnClickListener {
            if (account != null) {
                activity?.startActivity<MyCodeActivity>("account" to account)
            } else {
                activity?.let {
                    val toast = Toast.makeText(it, "网络不可用,请稍后重试", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        }

        openDialog?.setOnNoticeConfirmListener(object : NoticeDialog.OnNoticeConfirmListener {
            override fun onConfirm() {
                activity?.startActivity<OpenStoreActivity>()
            }
        })


    }

    /**
     * The CALL_PHONE runtime permission is requested through AndPermission. Once it is granted,
     * the number is read from tv_service_phone at that moment and dialled with ACTION_CALL. A
     * denial does nothing.
     */
    private fun checkPermission() {
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.CALL_PHONE)
                .onGranted {
                    val intent = Intent()
                    intent.action = Intent.ACTION_CALL
                    intent.data = Uri.parse("tel:" + tv_service_phone.text.toString())
                    activity?.startActivity(intent)
                }
                .onDenied { }
                .start()
    }

    /**
     * Public so the hosting screen can scroll this tab back to the top.
     */
    fun backToHead() {
        sv_mine.fullScroll(ScrollView.FOCUS_UP)
    }

    /**
     * Replies are dispatched by flag. A null flag or an unknown flag is ignored.
     */
    override fun onSuccess(flag: String?, data: Any?) {
        flag?.let {
            when (it) {
                HXContract.GETUSERDATA -> {
                    data?.let {
                        swipe_refresh_layout.finishRefresh()
                        // Keeping the bean here is what unlocks the account, promotion,
                        // invitation, special-discount and seller-center taps.
                        account = it as AccountBean
                        tv_nick_name.text = it.nick_name
                        ll_invitation.visibility = View.VISIBLE
                        tv_invitation.text = "推荐码" + it.card_num
                        GlideImageLoader().displayHeadImage(
                                activity,
                                it.avatar_url,
                                cv_avatar
                        )
                        toPayBadge?.setBadgeNumber(it.to_pay_num)
                        toShipBadge?.setBadgeNumber(it.to_ship_num)
                        toReceiveBadge?.setBadgeNumber(it.to_receive_num)
                        toCommentBadge?.setBadgeNumber(it.to_comment_num)
                        // point is shown as it arrives. The coupon and favorite counts are
                        // converted to text.
                        tv_special_discount.text = it.point
                        tv_mine_discount.text = it.coupon_num.toString()
                        tv_mine_collection.text = it.favorite_num.toString()
                    }
                }
                HXContract.GETOPENSTATE -> {
                    // The open-state reply arrives only after a seller-center tap with store_state
                    // "0" or "2". State 1 opens the seller home using the store_id kept in
                    // account. Any other state opens CheckResultActivity with the state,
                    // description and store model.
                    val openStoreStateBean = data as OpenStoreStateBean
                    //开店状态
                    if (openStoreStateBean.state == 1) {
                        activity?.startActivity<SellerHomeActivity>(
                                "storeId" to account?.store_id
                        )
                    } else {
                        activity?.startActivity<CheckResultActivity>(
                                "state" to openStoreStateBean.state,
                                "description" to openStoreStateBean.description,
                                "storeInfo" to openStoreStateBean.model
                        )
                    }
                }
                HXContract.GETSERVICEPHONE -> {
                    // Filling this text also enables the phone row's tap handler.
                    tv_service_phone.text = data as String
                }
                HXContract.GETNOREADMESSAGE -> {
                    // The unread count arrives as a String and is parsed before it is set on the
                    // badge.
                    val count = data as String
                    messageBadge?.setBadgeNumber(count.toInt())
                }
                else -> {}
            }
        }
    }

    /**
     * Stops the spinner and shows the presenter's message as a toast. account keeps whatever value
     * it had before.
     */
    override fun onFailed(string: String?, isRefreshList: Boolean) {
        swipe_refresh_layout.finishRefresh()
        activity?.let {
            val toast = Toast.makeText(it, string!!, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * Only the spinner is stopped, with no toast. If no account reply has arrived yet,
     * account-dependent taps keep showing their own toast.
     */
    override fun onNetError(isRefreshList: Boolean) {
        swipe_refresh_layout.finishRefresh()
    }
}
