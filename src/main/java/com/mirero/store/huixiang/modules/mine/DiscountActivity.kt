/*
 * Shows the user's coupons on three tabs. Each tab is a DiscountFragment built with its index, 0
 * to 2, and paged through a FragmentPagerAdapter. The tab layout takes its labels from
 * getPageTitle.
 */
package com.mirero.store.huixiang.modules.mine

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity

import kotlinx.android.synthetic.main.activity_discount.*

/**
 * 优惠券
 */
class DiscountActivity : BaseActivity() {

    // Titles pair with fragments by position, so both lists need the same length and order.
    private var pagerTitle: ArrayList<String> = arrayListOf("未使用", "已使用", "已过期")
    private var fragments: ArrayList<Fragment> = arrayListOf()

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(1, "我的优惠券")
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_discount
    }

    override fun initView() {
        initFragment()
    }

    private fun initFragment() {
        // Clearing first keeps a repeated call from adding a second set of pages.
        fragments.clear()
        fragments.add(DiscountFragment.newInstance(0))
        fragments.add(DiscountFragment.newInstance(1))
        fragments.add(DiscountFragment.newInstance(2))

        vp_discount.adapter = object : FragmentPagerAdapter(supportFragmentManager) {

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return pagerTitle[position]
            }
        }

        // Linking the tabs to the pager labels each tab from getPageTitle and keeps the two in
        // step.
        tl_discounts_type.setupWithViewPager(vp_discount)
    }


}
