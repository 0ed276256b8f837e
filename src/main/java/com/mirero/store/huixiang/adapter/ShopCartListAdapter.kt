/*
 * Binds a shopping cart list in which each row is a store whose goods are inflated by hand into a
 * nested LinearLayout, and keeps the store and goods selection flags in step. Clicks on a good's
 * select area or a store's check area change the ShopCartBean and ShopCartGoodBean objects held in
 * the adapter's data. selectByCommodityOrStore then reconciles the other level, redraws and calls
 * calculationPriceFromCart, which reports the total and an all-selected flag to the listener. The
 * quantity buttons never edit counts themselves: they ask the listener, and the caller applies the
 * result through updateShopList. The isEdit flag, set through setEdit, decides whether the
 * validity check (goodsaudit == 1, goodsshow == 1, deleted == 0) gates selection.
 */
package com.mirero.store.huixiang.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.ShopCartBean
import com.mirero.store.huixiang.bean.ShopCartGoodBean
import com.mirero.store.huixiang.modules.market.CommodityDetailsActivity
import com.mirero.store.huixiang.utils.GlideImageLoader
import com.mirero.store.huixiang.view.RoundLittleImageView
import org.jetbrains.anko.startActivity

class ShopCartListAdapter : BaseQuickAdapter<ShopCartBean, BaseViewHolder>(R.layout.item_shop_cart_view) {

    /**
     * When true, selection skips the validity check, so any good can be checked; the quantity
     * buttons check validity whatever this flag holds.
     */
    private var isEdit: Boolean = false
    /**
     * The only receiver of totals and count-change requests; while null, totals are computed but
     * dropped, and +/- clicks on valid goods do nothing.
     */
    private var mOnPriceSettlementListener: OnPriceSettlementListener? = null

