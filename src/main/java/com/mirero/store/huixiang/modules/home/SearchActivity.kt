/*
 * Drives a two-tab search screen: a pager holding a commodity list and a store list, with a tag
 * cloud of saved search history above it. initView builds the history adapter first, then
 * initFragment creates both fragments, wires the pager and tabs and loads history, and only then
 * does initEvent attach listeners. That order matters because initSearchList notifies
 * searchAdapter and initEvent uses cFragment and sFragment, all lateinit. Tapping a history tag,
 * the right title button or the keyboard search action each hide the history panel and pass one
 * keyword to both fragments.
 */
package com.mirero.store.huixiang.modules.home

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.melbera.lib.base.BaseFragment
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.utils.KeyboardUtil
import com.mirero.store.huixiang.utils.SearchHistoryUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.android.synthetic.main.activity_home_search.*

/**
 *  首页搜索
 */
class SearchActivity : BaseActivity() {

    private lateinit var cFragment: CommodityFragment
    private lateinit var sFragment: StoreFragment
    // Wraps historyList itself, so history is updated by mutating that list in place and calling
    // notifyDataChanged; assigning a new list would leave the adapter showing the old one.
    private lateinit var searchAdapter: TagAdapter<String>
    private var fragments: ArrayList<BaseFragment> = ArrayList()
    // Order must match fragments: index 0 is the commodity tab, 1 the store tab, and getPageTitle
    // indexes this list by pager position.
    private var pagerTitle: ArrayList<String> = arrayListOf("商品", "店铺")

    //搜索历史
    private var historyList = arrayListOf<String>()

    override fun getTitleType(): BaseActivity.PublicTitleData = PublicTitleData(2, "")

    override fun initView() {
        searchAdapter = object : TagAdapter<String>(historyList) {
            override fun getView(parent: FlowLayout?, position: Int, t: String): View {
                // The root of item_search_history must be a TextView, or this cast throws
                // ClassCastException.
                val view = View.inflate(this@SearchActivity, R.layout.item_search_history, null) as TextView
                view.text = t
                return view
            }
        }
        tf_search_history.adapter = searchAdapter
        initFragment()
        initEvent()
    }

    override fun getLayoutResource(): Int = R.layout.activity_home_search

    /**
     * 初始化fragment
     */
    private fun initFragment() {
        // Cleared first so a repeated call cannot leave four fragments while pagerTitle still has
        // two titles.
        fragments.clear()
        cFragment = CommodityFragment.newInstance(5)
        sFragment = StoreFragment.newInstance()
        fragments.add(cFragment)
        fragments.add(sFragment)

        // getItem hands back the prebuilt instances, the same objects this activity later calls
        // initData on directly.
        vp_search_page.adapter = object : FragmentPagerAdapter(this.supportFragmentManager){
            override fun getItem(position: Int): Fragment = fragments[position]

            override fun getCount(): Int = fragments.size

            override fun getPageTitle(position: Int): String {
                return pagerTitle[position]
            }
        }
        vp_search_page.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Only positions 0 and 1 exist; the hint names the current tab even though both
            // fragments receive every query.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        et_search.hint = "搜索商品名称"
                    }
                    1 -> {
                        et_search.hint = "搜索店铺名称"
                    }
                }
            }
        })

        // Tab labels come from getPageTitle, so this must run after the adapter is set.
        tl_search_type.setupWithViewPager(vp_search_page)

        // Safe to notify here because initView assigned searchAdapter before calling initFragment.
        initSearchList()

    }

    /**
     * 初始化搜索列表
     */
    private fun initSearchList(){
        historyList.clear()
        historyList.addAll(SearchHistoryUtils.getSearchHistory(this))
        searchAdapter.notifyDataChanged()
    }

    /**
     * 事件监听
     */
    private fun initEvent() {
        tf_search_history.setOnTagClickListener(object : TagFlowLayout.OnTagClickListener{
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                // Writes the tag's text into et_search so later refreshes through getKey reuse it;
                // this path does not save the keyword again.
                ll_search_history.visibility = View.GONE
                cFragment.initData("", historyList[position])
                sFragment.initData("", historyList[position])
                et_search.setText(historyList[position])
                return false
            }
        })

        tv_public_right.setOnClickListener (object : View.OnClickListener{
            override fun onClick(v: View?) {
                KeyboardUtil.hideKeyboard(et_search)
                ll_search_history.visibility = View.GONE
                // The saved entry is not reloaded into historyList here, so the tag cloud only
                // shows it after initSearchList runs again.
                SearchHistoryUtils.saveSearchHistory(this@SearchActivity, et_search.text.toString())
                cFragment.initData("", et_search.text.toString())
                sFragment.initData("", et_search.text.toString())
            }

        })

        et_search.setOnEditorActionListener(object: TextView.OnEditorActionListener{
            override fun onEditorAction(p0: TextView?, actionId: Int, p2: KeyEvent?): Boolean {
                when (actionId) {
                    // Same steps as the title button; any other IME action is ignored.
                    EditorInfo.IME_ACTION_SEARCH -> {
                        KeyboardUtil.hideKeyboard(et_search)
                        ll_search_history.visibility = View.GONE
                        SearchHistoryUtils.saveSearchHistory(this@SearchActivity, et_search.text.toString())
                        cFragment.initData("", et_search.text.toString())
                        sFragment.initData("", et_search.text.toString())
                    }
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false
            }

        })

        // On refresh each fragment asks back for the query, and et_search is read at that moment,
        // so edited but unsubmitted text is used.
        cFragment.setOnRefreshGetKeyListener(object : CommodityFragment.OnRefreshGetKeyListener{
            override fun getKey() {
                cFragment.initData("", et_search.text.toString())
            }

        })
        sFragment.setOnRefreshGetKeyListener(object : StoreFragment.OnRefreshGetKeyListener{
            override fun getKey() {
                sFragment.initData("", et_search.text.toString())
            }
        })
        iv_delete_search.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Clears storage, then reloads so the tag cloud shows whatever storage now
                // returns.
                SearchHistoryUtils.clearSearchHistory(this@SearchActivity)
                initSearchList()
            }
        })
    }
}
