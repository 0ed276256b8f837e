/*
 * Shows a ranking screen with three tabbed pages, one CommodityRankFragment per zone, in a
 * ViewPager. initView builds the fragment list and then the pager adapter, which takes each tab
 * title from pagerTitle by position, so that list must keep the same order and length as
 * fragments.
 */
package com.mirero.store.huixiang.modules.home

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity

import kotlinx.android.synthetic.main.activity_rank.*

class RankActivity : BaseActivity() {

    private var fragments = ArrayList<Fragment>()
    private var pagerTitle = arrayListOf("精品专区", "优惠专区", "会员专区")

    override fun getTitleType() = PublicTitleData(1, "排行榜")

    override fun getLayoutResource()= R.layout.activity_rank

    override fun initView() {
        initFragment()
    }

    private fun initFragment() {
        // Clearing first means a repeated call rebuilds three pages instead of adding three more.
        fragments.clear()
        fragments.add(CommodityRankFragment.newInstance(4,1))  //1精品专区
        fragments.add(CommodityRankFragment.newInstance(4,2))  //2优惠专区
        fragments.add(CommodityRankFragment.newInstance(4,3))  //3会员专区
        vp_rank_page.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int) = fragments[position]

            override fun getCount()= fragments.size

            override fun getPageTitle(position: Int) = pagerTitle[position]
        }
        // The tabs take their titles from the adapter's getPageTitle, so this call must come after
        // the adapter is set.
        tl_rank_type.setupWithViewPager(vp_rank_page)

    }

}
