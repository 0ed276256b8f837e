/*
 * Shows the signed-in user's shopping cart for one city as a list of stores with their goods, and
 * lets the user edit, delete, claim store coupons and go to checkout. Views are wired in initView
 * and initEvent, and getShopCartList asks HXPresent for data. Every reply comes back through
 * onSuccess, which uses the flag string to pick the branch that updates the list, the bottom bar
 * or the coupon bottom sheet. A flag of the form UPDATESHOPCARTCOUNT plus two values is handled
 * after that choice. The cart is reloaded on city change, on resume, on pull-to-refresh and after
 * each delete.
 */
package com.mirero.store.huixiang.modules.shop

import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast

import com.gyf.immersionbar.ImmersionBar
import com.melbera.lib.base.BaseFragment
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.ShopCartListAdapter
import com.mirero.store.huixiang.adapter.StoreDiscountAdapter
import com.mirero.store.huixiang.bean.CouponsListBean
import com.mirero.store.huixiang.bean.CreateGoodBean
import com.mirero.store.huixiang.bean.CreateOrderBean
import com.mirero.store.huixiang.bean.CreateStoreBean
import com.mirero.store.huixiang.bean.ShopCartBean
import com.mirero.store.huixiang.modules.market.OrderConfirmActivity
import com.mirero.store.huixiang.modules.market.StoreDetailsActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.utils.LoginUserUtil
import com.mirero.store.huixiang.view.NoScrollLayoutManager

import kotlinx.android.synthetic.main.fragment_shop.*
import org.jetbrains.anko.startActivity

class ShopFragment : BaseFragment(), HXContract.View {
    private lateinit var mAdapter: ShopCartListAdapter
    private lateinit var discountAdapter: StoreDiscountAdapter
    private var present: HXPresent? = null
    private var isEdit = false
    private var isCheckAll = false
    private var isShowBack = false
    /**
     * An empty string or "0" means no city is chosen, and getShopCartList then shows an empty cart
     * instead of making a request.
     */
    private var cityId: String = ""
    /**
     * Holds the store whose coupons were last requested, so the list can be fetched again for that
     * same store after a coupon is claimed.
     */
    private var showGetDiscountStoreId: String = ""
    private var discountBottomSheet: BottomSheetBehavior<View>? = null

    /**
     * Runs when the city changes: it stores the new id and reloads, so the cart always matches the
     * city currently in use.
     */
    override fun initData(cityId: String, cityName: String) {
        this.cityId = cityId
        getShopCartList()
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_shop
    }

    override fun beForInitView() {
        present = HXPresent(this)
        ImmersionBar.with(activity!!).statusBarDarkFont(true).titleBar(top_view).init()
    }

    override fun initView() {
        // The arguments come from newInstance; a fragment built without them throws here because
        // of the non-null assertions.
        cityId = arguments!!.getString("cityId")
        isShowBack = arguments!!.getBoolean("isShowBack", false)
        // The behavior controls the coupon sheet; its state is set to EXPANDED when coupons arrive
        // and to HIDDEN by the close, OK and empty-area taps.
        discountBottomSheet = BottomSheetBehavior.from(view?.findViewById<View>(R.id.bs_discount_view))
        ll_public_back.visibility = if (!isShowBack) View.GONE else View.VISIBLE
        mAdapter = ShopCartListAdapter()
        rcy_shop_list.layoutManager = LinearLayoutManager(context)
        rcy_shop_list.adapter = mAdapter
        val emptyView = View.inflate(activity, R.layout.empty_shop_cart_view, null)
        mAdapter.emptyView = emptyView
        discountAdapter = StoreDiscountAdapter()
        rcy_store_discount.layoutManager = NoScrollLayoutManager(activity)
        rcy_store_discount.adapter = discountAdapter
        getShopCartList()
        initEvent()
    }

