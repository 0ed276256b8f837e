/*
 * Shows a seller's order list below a drop-down menu with four filter tabs: status, payment
 * method, product category and order time range. Startup first asks the presenter for the category
 * list, and a successful reply fills all three filter adapters before the first page of orders is
 * requested. Filter picks, pull-to-refresh, a delete success or an OrderListChangeEvent reload
 * page 1, while load-more asks for the next page. Results come back through onSuccess, onFailed
 * and onNetError, and the shared mPager decides whether a result replaces the list, is appended,
 * or is rolled back. Row buttons open different screens depending on each order's orderstatus.
 */
package com.mirero.store.huixiang.modules.seller

import android.support.design.widget.BottomSheetBehavior
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.SellerOrderAdapter
import com.mirero.store.huixiang.adapter.TypeListAdapter
import com.mirero.store.huixiang.base.BaseActivity
import com.mirero.store.huixiang.bean.OrderListBean
import com.mirero.store.huixiang.bean.TypeBean
import com.mirero.store.huixiang.bean.TypeManageBean
import com.mirero.store.huixiang.event.OrderListChangeEvent
import com.mirero.store.huixiang.modules.mine.LogisticsActivity
import com.mirero.store.huixiang.net.contract.HXContract
import com.mirero.store.huixiang.net.present.HXPresent
import com.mirero.store.huixiang.view.DropDownMenu
import com.mirero.store.huixiang.view.dialog.DeleteOrderDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/*
* 功能:商家端订单列表
*/
class SellerOrderActivity : BaseActivity(), HXContract.View {

    /**
     * Set in beForSetContentView; every request goes through ?., so a null presenter skips the
     * call without error.
     */
    private var present : HXPresent? = null

    /**
     * Tab titles are handed to DropDownMenu with viewList, so their order must match status, pay
     * type, category, time.
     */
    private val titles = arrayListOf("全部", "付款方式", "商品分类", "下单时间")
    private lateinit var statusAdapter: TypeListAdapter //订单状态列表适配器
    private lateinit var payTypeAdapter: TypeListAdapter //支付方式列表适配器
    private lateinit var categoryAdapter: TypeListAdapter //商品分类列表适配器
    private lateinit var mAdapter: SellerOrderAdapter //默认列表适配器
    /**
     * Bottom sheet holding the DatePicker; the two time fields open it, and confirm, cancel or the
     * backdrop hide it.
     */
    private var timeBottomSheet : BottomSheetBehavior<View>? = null //筛选弹出框
    /**
     * Written by whichever time field was tapped last; the date confirm handler reads it to pick
     * which field gets the date.
     */
    private var isStartTime = false //是否是开始时间
    private var deleteDialog : DeleteOrderDialog? = null //删除订单的dialog
    /**
     * 1-based page last requested: reset to 1 on refresh, raised before a load-more, lowered when
     * that load-more fails.
     */
    private var mPager = 1

    override fun getLayoutResource(): Int {
        return R.layout.activity_seller_order
    }

    override fun getTitleType(): PublicTitleData {
        return PublicTitleData(4, "订单管理", "", R.mipmap.ic_search_grey)
    }

