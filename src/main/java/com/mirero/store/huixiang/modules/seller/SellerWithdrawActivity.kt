/*
 * Shows a withdraw screen with three tabs. Each tab holds a WithdrawFragment built from the same
 * total, money, limit and rate extras on the launching intent, and the tabs differ only in the
 * first argument, 0, 1 or 2. The pager adapter indexes fragments and pagerTitle in parallel, and
 * the tab layout reads its labels from getPageTitle.
 */
package com.mirero.store.huixiang.modules.seller

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.modules.mine.WithdrawFragment

import kotlinx.android.synthetic.main.activity_seller_withdraw.*

class SellerWithdrawActivity : BaseActivity() {

    private var fragments = ArrayList<Fragment>()
    private var pagerTitle = arrayListOf("提到银行卡", "提到支付宝", "提到微信钱包")

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(1, "提现")
    }

    override fun initView() {
        initFragment()

    }

    private fun initFragment() {
        val total = intent.getDoubleExtra("total", 0.0)
        val money = intent.getDoubleExtra("money", 0.0)
        val limit = intent.getDoubleExtra("limit", 0.0)
        val rate = intent.getDoubleExtra("rate", 0.0)
        // Clearing first means a second call rebuilds the three pages instead of adding three
        // more.
        fragments.clear()
        // The first argument matches the tab position, so fragment 0 sits under pagerTitle[0], and
        // so on.
        fragments.add(WithdrawFragment.newInstance(0, total, money, limit, rate, 1, 0))
        fragments.add(WithdrawFragment.newInstance(1, total, money, limit, rate, 1, 0))
        fragments.add(WithdrawFragment.newInstance(2, total, money, limit, rate, 1, 0))
        // With three pages, a limit of 2 keeps every page alive from any position, so no fragment
        // is destroyed when the user swipes.
        vp_withdraw_discount.offscreenPageLimit = 2
        vp_withdraw_discount.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return pagerTitle[position]
            }
        }
        tl_withdraw_type.setupWithViewPager(vp_withdraw_discount)
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_seller_withdraw
    }
}
