/*
 * Drives the order confirmation screen: it reads a CreateOrderBean from the launching intent, asks
 * HXPresent for the delivery addresses and, when orderType is 0, for the available coupons, then
 * shows the stores with an address header and a discount footer. Replies come back through
 * onSuccess keyed by the HXContract flag; they fill the address header, pick default coupons and
 * write prices into the shared order bean. Three bottom sheets change the address, the store
 * coupons or the platform coupon; a tick in a sheet only sets isChecked until that sheet's submit
 * button copies it into isSelected and reprices the order. Submitting creates a normal or a free
 * order, then opens payment or order details and closes this screen.
 */
package com.mirero.store.huixiang.modules.market

import android.app.Activity
import android.content.Intent
import android.support.design.widget.BottomSheetBehavior
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.AddressAdapter
import com.mirero.store.huixiang.adapter.OrderDiscountSelectAdapter
import com.mirero.store.huixiang.adapter.OrderListAdapter
import com.mirero.store.huixiang.adapter.PlatformDiscountSelectAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.CreateOrderBean
import com.mirero.store.huixiang.bean.CreateStoreBean
import com.mirero.store.huixiang.bean.MyAddressBean
import com.mirero.store.huixiang.bean.OrderCouponBean
import com.mirero.store.huixiang.modules.mine.AddressUpdateActivity
import com.mirero.store.huixiang.modules.mine.OrderDetailsActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import kotlinx.android.synthetic.main.activity_order_confirm.*
import kotlinx.android.synthetic.main.foot_discount_view.view.*
import kotlinx.android.synthetic.main.head_address_view.view.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import java.util.Locale

class OrderConfirmActivity : BaseActivity(), HXContract.View {
    /**
     * Assigned in beForSetContentView; every call goes through ?., so a request made while it is
     * null is silently skipped.
     */
    private var present: HXPresent? = null
    /**
     * The single mutable order bean shared by all handlers: coupon choices, totals and the address
     * id are written into it, and it is sent as-is to createOrder.
     */
    private var order: CreateOrderBean? = null
    private var addressBottomSheet: BottomSheetBehavior<View>? = null
    /**
     * 0 means the address list has not arrived yet, 1 means at least one address was loaded, 2
     * means the list came back empty; the header click uses it to reload, open the sheet or open
     * the editor.
     */
    private var addressState: Int = 0
    private var storeDiscountBottomSheet: BottomSheetBehavior<View>? = null
    private var platformDiscountBottomSheet: BottomSheetBehavior<View>? = null
    override fun getLayoutResource(): Int {
        return R.layout.activity_order_confirm
    }

    override fun getTitleType(): BaseActivity.PublicTitleData {
        return BaseActivity.PublicTitleData(1, "确认订单")
    }

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {
        // The "order" extra must be present: a plain cast of a missing extra throws before
        // anything is shown.
        order = intent.getSerializableExtra("order") as CreateOrderBean
        addressBottomSheet = BottomSheetBehavior.from(bs_address_view)
        storeDiscountBottomSheet = BottomSheetBehavior.from(bs_discount_view)
        platformDiscountBottomSheet = BottomSheetBehavior.from(bs_platform_view)
        mAdapter = OrderListAdapter()
        rcy_order_list.layoutManager = LinearLayoutManager(this)
        rcy_order_list.adapter = mAdapter
        // Header and footer are inflated here, before initEvent, because initEvent attaches
        // listeners to their child views.
        headView = View.inflate(this, R.layout.head_address_view, null)
        footView = View.inflate(this, R.layout.foot_discount_view, null)

        addressAdapter = AddressAdapter()
        rcy_address_list.layoutManager = LinearLayoutManager(this)
        rcy_address_list.adapter = addressAdapter

        storeAdapter = OrderDiscountSelectAdapter()
        rcy_discount_list.layoutManager = LinearLayoutManager(this)
        rcy_discount_list.adapter = storeAdapter

        platformAdapter = PlatformDiscountSelectAdapter()
        rcy_platform_list.layoutManager = LinearLayoutManager(this)
        rcy_platform_list.adapter = platformAdapter

        initEvent()
        // The address list is requested for every order type, while coupons are requested only
        // when orderType is 0.
        order?.let {
            present?.getAddressList(it.cityId, false)
            // Non-zero orderType takes the free-order path: header only, no discount footer, and
            // the price and count come straight from the bean and its first store, with no coupon
            // lookup.
            if (it.orderType != 0){
                mAdapter.addHeaderView(headView)
                // Display text uses the default locale, unlike the Locale.US strings that are
                // parsed back to Double elsewhere.
                tv_total_price.text = String.format("%.2f", order!!.paymentPrice)
                tv_total_commodity.text = "共计${it.storeList[0].totalCount}件商品"
                ll_confirm_order.visibility = View.VISIBLE
                mAdapter.setNewData(order!!.storeList)
            }else
                present?.preferentialList(it)
        }
    }

