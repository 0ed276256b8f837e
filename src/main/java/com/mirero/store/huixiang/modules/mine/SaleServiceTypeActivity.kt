/*
 * Shows the items of an order and lets the user pick an after-sale service type. Either choice
 * opens SaleServiceActivity with the same order and position plus a returnType of 1 or 2, then
 * closes this screen.
 */
package com.mirero.store.huixiang.modules.mine

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.ReturnListAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.OrderDetailBean
import com.mirero.store.huixiang.view.NoScrollLayoutManager
import kotlinx.android.synthetic.main.activity_sale_service_type.*
import org.jetbrains.anko.startActivity

class SaleServiceTypeActivity : BaseActivity() {

    private lateinit var orderAdapter : ReturnListAdapter

    override fun getLayoutResource(): Int = R.layout.activity_sale_service_type

    override fun getTitleType(): BaseActivity.PublicTitleData = BaseActivity.PublicTitleData(1,"选择服务类型")

    override fun initView() {
        val position = intent.getIntExtra("position",-1)
        val order = intent.getSerializableExtra("order") as OrderDetailBean
        orderAdapter = ReturnListAdapter()
        rcy_return_list.layoutManager = NoScrollLayoutManager(this)
        rcy_return_list.adapter = orderAdapter
        // -1 is the default when no position extra was passed and means the whole order. Otherwise
        // only that one item is listed, so position 2 shows just orderinfo[2].
        if (position == -1){
            orderAdapter.setNewData(order.orderinfo)
        }else{
            orderAdapter.setNewData(arrayListOf(order.orderinfo[position]))
        }
        ll_money_back.setOnClickListener {
            startActivity<SaleServiceActivity>("returnType" to 1,"order" to order,"position" to position)
            // Finishing here means Back from SaleServiceActivity skips this picker.
            finish()
        }
        ll_sale_back.setOnClickListener {
            startActivity<SaleServiceActivity>("returnType" to 2,"order" to order,"position" to position)
            finish()
        }
    }
}
