/*
 * Shows saved items and saved stores as two pages of a ViewPager tied to a TabLayout, with one set
 * of edit controls that acts on whichever page is current. initView registers with EventBus,
 * builds both fragments and then wires the click handlers; initEvent calls into cFragment and
 * sFragment, so initFragment must run first. The title's right button flips an edit mode that both
 * fragments always receive together. Each tab's select-all state is kept here and updated both
 * from the user's taps and from the fragments' callbacks. Refresh events from the bus reload the
 * matching list on the main thread.
 */
package com.mirero.store.huixiang.modules.mine

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.event.CollectionActionEvent
import com.mirero.store.huixiang.view.NoScrollViewPager

import kotlinx.android.synthetic.main.activity_collection.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CollectionActivity : BaseActivity() {

    private lateinit var cFragment: CollectionCommodityFragment
    private lateinit var sFragment: CollectionStoreFragment
    /**
     * The page index is the position in this list: 0 is cFragment and 1 is sFragment. The adapter,
     * pagerTitle and every `when` on currentItem depend on that order.
     */
    private var fragments: ArrayList<Fragment> = ArrayList()
    private var pagerTitle = arrayListOf("商品", "店铺")

    private var isEdit = false //是否正在操作编辑状态

    //全选
    private var commodityAllChecked = false// 商品是否全选
    private var storeAllChecked = false// 店铺是否全选

    /**
     * The third argument is the right-hand title text, which initEvent swaps between "管理" and "完成"
     * as edit mode is toggled.
     */
    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(3, "我的收藏", "管理")
    }

    override fun initView() {
        // Registering before any UI is built lets refreshEvent receive events; onDestroy removes
        // the registration.
        EventBus.getDefault().register(this)
        initFragment()
        initEvent()
    }

    private fun initFragment() {
        // Clearing first keeps the list at exactly two pages if this runs again.
        fragments.clear()
        cFragment = CollectionCommodityFragment.newInstance()
        sFragment = CollectionStoreFragment.newInstance()
        fragments.add(cFragment)
        fragments.add(sFragment)
        vp_collection.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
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
        vp_collection.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // One toggle serves both tabs, so commodityAllChecked and storeAllChecked hold each tab's
            // select-all state and the toggle is restored from the selected tab's flag on every page switch.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        tb_all_check.isChecked = commodityAllChecked
                    }
                    1 -> {
                        tb_all_check.isChecked = storeAllChecked
                    }
                }
            }
        })

        // Tab labels come from getPageTitle, so pagerTitle must stay in the same order as
        // fragments.
        tl_collection_type.setupWithViewPager(vp_collection)


    }

    //处理商品CollectionCommodityFragment 和店铺CollectionStoreFragment的 取消收藏后的刷新事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshEvent(event: CollectionActionEvent) {
        // A type of 0 reloads the commodity list and 1 reloads the store list; any other value is
        // ignored.
        val tag = event.collectionActionType
        when (tag) {
            0 -> cFragment.getCollectionList(true)//商品
            1 -> sFragment.getCollectionList(true)//店铺
        }
    }

    private fun initEvent() {

        ll_public_right.setOnClickListener {
            // Leaving edit mode resets both tabs' select-all flags and the toggle, so the next
            // edit session starts with nothing selected.
            isEdit = !isEdit
            if (isEdit) {
                tv_public_right.text = "完成"
                ll_delete.visibility = View.VISIBLE
            } else {
                tv_public_right.text = "管理"
                ll_delete.visibility = View.GONE
                commodityAllChecked = false
                storeAllChecked = false
                tb_all_check.isChecked = false
            }
            cFragment.doEdit(isEdit)
            sFragment.doEdit(isEdit)
        }

        // Only the visible page's flag is flipped. The toggle shows the new value, and only that
        // page's fragment is told to check or uncheck all.
        ll_check_all.setOnClickListener {
            when (vp_collection.currentItem) {
                0 -> {
                    commodityAllChecked = !commodityAllChecked
                    tb_all_check.isChecked = commodityAllChecked
                    cFragment.checkAll(commodityAllChecked)
                }
                1 -> {
                    storeAllChecked = !storeAllChecked
                    tb_all_check.isChecked = storeAllChecked
                    sFragment.checkAll(storeAllChecked)
                }
            }
        }

        // The fragment reports when its select-all state changes. The flag is stored even while
        // page 1 is showing, but the shared toggle is set only on page 0, so the other tab's state
        // never shows on the toggle.
        cFragment.setOnAllSelectChangeListener(object : CollectionCommodityFragment.OnAllSelectChangeListener {
            override fun onChange(check: Boolean) {
                commodityAllChecked = check
                if (vp_collection.currentItem == 0) {
                    tb_all_check.isChecked = commodityAllChecked
                }
            }
        })

        sFragment.setOnAllSelectChangeListener(object : CollectionStoreFragment.OnAllSelectChangeListener {
            override fun onChange(check: Boolean) {
                storeAllChecked = check
                // Same rule for the store tab: record storeAllChecked always, but touch the toggle only
                // while page 1 is visible.
                if (vp_collection.currentItem == 1) {
                    tb_all_check.isChecked = storeAllChecked
                }
            }
        })


        // Deletion goes only to the fragment of the current page; the other tab's selection is
        // left alone.
        tv_shop_delete.setOnClickListener {
            when (vp_collection.currentItem) {
                0 -> cFragment.cancelListCollection()
                1 -> sFragment.cancelListCollection()

            }
        }

        // Clearing is routed the same way, to the current page's fragment only.
        tv_collect_clear.setOnClickListener {
            when (vp_collection.currentItem) {
                0 -> cFragment.clearCancelListCollection()
                1 -> sFragment.clearCancelListCollection()

            }
        }




    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here matches the register call in initView, so a destroyed activity no
        // longer gets refresh events.
        EventBus.getDefault().unregister(this)
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_collection
    }


}
