/*
 * Lists the seller's banners in a swipe-to-refresh list and lets the user add, edit or delete
 * them. Loads and deletes go through HXPresent, which answers in onSuccess with a flag:
 * GETSELLERBANNERLIST fills the adapter, and a DELETESELLERBANNER result starts a new load. A
 * bottom sheet offers two add kinds that open the same add screen, and a dialog confirms a delete
 * before the presenter is asked to remove that banner by id. Any RESULT_OK coming back from the
 * add or edit screens also reloads the whole list.
 */
package com.mirero.store.huixiang.modules.seller

import android.app.Activity
import android.content.Intent
import android.support.design.widget.BottomSheetBehavior
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.BannerManageAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.BannerManageBean
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.view.dialog.DeleteBannerDialog

import kotlinx.android.synthetic.main.activity_banner_manage.*

import org.jetbrains.anko.startActivityForResult

class BannerManageActivity : BaseActivity(), HXContract.View {

    /**
     * Null until beForSetContentView runs. Every call goes through ?., so a missing presenter
     * silently drops a request.
     */
    private var present: HXPresent? = null
    private lateinit var mAdapter: BannerManageAdapter
    private var addBottomSheet: BottomSheetBehavior<View>? = null
    private var deleteDialog: DeleteBannerDialog? = null

    override fun getLayoutResource(): Int {
        return R.layout.activity_banner_manage
    }

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(1, "Banner管理")
    }

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {

        // from() needs the view's layout params to carry a BottomSheetBehavior. Only this
        // behavior's state is toggled later, between expanded and hidden.
        addBottomSheet = BottomSheetBehavior.from(findViewById(R.id.bs_recycle_view))

        deleteDialog = DeleteBannerDialog(this)

        mAdapter = BannerManageAdapter()
        rcy_banner_list.layoutManager = LinearLayoutManager(this)
        rcy_banner_list.adapter = mAdapter
        val notDataView = View.inflate(this, R.layout.empty_public_view, null)
        val textView = notDataView.findViewById<TextView>(R.id.tv_empty_text)
        textView.text = "暂无Banner!"
        mAdapter.emptyView = notDataView
        // The empty placeholder stays off while the first request is in flight. onSuccess,
        // onFailed and onNetError all switch it on, so it can only appear once a load has
        // answered.
        mAdapter.isUseEmpty(false)

        getSellerBannerList()

        initEvent()

    }

    /**
     * The spinner is shown here, so the first load and every reload look the same. Each callback
     * path clears it.
     */
    private fun getSellerBannerList() {
        swipe_refresh_layout.isRefreshing = true
        present?.getSellerBannerList()
    }

    private fun initEvent() {

        swipe_refresh_layout.setOnRefreshListener { getSellerBannerList() }

        iv_add.setOnClickListener { addBottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED }

        bt_select_ok.setOnClickListener { addBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN }
        view_recycle_empty.setOnClickListener { addBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN }

        tv_ad_banner.setOnClickListener {
            // Both add options share request code 8001. The type extra tells the add screen which
            // kind of banner to create, and the sheet is hidden right after the launch.
            startActivityForResult<BannerAddActivity>(8001, "type" to 1)
            addBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }

        tv_commodity_banner.setOnClickListener {

            // storeId is taken from this activity's own intent, so it is null if the caller did
            // not supply it.
            startActivityForResult<BannerAddActivity>(8001, "type" to 2, "storeId" to intent?.getStringExtra("storeId"))
            addBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                // position indexes mAdapter.data directly, so the clicked row's whole bean is
                // handed to the edit screen.
                R.id.tv_banner_edit -> startActivityForResult<BannerEditActivity>(8002, "banner" to mAdapter.data[position], "storeId" to intent?.getStringExtra("storeId"))
                // The dialog only keeps the id. The delete request itself is sent from onConfirm
                // below.
                R.id.tv_banner_delete -> deleteDialog?.showNotice(mAdapter.data[position].id)
            }
        }
        deleteDialog?.setOnNoticeConfirmListener(object : DeleteBannerDialog.OnNoticeConfirmListener {
            override fun onConfirm(id: String) {
                present?.deleteSellerBanner(id)
            }
        })

    }

    /**
     * requestCode is not checked. A RESULT_OK from either add (8001) or edit (8002) triggers a
     * full reload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) getSellerBannerList()
    }

    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            HXContract.GETSELLERBANNERLIST -> {
                swipe_refresh_layout.isRefreshing = false
                mAdapter.isUseEmpty(true)
                if (data != null) {
                    mAdapter.isUseEmpty(true)
                    // When data is null the previous rows stay on screen.
                    mAdapter.setNewData(data as List<BannerManageBean>?)
                }
            }
            HXContract.DELETESELLERBANNER -> {
                if (data != null) {
                    data as String
                    Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show()
                    // The row is not removed locally. The list is fetched again, and that new load
                    // clears the spinner when it answers.
                    getSellerBannerList()
                }
            }
        }
    }

    /**
     * Failure resets the spinner and enables the empty view, the same as a success, so the list
     * never stays stuck in loading.
     */
    override fun onFailed(string: String?, isRefreshList: Boolean) {
        swipe_refresh_layout.isRefreshing = false
        mAdapter.isUseEmpty(true)
        Toast.makeText(this, string!!, Toast.LENGTH_SHORT).show()
    }

    override fun onNetError(isNetError: Boolean) {
        swipe_refresh_layout.isRefreshing = false
        mAdapter.isUseEmpty(true)
        // The spinner and empty view are reset either way. isNetError only decides whether the toast
        // appears.
        if (isNetError) Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
    }
}
