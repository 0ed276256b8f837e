/*
 * Robolectric tests of the cart, checkout, payment, order, review and return screens, run against
 * the local test server's shared state. Most tests first seed or edit rows through db, which holds
 * the server.state monitor. They then open a screen through main or fromMine, tap through it with
 * click, and wait for lists, text or toasts. Assertions check both the screen and the stored rows,
 * such as an order's state, cart rows, comments and returns. click always settles for 300 after
 * the tap, so an assertion that reads lastToast right after it sees the toast that tap raised.
 */
package com.mirero.store.huixiang.jobs

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.mirero.store.huixiang.AppTest
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.adapter.MyOrderAdapter
import com.mirero.store.huixiang.modules.home.MainActivity
import com.mirero.store.huixiang.modules.market.CommodityDetailsActivity
import com.mirero.store.huixiang.modules.market.OrderConfirmActivity
import com.mirero.store.huixiang.modules.market.OrderPayActivity
import com.mirero.store.huixiang.modules.market.PayResultActivity
import com.mirero.store.huixiang.modules.mine.CommentActivity
import com.mirero.store.huixiang.modules.mine.CommentSubmitActivity
import com.mirero.store.huixiang.modules.mine.LogisticsActivity
import com.mirero.store.huixiang.modules.mine.OrderActivity
import com.mirero.store.huixiang.modules.mine.OrderDetailsActivity
import com.mirero.store.huixiang.modules.mine.OrderPagerFragment
import com.mirero.store.huixiang.modules.mine.SaleServiceActivity
import com.mirero.store.huixiang.modules.mine.SaleServiceTypeActivity
import com.mirero.store.huixiang.modules.mine.SalesReturnDetailsActivity
import com.mirero.store.huixiang.modules.mine.SalesReturnListActivity
import com.mirero.store.huixiang.modules.shop.ShopFragment
import com.mirero.store.huixiang.view.RatingStar
import com.mirero.store.huixiang.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import shopserver.State.i
import shopserver.State.obj
import shopserver.State.s
import java.util.Locale

/** Jobs E (cart, checkout, payment) and F (my orders, reviews, returns), as 小惠 in 杭州 unless said otherwise. */
class OrderJobsTest : AppTest() {

    private fun click(v: View) {
        // performClick runs the listener synchronously; whatever it posts is given time by settle.
        v.performClick()
        settle(300)
    }

    private fun click(a: Activity, id: Int) = click(a.findViewById<View>(id))

    /**
     * Runs block with server.state as receiver while holding its monitor, so test reads and writes
     * don't interleave with the server's.
     */
    private fun <T> db(block: shopserver.State.() -> T): T = synchronized(server.state) { server.state.block() }

    /**
     * Looks the row up by table and id inside the same lock.
     */
    private fun record(table: String, id: String): JsonObject = db { byId(table, id) }

    /** The rows of data a list holds (not its header, footer or load-more cells). */
    private fun count(list: RecyclerView) = data(list).size

    /**
     * Exact match against every text on screen, not a substring search.
     */
    private fun shown(a: Activity, text: String) = texts(a).contains(text)

    /** Waits for [text] on screen. */
    private fun see(a: Activity, text: String) = waitUntil { shown(a, text) }

    /** Waits for the toast [text]. */
    private fun toast(text: String) = waitUntil { lastToast() == text }

    /** Launches the screen [from] started last. */
    private fun fragmentView(a: FragmentActivity, pick: (Fragment) -> Boolean): View =
        a.supportFragmentManager.fragments.first(pick).view!!

    /** The app as it starts signed in as [phone] in 杭州, on the bottom tab [tab]. */
    private fun main(tab: Int, phone: String = "13800000001"): MainActivity {
        signIn(phone)
        chooseCity("1", "杭州市")
        val main = launch(MainActivity::class.java).get()
        // tab picks home, type, shop or mine for 0 to 3; any other index throws
        // ArrayIndexOutOfBoundsException.
        click(main, intArrayOf(R.id.ll_home, R.id.ll_type, R.id.ll_shop, R.id.ll_mine)[tab])
        return main
    }

    private fun <T : Activity> fromMine(entry: Int, cls: Class<T>): T {
        val main = main(3)
        // The Mine tab is already selected, so entry is tapped on the main screen and next returns
        // the screen it started, as cls.
        click(main, entry)
        return next(main, cls)
    }

