/*
 * Shows a two-page pager whose bottom tabs switch between a goods list and the user's own records.
 * The mode comes from the "lotteryType" intent extra and sets the tab labels and icon. initView
 * then builds both pages with that same mode. Tab clicks go through select, which keeps the
 * highlight matched to the page and puts the second page behind a login check.
 */
package com.mirero.store.huixiang.modules.home

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.view.View

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.modules.login.LoginActivity
import com.mirero.store.huixiang.utils.LoginUserUtil

import kotlinx.android.synthetic.main.activity_lottery.*
import org.jetbrains.anko.startActivity

class LotteryActivity : BaseActivity() {

    /**
     * Filled by initFragment and served by the adapter, so index 0 is the goods page and index 1
     * the user's page.
     */
    private var fragments = ArrayList<Fragment>()

    /**
     * Stays "0" until initView overwrites it; any other value gives the second title.
     */
    private var lotteryType = "0"

    override fun getTitleType(): PublicTitleData = PublicTitleData(4, if (lotteryType == "0") "实物抽奖" else "0元助力", "", R.mipmap.ic_search_right)

    override fun getLayoutResource(): Int = R.layout.activity_lottery

    override fun initView() {
        // A missing extra becomes the string "null", which matches neither branch below, so the
        // layout's default labels stay.
        lotteryType = intent.extras.get("lotteryType").toString()
        ll_public_right.visibility = View.GONE
        when (lotteryType) {
            "0" -> {
                tv_commodity.text = "抽奖商品"
                tv_mine.text = "我的抽奖"
                tv_commodity.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.bottom_lottery_commodity), null, null, null)
            }
            "1" -> {
                tv_commodity.text = "助力商品"
                tv_mine.text = "我的助力"
                tv_commodity.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.bottom_lottery_free), null, null, null)
            }
        }

        initFragment()
    }

    private fun initFragment() {
        // Cleared first so that a repeated call does not add pages after the first two.
        fragments.clear()
        fragments.add(LotteryCommodityFragment.newInstance(lotteryType))
        fragments.add(MyLotteryFragment.newInstance(lotteryType))
        vp_lottery_page.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int = fragments.size

            override fun getItem(position: Int): Fragment = fragments[position]
        }
        ll_commodity.setOnClickListener { select(0) }
        ll_mine.setOnClickListener { select(1) }
        // Starts on the goods tab so the highlight matches the pager's first page.
        select(0)
    }


    private fun select(position: Int) {
        when (position) {
            0 -> {
                tv_commodity.isSelected = true
                tv_mine.isSelected = false
                vp_lottery_page.currentItem = 0
            }
            // Without a login, the tab and page stay as they were and the login screen opens
            // instead.
            1 -> if(LoginUserUtil.isLogin(this)) {
                tv_commodity.isSelected = false
                tv_mine.isSelected = true
                vp_lottery_page.currentItem = 1
            } else startActivity<LoginActivity>()
        }
    }

}