    override fun beForSetContentView() {
        present = HXPresent(this)
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        // BottomSheetBehavior.from throws if the view's layout params carry no
        // BottomSheetBehavior.
        timeBottomSheet = BottomSheetBehavior.from<View>(findViewById(R.id.bs_time_view))
        deleteDialog = DeleteOrderDialog(this)
        findViewById<LinearLayout>(R.id.ll_public_right).visibility = View.GONE
        // The three filter views inflate the same layout, but each gets its own RecyclerView with
        // its own adapter.
        val statusView = layoutInflater.inflate(R.layout.content_type_choose, null)
        val payTypeView = layoutInflater.inflate(R.layout.content_type_choose, null)
        val categoryView = layoutInflater.inflate(R.layout.content_type_choose, null)
        val timeView = layoutInflater.inflate(R.layout.item_time_select, null)
        val centerView = layoutInflater.inflate(R.layout.fragment_list, null)
        statusAdapter = TypeListAdapter()
        payTypeAdapter = TypeListAdapter()
        categoryAdapter = TypeListAdapter()
        mAdapter = SellerOrderAdapter()
        statusView.findViewById<RecyclerView>(R.id.rcy_type_content).layoutManager = LinearLayoutManager(this@SellerOrderActivity)
        payTypeView.findViewById<RecyclerView>(R.id.rcy_type_content).layoutManager = LinearLayoutManager(this@SellerOrderActivity)
        categoryView.findViewById<RecyclerView>(R.id.rcy_type_content).layoutManager = LinearLayoutManager(this@SellerOrderActivity)

        centerView.findViewById<RecyclerView>(R.id.rcy_list).layoutManager = LinearLayoutManager(this@SellerOrderActivity)
        statusView.findViewById<RecyclerView>(R.id.rcy_type_content).adapter = statusAdapter
        payTypeView.findViewById<RecyclerView>(R.id.rcy_type_content).adapter = payTypeAdapter
        categoryView.findViewById<RecyclerView>(R.id.rcy_type_content).adapter = categoryAdapter
        centerView.findViewById<RecyclerView>(R.id.rcy_list).adapter = mAdapter

        // The empty view stays off until the first result or failure arrives, so it does not show
        // while page 1 is still loading.
        val emptyView = View.inflate(this, R.layout.empty_order_view, null)
        mAdapter.setEmptyView(emptyView)
        mAdapter.isUseEmpty(false)

        // Must stay in the same order as titles so that each tab opens its own view.
        val viewList = arrayListOf(statusView, payTypeView, categoryView, timeView)
        findViewById<DropDownMenu>(R.id.ddm_order_list).setDropDownMenu(titles, viewList, centerView)

        initScreenList()

        initEvent()
    }

    /*
    * 初始化筛选列表数据
    * */
    private fun initScreenList() {
        // Orders are not requested here. onSuccess asks for them once the category reply has
        // filled all three filter adapters.
        present?.getTypeManageList(false)
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
    }

    /*
    * 获取订单列表
    * */
    private fun getOrderList(isRefresh : Boolean) {
        // Refresh finishes any pending load-more and disables it until page 1 comes back, so no
        // next-page request can start meanwhile.
        if (isRefresh){
            mPager = 1
            mAdapter.loadMoreComplete()
            mAdapter.isEnableLoadMore = false
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
        }else{
            mPager ++
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        }
        // Each filter id comes from its adapter's selected item, and the dates are sent as the
        // fields' current text. For example, picking the completed status sends "3,5" as one
        // string.
        present?.getSellerOrderList(mPager.toString(), statusAdapter.getSelectItemId(), categoryAdapter.getSelectItemId(), payTypeAdapter.getSelectItemId(),
                findViewById<TextView>(R.id.tv_start_time).text.toString(), findViewById<TextView>(R.id.tv_end_time).text.toString())
    }

