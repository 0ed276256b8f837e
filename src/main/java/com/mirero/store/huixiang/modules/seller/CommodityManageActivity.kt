/*
 * Shows a store's commodities in a two-tab pager, one CommodityManageFragment per tab, both built
 * with the "storeId" intent extra. The title bar's right area either opens a RightMenuPopupWindow
 * or, in edit mode, leaves edit mode. changeEditorState flips the mode and passes it to every
 * fragment. After the add screen or a 2002 request returns RESULT_OK, the matching page reloads
 * its list.
 */
package com.mirero.store.huixiang.modules.seller

import android.content.Intent
import android.support.v4.app.FragmentPagerAdapter
import android.view.View

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.view.popupWindow.RightMenuPopupWindow

import kotlinx.android.synthetic.main.activity_commodity_manage.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class CommodityManageActivity : BaseActivity() {

    private var mRightMenuPopupWindow: RightMenuPopupWindow? = null

    /**
     * Only changeEditorState flips this flag; the right-area click reads it to choose between
     * leaving edit mode and opening the menu.
     */
    private var isEdit = false

    /**
     * Index order matters: index 0 is the first tab, titled by pagerTitle[0], and onActivityResult
     * picks pages by index.
     */
    private var fragments: ArrayList<CommodityManageFragment> = ArrayList()

    private var pagerTitle = arrayListOf("出售中", "已下架")

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(4, "商品管理", "完成", R.mipmap.ic_select_more)
    }

    override fun initView() {
        tv_public_right.visibility = View.GONE
        mRightMenuPopupWindow = RightMenuPopupWindow(this)
        initFragment()
        initEvent()
    }

    private fun initFragment() {
        // The value may be null if the extra is absent; both pages receive it unchanged.
        var storeId = intent.getStringExtra("storeId")
        fragments.clear()
        fragments.add(CommodityManageFragment.newInstance(1, storeId))
        fragments.add(CommodityManageFragment.newInstance(0, storeId))
        keepRestoredPages(R.id.vp_commodity_list, fragments)

        vp_commodity_list.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int) = fragments[position]

            override fun getCount() = fragments.size

            override fun getPageTitle(position: Int) = pagerTitle[position]
        }
        tl_commodity_type.setupWithViewPager(vp_commodity_list)
    }

    /**
     * Calling this twice restores the starting state. In edit mode the text button shows while the
     * icon and the add button hide.
     */
    private fun changeEditorState() {
        isEdit = !isEdit
        if (isEdit) {
            tv_public_right.visibility = View.VISIBLE
            iv_public_right.visibility = View.GONE
        } else {
            tv_public_right.visibility = View.GONE
            iv_public_right.visibility = View.VISIBLE
        }
        iv_add.visibility = if (isEdit) View.GONE else View.VISIBLE
        fragments.forEach {
            it.edit(isEdit)
        }
    }

    /**
     * Reloads every page by calling getCommodityList(true) on each fragment.
     */
    fun initData() {
        fragments.forEach {
            it.getCommodityList(true)
        }
    }

    private fun initEvent() {
        ll_public_right.setOnClickListener {
            if (isEdit) {
                changeEditorState()
            } else {
                mRightMenuPopupWindow?.showAtBottom(iv_public_right)
            }
        }
        mRightMenuPopupWindow?.setOnRightMenuSelectListener(object : RightMenuPopupWindow.OnRightMenuSelectListener {
            override fun onTypeManage() {
                startActivity<TypeManageActivity>()
            }

            override fun onCommodityManage() {
                changeEditorState()
            }
        })
        iv_add.setOnClickListener {
            startActivityForResult<CommodityAddActivity>(2001)
        }
    }

    /**
     * Results other than RESULT_OK are ignored. 2001 reloads only the first page, 2002 reloads
     * whichever tab is selected, and other request codes do nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                2001 -> fragments[0].getCommodityList(true)
                2002 -> fragments[vp_commodity_list.currentItem].getCommodityList(true)
            }
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_commodity_manage
    }


}
