/*
 * Shows the seller's account balance and frozen amount fetched through HXPresent, and opens the
 * withdraw screen with the loaded figures. The last GETSELLERACCOUNT result is kept in account,
 * and the withdraw button works only once that load has succeeded. The activity is registered on
 * EventBus from initView until onDestroy, so a WithdrawResultEvent with a true result triggers a
 * fresh account load.
 */
package com.mirero.store.huixiang.modules.seller

import android.widget.Toast

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.SellerAccountBean
import com.mirero.store.huixiang.event.WithdrawResultEvent
import com.mirero.store.huixiang.modules.mine.IncomeActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent

import kotlinx.android.synthetic.main.activity_seller_account.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * Describe:账户管理页面
 */
class SellerAccountActivity : BaseActivity(), HXContract.View {

    private var present: HXPresent? = null
    /**
     * Null until the first successful load; a later failed request keeps the previous bean.
     */
    private var account: SellerAccountBean? = null

    override fun getLayoutResource(): Int {
        return R.layout.activity_seller_account
    }

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(1, "账户管理")
    }

    /**
     * Describe:在setContentView前调用的方法
     */
    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    /**
     * Describe:初始化布局ui
     */
    override fun initView() {
        // Paired with the unregister in onDestroy, so the bus does not keep a reference to a
        // destroyed activity.
        EventBus.getDefault().register(this)
        present?.getSellerAccount()
        initEvent()
    }

    /**
     * 初始化事件
     */
    private fun initEvent() {
        ll_withdraw.setOnClickListener {
            if (account != null) {
                // Passes four account fields to the withdraw screen as the extras total, money,
                // limit and rate.
                startActivity<SellerWithdrawActivity>(Pair("total", account?.totalmoney), Pair("money", account?.canusemoney)
                        , Pair("limit", account?.limitmoney), Pair("rate", account?.rate))
            } else {
                Toast.makeText(this, "获取账户信息失败,请稍后重试", Toast.LENGTH_SHORT).show()
            }
        }
        ll_income.setOnClickListener {
            startActivity<IncomeActivity>(Pair("type", 1))
        }
    }

    /**
     * MAIN delivers the event on the UI thread, whichever thread posted it; a false result changes
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshEvent(event: WithdrawResultEvent) {
        if (event.result) {
            present?.getSellerAccount()
        }
    }

    /**
     * Describe:数据请求成功回调[flag]接口标识；[data]返回数据，可直接转化为bean
     */
    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.GETSELLERACCOUNT -> {
                if (data != null) {
                    val bean = data as SellerAccountBean
                    account = bean
                    // Only totalmoney and freezemoney are displayed; canusemoney, limitmoney and
                    // rate are used only as withdraw extras.
                    tv_account_money.text = bean.totalmoney.toString()
                    tv_ice_money.text = "冻结金额(元) ${bean.freezemoney}"
                }
            }
        }
    }

    /**
     * Describe:数据请求失败回调[string]失败提示信息
     */
    override fun onFailed(string: String?, isRefreshList: Boolean) {
        // The !! throws NullPointerException if a failure is reported with a null message.
        Toast.makeText(this, string!!, Toast.LENGTH_SHORT).show()
    }

    /**
     * Describe:网络连接失败回调，[isShowTips]为true时弹出提示
     */
    override fun onNetError(isShowTips: Boolean) {
        if (isShowTips) {
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