    /*
    * 初始化点击事件
    * */
    private fun initEvent() {
        // All three filter handlers work the same way: clear every isSelected flag, mark the
        // tapped item, show its name on the tab, close the menu, redraw and reload page 1.
        statusAdapter.setOnItemClickListener { adapter, view, position ->
            for (item in adapter.data as List<TypeBean>){
                item.isSelected = false
            }
            (adapter.data[position] as TypeBean).isSelected = true
            findViewById<DropDownMenu>(R.id.ddm_order_list).setTabText((adapter.data[position] as TypeBean).name)
            findViewById<DropDownMenu>(R.id.ddm_order_list).closeMenu()
            statusAdapter.notifyDataSetChanged()
            getOrderList(true)
        }

        payTypeAdapter.setOnItemClickListener { adapter, view, position ->
            for (item in adapter.data as List<TypeBean>){
                item.isSelected = false
            }
            (adapter.data[position] as TypeBean).isSelected = true
            findViewById<DropDownMenu>(R.id.ddm_order_list).setTabText((adapter.data[position] as TypeBean).name)
            findViewById<DropDownMenu>(R.id.ddm_order_list).closeMenu()
            payTypeAdapter.notifyDataSetChanged()
            getOrderList(true)
        }

        // Category ids come from the server's TypeManageBean ids, with "0" prepended as the all
        // entry.
        categoryAdapter.setOnItemClickListener { adapter, view, position ->
            for (item in adapter.data as List<TypeBean>){
                item.isSelected = false
            }
            (adapter.data[position] as TypeBean).isSelected = true
            findViewById<DropDownMenu>(R.id.ddm_order_list).setTabText((adapter.data[position] as TypeBean).name)
            findViewById<DropDownMenu>(R.id.ddm_order_list).closeMenu()
            categoryAdapter.notifyDataSetChanged()
            getOrderList(true)
        }

        // Which screen a row button opens depends on the order's orderstatus; a status with no
        // branch makes the tap do nothing.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when(view.id){
                // Status 2 opens logistics with type 1, status 3 only shows a toast, status 5
                // opens the review screen and status 4 opens details.
                R.id.tv_order_button_2 -> {
                    when((adapter.data[position] as OrderListBean).orderstatus){
                        2 -> {
                            startActivity<LogisticsActivity>("orderId" to (adapter.data[position] as OrderListBean).orderid, "type" to 1)
                        }
                        3 -> { //买家未评价提示
                            Toast.makeText(this, "买家未评价", Toast.LENGTH_SHORT).show()
                        }
                        5 -> { //查看评价
                            startActivity<CommentCheckActivity>("orderId" to (adapter.data[position] as OrderListBean).orderid)
                        }
                        4 -> { //查看详情
                            startActivity<SellerOrderDetailsActivity>("orderId" to (adapter.data as List<OrderListBean>)[position].orderid)
                        }
                    }
                }
                // Status 4 asks for delete confirmation with the order id; statuses 1, 2, 3, 5, 7,
                // 8 and 9 open details; any other code, such as 6, does nothing.
                R.id.tv_order_button_1 -> {
                    when((adapter.data as List<OrderListBean>)[position].orderstatus){
                        4 -> { //删除订单
                            deleteDialog?.showNotice((adapter.data as List<OrderListBean>)[position].orderid)
                        }
                        1,2,3,5,7,8,9 -> { //其他
                            startActivity<SellerOrderDetailsActivity>("orderId" to (adapter.data as List<OrderListBean>)[position].orderid)
                        }
                    }
                }
                // This button acts only for status 7, opening the shipping edit screen.
                R.id.tv_order_button_3 -> {
                    when((adapter.data as List<OrderListBean>)[position].orderstatus){
                        7 -> startActivity<LogisticsEditActivity>("orderId" to (adapter.data as List<OrderListBean>)[position].orderid)
                    }
                }
            }
        }

        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            getOrderList(true)
        }
        // Load-more goes through getOrderList(false), which raises mPager before it sends the
        // request.
        mAdapter.setOnLoadMoreListener {
            getOrderList(false)
        }

        // Both time fields share one sheet; only the title text and isStartTime tell them apart.
        findViewById<TextView>(R.id.tv_start_time).setOnClickListener {
            isStartTime = true
            findViewById<TextView>(R.id.tv_time_title).text = "开始时间"
            timeBottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
        }
        findViewById<TextView>(R.id.tv_end_time).setOnClickListener {
            isStartTime = false
            findViewById<TextView>(R.id.tv_time_title).text = "结束时间"
            timeBottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
        }
        // Tapping the backdrop closes the sheet and leaves both time fields unchanged.
        findViewById<View>(R.id.v_empty_time).setOnClickListener {
            timeBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        // Builds a year-month-day string padded to two digits. DatePicker months start at 0, so
        // month index 2 becomes "03", day 5 becomes "05" and day 12 stays "12".
        findViewById<LinearLayout>(R.id.ll_time_ok).setOnClickListener {
            val stringBuilder = StringBuilder()
            stringBuilder.append(findViewById<DatePicker>(R.id.dp_time).year).append("-")
            if ((findViewById<DatePicker>(R.id.dp_time).month + 1) < 10) stringBuilder.append("0" + (findViewById<DatePicker>(R.id.dp_time).month + 1)) else stringBuilder.append((findViewById<DatePicker>(R.id.dp_time).month + 1))
            stringBuilder.append("-")
            if ((findViewById<DatePicker>(R.id.dp_time).dayOfMonth) < 10) stringBuilder.append("0" + (findViewById<DatePicker>(R.id.dp_time).dayOfMonth)) else stringBuilder.append(
                    findViewById<DatePicker>(R.id.dp_time).dayOfMonth)
            if (isStartTime) findViewById<TextView>(R.id.tv_start_time).text = stringBuilder.toString() else findViewById<TextView>(R.id.tv_end_time).text = stringBuilder.toString()
            timeBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        findViewById<LinearLayout>(R.id.ll_time_cancel).setOnClickListener { timeBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN }
        // Choosing dates alone does not reload; only this button closes the menu and reloads page
        // 1 with both fields.
        findViewById<TextView>(R.id.tv_select_time_ok).setOnClickListener {
            findViewById<DropDownMenu>(R.id.ddm_order_list).closeMenu()
            getOrderList(true)
        }

        // The confirmed id is sent with "2" as its second argument; the reply comes back under the
        // DELETEORDER flag.
        deleteDialog?.setOnNoticeConfirmListener(object : DeleteOrderDialog.OnNoticeConfirmListener{
            override fun onConfirm(id: String) {
                present?.deleteOrder(id, "2")
            }
        })
    }

    /**
     * The presenter tags each reply with a flag naming the request that produced it.
     */
    override fun onSuccess(flag: String?, data: Any?) {
        when(flag){
            HXContract.GETTYPEMANAGELIST -> {
                (data as List<TypeManageBean>?)?.let {
                    val statusList = arrayListOf<TypeBean>(TypeBean("0", "全部", false), TypeBean("1", "待支付", false),
                            TypeBean("7", "待发货", false), TypeBean("2", "待收货", false),
                            TypeBean("3,5", "已完成", false))
                    statusAdapter.setNewData(statusList)
                    val payTypeList = arrayListOf<TypeBean>(TypeBean("0", "全部", false) , TypeBean("1", "支付宝", false), TypeBean("2", "微信", false))
                    payTypeAdapter.setNewData(payTypeList)
                    val categoryList = arrayListOf<TypeBean>(TypeBean("0", "全部", false))
                    it.forEach {
                        categoryList.add(TypeBean(it.id, it.name, false))
                    }
                    categoryAdapter.setNewData(categoryList)
                    // Requests the first order page, which can only happen once the category reply
                    // has filled all three filter adapters.
                    getOrderList(true)
                }
            }
            HXContract.GETSELLERORDERLIST -> {
                (data as List<OrderListBean>?)?.let {
                    // A page of 1 or less means this answers a refresh, so it turns on the empty
                    // view, stops the spinner, re-enables load-more and replaces the rows.
                    // Otherwise an empty page ends load-more and a non-empty one is appended.
                    if (mPager <= 1){
                        mAdapter.isUseEmpty(true)
                        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                        mAdapter.isEnableLoadMore = true
                        mAdapter.setNewData(it)
                    }else{
                        when(it.isEmpty()){
                            true -> mAdapter.loadMoreEnd()
                            false -> {
                                mAdapter.addData(it)
                                mAdapter.loadMoreComplete()
                            }
                        }
                    }
                }
            }
            HXContract.DELETEORDER -> {
                // The returned String is not read. Reloading page 1 is what removes the deleted
                // row.
                data as String
                Toast.makeText(this, "订单删除成功", Toast.LENGTH_SHORT).show()
                getOrderList(true)
            }
        }
    }

    /**
     * When isRefreshList is true, a first-page failure stops the spinner and turns on the empty
     * view. A later-page failure lowers mPager so a retry asks for the same page. The message is
     * shown in every case.
     */
    override fun onFailed(string: String?, isRefreshList: Boolean) {
        if (isRefreshList){
            if (mPager <= 1){
                mAdapter.isUseEmpty(true)
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                mAdapter.isEnableLoadMore = true
            }else{
                mPager--
                mAdapter.loadMoreFail()
            }
        }
        Toast.makeText(this, string!!, Toast.LENGTH_SHORT).show()
    }

    /**
     * No flag comes with this callback, so the branch below is chosen from mPager and the
     * adapter's loading state. The empty view is turned on either way.
     */
    override fun onNetError(showTip: Boolean) {
        mAdapter.isUseEmpty(true)
        // The category list and deletes fail here too; only a page in flight is failed and asked for again.
        if (mPager <= 1){
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
            mAdapter.isEnableLoadMore = true
        }else if (mAdapter.isLoading){
            mPager--
            mAdapter.loadMoreFail()
        }
        // showTip decides only whether the toast appears; the list state above is reset either
        // way.
        if (showTip) Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
    }

    /**
     * Delivered on the main thread because the handler touches views; any posted
     * OrderListChangeEvent reloads page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshEvent(event: OrderListChangeEvent){
        getOrderList(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView, so events stop reaching this activity once it
        // is destroyed.
        EventBus.getDefault().unregister(this)
    }
}