    private fun initEvent() {
        tv_edit.setOnClickListener {
            // Edit mode switches the bottom bar between the pay row and the delete row, and the
            // adapter is told so that items draw in the matching mode.
            isEdit = !isEdit
            mAdapter.setEdit(isEdit)
            if (!isEdit) {
                tv_edit.text = "管理"
                // Leaving edit mode asks the adapter to re-check the selection, which can report a
                // new total through onSettlementPrice.
                mAdapter.checkSelect()
                ll_shop_editor.visibility = View.VISIBLE
                ll_shop_delete.visibility = View.GONE
            } else {
                tv_edit.text = "完成"
                ll_shop_editor.visibility = View.GONE
                ll_shop_delete.visibility = View.VISIBLE
            }
        }
        //优惠券弹窗
        iv_discount_close.setOnClickListener {
            discountBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }

        bt_discount_ok.setOnClickListener {
            discountBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }

        v_discount_empty.setOnClickListener {
            discountBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }

        //结算
        tv_shop_pay.setOnClickListener {
            activity?.startActivity<OrderConfirmActivity>()
        }

        swipe_refresh_layout.setOnRefreshListener {
            getShopCartList()
        }

        //删除
        tv_shop_delete.setOnClickListener {
            // false deletes the selected items; tv_clear_cart passes true to clear the whole cart.
            present?.deleteShopCart(mAdapter.data, false)
        }
        //清空
        tv_clear_cart.setOnClickListener {
            present?.deleteShopCart(mAdapter.data, true)

        }
        //全选
        v_check_all.setOnClickListener {
            // Only this fragment's own flag is flipped here; changeBottomPrice updates the toggle
            // views but does not write back to isCheckAll.
            isCheckAll = !isCheckAll
            mAdapter.checkAll(isCheckAll)
        }
        mAdapter.setOnItemChildClickListener { adapter, view, i ->
            when (view.id) {
                R.id.tv_discount -> {
                    // Only the coupon request is sent here; the sheet opens later in onSuccess,
                    // and only if the reply holds at least one coupon.
                    present?.getCouponsListFromShop(mAdapter.data[i] .sid )
                    showGetDiscountStoreId =  mAdapter.data[i] .sid
                }
                R.id.tv_shop_name -> {
                    activity?.startActivity<StoreDetailsActivity>("storeId" to mAdapter.data[i].sid)
                }
            }
        }
        mAdapter.setOnPriceSettlementListener(object : ShopCartListAdapter.OnPriceSettlementListener {
            override fun onSettlementPrice(price: Double, isAllSelect: Boolean) {
                changeBottomPrice(price, isAllSelect)
            }

            override fun onShopCartCountChange(count: String, cartId: String) {
                // A changed quantity goes straight to the server; the matching reply comes back
                // with a flag that starts with UPDATESHOPCARTCOUNT and is handled at the end of
                // onSuccess.
                present?.updateShopCartCount(cartId, count)
            }
        })

        discountAdapter.setOnItemChildClickListener { adapter, view, i ->
            when (view.id) {
                R.id.ll_coupon_get -> {
                    // 已领取的优惠券不再重复领取
                    if ( discountAdapter.data[i].collected == 1) {
                        return@setOnItemChildClickListener
                    }
                    present?.getCouponById( discountAdapter.data[i].id)
                }

            }
        }

        // A view keeps only its last click listener, so this one replaces the earlier handler on
        // tv_shop_pay and tapping pay runs createShopToOrder.
        tv_shop_pay.setOnClickListener {
            createShopToOrder()
        }
        ll_public_back.setOnClickListener {
            activity?.finish()
        }
    }

    /**
     * Does nothing when no store is selected. Otherwise it builds one CreateStoreBean for each
     * store that getSelectShopList returns, with one CreateGoodBean for each entry of that store's
     * goods, and passes the whole CreateOrderBean to OrderConfirmActivity. For example, two stores
     * holding 1 and 3 goods give two stores and four goods in total.
     */
    private fun createShopToOrder() {
        val selectShopList = mAdapter.getSelectShopList()
        if (selectShopList.isEmpty()) {
            return
        }
        val bean = CreateOrderBean()
        bean.cityId = cityId
        for (i in selectShopList.indices) {
            val storeBean = CreateStoreBean()
            storeBean.storeId = selectShopList[i].sid
            storeBean.storeName = selectShopList[i].storename
            for (j in selectShopList[i].goods.indices) {
                val goodsBean = CreateGoodBean()
                goodsBean.commodityId = selectShopList[i].goods[j].gid
                goodsBean.commodityName = selectShopList[i].goods[j].goodsname
                goodsBean.commodityImg = selectShopList[i].goods[j].image
                goodsBean.specId = selectShopList[i].goods[j].skuid
                goodsBean.specName = selectShopList[i].goods[j].skuname
                goodsBean.specPrice = selectShopList[i].goods[j].price
                goodsBean.selectNum = selectShopList[i].goods[j].goodsnum
                goodsBean.scid = selectShopList[i].goods[j].scid
                storeBean.commodityList.add(goodsBean)
            }
            bean.storeList.add(storeBean)
        }
        activity?.startActivity<OrderConfirmActivity>("order" to bean)
    }