    /** The list of an order tab (type as OrderActivity passes it), once loaded. */
    private fun orderList(orders: OrderActivity, type: Int): RecyclerView {
        // first throws if no OrderPagerFragment has that type argument, and view!! needs the
        // fragment's view to be created already.
        val list = fragmentView(orders) { it is OrderPagerFragment && it.arguments!!.getInt("type") == type }
            .findViewById<RecyclerView>(R.id.rcy_list)
        // Waits for at least one order so the tab's first page has loaded.
        waitUntil { count(list) > 0 }
        return rows(list)
    }

    private fun orderRow(list: RecyclerView, orderId: String): View {
        val data = (list.adapter as MyOrderAdapter).data
        // The row position comes from the adapter's data; an order id that is not in the list
        // gives -1.
        return row(list, data.indexOfFirst { it.orderid == orderId })
    }

    /** My orders → 全部 → the row of [orderId] → its details, loaded. */
    private fun orderDetails(orderId: String): OrderDetailsActivity {
        val orders = fromMine(R.id.tv_order_all, OrderActivity::class.java)
        // Tab 0 (全部) lists every order, so any order id can be found there.
        click(orderRow(orderList(orders, 0), orderId))
        val details = next(orders, OrderDetailsActivity::class.java)
        assertEquals(orderId, details.intent.getStringExtra("orderId"))
        // A non-empty order number means the details request has finished.
        waitUntil { details.findViewById<TextView>(R.id.tv_order_number).text.isNotEmpty() }
        return details
    }

