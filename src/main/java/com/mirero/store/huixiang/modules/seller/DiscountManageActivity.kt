/*
 * Hosts two tabs in a ViewPager, the coupon list and the discount-activity list, with tab titles
 * taken from pagerTitle. The add button opens an editor chosen by the current tab index and passes
 * along the storeId extra this activity was started with. When a screen returns RESULT_OK, its
 * request code picks which tab's fragment reloads through initData.
 */
package com.mirero.store.huixiang.modules.seller

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter

import com.melbera.lib.base.BaseFragment
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity

import kotlinx.android.synthetic.main.activity_discount_manage.*
import org.jetbrains.anko.startActivityForResult

/**
 * 商家中心 ( 营销管理 )
 *
 */

class DiscountManageActivity : BaseActivity() {

    /**
     * The order must match pagerTitle and the indices 0 and 1 used in initEvent and
     * onActivityResult.
     */
    private var fragments: ArrayList<BaseFragment> = ArrayList()
    private var pagerTitle: ArrayList<String> = arrayListOf("优惠券","打折活动")


    override fun getLayoutResource(): Int {
       return R.layout.activity_discount_manage
    }

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(1, "营销管理")
    }

    override fun initView() {
        initFragment()
        initEvent()
    }



    private fun initFragment(){
        // Clearing first keeps a repeated call from adding the two pages a second time.
        fragments.clear()
        fragments.add(DiscountFragment.newInstance())
        fragments.add(ReducedFragment.newInstance())
        keepRestoredPages(R.id.vp_discount_page, fragments)
        vp_discount_page.adapter = object : FragmentPagerAdapter(supportFragmentManager){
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
        tl_discount_type.setupWithViewPager(vp_discount_page)
    }

    private fun initEvent() {
        iv_add.setOnClickListener {
            when(vp_discount_page.currentItem){
                0 -> {
                    // If the starting intent has no storeId, null is passed on as the extra.
                    startActivityForResult<DiscountEditActivity>(1006, "storeId" to intent?.getStringExtra("storeId"))
                }
                1 ->{
                    startActivityForResult<ActivityEditActivity>(1007, "storeId" to intent?.getStringExtra("storeId"))
                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // 1008 comes from DiscountFragment's item click, which is launched on this
                // activity; the empty strings are not used by that fragment's initData.
                1006, 1008 -> {//添加优惠券编辑界面、优惠券详情界面返回
                    fragments[0].initData("","")
                }
                1007 -> {//添加打折活动编辑界面返回
                    // Index 1 is the ReducedFragment added second in initFragment.
                    fragments[1].initData("","")
                }
            }
        }
    }

}