    override fun convert(helper: BaseViewHolder, item: ShopCartBean) {
        helper.setText(R.id.tv_shop_name, item.storename)
        helper.setChecked(R.id.tb_store_checked, item.isSelected)
        // Child rows are rebuilt from scratch on every bind, because a recycled holder may still
        // carry another store's goods.
        val llShopGoodsList: LinearLayout? = helper.getView(R.id.ll_shop_goods_list)
        if (llShopGoodsList != null) {
            llShopGoodsList.removeAllViews()
        }
        for (index in 0 until item.goods.size) {
            // Inflated without a parent, so the view is attached only by the addView at the end of
            // the loop.
            val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_shop_content_list_view, null)
            val ivGoodImg: RoundLittleImageView = itemView.findViewById(R.id.iv_commodity_img)
            val tvName: TextView = itemView.findViewById(R.id.tv_name)
            tvName.text = item.goods[index].goodsname
            val tvSpec: TextView = itemView.findViewById(R.id.tv_spec)
            tvSpec.text = item.goods[index].skuname
            val tvPrice: TextView = itemView.findViewById(R.id.tv_price)
            tvPrice.text = item.goods[index].price.toString()
            val tvCount: TextView = itemView.findViewById(R.id.tv_count)
            tvCount.text = item.goods[index].goodsnum.toString()
            val imageHelper = GlideImageLoader()
            imageHelper.displayImage(mContext, item.goods[index].image, ivGoodImg)
            val toggleButton: ToggleButton = itemView.findViewById(R.id.tb_child_checked)
            toggleButton.isChecked = item.goods[index].isSelected
            // The listeners capture item and index, so a click reads the bean's state at click
            // time rather than at bind time.
            itemView.findViewById<LinearLayout>(R.id.ll_select).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Toggles from the bean's stored flag, not from the ToggleButton; the view is
                    // redrawn by the notifyDataSetChanged inside selectByCommodityOrStore.
                    val checkStatus = !item.goods[index].isSelected
                    if (isEdit) {//编辑状态下 不进行过期判断
                        item.goods[index].isSelected = checkStatus
                    } else {//非编辑状态下 判断商品是否过期
                        if (checkStatus) {//选中状态
                            // Selecting an invalid good leaves it unselected and shows a toast;
                            // deselecting never checks validity.
                            if (item.goods[index].goodsaudit == 1 && item.goods[index].goodsshow == 1 && item.goods[index].deleted == 0) {
                                //商品有效
                                item.goods[index].isSelected = true
                            } else {
                                //商品失效
                                item.goods[index].isSelected = false
                                Toast.makeText(mContext, "该商品已失效", Toast.LENGTH_SHORT).show()
                            }
                        } else {//取消选中状态
                            item.goods[index].isSelected = false
                        }
                    }
                    // adapterPosition is read at click time so the store index is current; the
                    // store flag is then recomputed from its goods.
                    selectByCommodityOrStore(true, helper.adapterPosition)
                }
            })
            itemView.findViewById<ImageView>(R.id.iv_add).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (item.goods[index].goodsaudit == 1 && item.goods[index].goodsshow == 1 && item.goods[index].deleted == 0) {
                        //商品有效
                        if (mOnPriceSettlementListener != null) {
                            // The adapter does not change goodsnum here; it sends the wanted
                            // count, e.g. 3 becomes "4", and updateShopList applies it once the
                            // listener reports back.
                            mOnPriceSettlementListener!!.onShopCartCountChange((item.goods[index].goodsnum + 1).toString(), item.goods[index].scid)
                        }
                    } else {
                        //商品失效
                        Toast.makeText(mContext, "该商品已失效", Toast.LENGTH_SHORT).show()
                    }
                }
            })
            itemView.findViewById<ImageView>(R.id.iv_sub).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The minimum count is 1 and is checked before validity: a count of 2 sends
                    // "1", while a count of 1 only shows a toast.
                    if (item.goods[index].goodsnum <= 1) {
                        Toast.makeText(mContext, "商品数量不能再减少了", Toast.LENGTH_SHORT).show()
                    } else {
                        if (item.goods[index].goodsaudit == 1 && item.goods[index].goodsshow == 1 && item.goods[index].deleted == 0) {
                            //商品有效
                            if (mOnPriceSettlementListener != null) {
                                mOnPriceSettlementListener!!.onShopCartCountChange((item.goods[index].goodsnum - 1).toString(), item.goods[index].scid)
                            }
                        } else {
                            //商品失效
                            Toast.makeText(mContext, "该商品已失效", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
            itemView.findViewById<LinearLayout>(R.id.ll_shop_content).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Opens the detail screen with the good's gid under the extra key "id", using
                    // Anko's startActivity.
                    mContext.startActivity<CommodityDetailsActivity>("id" to item.goods[index].gid)
                }
            })
            llShopGoodsList?.addView(itemView)
        }
        // Taps on the store name and the discount go to BaseQuickAdapter's child-click listener,
        // unlike the check area below, which is handled here.
        helper.addOnClickListener(R.id.tv_shop_name)
        helper.addOnClickListener(R.id.tv_discount)
        helper.getView<LinearLayout>(R.id.ll_checked).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Flips the store flag first; selectByCommodityOrStore(false, ...) then pushes it
                // down to the goods.
                item.isSelected = !item.isSelected
                selectByCommodityOrStore(false, helper.adapterPosition)
            }
        })
    }

    //isCommodity标识是商品选择还是店铺选择
    private fun selectByCommodityOrStore(isCommodity: Boolean, position: Int) {
        // A store with no goods is left untouched, and nothing is redrawn or reported.
        if (data[position].goods.isEmpty()) {
            return
        }
        var isAllChecked = true
        // Set when a store-level check had to leave at least one invalid good unchecked, so that
        // one warning is shown per click.
        var isDataNo = false
        if (isCommodity) {//商品选择
            // The store flag follows its goods when they all agree; with goods [true, false] the
            // store is unchecked.
            val isSelect = data[position].goods[0].isSelected
            data[position].goods.forEach {
                if (it.isSelected != isSelect) {
                    isAllChecked = false
                }
            }
            if (isAllChecked) {
                data[position].isSelected = isSelect
            } else {
                data[position].isSelected = false
            }
        } else {//店铺选择
            // In edit mode every good copies the store flag; otherwise checking selects only valid
            // goods and unchecking clears all of them. The store flag itself stays as set, even
            // when some goods stay unchecked.
            data[position].goods.forEach {
                if (isEdit) {
                    it.isSelected = data[position].isSelected
                } else {
                    if (data[position].isSelected) {
                        if (it.goodsaudit == 1 && it.goodsshow == 1 && it.deleted == 0) {
                            //商品有效
                            it.isSelected = true
                        } else {
                            //商品失效
                            isDataNo = true
                            it.isSelected = false
                        }
                    } else {
                        it.isSelected = false
                    }
                }
            }
            if (isDataNo) {
                Toast.makeText(mContext, "部分商品已失效,无法进行结算", Toast.LENGTH_SHORT).show()
            }
        }
        // Rebinds every row, not just this store, and then recomputes the total over the whole
        // cart.
        notifyDataSetChanged()
        calculationPriceFromCart()
    }

    /**
     * Empties the cart without sending a new total to the listener.
     */
    fun clearData() {
        data.clear()
        notifyDataSetChanged()
    }

    /**
     * 设置是否编辑状态
     */
    fun setEdit(isEdit: Boolean) {
        // Only stores the flag: existing selections are not revalidated and nothing is redrawn;
        // checkSelect is the method that drops invalid goods from the selection.
        this.isEdit = isEdit
    }

    /**
     * Selects or deselects every store and good; outside edit mode, invalid goods stay unselected
     * when selecting all.
     */
    fun checkAll(isChecked: Boolean) {
        if (isEdit) {//编辑状态不校验数据是否有效
            data.forEach {
                it.isSelected = isChecked
                it.goods.forEach { child ->
                    child.isSelected = isChecked
                }
            }
        } else {//非编辑状态需要校验所选商品是否有效
            var isDataNo = false
            data.forEach { bean ->
                var unSelect = 0
                bean.goods.forEach { child ->
                    if (isChecked) {
                        if (child.goodsaudit == 1 && child.goodsshow == 1 && child.deleted == 0) {
                            //商品有效
                            child.isSelected = true
                        } else {
                            //商品失效
                            child.isSelected = false
                            isDataNo = true
                        }
                    } else {
                        child.isSelected = false
                    }
                    if (child.isSelected != isChecked) {
                        unSelect += 1
                    }
                }
                // The store follows the request if at least one good did. Example: selecting all
                // with 3 goods, 1 of them invalid, gives unSelect 1 < 3, so the store is checked;
                // with all 3 invalid, 3 < 3 fails and the store is unchecked. A store with no
                // goods gives 0 < 0, false, so it gets !isChecked.
                if (unSelect < bean.goods.size) {
                    bean.isSelected = isChecked
                } else {
                    bean.isSelected = !isChecked
                }
            }
            if (isDataNo) {
                Toast.makeText(mContext, "部分商品已失效,无法进行结算", Toast.LENGTH_SHORT).show()
            }
        }
        // The total is reported before the redraw here; both use the same flags, so the order
        // changes nothing the listener sees.
        calculationPriceFromCart()
        notifyDataSetChanged()
    }

    //检测全选状态的选中(去掉失效商品)
    fun checkSelect() {
        // Only unselects selected goods that fail the validity check; unselected goods stay
        // unselected, and store flags are not touched.
        var isDataNo = false
        data.forEach { bean ->
            bean.goods.forEach { child ->
                if (child.isSelected) {
                    if (child.goodsaudit == 1 && child.goodsshow == 1 && child.deleted == 0) {
                        //商品有效
                        child.isSelected = true
                    } else {
                        //商品失效
                        child.isSelected = false
                        isDataNo = true
                    }
                } else {
                    child.isSelected = false
                }
            }
        }
        if (isDataNo) {
            Toast.makeText(mContext, "部分商品已失效,无法进行结算", Toast.LENGTH_SHORT).show()
        }
        notifyDataSetChanged()
        calculationPriceFromCart()
    }

    /**
     * 计算选中商品总价
     */
    private fun calculationPriceFromCart() {
        // Sums price × goodsnum over the selected goods of all stores, e.g. 12.5 × 2 + 3.0 × 1 =
        // 28.0.
        var settlementPrice = 0.0
        // Stays true only if no good is unselected, so an empty cart reports 0.0 and true.
        var isAllSelect = true
        data.forEach { bean ->
            bean.goods.forEach { child ->
                if (child.isSelected) {
                    val price = child.price * child.goodsnum
                    settlementPrice += price
                } else {
                    isAllSelect = false
                }
            }
        }
        if (mOnPriceSettlementListener != null) {
            mOnPriceSettlementListener!!.onSettlementPrice(settlementPrice, isAllSelect)
        }
    }

    /**
     * Applies a confirmed count to the first good whose scid equals cartId and stops searching.
     * With no match nothing changes, but the list is still redrawn and the total is sent again.
     * count must parse as an Int, or toInt throws NumberFormatException.
     */
    fun updateShopList(cartId: String, count: String) {
        var isSuccess = false
        for (index in 0 until data.size) {
            for (childIndex in 0 until data[index].goods.size) {
                if (data[index].goods[childIndex].scid == cartId) {
                    data[index].goods[childIndex].goodsnum = count.toInt()
                    isSuccess = true
                    break
                }
            }
            if (isSuccess) {
                break
            }
        }
        notifyDataSetChanged()
        calculationPriceFromCart()
    }

    /**
     * Returns new ShopCartBean objects that hold only the selected goods and are marked selected;
     * stores with no selected goods are left out.
     */
    fun getSelectShopList(): MutableList<ShopCartBean> {
        val selectList = mutableListOf<ShopCartBean>()
        for (index in 0 until data.size) {
            val selectItemList = mutableListOf<ShopCartGoodBean>()
            for (goodsIndex in 0 until data[index].goods.size) {
                if (data[index].goods[goodsIndex].isSelected) {
                    selectItemList.add(data[index].goods[goodsIndex])
                }
            }
            if (selectItemList.isNotEmpty()) {
                val shopBean = ShopCartBean(data[index].sid, data[index].storename, arrayListOf(), true)
                shopBean.goods.addAll(selectItemList)
                selectList.add(shopBean)
            }
        }
        return selectList
    }

    /**
     * Replaces any earlier listener, since only one is held.
     */
    fun setOnPriceSettlementListener(mOnPriceSettlementListener: OnPriceSettlementListener) {
        this.mOnPriceSettlementListener = mOnPriceSettlementListener
    }

    interface OnPriceSettlementListener {
        /**
         * Called after every selection change, count update or checkSelect, with the selected
         * total and whether every good is selected.
         */
        fun onSettlementPrice(price: Double, isAllSelect: Boolean)
        /**
         * cartId receives the good's scid, not the store's sid.
         */
        fun onShopCartCountChange(count: String, cartId: String)
    }
}