    /**
     * 获取购物车数据
     */
    private fun getShopCartList() {
        // A guest or a missing city gets the same result: the list is cleared, the bottom bar and
        // edit button are hidden, and any running refresh spinner is stopped, because no reply
        // will arrive to stop it.
        if (!LoginUserUtil.isLogin(activity)) {
            mAdapter.clearData()
            fl_bottom.visibility = View.GONE
            tv_edit.visibility = View.GONE
            swipe_refresh_layout.isRefreshing = false
            return
        }
        if (cityId.isEmpty() || cityId == "0") {
            mAdapter.clearData()
            fl_bottom.visibility = View.GONE
            tv_edit.visibility = View.GONE
            swipe_refresh_layout.isRefreshing = false
            return
        }
        // Both select-all toggles are reset before the reload, because the new data starts with
        // nothing selected.
        tb_checked_delete.isChecked = false
        tb_checked_pay.isChecked = false
        swipe_refresh_layout.isRefreshing = true
        present?.getShopCartList(cityId)
    }

    /**
     * 更新底部价格
     */
    private fun changeBottomPrice(price: Double, isAllSelect: Boolean) {
        tb_checked_pay.isChecked = isAllSelect
        tb_checked_delete.isChecked = isAllSelect
        // The price is shown with two decimals, so 12.5 becomes "¥12.50". The pay button turns red
        // only when the total is above zero.
        tv_total_price.text = "¥${"%.2f".format(price)}"
        tv_shop_pay.setBackgroundResource(if (price > 0) R.drawable.bg_red_full else R.drawable.bg_grey_full)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on resume picks up cart changes made on other screens, such as checkout or
        // store details.
        getShopCartList()
    }

    override fun onSuccess(flag: String?, data: Any?) {
        when (flag) {
            //获取购物车数据
            HXContract.GETSHOPCARTLIST -> {
                swipe_refresh_layout.isRefreshing = false
                if (data != null) {
                    val list = data as List<ShopCartBean>
                    // New data replaces the list. Edit mode is applied again so the new rows match
                    // the current mode, and the total is reset to zero with select-all off.
                    mAdapter.setEnableLoadMore(true)
                    mAdapter.setNewData(list)
                    mAdapter.setEdit(isEdit)
                    changeBottomPrice(0.0, false)
                    if (list.isEmpty()) {
                        tv_edit.visibility = View.GONE
                        fl_bottom.visibility = View.GONE
                    } else {
                        tv_edit.visibility = View.VISIBLE
                        fl_bottom.visibility = View.VISIBLE
                    }
                }
            }
            //删除购物车
            HXContract.DELETESHOPCART -> {
                data as String
                // Whether selected items were deleted or the whole cart was cleared, the cart is
                // fetched again instead of being edited locally.
                getShopCartList()
            }
            //获取优惠券数据
            HXContract.GETCOUPONSLISTFROMSHOP -> {
                val list = data as List<CouponsListBean>
                if (list.isNotEmpty()) {
                    discountAdapter.setNewData(list)
                    discountBottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
                } else {
                    activity?.let {
                        Toast.makeText(it, "没有可领取优惠券", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            //领取优惠券
            HXContract.GETCOUPONBYID -> {
                data as String
                // The coupon list is fetched again so claimed coupons show their new state.
                // Because the reply is not empty, the GETCOUPONSLISTFROMSHOP branch sets the sheet
                // to expanded again.
                present?.getCouponsListFromShop(showGetDiscountStoreId)
                activity?.let {
                    Toast.makeText(it, "领取成功", Toast.LENGTH_SHORT).show()
                }

            }
        }
        // The flag holds extra values after the constant. The second and third dash-separated
        // pieces go to updateShopList, so "X-a-b" gives "a" and "b". Any value that itself
        // contains a dash would shift these indices.
        if (flag != null && flag.startsWith(HXContract.UPDATESHOPCARTCOUNT)) {
            val list = flag.split("-")
            mAdapter.updateShopList(list[1], list[2])
        }
    }

    /**请求失败，提示错误信息*/
    override fun onFailed(info: String?, isRefreshList: Boolean) {
        // Every failure stops the refresh spinner so a failed reload does not leave it spinning.
        swipe_refresh_layout.isRefreshing = false
        activity?.let {
            Toast.makeText(it, info!!, Toast.LENGTH_SHORT).show()
        }
    }

    /**网络错误*/
    override fun onNetError(isError: Boolean) {
        swipe_refresh_layout.isRefreshing = false
    }


    companion object {
        /**
         * The two values are stored in the arguments Bundle, and initView reads them back from
         * there.
         */
        fun newInstance(cityId: String, isShowBack: Boolean): ShopFragment {
            val fragment = ShopFragment()
            val bundle = Bundle()
            bundle.putString("cityId", cityId)
            bundle.putBoolean("isShowBack", isShowBack)
            fragment.arguments = bundle
            return fragment
        }
    }
}