    /**
     * Confirms the most recent dialog through its OK view.
     */
    private fun dialogOk() = click(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok))

    private fun addToCart(user: String, gid: String, skuid: String, count: Int) = db {
        // Inserts the cart row straight into server state under cid 1, stamped with the current
        // time.
        insert("carts", obj("user_id", user, "gid", gid, "skuid", skuid, "count", count, "cid", "1", "time", now()))
    }

    /** The goods line [index] of the cart's store row [store]. */
    private fun cartLine(list: RecyclerView, store: Int, index: Int): View =
        (row(list, store).findViewById<ViewGroup>(R.id.ll_shop_goods_list)).getChildAt(index)

    /** Taps a RatingStar at [stars] of five. */
    private fun rate(star: RatingStar, stars: Int) {
        // Aims at the middle of the chosen star: on a width of 100, stars 4 gives x = 100 × 3.5 /
        // 5 = 70.
        val x = star.width * (stars - 0.5f) / 5
        // Only an ACTION_UP is dispatched, at y 5, with down time 0 and meta state 0.
        star.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 5f, 0))
    }

    @Test
    fun e1AddToCart() {
        val home = main(0)
        // The boutique entry appears only after the home data loads.
        waitUntil { home.findViewById<View>(R.id.ll_boutique_1).visibility == View.VISIBLE }
        click(home, R.id.ll_boutique_1)
        val details = next(home, CommodityDetailsActivity::class.java)
        see(details, "烟台红富士苹果")
        click(details, R.id.tv_shop_car)
        click(details, R.id.bt_select_spec)
        // Confirming the spec dialog before choosing a spec is refused with a toast.
        assertEquals("请选择商品规格", lastToast())
        // Child 1 is the second spec, and one tap on plus raises the count from 1 to 2, stored as
        // skuid 102 with count 2.
        click(details.findViewById<ViewGroup>(R.id.tf_space_list).getChildAt(1))
        click(details, R.id.iv_add_num)
        click(details, R.id.bt_select_spec)
        toast("添加成功，在购物车中查看")
        // single fails unless the add created exactly one cart row.
        val cart = db { rows("carts") }.single()
        assertEquals(listOf("1", "102", 2), listOf(s(cart, "gid"), s(cart, "skuid"), i(cart, "count")))
    }

    @Test
    fun e1RefusesOwnStoreAndOtherCity() {
        signIn("13900000002")
        chooseCity("1", "杭州市")
        // Opens goods 1 directly by id, chooses its first spec and buys now, returning the toast
        // raised.
        fun tryBuy(): String? {
            val details = launch(CommodityDetailsActivity::class.java, Intent(app, CommodityDetailsActivity::class.java).putExtra("id", "1")).get()
            see(details, "烟台红富士苹果")
            click(details, R.id.tv_pay_now)
            click(details.findViewById<ViewGroup>(R.id.tf_space_list).getChildAt(0))
            click(details, R.id.bt_select_spec)
            return lastToast()
        }
        // Signed in as 13900000002, whose own store sells goods 1, the purchase is refused.
        assertEquals("不能购买自己门店的商品", tryBuy())
        signIn("13800000001")
        // For city 2 the same goods is refused with a different message.
        chooseCity("2", "宁波市")
        assertEquals("当前地址无法购买该商品", tryBuy())
    }

    @Test
    fun e2ManageCart() {
        addToCart("1", "1", "101", 1)
        addToCart("1", "3", "105", 2)
        addToCart("1", "6", "109", 1)
        addToCart("1", "9", "116", 1)
        val main = main(2)
        val shop = fragmentView(main) { it is ShopFragment }
        val list = shop.findViewById<RecyclerView>(R.id.rcy_shop_list)
        // The four cart rows group into two store rows.
        waitUntil { count(list) == 2 }
        val total = shop.findViewById<TextView>(R.id.tv_total_price)
        click(row(list, 0).findViewById(R.id.ll_checked))
        // Checking store row 0 selects all of its lines, for 65.50 in total.
        assertEquals("¥65.50", total.text.toString())
        click(cartLine(list, 0, 0).findViewById(R.id.iv_add))
        // The total grows by 39.90 (from 65.50 to 105.40) and the stored count becomes 2, so the
        // first line's change reaches the server.
        waitUntil { total.text.toString() == "¥105.40" }
        assertEquals(2, i(db { rows("carts") }[0], "count"))
        click(cartLine(list, 1, 0).findViewById(R.id.iv_sub))
        // A line already at count 1 cannot be lowered.
        assertEquals("商品数量不能再减少了", lastToast())
        click(cartLine(list, 1, 1).findViewById(R.id.ll_select))
        // Outside edit mode the invalid line cannot be selected.
        assertEquals("该商品已失效", lastToast())
        click(shop.findViewById(R.id.tv_edit))
        assertEquals("完成", shop.findViewById<TextView>(R.id.tv_edit).text.toString())
        // In edit mode the invalid line can be selected.
        click(cartLine(rows(list), 1, 0).findViewById(R.id.ll_select))
        click(shop.findViewById(R.id.tv_shop_delete))
        // Three of the four cart rows go, so lines checked before editing are deleted along with
        // the newly selected one, leaving only goods 9.
        waitUntil { db { rows("carts") }.size == 1 }
        waitUntil { count(list) == 1 }
        assertEquals("9", s(db { rows("carts") }[0], "gid"))
    }

    @Test
    fun e3CheckOut() {
        addToCart("1", "1", "101", 2)
        addToCart("1", "4", "106", 1)
        addToCart("1", "6", "109", 1)
        val main = main(2)
        val shop = fragmentView(main) { it is ShopFragment }
        val list = shop.findViewById<RecyclerView>(R.id.rcy_shop_list)
        waitUntil { count(list) == 2 }
        click(shop.findViewById(R.id.v_check_all))
        // Checking all: 2 × 39.90 = 79.80 plus 148.00 from the other two lines gives 227.80.
        assertEquals("¥227.80", shop.findViewById<TextView>(R.id.tv_total_price).text.toString())
        click(shop.findViewById(R.id.tv_shop_pay))
        val confirm = next(main, OrderConfirmActivity::class.java)
        val total = confirm.findViewById<TextView>(R.id.tv_total_price)
        // 227.80 less the platform coupon 10 (more than the store's 5) less 89 of HX vouchers (for the 会员专区 nuts)
        waitUntil { total.text.toString() == "128.80" }
        val rowsView = rows(confirm.findViewById(R.id.rcy_order_list))
        // The address row loads separately, so the test waits for the buyer's name and phone.
        waitUntil { texts(rows(rowsView)).contains("王小惠 13800000001") }
        // 共计4件商品 counts units across lines: 2 + 1 + 1.
        assertTrue(texts(confirm).containsAll(listOf("共计4件商品", "-¥10.0", "可用89.0惠享券抵用89.0元", "王小惠 13800000001")))
        click(row(rowsView, 3).findViewById(R.id.tb_checked))
        // Turning off row 3's switch removes the 89.00 voucher deduction: 128.80 + 89.00 = 217.80.
        assertEquals("217.80", total.text.toString())
        click(row(rowsView, 3).findViewById(R.id.tb_checked))
        assertEquals("128.80", total.text.toString())
        // The note goes in row 1, the first store's section, and should end up on that store's
        // order only.
        row(rowsView, 1).findViewById<EditText>(R.id.et_buy_message).setText("放门口")
        click(confirm, R.id.tv_order_apply)
        // The confirm screen finishes once submitting the order succeeds.
        waitUntil { confirm.isFinishing }
        val pay = next(confirm, OrderPayActivity::class.java)
        assertEquals("128.80", pay.findViewById<TextView>(R.id.tv_price).text.toString())
        // One checkout makes one order per store, sharing a pay_no; they are found through the
        // pay_no of the order passed to the pay screen.
        val orders = db { where("orders") { s(it, "pay_no") == s(byId("orders", pay.intent.getStringExtra("orderId")), "pay_no") } }
        assertEquals(listOf("1", "2"), orders.map { s(it, "store_id") })
        assertEquals(listOf("放门口", ""), orders.map { s(it, "message") })
        // Both orders start in state 1, the unpaid state shown as 等待买家付款.
        assertEquals(listOf("1", "1"), orders.map { s(it, "state") })
        // Ordering empties the cart.
        assertTrue(db { rows("carts") }.isEmpty())
    }

    @Test
    fun e3NeedsAnAddress() {
        addToCart("5", "1", "101", 1)
        // User 5 has a cart row but no delivery address.
        val main = main(2, "13800000005")
        val shop = fragmentView(main) { it is ShopFragment }
        waitUntil { count(shop.findViewById(R.id.rcy_shop_list)) == 1 }
        click(shop.findViewById(R.id.v_check_all))
        click(shop.findViewById(R.id.tv_shop_pay))
        val confirm = next(main, OrderConfirmActivity::class.java)
        see(confirm, "无可用收货地址,请点击添加")
        click(confirm, R.id.tv_order_apply)
        assertEquals("请添加收货地址", lastToast())
        // No order is added: the seeded data holds 8 orders.
        assertEquals(8, db { rows("orders") }.size)
    }

    @Test
    fun e3CheckOutWhereTheDecimalMarkIsAComma() {
        addToCart("1", "1", "101", 2)
        val main = main(2)
        val shop = fragmentView(main) { it is ShopFragment }
        waitUntil { count(shop.findViewById(R.id.rcy_shop_list)) == 1 }
        click(shop.findViewById(R.id.v_check_all))
        val locale = Locale.getDefault()
        // Under the German locale, formatted amounts use a comma as the decimal mark.
        Locale.setDefault(Locale.GERMANY)
        try {
            click(shop.findViewById(R.id.tv_shop_pay))
            // 79.80 less the store's coupon 5 (the platform's needs 99)
            see(next(main, OrderConfirmActivity::class.java), "74,80")
        } finally {
            // The default locale is restored even if the check fails, so later tests keep their
            // own formatting.
            Locale.setDefault(locale)
        }
    }

    @Test
    fun e4PayEndsUnpaid() {
        val details = orderDetails("1")
        // Button 3 on an unpaid order is 去付款.
        click(details, R.id.tv_order_button_3)
        val pay = next(details, OrderPayActivity::class.java)
        assertEquals("79.80", pay.findViewById<TextView>(R.id.tv_price).text.toString())
        click(pay, R.id.ll_pay_wx)
        click(pay, R.id.bt_pay)
        // With no WeChat client installed, paying by WeChat only raises this toast.
        assertEquals("未安装微信客户端", lastToast())
        // WeChat's answer to a PayReq arrives at its callback screen, which tells the pay screen
        val wx = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        // A failed PayResp delivered to the callback screen makes the pay screen start the result
        // screen.
        wx.onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_COMM })
        val result = next(pay, PayResultActivity::class.java)
        assertTrue(texts(result).containsAll(listOf("支付失败", "订单未支付，可在订单详情中重新支付")))
        click(pay, R.id.ll_pay_zfb)
        click(pay, R.id.bt_pay)
        // The Alipay path finishes the pay screen and opens the order's details, while the order
        // stays unpaid in state 1.
        waitUntil { pay.isFinishing }
        assertEquals("1", next(pay, OrderDetailsActivity::class.java).intent.getStringExtra("orderId"))
        assertEquals("1", s(record("orders", "1"), "state"))
    }

    @Test
    fun f1MyOrdersByState() {
        // The first order-state entry opens the orders screen on the unpaid tab, type 1.
        val orders = fromMine(R.id.iv_order_state_1, OrderActivity::class.java)
        val unpaid = orderList(orders, 1)
        assertEquals(1, count(unpaid))
        assertTrue(texts(row(unpaid, 0)).containsAll(listOf("鲜果园", "等待买家付款", "联系客服", "取消订单", "去付款")))
        click(row(unpaid, 0).findViewById(R.id.tv_order_button_3))
        // 去付款 passes the order's price to the pay screen as a string extra.
        assertEquals("79.80", next(orders, OrderPayActivity::class.java).intent.getStringExtra("price"))
        orders.findViewById<TabLayout>(R.id.tl_order_type).getTabAt(2)!!.select()
        // Tab 2 lists paid orders, and its fragment carries type 7.
        val paid = orderList(orders, 7)
        assertTrue(texts(row(paid, 0)).containsAll(listOf("买家已付款", "提醒发货")))
        click(row(paid, 0).findViewById(R.id.tv_order_button_2))
        toast("已提醒商家发货")
        orders.findViewById<TabLayout>(R.id.tl_order_type).getTabAt(0)!!.select()
        val all = orderList(orders, 0)
        // The 全部 tab lists all 8 seeded orders.
        assertEquals(8, count(all))
        click(orderRow(all, "3").findViewById(R.id.tv_order_button_2))
        assertEquals("3", next(orders, LogisticsActivity::class.java).intent.getStringExtra("orderId"))
        click(orderRow(all, "3").findViewById(R.id.tv_order_button_1))
        // Button 1 on order 3 shows the store's phone number in tv_call_phone.
        assertEquals("13900000002", orders.findViewById<TextView>(R.id.tv_call_phone).text.toString())
        click(orderRow(all, "3"))
        assertEquals("3", next(orders, OrderDetailsActivity::class.java).intent.getStringExtra("orderId"))
    }

    @Test
    fun f1MyOrdersAfterTheScreenIsRecreated() {
        val main = main(3)
        click(main, R.id.tv_order_all)
        // The controller is kept so the same activity can be recreated.
        val screen = launch(OrderActivity::class.java, nextStarted(main)!!)
        orderList(screen.get(), 0)
        settle(300)
        screen.recreate() // as a rotation does: the tabs come back from the fragment manager
        val orders = screen.get()
        // After recreation the tab fragment is found again by its type argument and loads its list
        // afresh.
        val all = orderList(orders, 0)
        assertEquals(8, count(all))
        click(orderRow(all, "3").findViewById(R.id.tv_order_button_1))
        assertEquals("13900000002", orders.findViewById<TextView>(R.id.tv_call_phone).text.toString())
    }

    @Test
    fun f2OrderDetails() {
        val details = orderDetails("1")
        assertTrue(texts(details).containsAll(listOf("等待买家付款", "王小惠 13800000001", "杭州市西湖区文一西路88号1幢101室",
            "烟台红富士苹果", "请尽快发货", "¥79.80", "取消订单", "去付款")))
        // The countdown shows minutes and seconds, so only its format is checked.
        assertTrue(texts(details).any { it.matches(Regex("\\d+分钟\\d+秒后自动关闭")) })
    }

    @Test
    fun f3CancelAndDeleteOrder() {
        val unpaid = orderDetails("1")
        click(unpaid, R.id.tv_order_button_2)
        toast("订单取消成功")
        assertTrue(unpaid.isFinishing)
        // Cancelling moves order 1 to state 4 and finishes the details screen.
        assertEquals("4", s(record("orders", "1"), "state"))
        val closed = orderDetails("6")
        assertEquals("删除订单", closed.findViewById<TextView>(R.id.tv_order_button_1).text.toString())
        click(closed, R.id.tv_order_button_1)
        dialogOk()
        toast("订单删除成功")
        // Deleting only flags the order as buyer_deleted; the row stays.
        assertEquals(1, i(record("orders", "6"), "buyer_deleted"))
    }

    @Test
    fun f4RemindToShip() {
        val details = orderDetails("2")
        assertEquals("提醒发货", details.findViewById<TextView>(R.id.tv_order_button_1).text.toString())
        click(details, R.id.tv_order_button_1)
        toast("已提醒卖家发货")
        // The reminder is stored as a message for user 2 that quotes the order number.
        assertTrue(db { where("messages") { s(it, "user_id") == "2" } }.any { s(it, "content").contains("202404011000000002") })
    }

    @Test
    fun f5LogisticsAndConfirmReceipt() {
        val details = orderDetails("3")
        click(details, R.id.tv_order_button_1)
        val logistics = next(details, LogisticsActivity::class.java)
        see(logistics, "张师傅")
        assertTrue(texts(logistics).containsAll(listOf("预计送达时间2024-04-02", "13700000007")))
        // With CALL_PHONE granted, tapping the phone starts an intent with a tel: URI.
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE)
        click(logistics, R.id.ll_logistics_phone)
        waitUntil { shadowOf(logistics).peekNextStartedActivity() != null }
        assertEquals("tel:13700000007", nextStarted(logistics)!!.data.toString())
        // The details screen is still open beneath the logistics screen, so its confirm button can
        // be tapped directly.
        click(details, R.id.tv_order_button_3)
        toast("确认收货成功")
        see(details, "交易成功")
        assertEquals("去评价", details.findViewById<TextView>(R.id.tv_order_button_3).text.toString())
        // After receipt the order is in state 3, and button 3 offers a review.
        assertEquals("3", s(record("orders", "3"), "state"))
    }

    @Test
    fun f6ReviewWithStarsAndPhoto() {
        val details = orderDetails("4")
        click(details, R.id.tv_order_button_3)
        val review = next(details, CommentSubmitActivity::class.java)
        val list = rows(review.findViewById(R.id.rcy_comment_list))
        click(review, R.id.ll_public_right)
        // Submitting before any stars are given is refused.
        assertEquals("请为服务态度打分", lastToast())
        val item = row(list, 0)
        rate(item.findViewById(R.id.rs_star_1), 4)
        item.findViewById<EditText>(R.id.et_comment_info).apply { requestFocus(); setText("坚果很新鲜") }
        click(item.findViewById<RecyclerView>(R.id.rcy_select_img).let { row(it, 0) })
        pictures(1)
        pick(review, 1)
        settle(300)
        // Row 1 is the form's footer, which holds the service and logistics stars.
        val foot = row(rows(list), 1)
        rate(foot.findViewById(R.id.rs_star_2), 5)
        rate(foot.findViewById(R.id.rs_star_3), 3)
        click(review, R.id.ll_public_right)
        toast("评价成功")
        val comment = db { where("comments") { s(it, "order_id") == "4" } }.single()
        // The goods line's 4 stars, its text and its one picked photo are stored on the comment.
        assertEquals(listOf(4, "坚果很新鲜", 1), listOf(i(comment, "score"), s(comment, "content"), comment.getAsJsonArray("images").size()))
        // Reviewing moves the order to state 5 and stores the footer's two scores on the order.
        assertEquals(listOf("5", 5, 3), record("orders", "4").let { listOf(s(it, "state"), i(it, "service_score"), i(it, "logistics_score")) })
    }

    @Test
    fun f6ReviewRowsScrolledBackShowTheirPhotoTilesAsBefore() {
        // seven goods lines, so the review form scrolls and its rows are recycled
        db { byId("orders", "4").getAsJsonArray("lines").apply { byId("orders", "3").getAsJsonArray("lines").forEach { l -> repeat(3) { add(l.deepCopy()) } } } }
        val details = orderDetails("4")
        click(details, R.id.tv_order_button_3)
        val list = next(details, CommentSubmitActivity::class.java).findViewById<RecyclerView>(R.id.rcy_comment_list)
        // Records each photo tile's left edge and width in the first review row.
        fun tiles() = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.rcy_select_img)
            .let { g -> (0 until g.childCount).map { g.getChildAt(it).run { left to width } } }
        val shown = tiles()
        // Scrolling far down and back forces the first row's holder to be recycled and bound
        // again.
        list.scrollBy(0, 20000)
        idle()
        list.scrollBy(0, -20000)
        idle()
        // The rebound row must lay out its tiles exactly as before.
        assertEquals(shown, tiles())
    }

    @Test
    fun f7MyReviews() {
        val mine = fromMine(R.id.ll_my_comment, CommentActivity::class.java)
        val list = mine.findViewById<RecyclerView>(R.id.rcy_comment_list)
        // All 4 seeded reviews of this user are listed.
        waitUntil { count(list) == 4 }
        assertTrue(texts(row(list, 3)).containsAll(listOf("鲜果园", "烟台红富士苹果", "苹果很脆很甜，包装也很好", "商家回复:感谢您的支持，欢迎再次光临")))
        click(row(list, 3).findViewById(R.id.ll_look))
        // ll_look opens the reviewed goods by id.
        assertEquals("1", next(mine, CommodityDetailsActivity::class.java).intent.getStringExtra("id"))
        click(row(list, 0).findViewById(R.id.ll_edit))
        // ll_edit starts an intent carrying the store id.
        assertEquals("1", nextStarted(mine)!!.getStringExtra("storeId"))
    }

    @Test
    fun f7APageOfReviewsThatFailedToLoadComesOnRetry() {
        // 15 reviews of 小惠's: page 2 (10 a page) holds 5
        val seed = {
            db { repeat(11) { insert("comments", byId("comments", "1").deepCopy()) } }
            signIn("13800000001")
        }
        seed()
        val list = launch(CommentActivity::class.java).get().findViewById<RecyclerView>(R.id.rcy_comment_list)
        // Only the first page of 10 reviews loads before the retry.
        waitUntil { count(list) == 10 }
        retryFailedPage(list, seed)
        assertEquals(15, count(list))
    }

    @Test
    fun f8RequestRefund() {
        val details = orderDetails("2")
        assertEquals("申请退款", details.findViewById<TextView>(R.id.tv_order_button_2).text.toString())
        click(details, R.id.tv_order_button_2)
        val form = next(details, SaleServiceActivity::class.java)
        // Shows the refund form with the order's amount.
        assertTrue(texts(form).containsAll(listOf("我要退款", "¥38.40")))
        click(form, R.id.bt_submit)
        assertEquals("请选择货物状态", lastToast())
        click(form, R.id.ll_commodity_state)
        // bt_lopper_ok accepts the picker's current choice, which is stored as 未到货.
        click(form, R.id.bt_lopper_ok)
        click(form, R.id.bt_submit)
        assertEquals("请选择退款原因", lastToast())
        click(form, R.id.ll_back_reason)
        see(form, "选择退款原因")
        click(form, R.id.bt_lopper_ok)
        form.findViewById<EditText>(R.id.et_return_remark).setText("不要了")
        click(form, R.id.bt_submit)
        toast("退款成功")
        // A successful refund finishes both the form and the order details.
        assertTrue(form.isFinishing && details.isFinishing)
        val ret = db { where("returns") { s(it, "order_id") == "2" } }.single()
        assertEquals(listOf(1, "未到货", "不要了", "38.40"), listOf(i(ret, "type"), s(ret, "goodstate"), s(ret, "remark"), s(ret, "amount")))
        // The return is stored as type 1 for 38.40, and the order moves to state 8.
        assertEquals("8", s(record("orders", "2"), "state"))
    }

    @Test
    fun f8ReturnShippedGoods() {
        // Order 2 moved to state 2 turns its button into 申请售后, which first asks for the kind of
        // service.
        db { byId("orders", "2").addProperty("state", "2") }
        val details = orderDetails("2")
        assertEquals("申请售后", details.findViewById<TextView>(R.id.tv_order_button_2).text.toString())
        click(details, R.id.tv_order_button_2)
        val type = next(details, SaleServiceTypeActivity::class.java)
        click(type, R.id.ll_sale_back)
        val form = next(type, SaleServiceActivity::class.java)
        assertTrue(shown(form, "我要退货退款"))
        click(form, R.id.ll_back_reason)
        see(form, "选择退款原因")
        click(form, R.id.bt_lopper_ok)
        click(form, R.id.bt_submit)
        toast("退货退款成功")
        // Choosing return with refund stores the return as type 2.
        assertEquals(2, i(db { where("returns") { s(it, "order_id") == "2" } }.single(), "type"))
    }

    @Test
    fun f9MyReturns() {
        val returns = fromMine(R.id.iv_order_state_5, SalesReturnListActivity::class.java)
        val list = returns.findViewById<RecyclerView>(R.id.rcy_return_list)
        // All 4 seeded returns are listed.
        waitUntil { count(list) == 4 }
        rows(list)
        // newest first: 4 returned, 3 refunded, 2 waiting, 1 agreed
        assertTrue(texts(row(list, 2)).containsAll(listOf("待处理", "联系客服", "取消申请", "查看详情", "退款", "¥25.60")))
        click(row(list, 2).findViewById(R.id.tv_cancel_return))
        dialogOk()
        toast("取消申请退款成功")
        // Cancelling return 2 sets its state to 5.
        assertEquals(5, i(record("returns", "2"), "state"))
        click(row(rows(list), 0).findViewById(R.id.tv_delete_return))
        // The tap on row 0 shows the store's phone number in tv_call_phone.
        assertEquals("13900000002", returns.findViewById<TextView>(R.id.tv_call_phone).text.toString())
        click(row(list, 3).findViewById(R.id.tv_look_return))
        // Both the details button and the row body open the return's order, id 1.
        assertEquals("1", next(returns, SalesReturnDetailsActivity::class.java).intent.getStringExtra("orderId"))
        click(row(list, 3).findViewById(R.id.ll_content))
        assertEquals("1", nextStarted(returns)!!.getStringExtra("orderId"))
    }

    @Test
    fun f1f9APageOfOrdersOrReturnsThatFailedToLoadComesOnRetry() {
        // 13 orders and 12 returns of 小惠's: page 2 (10 a page) holds 3 and 2
        val seed = {
            db {
                // Adds 5 copies of order 3 and 8 copies of the user's first return.
                repeat(5) { insert("orders", byId("orders", "3").deepCopy()) }
                repeat(8) { insert("returns", where("returns") { x -> s(x, "user_id") == "1" }[0].deepCopy()) }
            }
            signIn("13800000001")
        }
        seed()
        // Each lambda opens its list afresh from the Mine tab.
        val lists = listOf<() -> RecyclerView>(
            { fragmentView(fromMine(R.id.tv_order_all, OrderActivity::class.java)) { it is OrderPagerFragment && it.arguments!!.getInt("type") == 0 }
                .findViewById(R.id.rcy_list) },
            { fromMine(R.id.iv_order_state_5, SalesReturnListActivity::class.java).findViewById(R.id.rcy_return_list) })
        for ((open, total) in lists.zip(listOf(13, 12))) {
            val list = open()
            waitUntil { count(list) == 10 }
            retryFailedPage(list, seed)
            // After the retry the list holds every seeded row: 13 orders or 12 returns.
            assertEquals(total, count(list))
        }
    }

    @Test
    fun f9FollowUpReturns() {
        // Return 2 is edited into the refused state, with a reason, so it offers a platform
        // appeal.
        db { byId("returns", "2").apply { addProperty("state", 2); addProperty("substate", 1); addProperty("refuse_reason", "商品已发出") } }
        val returns = fromMine(R.id.iv_order_state_5, SalesReturnListActivity::class.java)
        val list = returns.findViewById<RecyclerView>(R.id.rcy_return_list)
        waitUntil { count(list) == 4 }
        fun open(position: Int): SalesReturnDetailsActivity {
            click(row(rows(list), position).findViewById(R.id.ll_content))
            val details = next(returns, SalesReturnDetailsActivity::class.java)
            waitUntil { details.findViewById<TextView>(R.id.tv_return_no).text.isNotEmpty() }
            return details
        }
        // Position 3 is the oldest return, the one the store agreed to.
        val agreed = open(3)
        assertEquals("13900000002", agreed.findViewById<TextView>(R.id.tv_call_phone).text.toString())
        assertEquals("确认退货", agreed.findViewById<TextView>(R.id.tv_order_button_3).text.toString())
        click(agreed, R.id.tv_order_button_3)
        // Confirming the return shows 买家已退货 on the same screen.
        toast("确认退货成功")
        see(agreed, "买家已退货")
        val refused = open(2)
        assertTrue(texts(refused).containsAll(listOf("商家已拒绝", "商品已发出", "平台申请")))
        click(refused, R.id.tv_order_button_3)
        dialogOk()
        // OK with an empty reason is refused, and the dialog stays open for the reason to be
        // typed.
        assertEquals("请填写申诉原因", lastToast())
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_apply_reason).setText("商家未发货")
        dialogOk()
        toast("平台申请成功,请耐心等待")
        see(refused, "已向平台申请")
        // The appeal text is stored on return 2.
        assertEquals("商家未发货", s(record("returns", "2"), "appeal"))
        val refunded = open(1)
        click(refunded, R.id.tv_order_button_2)
        dialogOk()
        toast("删除成功")
        // Deleting only flags return 3 as buyer_deleted, and the list drops to 3 rows.
        assertEquals(1, i(record("returns", "3"), "buyer_deleted"))
        waitUntil { count(list) == 3 }
    }
}
