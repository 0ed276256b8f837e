/*
 * Binds one store per row: the logo, name and a fan-count label go into the row's views, and the
 * store's goods fill an inner NoScrollGridView through a new StoreCommodityAdapter. A tap on the
 * enter view is reported through the base adapter's child-click mechanism. A tap on a grid cell is
 * turned into that commodity's gid and passed to the one listener set with
 * setOnStoreListCommoditySelectListener.
 */
package com.mirero.store.huixiang.adapter

import android.view.View
import android.widget.AdapterView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.StoreListBean
import com.mirero.store.huixiang.utils.GlideImageLoader
import com.mirero.store.huixiang.view.NoScrollGridView

class StoreAdapter: BaseQuickAdapter<StoreListBean, BaseViewHolder>(R.layout.item_store_view){

    /**
     * Null until a listener is registered; grid taps before that are dropped by the safe call.
     */
    private var mOnStoreListCommoditySelectListener: OnStoreListCommoditySelectListener? = null

    override fun convert(helper: BaseViewHolder, item: StoreListBean) {
        GlideImageLoader().displayImage(mContext, item.logo, helper.getView(R.id.iv_store_logo))
        helper.setText(R.id.tv_store_name, item.name)
        helper.setText(R.id.tv_store_fans, "粉丝 ${item.nums}")
        val commodityView:NoScrollGridView = helper.getView(R.id.nsv_store_commodity)
        // A fresh inner adapter is built and given the current store's goods on every bind, so a
        // recycled row is repopulated with this item's data.
        val commodityViewAdapter= StoreCommodityAdapter(mContext)
        commodityView.adapter = commodityViewAdapter
        commodityViewAdapter.setNewData(item.goods)
        helper.addOnClickListener(R.id.tv_store_in)
        // The listener is replaced on each bind so that it captures the current item rather than
        // one bound earlier to the same recycled view.
        commodityView.onItemClickListener= object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // position indexes item.goods, the same list handed to the grid adapter above, so
                // cell N maps to goods[N].
                mOnStoreListCommoditySelectListener?.onCommoditySelect(item.goods[position].gid)
            }
        }
    }

    interface OnStoreListCommoditySelectListener{
        fun onCommoditySelect(id:String)
    }

    fun setOnStoreListCommoditySelectListener(mOnStoreListCommoditySelectListener: OnStoreListCommoditySelectListener){
        this.mOnStoreListCommoditySelectListener = mOnStoreListCommoditySelectListener
    }
}
