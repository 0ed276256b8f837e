/*
 * Lists one store's commodities, either on shelf (type 1) or off shelf (type 0), with
 * pull-to-refresh, paged loading, per-item popup actions and a batch edit mode. initView reads the
 * arguments, sets up the adapter and requests page one. The presenter answers through onSuccess,
 * onFailed and onNetError, and mPager is the state they share with getCommodityList: it is raised
 * before a load-more request and lowered again when that page fails. Selection is kept on each
 * bean's isSelect and mirrored by isAllChecked and tb_all_check. A successful shelf change or
 * delete calls initData on the host CommodityManageActivity.
 */
package com.mirero.store.huixiang.modules.seller

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.melbera.lib.base.BaseFragment
import com.melbera.lib.commonutils.SharedPreferencesUtil
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.CommodityManageAdapter
import com.mirero.store.huixiang.bean.CommodityBean
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.view.dialog.DownShelfNoticeDialog

import kotlinx.android.synthetic.main.empty_public_view.view.*
import kotlinx.android.synthetic.main.fragment_manage_commodity.*

import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class CommodityManageFragment : BaseFragment(), HXContract.View {
    companion object {
        /**
         * initView reads these two arguments back with arguments!!, so a fragment built without
         * this factory throws there.
         */
        fun newInstance(type: Int, storeId: String): CommodityManageFragment {
            val fragment = CommodityManageFragment()
            val bundle = Bundle()

            bundle.putInt("type", type)
            bundle.putString("storeId", storeId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var type = 0
    /**
     * This is the page sent on the next request: refresh resets it to 1 and load-more raises it
     * first. onSuccess and onFailed test mPager <= 1 to decide whether to replace the data or
     * append to it.
     */
    private var mPager = 1
    private lateinit var mAdapter: CommodityManageAdapter
    private var present: HXPresent? = null
    /**
     * This is true only when every loaded bean is selected, and it is always copied into
     * tb_all_check.
     */
    private var isAllChecked = false

    private var cityId = ""
    private var storeId = ""

    private var downDialog: DownShelfNoticeDialog? = null

    /**
     * onSuccess copies this onto each bean of a first page, so freshly loaded rows match the
     * current edit mode.
     */
    private var isEdit = false

    /**
     * The presenter is nullable and every call goes through ?., so a request made while it is null
     * is silently dropped.
     */
    override fun beForInitView() {
        present = HXPresent(this)
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_manage_commodity
    }

    override fun initView() {
        type = arguments!!.getInt("type", 0)
        storeId = arguments!!.getString("storeId", "")
        cityId = SharedPreferencesUtil.getCommonString(activity, "city_id")

        downDialog = DownShelfNoticeDialog(activity!!)
        // The batch button offers the opposite of the current listing: a grey unshelve button for
        // type 1, an orange shelve button for any other type.
        if (type == 1) {
            tv_up_down.text = "下架"
            tv_up_down.setBackgroundColor(Color.parseColor("#999999"))
        } else {
            tv_up_down.text = "上架"
            tv_up_down.setBackgroundColor(Color.parseColor("#FF9600"))
        }

        mAdapter = CommodityManageAdapter(type)

        rcy_list.layoutManager = LinearLayoutManager(activity)
        rcy_list.adapter = mAdapter
        rcy_list.itemAnimator = null

        val emptyView = View.inflate(activity, R.layout.empty_public_view, null)
        emptyView.tv_empty_text.text = "暂无${if (type == 1) "上架的" else "下架的"}商品!"
        mAdapter.emptyView = emptyView
        // The empty placeholder stays off until the first response, so it is not shown while page
        // one is still loading. All three presenter callbacks switch it back on.
        mAdapter.isUseEmpty(false)

        getCommodityList(true)

        initEvent()
    }

    /**
     * A refresh closes and disables load-more so that it cannot run alongside the refresh. Only a
     * first-page success or failure enables it again.
     */
    fun getCommodityList(isRefresh: Boolean) {
        if (isRefresh) {
            mPager = 1
            mAdapter.loadMoreComplete()
            mAdapter.setEnableLoadMore(false)
            swipe_refresh_layout.isRefreshing = true
        } else {
            mPager++
            swipe_refresh_layout.isRefreshing = false
        }

        // Apart from page, city, store and type, all the arguments are fixed strings.
        present?.getCommodityList(mPager.toString(), "1", "1", cityId, storeId, "", "", "", "", "", type.toString(), "")
    }

    private fun initEvent() {
        // Actions are dispatched on the clicked child's id, and position indexes mAdapter.data.
        mAdapter.setOnItemChildClickListener { _, v, position ->
            when (v.id) {
                R.id.iv_select_manage    //点击弹框出现
                -> mAdapter.showPopup(position)
                R.id.ll_tb_checked    //设置商品选中状态
                -> selectPosition(position)
                R.id.rel_manage_content    //当弹框存在的时候，点击任一地方弹框消失
                -> mAdapter.hidePopup()
                R.id.ll_edit    //点击编辑
                -> {
                    mAdapter.hidePopup()
                    activity?.startActivityForResult<CommodityEditActivity>(2002, "id" to mAdapter.data[position].id)
                }
                R.id.ll_up_down    //点击上下架
                -> {
                    // For shelved items (type 1), unshelving first asks for confirmation through
                    // dialog kind 1. Unshelved items are put on shelf at once with state "1".
                    mAdapter.hidePopup()

                    //① 0 : 下架的  1 : 上架的
                    if (type == 1) downDialog?.showNotice(mAdapter.data[position].id, 1)
                    else present?.updateShelfState(mAdapter.data[position].id, "1")    //② 1 : 上架的  0 : 下架的
                }
                // Deleting a single item always goes through the confirmation dialog with kind 2.
                R.id.ll_delete    //商品-删除
                -> downDialog?.showNotice(mAdapter.data[position].id, 2)
            }
        }

        swipe_refresh_layout.setOnRefreshListener { getCommodityList(true) }
        mAdapter.setOnLoadMoreListener { getCommodityList(false) }

        //确认下架或删除
        downDialog?.setOnNoticeConfirmListener(object : DownShelfNoticeDialog.OnNoticeConfirmListener {
            // This type parameter shadows the fragment's field; it is the dialog kind (1 unshelve,
            // 2 delete), not the listing type.
            override fun onConfirm(id: String, type: Int) {
                when (type) {
                    1 -> present?.updateShelfState(id, "0")     //下架
                    2 -> present?.deleteCommodity(id)           //删除
                }
            }
        })

        // Toggling select-all writes the new value into every loaded bean and then redraws the
        // whole list.
        ll_all_checked  //点击全选
                .setOnClickListener {
                    isAllChecked = !isAllChecked
                    tb_all_check.isChecked = isAllChecked
                    mAdapter.data.forEach { it.isSelect = isAllChecked }
                    mAdapter.notifyDataSetChanged()
                }

        tv_up_down  //批量操作上下架
                .setOnClickListener {
                    // Selected ids are joined with trailing commas, so ids a and b give "a,b,".
                    // The substring below drops the last comma to send "a,b", and an empty builder
                    // means nothing was selected.
                    val ids = StringBuilder()
                    mAdapter.data.forEach {
                        if (it.isSelect) ids.append(it.id + ",")
                    }

                    if (ids.isEmpty()) {
                        activity?.toast("请选择商品")
                        return@setOnClickListener
                    }

                    // Type 1 sends "0" to unshelve and type 0 sends "1" to shelve; any other type
                    // sends nothing.
                    if (type == 1) present?.updateShelfState(ids.substring(0, ids.length - 1), "0")
                    else if (type == 0) present?.updateShelfState(ids.substring(0, ids.length - 1), "1")
                }

        tv_delete  //批量删除
                .setOnClickListener {
                    val ids = StringBuilder()
                    mAdapter.data.forEach {
                        if (it.isSelect) ids.append(it.id + ",")
                    }

                    if (ids.isEmpty()) {
                        activity?.toast("请选择商品")
                        return@setOnClickListener
                    }

                    present?.deleteCommodity(ids.substring(0, ids.length - 1))
                }
    }

    //改变单项选中状态
    private fun selectPosition(position: Int) {
        val bean = mAdapter.data[position]
        bean.isSelect = !mAdapter.data[position].isSelect
        // This starts true and is cleared by any unselected bean, so select-all is ticked only
        // when every row is selected.
        var isAllCheck = true
        mAdapter.data.forEach { if (!it.isSelect) isAllCheck = false }
        mAdapter.notifyDataSetChanged()

        isAllChecked = isAllCheck
        tb_all_check.isChecked = isAllChecked
    }

    /**
     * Turning edit mode off unticks the select-all box. The batch bar ll_commodity_editor is
     * visible only while editing.
     */
    fun edit(isEdit: Boolean) {
        this.isEdit = isEdit
        mAdapter.edit(isEdit)

        if (!isEdit) {
            isAllChecked = false
            tb_all_check.isChecked = isAllChecked
        }

        ll_commodity_editor.visibility = if (isEdit) View.VISIBLE else View.GONE
    }

    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.GETCOMMODITYLIST -> {
                if (data == null) return
                val list = data as List<CommodityBean>
                // Every page response, first or later, clears the select-all state.
                isAllChecked = false
                tb_all_check.isChecked = isAllChecked

                // A first page replaces the data, stops the spinner and re-enables the load-more
                // that the refresh disabled. A later empty page ends load-more; a non-empty one is
                // appended.
                if (mPager <= 1) {
                    mAdapter.isUseEmpty(true)
                    swipe_refresh_layout.isRefreshing = false
                    mAdapter.setEnableLoadMore(true)
                    data.forEach { it.isEdit = isEdit }
                    mAdapter.setNewData(list)
                } else {
                    if (list.isEmpty()) mAdapter.loadMoreEnd()
                    else {
                        mAdapter.addData(data)
                        mAdapter.loadMoreComplete()
                    }
                }
            }
            // A shelf change or delete reloads through the host activity. The cast throws if the
            // fragment sits in any other activity.
            HXContract.UPDATESHELFSTATE, HXContract.DELETECOMMODITY -> {
                data as String
                (activity as CommodityManageActivity).initData()
            }
        }
    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        if (isRefreshList) {
            // A failed first page re-enables the empty view and load-more. A failed later page
            // marks load-more as failed and is asked for again on retry.
            if (mPager <= 1) {
                mAdapter.isUseEmpty(true)
                swipe_refresh_layout.isRefreshing = false
                mAdapter.setEnableLoadMore(true)
            } else {
                mPager--
                mAdapter.loadMoreFail()
            }
        }

        // string!! throws if the presenter reports a failure without a message.
        activity?.toast(string!!)
    }

    override fun onNetError(showToast: Boolean) {
        // Shelf changes and deletes fail here too; only a page in flight is failed and asked for again.
        if (mPager <= 1) {
            swipe_refresh_layout.isRefreshing = false
            mAdapter.setEnableLoadMore(true)
        } else if (mAdapter.isLoading) {
            mPager--
            mAdapter.loadMoreFail()
        }
        // The empty placeholder is enabled again whatever the request was.
        mAdapter.isUseEmpty(true)
        if (showToast) activity?.toast("请检查网络连接")
    }
}
