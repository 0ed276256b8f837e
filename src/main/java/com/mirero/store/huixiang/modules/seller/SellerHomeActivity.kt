/*
 * Seller dashboard that loads a store summary through HXPresent's storeCenter and fills the header
 * and order counters from the STORECENTER reply. The load runs at start, on pull-to-refresh, and
 * after the store info screen returns OK. Every reply path, whether success, failure or network
 * error, stops the refresh indicator. The tiles open seller management screens, and three of them
 * forward the storeId extra this activity was started with.
 */
package com.mirero.store.huixiang.modules.seller

import android.content.Intent
import android.support.v7.widget.Toolbar
import android.widget.Toast

import com.gyf.immersionbar.ImmersionBar
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.StoreCenterBean
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.GlideImageLoader

import kotlinx.android.synthetic.main.activity_seller_home.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Describe:商家中心
 */
class SellerHomeActivity : BaseActivity(), HXContract.View {

    private var present: HXPresent? = null

    override fun getLayoutResource(): Int {
        return R.layout.activity_seller_home
    }

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(0, "")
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
        // Uses dark status-bar text and lets ImmersionBar fit the public_title toolbar under the
        // status bar.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .titleBar(findViewById<Toolbar>(R.id.public_title))
                .init()
        present?.storeCenter()
        initEvent()
    }

    /**
     * 初始化事件
     */
    private fun initEvent() {
        // A pull repeats the same request as startup, and the indicator stops in whichever
        // callback answers.
        swipe_refresh_layout.setOnRefreshListener {
            present?.storeCenter()
        }
        // ll_back closes the screen directly, with no result set.
        ll_back.setOnClickListener {
            finish()
        }
        ll_store_manage.setOnClickListener {
            // Request code 1001 is what onActivityResult matches to decide on a reload.
            startActivityForResult<StoreCenterInfoActivity>(1001)
        }
        ll_store_account.setOnClickListener {
            startActivity<SellerAccountActivity>()
        }
        ll_commodity_manage.setOnClickListener {
            // getStringExtra gives null when the extra is missing, and that null is forwarded
            // unchanged as "storeId".
            val storeId = intent?.getStringExtra("storeId")
            startActivity<CommodityManageActivity>(Pair("storeId", storeId))
        }
        ll_order_manage.setOnClickListener {
            startActivity<SellerOrderActivity>()
        }
        ll_seller_discount.setOnClickListener {
            val storeId = intent?.getStringExtra("storeId")
            startActivity<DiscountManageActivity>(Pair("storeId", storeId))
        }
        ll_employee_manage.setOnClickListener {
            startActivity<EmployeeManageActivity>()
        }
        ll_order_refund.setOnClickListener {
            startActivity<RefundListActivity>()
        }
        ll_seller_banner.setOnClickListener {
            val storeId = intent?.getStringExtra("storeId")
            startActivity<BannerManageActivity>(Pair("storeId", storeId))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Store data is reloaded only when the store info screen
        // (request 1001) returns OK.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            present?.storeCenter()
        }
    }

    /**
     * Describe:数据请求成功回调[flag]接口标识；[data]返回数据，可直接转化为bean
     */
    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.STORECENTER -> {
                // Stopped before the null check, so an empty payload also ends the refresh
                // animation.
                swipe_refresh_layout.finishRefresh()
                if (data != null) {
                    val bean = data as StoreCenterBean
                    // The logo goes through GlideImageLoader's store-head method rather than being
                    // set on iv_store_logo directly.
                    GlideImageLoader().displayStoreHeadImage(this, bean.logo, iv_store_logo)
                    tv_store_name.text = bean.name
                    tv_fans_count.text = "粉丝数 ${bean.fans}"
                    // The counters for paided, traded and refunded are shown as plain numbers
                    // using toString.
                    tv_today_order.text = bean.paided.toString()
                    tv_order_complete.text = bean.traded.toString()
                    tv_order_refunded.text = bean.refunded.toString()
                }
            }
        }
    }

    /**
     * Describe:数据请求失败回调[string]失败提示信息
     */
    override fun onFailed(string: String?, isRefreshList: Boolean) {
        swipe_refresh_layout.finishRefresh()
        // The !! throws NullPointerException if a failure is reported with a null message; the
        // indicator has already been stopped by then.
        Toast.makeText(this, string!!, Toast.LENGTH_SHORT).show()
    }

    /**
     * Describe:网络连接失败回调，[isShowTips]为true时弹出提示
     */
    override fun onNetError(isShowTips: Boolean) {
        swipe_refresh_layout.finishRefresh()
        if (isShowTips) {
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
        }
    }
}
