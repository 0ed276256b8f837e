/*
 * Lets a seller pick products from a store, either one product that is returned at once or several
 * returned as a comma-joined id string. A dropdown filters by zone, while the search box and
 * swipe-refresh reload the list and the product adapter pages in more. Every load goes through
 * getCommodityList, which sets mPager before calling the presenter. Its replies arrive in
 * onSuccess, onFailed or onNetError, which read mPager to tell a first page from a later one.
 * initView builds the layout and adapters and must finish before initEvent attaches listeners to
 * them.
 */
package com.mirero.store.huixiang.modules.seller

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.Toast

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.DiscountConditionAdapter
import com.mirero.store.huixiang.adapter.TypeListAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.CommodityBean
import com.mirero.store.huixiang.bean.TypeBean
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.KeyboardUtil
import kotlinx.android.synthetic.main.activity_discount_condition.*

class DiscountConditionActivity : BaseActivity(), HXContract.View{
    private var present: HXPresent? = null
    // Page sent with each request: a refresh resets it to 1, load-more increments it first, and a
    // failed later page decrements it so the next load-more asks for the same page again.
    private var mPager: Int = 1//商品列表 页码
    private lateinit var sortAdapter: TypeListAdapter
    private lateinit var mAdapter: DiscountConditionAdapter
    private var storeId = ""
    //专区 id，选择全部商品时为 "1,3"
    private var prefectureId = "1,3"
    // Besides choosing the click behaviour, this value is passed to the product adapter and
    // decides whether the batch bar is shown.
    private var type = 0
    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(1, "选择商品")
    }

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {
        intent?.apply {
            storeId = getStringExtra("storeId")
            this@DiscountConditionActivity.type = getIntExtra("type", 0)//0 单选商品，其他为批量选择
        }
        val sortTypeView = layoutInflater.inflate(R.layout.content_type_choose, null)//默认分类选择
        val listView = layoutInflater.inflate(R.layout.center_view_list, null)//list

        ddm_commodity_list.setDropDownMenu(ll_sort, sortTypeView, listView)
        // The batch bar holding check-all and submit appears only in batch mode.
        listView.findViewById<LinearLayout>(R.id.ll_shop_editor).visibility = if (type == 0) View.GONE else View.VISIBLE
        //LayoutManager 排序
        sortAdapter = TypeListAdapter()
        mAdapter = DiscountConditionAdapter(type)

        sortTypeView.findViewById<RecyclerView>(R.id.rcy_type_content).layoutManager = LinearLayoutManager(this)
        listView.findViewById<RecyclerView>(R.id.rcy_list).layoutManager = LinearLayoutManager(this)

        //Adapter 商品
        sortTypeView.findViewById<RecyclerView>(R.id.rcy_type_content).adapter = sortAdapter
        listView.findViewById<RecyclerView>(R.id.rcy_list).adapter = mAdapter

        //专区类型

        val sortList = ArrayList<TypeBean>()
        // Id "0" is not sent to the server; the zone click handler maps it to "1,3". No entry
        // starts selected, and prefectureId already defaults to "1,3".
        sortList.add(TypeBean("0", "全部商品", false))
        sortList.add(TypeBean("1", "精品专区", false))
        sortList.add(TypeBean("3", "会员专区", false))

        sortAdapter.setNewData(sortList)
        // The first page is requested before initEvent attaches the listeners.
        getCommodityList(true)

        initEvent()
    }

    private fun initEvent() {
        //专区切换列表
        sortAdapter.setOnItemClickListener { adapter, _, position ->
            //每次点击 单选 条件
            adapter.data.forEach { any ->
                (any as TypeBean).isSelected = false
            }
            val bean = adapter.data[position] as TypeBean
            bean.isSelected = true
            ddm_commodity_list.closeMenu()//关闭菜单
            tv_sort_name.text = bean.name
            // Example: picking 全部商品 (id "0") queries "1,3", while picking 精品专区 queries "1".
            prefectureId = if (bean.id == "0") "1,3" else bean.id

            sortAdapter.notifyDataSetChanged()
            //重新获取数据
            getCommodityList(true)
        }

        swipe_refresh_layout.setOnRefreshListener {
            getCommodityList(true)
        }
        //搜索
        et_search_name.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtil.hideKeyboard(et_search_name)
                getCommodityList(true)
            }
            // Returning false leaves the editor action unconsumed, so the default handling still
            // runs.
            false
        }
        mAdapter.setOnLoadMoreListener({
            getCommodityList(false)
        })
        //点击商品
        mAdapter.setOnItemClickListener { adapter, _, position ->
            if (type == 0) {
                val intent = Intent()
                // Single mode returns both linkId and linkName, while batch submit returns only
                // linkId.
                intent.putExtra("linkId", (mAdapter.data[position] as CommodityBean).id)
                intent.putExtra("linkName", (mAdapter.data[position] as CommodityBean).name)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {//不能跳转，需要做批量选择 操作
                mAdapter.selectItem(position)
            }
        }
        tb_check_all.setOnCheckedChangeListener { _, isChecked ->
            mAdapter.selectAllItem(isChecked)
        }
        tv_submit.setOnClickListener {
            val ids = StringBuilder()
            mAdapter.data.forEach {
                if (it.isSelect) {
                    // Example: selecting products 5 and 9 builds "5,9,".
                    ids.append(it.id + ",")
                }
            }
            if (ids.isEmpty()) {
                Toast.makeText(this, "请选择商品", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val intent = Intent()
            // The empty check above guarantees at least one character, so dropping the trailing
            // comma turns "5,9," into "5,9".
            intent.putExtra("linkId", ids.substring(0, ids.length - 1))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * 获取 商品列表
     */
    private fun getCommodityList(isRefresh: Boolean) {
        if (isRefresh) {
            mPager = 1
            mAdapter.loadMoreComplete()
            // Load-more stays off while page 1 loads and is switched back on by onSuccess or by
            // the error handlers.
            mAdapter.setEnableLoadMore(false)
            swipe_refresh_layout.isRefreshing = true
        } else {
            mPager++
            swipe_refresh_layout.isRefreshing = false

        }
        // The search text is read on every call, so later pages keep the current query and zone.
        present?.getCommodityList(mPager.toString(), "1", "1", "", storeId, prefectureId, "", "", "", et_search_name.text.toString(), "", "")
    }

    override fun onNetError(isToast: Boolean) {
        // A page of 1 or less means a first-page load failed: the spinner stops and load-more is
        // re-enabled. A failed later page rolls mPager back instead.
        if (mPager <= 1) {
            swipe_refresh_layout.isRefreshing = false
            mAdapter.setEnableLoadMore(true)
        } else {
            mPager--
            mAdapter.loadMoreFail()
        }
        if (isToast){
            Toast.makeText(this,"请检查网络连接",Toast.LENGTH_SHORT).show()
        }
    }

    override fun onFailed(failedMsg: String?, isRefreshList: Boolean) {
        // The page state is rolled back only when the failure concerns list loading; the message
        // is shown in either case.
        if (isRefreshList){
            if (mPager <= 1) {
                swipe_refresh_layout.isRefreshing = false
                mAdapter.setEnableLoadMore(true)
            } else {
                mPager--
                mAdapter.loadMoreFail()
            }
        }
        Toast.makeText(this,failedMsg!!,Toast.LENGTH_SHORT).show()
    }

    override fun onSuccess(what: String?, result: Any?) {
        // Replies to other requests are ignored here.
        if (what == null || what != HXContract.GETCOMMODITYLIST) return
        if (result == null) return
        val commodityList = result as List<*>
        if (mPager <= 1) {
            // A fresh first page replaces the list, so check-all is cleared as well.
            tb_check_all.isChecked = false
            swipe_refresh_layout.isRefreshing = false
            mAdapter.setEnableLoadMore(true)
            mAdapter.setNewData(commodityList)
        } else {

            // An empty later page ends paging. Otherwise the items are appended and check-all is
            // cleared, since the new items may not be selected.
            if (commodityList.isEmpty()) {
                mAdapter.loadMoreEnd()
            } else {
                tb_check_all.isChecked = false
                mAdapter.addData(result)
                mAdapter.loadMoreComplete()
            }
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_discount_condition
    }
}