    private lateinit var headView: View
    private lateinit var footView: View
    private lateinit var addressAdapter: AddressAdapter

    private lateinit var storeAdapter: OrderDiscountSelectAdapter

    private lateinit var platformAdapter: PlatformDiscountSelectAdapter

    private fun initEvent() {
        bt_address_add.setOnClickListener {
            // Request code 3001 is the one onActivityResult checks to reload the address list
            // after an add or edit.
            startActivityForResult<AddressUpdateActivity>(3001)
            addressBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        headView.ll_address.setOnClickListener {
            when (addressState) {
                0 -> {
                    // Nothing is loaded yet, so this requests the list again instead of opening an
                    // empty sheet.
                    present?.getAddressList(order!!.cityId, true)
                }
                1 -> {
                    addressBottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
                }
                2 -> {
                    // No address exists, so the editor opens directly.
                    startActivityForResult<AddressUpdateActivity>(3001)
                }
            }

        }
        tv_order_apply.setOnClickListener {
            // addressId is filled only by the address reply or by a tap in the address sheet, so
            // submitting is blocked until one of those has happened.
            if (order!!.addressId.isEmpty()) {
                val toast = Toast.makeText(this, "请添加收货地址", Toast.LENGTH_SHORT)
                toast.show()
                return@setOnClickListener
            }
            if (order!!.orderType != 0) {
                // The free order sends only the first store's first commodity and that store's buy
                // message.
                present?.createFreeOrder(order!!.cityId, order!!.storeList[0].commodityList[0].commodityId, order!!.addressId, order!!.storeList[0].buyMessage)
            }else
                present?.createOrder(order!!)
        }
        iv_address_close.setOnClickListener {
            addressBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        v_address_empty.setOnClickListener {
            addressBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }

        iv_discount_close.setOnClickListener {
            storeDiscountBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        v_discount_empty.setOnClickListener {
            storeDiscountBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }

        iv_platform_close.setOnClickListener {
            platformDiscountBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        v_platform_empty.setOnClickListener {
            platformDiscountBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }

        // Picking an address writes its id into the order and the header text, then hides the
        // sheet; selectAddress updates the highlighted row.
        addressAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            order!!.addressId = (adapter.data[position] as MyAddressBean).id
            headView.tv_user_info.text = "${(adapter.data[position] as MyAddressBean).name} ${(adapter.data[position] as MyAddressBean).mobile}"
            headView.tv_user_address.text = (adapter.data[position] as MyAddressBean).addressinfo
            addressBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            addressAdapter.selectAddress(position)
        }

        addressAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_edit) {
                // The tapped address goes to the editor as an extra; a RESULT_OK under 3001
                // triggers a reload.
                startActivityForResult<AddressUpdateActivity>(3001, "address" to adapter.data[position])
                addressBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            }
        }

        // Toggling the footer switch recomputes the payable amount from totalPrice, which already
        // has store or platform discounts taken off. For example, total 95 with hxCoupon 3 shows
        // 92.00 when on and 95.00 when off.
        footView.tb_checked.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                order!!.isHXCoupon = true
                order!!.paymentPrice = order!!.totalPrice - order!!.hxCoupon
            } else {
                order!!.isHXCoupon = false
                order!!.paymentPrice = order!!.totalPrice
            }
            tv_total_price.text = String.format("%.2f", order!!.paymentPrice)
        }

        mAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.ll_store_coupon) {
                val storeCoupon = (adapter.data[position] as CreateStoreBean)
                if (storeCoupon.couponList.isEmpty()) {
                    val toast = Toast.makeText(this, "无可用店铺优惠券", Toast.LENGTH_SHORT)
                    toast.show()
                }else {
                    // Ticks left from an earlier sheet that was closed without submitting are
                    // reset to the last confirmed choice, so the sheet opens showing what is
                    // actually applied.
                    storeCoupon.couponList.forEach {
                        if (it.isChecked != it.isSelected)
                            it.isChecked = it.isSelected
                    }
                    // The sheet edits this store's own couponList, so flags changed in the sheet
                    // land directly on the store bean.
                    storeAdapter.setNewData(storeCoupon.couponList)
                    storeDiscountBottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        }

        // Only isChecked changes here; nothing is applied until bt_discount_submit.
        storeAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            storeAdapter.setChecked(position)
        }

        // The platform sheet works like the store one: stale ticks are reset from isSelected
        // before it opens.
        footView.ll_platform_coupon.setOnClickListener {
            if (order!!.platformCoupon.isEmpty()) {
                val toast = Toast.makeText(this, "无可用平台优惠券", Toast.LENGTH_SHORT)
                toast.show()
            }else {
                order!!.platformCoupon.forEach {
                    if (it.isChecked != it.isSelected)
                        it.isChecked = it.isSelected
                }
                platformAdapter.setNewData(order!!.platformCoupon)
                platformDiscountBottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        // As with store coupons, this only ticks; bt_platform_submit applies it.
        platformAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            platformAdapter.setChecked(position)
        }

        // Commits the ticks of the store whose sheet is open (storeAdapter holds that store's
        // list) and then reprices every store from its own couponList.
        bt_discount_submit.setOnClickListener {
            for (i in storeAdapter.data.indices) {
                storeAdapter.data[i].isSelected = false
                if (storeAdapter.data[i].isChecked) {
                    storeAdapter.data[i].isSelected = true
                }

            }
            var totalPrice = 0.0

            // Each store gets the first selected coupon in its list. For stores totalling 60 and
            // 40 with a 5 coupon selected on the first, totalPrice becomes 95.
            mAdapter.data.forEach {
                it.couponId = ""
                it.discount = 0.0
                totalPrice += it.totalPrice
                for (i in it.couponList.indices) {
                    if (it.couponList[i].isSelected) {
                        it.couponId = it.couponList[i].id
                        it.discount = it.couponList[i].preferentialmoney
                        totalPrice -= it.couponList[i].preferentialmoney
                        break
                    }
                }
            }
            mAdapter.notifyDataSetChanged()

            // Store coupons and the platform coupon are kept mutually exclusive, so applying store
            // coupons clears any platform choice and its footer text.
            order?.platformId = ""
            order?.platformMoney = 0.0
            footView.tv_platform_coupon.text = ""
            order?.platformCoupon?.forEach {
                it.isSelected = false
                it.isChecked = false
            }

            order!!.totalPrice = totalPrice
            if (order!!.isHXCoupon)
                order!!.paymentPrice = order!!.totalPrice - order!!.hxCoupon
            else
                order!!.paymentPrice = order!!.totalPrice

            tv_total_price.text = String.format("%.2f", order!!.paymentPrice)
            storeDiscountBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }

        // Applying a platform coupon does the reverse: it clears all store coupons. If several
        // platform coupons were checked, the last one in the list sets platformId and
        // platformMoney.
        bt_platform_submit.setOnClickListener {
            order?.platformId = ""
            order?.platformMoney = 0.0
            footView.tv_platform_coupon.text = ""

            for (i in order!!.platformCoupon.indices) {
                order!!.platformCoupon[i].isSelected = false
                if (order!!.platformCoupon[i].isChecked) {
                    order!!.platformCoupon[i].isSelected = true
                    order?.platformId =order!!.platformCoupon[i].id
                    order?.platformMoney = order!!.platformCoupon[i].preferentialmoney
                    footView.tv_platform_coupon.text = "-¥${order!!.platformCoupon[i].preferentialmoney}"
                }
            }

            var totalPrice = 0.0

            mAdapter.data.forEach {
                it.couponId = ""
                it.discount = 0.0
                totalPrice += it.totalPrice
                for (i in it.couponList.indices) {
                    it.couponList[i].isSelected = false
                    it.couponList[i].isChecked = false
                }
            }
            mAdapter.notifyDataSetChanged()

            // For stores totalling 60 and 40 and a platform coupon of 8, totalPrice becomes 92.
            totalPrice -= order!!.platformMoney

            order!!.totalPrice = totalPrice
            if (order!!.isHXCoupon)
                order!!.paymentPrice = String.format(Locale.US, "%.2f", order!!.totalPrice - order!!.hxCoupon).toDouble()
            else
                order!!.paymentPrice = String.format(Locale.US, "%.2f", order!!.totalPrice).toDouble()

            tv_total_price.text = String.format("%.2f", order!!.paymentPrice)

            platformDiscountBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    private lateinit var mAdapter: OrderListAdapter
    /**
     * Any successful add or edit reloads the list, and the GETADDRESSLIST handler then selects the
     * first address again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == 3001) {
            present?.getAddressList(order!!.cityId, true)
        }
    }

    override fun onSuccess(flag: String?, data: Any?) {
        flag?.let {
            // This reply is requested once, from initView, so the header and footer are added only
            // once and coupons are appended to lists that start out empty.
            if (it == HXContract.PREFERENTIALLIST) {
                data?.let {data ->
                    data as OrderCouponBean
                    mAdapter.addHeaderView(headView)
                    mAdapter.addFooterView(footView)
                    order!!.platformCoupon.addAll(data.platform_coupon)
                    // store_coupon is matched to storeList by position: the i-th entry goes to the
                    // i-th store, so the reply must not have more entries than there are stores.
                    for (i in 0 until data.store_coupon.size) {
                        order!!.storeList[i].couponList.addAll(data.store_coupon[i].couponlist)
                    }
                    var totalPrice = 0.0
                    var totalCount = 0
                    order!!.storeList.forEach {
                        var price = 0.0
                        var count = 0
                        for (i in it.commodityList.indices) {
                            // Store total is the sum of specPrice × selectNum; for example 2 ×
                            // 12.5 plus 1 × 10 gives 35 with a count of 3.
                            price += it.commodityList[i].specPrice * it.commodityList[i].selectNum
                            count += it.commodityList[i].selectNum
                        }
                        it.totalPrice = price
                        it.totalCount = count
                        totalPrice += price
                        totalCount += count
                    }

                    // per store, pick the usable coupon with the largest discount
                    var couponPrice = 0.0
                    order!!.storeList.forEach {
                        var maxIndex = -1
                        var maxPrice = 0.0
                        var maxLimitMoney = 0.0
                        for (i in it.couponList.indices) {
                            // A coupon is usable only when the store total is strictly above its
                            // limitmoney; among usable ones the largest preferentialmoney wins.
                            if (it.totalPrice > it.couponList[i].limitmoney) {
                                if (it.couponList[i].preferentialmoney > maxPrice) {
                                    maxPrice = it.couponList[i].preferentialmoney
                                    maxLimitMoney = it.couponList[i].limitmoney
                                    it.couponId = it.couponList[i].id
                                    it.discount = it.couponList[i].preferentialmoney
                                    maxIndex = i
                                }
                                // On equal discounts the coupon with the higher or equal limit
                                // wins, so a later coupon replaces an earlier one. With total 100
                                // and coupons (limit 50, 10) and (limit 80, 10), the second is
                                // picked; a coupon with limit 120 is skipped.
                                if (it.couponList[i].preferentialmoney == maxPrice && it.couponList[i].limitmoney >= maxLimitMoney) {
                                    maxPrice = it.couponList[i].preferentialmoney
                                    maxLimitMoney = it.couponList[i].limitmoney
                                    it.couponId = it.couponList[i].id
                                    it.discount = it.couponList[i].preferentialmoney
                                    maxIndex = i
                                }
                            }
                        }
                        if (maxIndex != -1) {
                            it.couponList[maxIndex].isChecked = true
                            it.couponList[maxIndex].isSelected = true
                        }
                        // maxPrice stays 0 when a store has no usable coupon, so such a store adds
                        // nothing to couponPrice.
                        couponPrice += maxPrice
                    }

                    var platformCouponPrice = 0.0
                    var finalCouponMoney = 0.0

                    var platformMaxIndex = -1
                    var platformMaxPrice = 0.0
                    var platformMaxLimitMoney = 0.0
                    order!!.platformCoupon.forEachIndexed { index, coupon ->
                        if (totalPrice > coupon.limitmoney) {
                            if (coupon.preferentialmoney > platformMaxPrice) {
                                platformMaxPrice = coupon.preferentialmoney
                                platformMaxLimitMoney = coupon.limitmoney
                                order?.platformId = coupon.id
                                order?.platformMoney = coupon.preferentialmoney
                                platformMaxIndex = index
                            }
                            // Unlike the store rule, a tie here needs a strictly higher limit, so
                            // the earlier of two fully equal coupons is kept.
                            if (coupon.preferentialmoney == platformMaxPrice && coupon.limitmoney > platformMaxLimitMoney) {
                                platformMaxPrice = coupon.preferentialmoney
                                platformMaxLimitMoney = coupon.limitmoney
                                order?.platformId = coupon.id
                                order?.platformMoney = coupon.preferentialmoney
                                platformMaxIndex = index
                            }
                        }
                    }

                    if (platformMaxIndex != -1) {
                        order!!.platformCoupon[platformMaxIndex].isChecked = true
                        order!!.platformCoupon[platformMaxIndex].isSelected = true
                    }
                    platformCouponPrice = platformMaxPrice

                    // keep whichever saves more: the store coupons or the platform coupon
                    if (couponPrice >= platformCouponPrice) {
                        finalCouponMoney = totalPrice - couponPrice
                        order?.platformId = ""
                        order?.platformMoney = 0.0
                        order!!.platformCoupon.forEach {
                            it.isChecked = false
                            it.isSelected = false
                        }
                    } else {
                        finalCouponMoney = totalPrice - platformCouponPrice
                        order!!.storeList.forEach {
                            it.couponId = ""
                            it.discount = 0.0
                            for (j in it.couponList.indices) {
                                it.couponList[j].isChecked = false
                                it.couponList[j].isSelected = false
                            }
                        }
                    }
                    // platformMoney stays above 0 only if the platform branch won, because the
                    // store branch resets it to 0.
                    if (order!!.platformMoney > 0) {
                        footView.tv_platform_coupon.text = "-¥$platformMaxPrice"
                    } else {
                        footView.tv_platform_coupon.text = ""
                    }
                    // totalPrice is overwritten here with the discounted amount; later repricing
                    // rebuilds it from the per-store totals set above.
                    order?.totalPrice = String.format(Locale.US, "%.2f", finalCouponMoney).toDouble()
                    order!!.hxCoupon = String.format(Locale.US, "%.2f", data.coupon).toDouble()

                    footView.tv_hx_text.text = "可用${data.coupon}惠享券抵用${data.coupon}元"
                    // The hx row is hidden when coupon is 0, but isHXCoupon is still set true, so
                    // subtracting hxCoupon below takes off 0.
                    footView.ll_hx_discount.visibility = if (data.coupon > 0) View.VISIBLE else View.GONE

                    order!!.isHXCoupon = true
                    order!!.paymentPrice = String.format(Locale.US, "%.2f", order!!.totalPrice - order!!.hxCoupon).toDouble()

                    tv_total_price.text = String.format("%.2f", order!!.paymentPrice)

                    tv_total_commodity.text = "共计$totalCount"+"件商品"
                    ll_confirm_order.visibility = View.VISIBLE
                    mAdapter.setNewData(order!!.storeList)
                }
            } else if (it == HXContract.GETADDRESSLIST) {
                data?.let {data ->
                    data as MutableList<MyAddressBean>
                    addressAdapter.setNewData(data)
                    if (data.isNotEmpty()) {
                        headView.ll_address_full.visibility = View.VISIBLE
                        headView.tv_address_empty.visibility = View.GONE
                        for (i in data.indices) {
                            data[i].isSelect = false
                        }
                        // On every load the first address becomes the selected one, even after the
                        // user picked another one earlier.
                        order!!.addressId = data[0].id
                        headView.tv_user_info.text = "${data[0].name} ${data[0].mobile}"
                        headView.tv_user_address.text = data[0].addressinfo
                        data[0].isSelect = true
                        addressState = 1
                    } else {
                        headView.ll_address_full.visibility = View.GONE
                        headView.tv_address_empty.visibility = View.VISIBLE
                        headView.tv_address_empty.text = "无可用收货地址,请点击添加"
                        addressState = 2
                    }
                }
            } else if (it == HXContract.CREATEORDER) {
                data?.let {data ->
                    data as String
                    // An order whose payable amount is 0 or less skips payment and goes straight
                    // to its details.
                    if (order!!.paymentPrice <= 0) {
                        startActivity<OrderDetailsActivity>("orderId" to data)
                    } else {
                        val price = String.format("%.2f", order?.paymentPrice)
                        startActivity<OrderPayActivity>("orderId" to data, "price" to price)
                    }
                    // finish() closes this screen after opening the next one, so back navigation
                    // does not return to the confirmed order.
                    finish()
                }
            }else if (it == HXContract.CREATEFREEORDER){
                data?.let {data ->
                    data as String
                    // Free orders always go to details, with no payment step.
                    startActivity<OrderDetailsActivity>("orderId" to data)
                    finish()
                }
            }
            else {}
        }
    }

    override fun onFailed(string: String?, isRefreshList: Boolean) {
        // The message must be non-null, because of the !! on it.
        val toast = Toast.makeText(this, string!!, Toast.LENGTH_SHORT)
        toast.show()
    }

    override fun onNetError(isNetError: Boolean) {
        // A toast is shown only when isNetError is true; false does nothing.
        if (isNetError) {
            val toast = Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

}
