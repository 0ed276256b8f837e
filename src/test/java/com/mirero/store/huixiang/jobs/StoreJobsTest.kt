/*
 * Exercises a store owner's jobs through the seller screens, signed in as the owner of store 1.
 * The jobs cover coupons, discount activities, banners and the employee, then orders, shipping,
 * review replies and refunds, then the account balance, withdrawals and bank cards. StoreJobs
 * holds the shared moves: open clicks a view and takes up the screen it starts, back delivers a
 * finished screen's result to the screen that started it, and the list helpers wait for rows
 * before reading their texts. Most steps click, then idle or wait, before asserting, because the
 * screens fill from the test server in the background. Many tests end by reading the server state
 * directly to check what was stored.
 */
package com.mirero.store.huixiang.jobs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView
import com.mirero.store.huixiang.AppTest
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.event.OrderListChangeEvent
import com.mirero.store.huixiang.modules.mine.IncomeActivity
import com.mirero.store.huixiang.modules.mine.LogisticsActivity
import com.mirero.store.huixiang.modules.seller.*
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import shopserver.State
import java.time.Duration
import java.util.Calendar

/** Helpers of the store owner's jobs: 鲜果园's seller centre, the next screen, results handed back, forms. */
abstract class StoreJobs : AppTest() {
    /** The seller centre as Mine's entry opens it for 鲜果园's owner. */
    fun sellerHome(): SellerHomeActivity {
        // Signs in as the store's owner before the seller centre launches with storeId "1". The
        // tests below expect the seeded coupons, orders and staff of that store.
        signIn("13900000002")
        return launch(SellerHomeActivity::class.java, Intent(app, SellerHomeActivity::class.java).putExtra("storeId", "1")).get()
    }

    /** Clicks [id] in [from] and opens the screen it starts. */
    fun <T : Activity> open(from: Activity, id: Int, cls: Class<T>): T {
        // The view must start a screen. next then supplies that started screen as an instance of
        // cls.
        click(from.findViewById(id))
        return next(from, cls)
    }

    /** Hands the result [to] finished with back to [from], which started it. */
    fun back(from: Activity, to: Activity) {
        // The request intent passed is the finished screen's own intent, and the result code and
        // data are the ones it set. Idling afterwards lets the receiving screen react before the
        // test asserts.
        shadowOf(from).receiveResult(to.intent, shadowOf(to).resultCode, shadowOf(to).resultIntent)
        idle()
    }

    fun click(v: View) {
        // performClick returns false when no click listener is attached. The assertion therefore
        // fails at once on a view that does nothing, instead of letting a later wait time out.
        assertTrue(v.performClick())
        idle()
    }

    /** Sets a DatePicker [days] from today. */
    fun date(root: View, id: Int, days: Int) {
        // Calendar months are zero-based, like DatePicker's, so the month passes through
        // unchanged. Adding days also rolls over the month and year: 30 days from the 15th of a
        // 31-day month lands on the 14th of the next month.
        val c = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, days) }
        root.findViewById<DatePicker>(id).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
    }

    /**
     * %tF formats the date as year-month-day with dashes, so day(0) and day(30) build the range
     * text that the forms are expected to show.
     */
    fun day(days: Int): String = String.format("%tF", Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, days) })

    /**
     * Only the most recently shown dialog is read, so this must be called after the click that
     * opens the dialog in question.
     */
    fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView

    /** The view of page [index] of a screen's ViewPager, turned to. */
    fun page(a: Activity, pager: Int, index: Int): View {
        val vp = a.findViewById<ViewPager>(pager)
        // Turning the pager and idling first lets the page's fragment be created and laid out. The
        // adapter's getItem must then return that shown fragment, because its view is read and
        // must not be null.
        vp.currentItem = index
        idle()
        return (vp.adapter as FragmentPagerAdapter).getItem(index).view!!
    }

    /** Waits for a list to hold [n] rows and lays them out. */
    fun rowsOf(list: RecyclerView, n: Int): RecyclerView {
        // Waits for at least n rows, not exactly n, before rows lays them out.
        waitUntil { list.adapter!!.itemCount >= n }
        return rows(list)
    }

    /** The row of [list] showing [text], once there is one. */
    fun rowWith(list: RecyclerView, text: String): View {
        var found: View? = null
        waitUntil {
            // Matches on a substring of any text in a row and keeps the first such row, so a
            // fragment such as the tail of an order number finds its row. The search repeats until
            // a matching row appears.
            found = (0 until data(list).size).map { row(list, it) }.firstOrNull { r -> texts(r).any { text in it } }
            found != null
        }
        return found!!
    }

    /** The texts of every row of [list]. */
    fun shown(list: RecyclerView): List<String> =
        (0 until data(list).size).flatMap { texts(row(list, it)) }

    /** Waits until [list] has its answer: its pull-to-refresh spinner stopped and no further page loading. */
    fun loaded(list: RecyclerView) {
        // The spinner belongs to the nearest SwipeRefreshLayout above the list. The list must sit
        // inside one, or the walk runs out of parents and throws.
        var swipe = list.parent
        while (swipe !is SwipeRefreshLayout) swipe = swipe.parent
        // Both conditions are needed, because a stopped spinner can still leave a load-more footer
        // row showing its loading text.
        waitUntil { !swipe.isRefreshing && "正在加载中..." !in texts(rows(list)) }
    }
}

/**
 * Marketing tests: coupons, discount activities, banners and the store's one employee.
 */
class StoreMarketingJobsTest : StoreJobs() {
    /** N1: a coupon of each kind (all goods, a zone, one goods item); same-day dates are refused first. */
    @Test
    fun createCoupons() {
        val manage = open(sellerHome(), R.id.ll_seller_discount, DiscountManageActivity::class.java)
        // Tab 0 makes an all-goods coupon, tab 1 a zone coupon and tab 2 a single-goods coupon.
        // Each pass makes one coupon from a fresh edit screen.
        for (tab in 0..2) {
            val edit = open(manage, R.id.iv_add, DiscountEditActivity::class.java)
            val form = page(edit, R.id.vp_discount_page, tab)
            // Only the zone and goods tabs have a condition. Clicking it starts the chooser that
            // the next lines take up.
            if (tab > 0) click(form.findViewById(R.id.ll_discount_condition))
            if (tab == 1) {
                val area = next(edit, SpecialAreaActivity::class.java)
                click(area.findViewById(R.id.ll_area_2))
                // Handing the zone chooser's result back is what fills in the form's condition.
                back(edit, area)
            }
            if (tab == 2) {
                val goods = next(edit, DiscountConditionActivity::class.java)
                val list = rowsOf(goods.findViewById(R.id.rcy_list), 3)
                click(rowWith(list, "智利车厘子"))
                back(edit, goods)
                assertEquals("智利车厘子", form.findViewById<TextView>(R.id.tv_discount_condition).text)
            }
            type(form, R.id.et_discount_name, "券$tab")
            type(form, R.id.et_discount_money, "10")
            type(form, R.id.et_limit_money, "100")
            type(form, R.id.et_send_num, "50")
            type(form, R.id.et_get_num, "2")
            click(form.findViewById(R.id.ll_time))
            // The time dialog is confirmed untouched, so start and end are both today and the
            // first submit is refused.
            click(edit.findViewById(R.id.bt_time_add))
            click(form.findViewById(R.id.bt_submit))
            assertEquals("结束时间必须大于开始时间", lastToast())
            // Moving the end date 30 days ahead gives a valid range, which the form then shows as
            // day(0) - day(30).
            date(edit.window.decorView, R.id.dp_end, 30)
            click(form.findViewById(R.id.ll_time))
            click(edit.findViewById(R.id.bt_time_add))
            assertEquals("${day(0)} - ${day(30)}", form.findViewById<TextView>(R.id.tv_discount_time).text.toString())
            click(form.findViewById(R.id.bt_submit))
            waitUntil { edit.isFinishing }
            assertEquals("优惠券添加成功", lastToast())
            back(manage, edit)
        }
        val list = page(manage, R.id.vp_discount_page, 0).findViewById<RecyclerView>(R.id.rcy_list)
        // Five rows: the two seeded coupons plus the three just made.
        waitUntil { data(list).size == 5 }
        assertTrue(shown(list).containsAll(listOf("券0", "券1", "券2", "满100.00可用", "剩余50张")))
        val made = state { it.rows("coupons").filter { c -> c.get("name").asString.startsWith("券") } }
        // usetype follows the tab index. The stored releationid is empty for all goods, 3 for the
        // zone chosen through ll_area_2, and 2 for the chosen goods item.
        assertEquals(listOf("0:", "1:3", "2:2"), made.map { it.get("usetype").asString + ":" + it.get("releationid").asString })
    }

    /** N2: a coupon's figures, who claimed and who used it, then deleting it. */
    @Test
    fun reviewAndDeleteCoupon() {
        val manage = open(sellerHome(), R.id.ll_seller_discount, DiscountManageActivity::class.java)
        // Two coupons are seeded, and the one tied to a single goods item is opened.
        val list = rowsOf(page(manage, R.id.vp_discount_page, 0).findViewById(R.id.rcy_list), 2)
        click(rowWith(list, "车厘子专享券"))
        val details = next(manage, DiscountDetailsActivity::class.java)
        assertTrue(texts(details).containsAll(listOf("50", "1", "智利车厘子", "¥20", "¥150", "每人限领1次", "仅限智利车厘子")))
        // The claimed list and the used list are both checked. Each shows the same single taker,
        // who has already used the coupon.
        for (id in listOf(R.id.ll_discount_leading, R.id.ll_discount_used)) {
            val takers = open(details, id, LeadingListActivity::class.java)
            val rows = rowsOf(takers.findViewById(R.id.rcy_leading_list), 1)
            assertEquals(listOf("小惠", "138****0001", "已使用"), texts(row(rows, 0)))
        }
        click(details.findViewById(R.id.tv_button_del))
        assertTrue("确认删除该优惠券?" in texts(dialog()))
        // Deleting asks for confirmation first. Only the dialog's OK sends the request, and then
        // the details screen finishes.
        click(dialog().findViewById(R.id.tv_ok))
        waitUntil { details.isFinishing }
        assertEquals("优惠券删除成功", lastToast())
        back(manage, details)
        // Once the result is handed back, the list reloads down to the one remaining seeded
        // coupon.
        waitUntil { data(list).size == 1 }
        assertTrue("鲜果园满50减5" in shown(list))
    }

    /** N1 with the marketing screen and the coupon form re-created (the phone turned): dates are set, the list reloads. */
    @Test
    fun couponsAfterRecreation() {
        val home = sellerHome()
        click(home.findViewById(R.id.ll_seller_discount))
        // The marketing screen is launched through its controller so that it can be recreated, as
        // when the phone is turned.
        val controller = launch(DiscountManageActivity::class.java, nextStarted(home))
        rowsOf(page(controller.get(), R.id.vp_discount_page, 0).findViewById(R.id.rcy_list), 2)
        val manage = controller.recreate().get()
        // After recreation, the coupon list is found among the restored fragments rather than
        // through the pager, so the restored fragment is the one that must reload.
        val coupons = manage.supportFragmentManager.fragments.first { it is DiscountFragment }.view!!
        val list = rowsOf(coupons.findViewById(R.id.rcy_list), 2)
        click(manage.findViewById(R.id.iv_add))
        val toEdit = nextStarted(manage)!!
        // The edit screen is recreated before any input. Its first tab's form is picked out by the
        // type argument 0.
        val edit = launch(DiscountEditActivity::class.java, toEdit).recreate().get()
        val form = edit.supportFragmentManager.fragments.first { it is DiscountEditFragment && it.arguments!!.getInt("type") == 0 }.view!!
        click(form.findViewById(R.id.ll_time))
        date(edit.window.decorView, R.id.dp_end, 30)
        click(edit.findViewById(R.id.bt_time_add))
        assertEquals("${day(0)} - ${day(30)}", form.findViewById<TextView>(R.id.tv_discount_time).text.toString())
        // the coupon saved as the form does, and the form's OK handed back
        state { st -> st.insert("coupons", st.byId("coupons", "1").deepCopy().apply { addProperty("name", "券0") }) }
        shadowOf(manage).receiveResult(toEdit, Activity.RESULT_OK, null)
        // The list must reload from 2 rows to 3, which proves the recreated screen still handles
        // the result.
        waitUntil { data(list).size == 3 }
        assertTrue("券0" in shown(list))
    }

    /** N3: a discount activity on two goods with a picture; running, it is ended, then deleted. */
    @Test
    fun runDiscountActivity() {
        val manage = open(sellerHome(), R.id.ll_seller_discount, DiscountManageActivity::class.java)
        val list = page(manage, R.id.vp_discount_page, 1).findViewById<RecyclerView>(R.id.rcy_list)
        val edit = open(manage, R.id.iv_add, ActivityEditActivity::class.java)
        // An empty form is refused on the missing name before any other field is checked.
        click(edit.findViewById(R.id.bt_submit))
        assertEquals("请输入活动名称", lastToast())
        type(edit, R.id.et_discount_name, "春季水果八五折")
        val goods = open(edit, R.id.ll_discount_condition, DiscountConditionActivity::class.java)
        val rows = rowsOf(goods.findViewById(R.id.rcy_list), 3)
        click(rowWith(rows, "烟台红富士苹果"))
        click(rowWith(rows, "智利车厘子"))
        // Both goods are toggled, then the chooser's own submit returns the selection.
        click(goods.findViewById(R.id.tv_submit))
        back(edit, goods)
        assertEquals("已选择", edit.findViewById<TextView>(R.id.tv_discount_condition).text.toString())
        type(edit, R.id.et_discount_rate, "8.5")
        click(edit.findViewById(R.id.ll_time))
        date(edit.window.decorView, R.id.dp_end, 7)
        click(edit.findViewById(R.id.bt_time_add))
        // With name, goods, rate and a 7-day range all set, the submit is still refused until a
        // picture is chosen.
        click(edit.findViewById(R.id.bt_submit))
        assertEquals("请上传活动图片", lastToast())
        // The picture source is prepared before the image view is clicked. pick then chooses one
        // picture for the edit screen.
        pictures(1)
        click(edit.findViewById(R.id.iv_activity_img))
        pick(edit, 1)
        click(edit.findViewById(R.id.bt_submit))
        waitUntil { edit.isFinishing }
        assertEquals("活动添加成功", lastToast())
        val made = state { it.rows("activities").single() }
        // The stored goods ids are the two chosen items' ids joined by a comma.
        assertEquals("1,2", made.get("gids").asString)
        // The image is stored as a URL on the test server, so the picture went up through it.
        assertTrue(made.get("image").asString.startsWith("http://127.0.0.1:18080/"))
        back(manage, edit)
        waitUntil { data(list).size == 1 }
        assertEquals(listOf("春季水果八五折", "活动时间:${day(0)}至${day(7)}", "结束活动"), texts(row(list, 0)))
        // The same row button acts twice. First it ends the running activity and turns into a
        // delete button, then it deletes. Each pass pairs the expected dialog text, the expected
        // toast and the button text expected afterwards.
        for ((ask, done, button) in listOf(Triple("确认停止该活动?", "活动已结束", "删除"), Triple("确认删除该活动?", "活动删除成功", null))) {
            click(row(list, 0).findViewById(R.id.tv_activity_finish))
            assertTrue(ask in texts(dialog()))
            click(dialog().findViewById(R.id.tv_ok))
            waitUntil { lastToast() == done }
            // the list reloads after the toast: wait for the row's new button, then for the empty view
            if (button != null) waitUntil { button in texts(row(list, 0)) }
        }
        // After the delete the list is empty and shows its placeholder row.
        waitUntil { "暂无打折活动!" in texts(rows(list)) }
    }

    /** O1: an ad banner and a goods banner added, one edited, one deleted. */
    @Test
    fun manageBanners() {
        val banners = open(sellerHome(), R.id.ll_seller_banner, BannerManageActivity::class.java)
        // Two banners are seeded, and one of them links to a goods item.
        val list = rowsOf(banners.findViewById(R.id.rcy_banner_list), 2)
        pictures(1)
        for (kind in listOf(R.id.tv_ad_banner, R.id.tv_commodity_banner)) {
            // The add button opens a choice of banner kind, and the kind's view starts the add
            // screen.
            click(banners.findViewById(R.id.iv_add))
            val add = open(banners, kind, BannerAddActivity::class.java)
            click(add.findViewById(R.id.bt_submit))
            // The sort number is checked first, so an empty form is refused on it.
            assertEquals("请输入序号", lastToast())
            type(add, R.id.et_sort_num, "3")
            if (kind == R.id.tv_ad_banner) {
                assertEquals("广告Banner", add.findViewById<TextView>(R.id.tv_public_title).text.toString())
                type(add, R.id.et_url_link, "http://127.0.0.1:18080/spring")
            } else {
                assertEquals("商品Banner", add.findViewById<TextView>(R.id.tv_public_title).text.toString())
                // A goods banner links to an item picked from the goods chooser instead of a typed
                // URL.
                val goods = open(add, R.id.ll_link_commodity, DiscountConditionActivity::class.java)
                click(rowWith(rowsOf(goods.findViewById(R.id.rcy_list), 3), "每日坚果礼盒"))
                back(add, goods)
            }
            click(add.findViewById(R.id.iv_banner_select))
            pick(add, 1)
            click(add.findViewById(R.id.bt_submit))
            waitUntil { lastToast() == "Banner上传成功" }
            // After a successful upload the form clears the sort number and stays open. The test
            // therefore finishes it itself before handing back.
            assertEquals("", add.findViewById<TextView>(R.id.et_sort_num).text.toString())
            add.finish()
            back(banners, add)
            loaded(list)
        }
        // The three links are the new ad banner, the new goods banner and the seeded banner.
        assertTrue(shown(list).containsAll(listOf("链接 http://127.0.0.1:18080/spring", "链接 每日坚果礼盒", "链接 智利车厘子")))

        click(rowWith(list, "spring").findViewById(R.id.tv_banner_edit))
        val edit = next(banners, BannerEditActivity::class.java)
        assertEquals("广告Banner", edit.findViewById<TextView>(R.id.tv_public_title).text.toString())
        // With the link cleared, the edit is refused on the empty link before the new one is
        // typed.
        type(edit, R.id.et_url_link, "")
        click(edit.findViewById(R.id.bt_submit))
        assertEquals("请输入链接地址", lastToast())
        type(edit, R.id.et_url_link, "http://127.0.0.1:18080/summer")
        click(edit.findViewById(R.id.bt_submit))
        waitUntil { edit.isFinishing }
        assertEquals("Banner修改成功", lastToast())
        back(banners, edit)
        loaded(list)

        // The seeded goods banner is removed. The check after loading shows that the edited banner
        // and the new goods banner remain.
        click(rowWith(list, "智利车厘子").findViewById(R.id.tv_banner_delete))
        assertTrue("确认删除该Banner?" in texts(dialog()))
        click(dialog().findViewById(R.id.tv_ok))
        waitUntil { lastToast() == "删除成功" }
        loaded(list)
        val left = shown(list)
        assertTrue(left.containsAll(listOf("链接 http://127.0.0.1:18080/summer", "链接 每日坚果礼盒")) && "链接 智利车厘子" !in left)
    }

    /** P1: the store's one employee: a wrong phone refused, 小乐 added, a second refused, then removed. */
    @Test
    fun addAndRemoveEmployee() {
        val staff = open(sellerHome(), R.id.ll_employee_manage, EmployeeManageActivity::class.java)
        val list = staff.findViewById<RecyclerView>(R.id.rcy_employee_list)
        // The store starts with no employee, so the list shows its empty placeholder.
        waitUntil { "暂无员工!" in texts(rows(list)) }
        val add = open(staff, R.id.ll_public_right, AddEmployeeActivity::class.java)
        // A 10-digit phone is refused, and the 11-digit one below is accepted.
        type(add, R.id.et_user_phone, "1380000005")
        click(add.findViewById(R.id.bt_submit))
        assertEquals("员工手机号不正确", lastToast())
        type(add, R.id.et_user_phone, "13800000005")
        click(add.findViewById(R.id.bt_submit))
        waitUntil { add.isFinishing }
        assertEquals("员工添加成功", lastToast())
        back(staff, add)
        waitUntil { "小乐" in texts(rows(list)) }
        assertTrue("13800000005" in texts(row(list, 0)))
        // With one employee already added, the add button refuses instead of opening the form.
        click(staff.findViewById(R.id.ll_public_right))
        assertEquals("门店只能添加一个员工", lastToast())
        click(row(list, 0).findViewById(R.id.tv_employ_delete))
        assertTrue("确认删除该员工?" in texts(dialog()))
        click(dialog().findViewById(R.id.tv_ok))
        waitUntil { lastToast() == "员工删除成功" }
        waitUntil { "暂无员工!" in texts(rows(list)) }
        // Removal deletes the staff row from the server state, not only from the list.
        assertTrue(state { it.rows("store_staff").isEmpty() })
    }
}

/**
 * Order tests: browsing with filters, shipping, review replies, refunds, a status change during
 * the countdown, and retrying failed pages.
 */
class StoreOrderJobsTest : StoreJobs() {
    /** Chooses [name] in the drop-down filter [tab] of the order list. */
    private fun filter(orders: Activity, tab: Int, name: String) {
        // The drop-down menu's first child holds one tab per filter. The third child of its second
        // child holds the matching pop-up lists in the same order, so the tab index picks both.
        val menu = orders.findViewById<ViewGroup>(R.id.ddm_order_list)
        click((menu.getChildAt(0) as ViewGroup).getChildAt(tab))
        val popup = ((menu.getChildAt(1) as ViewGroup).getChildAt(2) as ViewGroup).getChildAt(tab)
        click(rowWith(popup.findViewById(R.id.rcy_type_content), name))
        // Choosing a value reloads the order list, and the test waits for that before asserting.
        loaded(orders.findViewById(R.id.rcy_list))
    }

    /**
     * Keeps only the order-number lines and takes each one's last character, so a number ending
     * 0000002 gives "2". The ids are sorted so the row order does not matter, and only one-digit
     * ids compare this way.
     */
    private fun orderNos(list: RecyclerView) = shown(list).filter { it.startsWith("订单编号") }.map { it.takeLast(1) }.sorted()

    /** Q1: the store's orders filtered by state, pay type, category and dates; details; a closed one deleted. */
    @Test
    fun browseStoreOrders() {
        val orders = open(sellerHome(), R.id.ll_order_manage, SellerOrderActivity::class.java)
        val list = orders.findViewById<RecyclerView>(R.id.rcy_list)
        loaded(list)
        // Eight orders are seeded, and order 8's row shows its refund as done.
        assertEquals(listOf("1", "2", "3", "4", "5", "6", "7", "8"), orderNos(list))
        assertTrue("退款成功" in texts(rowWith(list, "0000008")))
        filter(orders, 0, "待发货")
        assertEquals(listOf("2"), orderNos(list))
        assertTrue(shown(list).containsAll(listOf("买家已付款", "有机小番茄", "查看详情", "确认发货")))
        // Under the awaiting-shipment filter, button 1 of the paid order opens its details.
        click(rowWith(list, "0000002").findViewById(R.id.tv_order_button_1))
        val paid = next(orders, SellerOrderDetailsActivity::class.java)
        waitUntil { "买家已付款" in texts(paid) }
        assertTrue(texts(paid).containsAll(listOf("等待卖家发货", "确认发货", "202404011000000002", "¥38.40")))

        filter(orders, 0, "已完成")
        assertEquals(listOf("4", "5"), orderNos(list))
        click(rowWith(list, "0000005").findViewById(R.id.tv_order_button_1))
        val reviewed = next(orders, SellerOrderDetailsActivity::class.java)
        waitUntil { "交易成功" in texts(reviewed) }
        assertTrue("-¥20.0" in texts(reviewed) && "-¥0.0" !in texts(reviewed))
        // Filters combine: within the finished orders, the pay filter leaves only order 4. It is
        // reset to all before the category filter is tried, and that filter leaves order 5.
        filter(orders, 1, "微信")
        assertEquals(listOf("4"), orderNos(list))
        filter(orders, 1, "全部")
        filter(orders, 2, "水果")
        assertEquals(listOf("5"), orderNos(list))
        filter(orders, 2, "全部")
        filter(orders, 0, "全部")
        // All filters are back to all. The cancelled order 6 shows delete and details buttons.
        assertTrue(texts(rowWith(list, "0000006")).containsAll(listOf("已取消", "删除订单", "查看详情")))
        click(rowWith(list, "0000006").findViewById(R.id.tv_order_button_2))
        // On a cancelled order, button 2 opens the details with orderId "6" and button 1 deletes.
        assertEquals("6", next(orders, SellerOrderDetailsActivity::class.java).intent.getStringExtra("orderId"))
        click(rowWith(list, "0000006").findViewById(R.id.tv_order_button_1))
        assertTrue("确认删除订单?" in texts(dialog()))
        click(dialog().findViewById(R.id.tv_ok))
        waitUntil { lastToast() == "订单删除成功" }
        loaded(list)
        assertEquals(listOf("1", "2", "3", "4", "5", "7", "8"), orderNos(list))

        val menu = orders.findViewById<ViewGroup>(R.id.ddm_order_list)
        // Tab 3 opens the date range panel. Each date field is set through the shared date picker
        // and confirmed.
        click((menu.getChildAt(0) as ViewGroup).getChildAt(3))
        for ((field, d) in listOf(R.id.tv_start_time to 21, R.id.tv_end_time to 31)) {
            click(orders.findViewById(field))
            // DatePicker months are zero-based, so month 2 is the third month. The range therefore
            // runs from its 21st day to its 31st.
            orders.findViewById<DatePicker>(R.id.dp_time).updateDate(2024, 2, d)
            click(orders.findViewById(R.id.ll_time_ok))
        }
        click(orders.findViewById(R.id.tv_select_time_ok))
        loaded(list)
        // That range leaves orders 3, 4 and 8, and the deleted order 6 is no longer listed.
        assertEquals(listOf("3", "4", "8"), orderNos(list))
        // The seller's delete only flags the order with seller_deleted 1, and the row stays in the
        // server state.
        assertEquals(1, state { it.byId("orders", "6").get("seller_deleted").asInt })
    }

    /** Q2: shipping the paid order from its row: date, contact and phone checked, then shipped. */
    @Test
    fun shipOrder() {
        val orders = open(sellerHome(), R.id.ll_order_manage, SellerOrderActivity::class.java)
        val list = orders.findViewById<RecyclerView>(R.id.rcy_list)
        loaded(list)
        // Button 3 of the paid order opens the shipping form.
        click(rowWith(list, "0000002").findViewById(R.id.tv_order_button_3))
        val ship = next(orders, LogisticsEditActivity::class.java)
        click(ship.findViewById(R.id.bt_submit))
        // Submission checks the arrival time first, then the contact phone, which must have 11
        // digits. A 10-digit phone is refused.
        assertEquals("请选择到达时间", lastToast())
        click(ship.findViewById(R.id.ll_send_time))
        date(ship.window.decorView, R.id.dp_time, 2)
        click(ship.findViewById(R.id.bt_time_ok))
        type(ship, R.id.et_people, "李果")
        type(ship, R.id.et_phone, "1390000000")
        click(ship.findViewById(R.id.bt_submit))
        assertEquals("联系电话不正确", lastToast())
        type(ship, R.id.et_phone, "13900000002")
        click(ship.findViewById(R.id.bt_submit))
        waitUntil { ship.isFinishing }
        assertEquals("发货成功", lastToast())
        loaded(list)
        assertTrue(texts(rowWith(list, "0000002")).containsAll(listOf("已发货", "物流信息")))
        click(rowWith(list, "0000002").findViewById(R.id.tv_order_button_2))
        // Button 2 of a shipped order starts the logistics screen with orderId "2" and type 1.
        // This is checked on the intent without launching the screen.
        val logistics = nextStarted(orders)!!
        assertEquals(listOf(LogisticsActivity::class.java.name, "2", 1),
            listOf(logistics.component!!.className, logistics.getStringExtra("orderId"), logistics.getIntExtra("type", 0)))
        val o = state { it.byId("orders", "2") }
        // The order's state becomes "2", and the contact, the phone and the arrival date two days
        // ahead are stored as typed.
        assertEquals(listOf("2", "李果", "13900000002", day(2)), listOf("state", "linkpeople", "linkphone", "deliverytime").map { o.get(it).asString })
    }

    /** Q3: replying to the review of the reviewed order; a received order has none yet. */
    @Test
    fun replyToReview() {
        val orders = open(sellerHome(), R.id.ll_order_manage, SellerOrderActivity::class.java)
        val list = orders.findViewById<RecyclerView>(R.id.rcy_list)
        loaded(list)
        // Button 2 on order 4, which was received but not reviewed, only shows a toast. On order 5
        // it opens the review check screen.
        click(rowWith(list, "0000004").findViewById(R.id.tv_order_button_2))
        assertEquals("买家未评价", lastToast())
        click(rowWith(list, "0000005").findViewById(R.id.tv_order_button_2))
        val check = next(orders, CommentCheckActivity::class.java)
        val comments = rowsOf(check.findViewById(R.id.rcy_comment_list), 1)
        assertTrue(texts(row(comments, 0)).containsAll(listOf("智利车厘子", "小惠", "车厘子个头很大，很新鲜")))
        val reply = row(comments, 0).findViewById<TextView>(R.id.et_comment_info)
        // The reply field inside the row is focused before its text is set, and requestFocus must
        // succeed.
        assertTrue(reply.requestFocus())
        reply.text = "谢谢惠顾"
        click(check.findViewById(R.id.bt_submit))
        waitUntil { lastToast() == "回复成功" }
        // The submit button is hidden after the reply, and the test waits for that before checking
        // the stored reply.
        waitUntil { check.findViewById<View>(R.id.bt_submit).visibility == View.GONE }
        assertEquals("谢谢惠顾", state { it.byId("comments", "4").get("reply").asString })
    }

    /** Q4: refunds: one refused with a reason from its details (the buyer called there), one agreed, one deleted. */
    @Test
    fun handleRefunds() {
        val refunds = open(sellerHome(), R.id.ll_order_refund, RefundListActivity::class.java)
        val list = refunds.findViewById<RecyclerView>(R.id.rcy_list)
        loaded(list)
        // Four refunds are seeded.
        assertEquals(4, data(list).size)
        assertTrue(texts(rowWith(list, "R202404020002")).containsAll(listOf("待处理", "退款", "¥25.60", "拒绝", "同意")))

        click(rowWith(list, "R202404020002"))
        val details = next(refunds, RefundDetailsActivity::class.java)
        waitUntil { "等待商家处理" in texts(details) }
        assertTrue(texts(details).containsAll(listOf("小惠", "13800000001", "拒绝", "同意")))
        // CALL_PHONE is granted first so that the phone row starts an ACTION_CALL intent with the
        // buyer's number.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        click(details.findViewById(R.id.ll_return_phone))
        val call = nextStarted(details)!!
        assertEquals(Intent.ACTION_CALL to "tel:13800000001", call.action to call.data.toString())
        click(details.findViewById(R.id.tv_order_button_1))
        // Refusing opens a dialog that demands a reason. Pressing its OK with no reason only shows
        // a toast.
        click(dialog().findViewById(R.id.tv_ok))
        assertEquals("请填写拒绝原因", lastToast())
        type(dialog(), R.id.et_refuse_reason, "已发货，请收货后再申请")
        click(dialog().findViewById(R.id.tv_ok))
        // The details screen updates itself to refused and shows the reason.
        waitUntil { "已拒绝" in texts(details) }
        assertTrue("已发货，请收货后再申请" in texts(details))
        assertEquals("操作成功", lastToast())

        // Back on the list, waiting for it to load lets the refused refund show there too.
        loaded(list)
        assertTrue("买家已退货" in texts(rowWith(list, "R202404010004")))
        click(rowWith(list, "R202404010004").findViewById(R.id.tv_order_button_2))
        assertTrue("确认同意退款?" in texts(dialog()))
        click(dialog().findViewById(R.id.tv_ok))
        waitUntil { "退款成功" in texts(rowWith(list, "R202404010004")) }

        // Button 1 deletes this refund after confirmation.
        click(rowWith(list, "R202403250003").findViewById(R.id.tv_order_button_1))
        assertTrue("确认删除订单?" in texts(dialog()))
        click(dialog().findViewById(R.id.tv_ok))
        waitUntil { lastToast() == "删除成功" }
        loaded(list)
        assertTrue("R202403250003" !in shown(list).joinToString())
        // The stored state and substate of refunds 2 and 4, joined as state/substate, are what
        // refusing and agreeing leave: 2/1 and 3/6.
        val r = state { st -> listOf("2", "4").map { st.byId("returns", it).let { t -> t.get("state").asString + "/" + t.get("substate").asString } } }
        assertEquals(listOf("2/1", "3/6"), r)
    }

    /** Q1: the unpaid order's details count down to closing; paid meanwhile and shown again, no countdown is left. */
    @Test
    fun orderPaidWhileCountingDown() {
        // The details screen is launched directly for the unpaid order 1, signed in as the owner.
        signIn("13900000002")
        val details = launch(SellerOrderDetailsActivity::class.java,
            Intent(app, SellerOrderDetailsActivity::class.java).putExtra("orderId", "1")).get()
        waitUntil { "等待买家付款" in texts(details) }
        // Order 1 is changed to paid in the server state, and the event tells the open details
        // screen to reload it.
        state { it.byId("orders", "1").apply { addProperty("state", "7"); addProperty("paystatus", 1) } }
        EventBus.getDefault().post(OrderListChangeEvent("1"))
        waitUntil { "买家已付款" in texts(details) }
        // Advancing the main looper three seconds lets any countdown tick. The explanation must
        // still show the awaiting-shipment text, so no leftover countdown rewrites it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("等待卖家发货", details.findViewById<TextView>(R.id.tv_order_explain).text.toString())
    }

    /** N1, N2, N3, Q1, Q4: a page of coupons, activities, goods to pick, a coupon's takers, orders or refunds that failed comes on retry. */
    @Test
    fun failedPagesComeOnRetry() {
        // 11 of each, 10 a page
        val seed = {
            state { st ->
                repeat(9) { st.insert("coupons", st.byId("coupons", "1").deepCopy()) }
                // Together with the seeded rows that the other tests see, each list reaches 11
                // rows: 2 coupons + 9, no activities + 11, 3 goods + 8, 1 taker + 10, 8 orders + 3
                // and 4 refunds + 7.
                repeat(11) {
                    st.insert("activities", State.obj("store_id", "1", "title", "活动", "discount", "8.5", "starttime", st.today(),
                        "endtime", st.today(), "image", "", "gids", "1", "remark", "", "ended", 0, "created", st.now()))
                }
                repeat(8) { st.insert("goods", st.byId("goods", "2").deepCopy()) }
                repeat(10) { st.insert("user_coupons", st.byId("user_coupons", "1").deepCopy()) }
                repeat(3) { st.insert("orders", st.byId("orders", "3").deepCopy()) }
                repeat(7) { st.insert("returns", st.byId("returns", "1").deepCopy()) }
            }
            signIn("13900000002")
        }
        // seed is kept as a function so that the same seeding and sign-in can also be passed to
        // retryFailedPage.
        seed()
        // Launches a screen straight from an intent carrying string extras, without going through
        // the seller centre.
        fun <T : Activity> screen(cls: Class<T>, vararg extras: Pair<String, String>) =
            launch(cls, Intent(app, cls).apply { extras.forEach { (k, v) -> putExtra(k, v) } }).get()
        // Each entry opens a fresh screen only when it is called, so each list loads only when its
        // turn comes.
        val lists = listOf<() -> RecyclerView>(
            { page(screen(DiscountManageActivity::class.java), R.id.vp_discount_page, 0).findViewById(R.id.rcy_list) },
            { page(screen(DiscountManageActivity::class.java), R.id.vp_discount_page, 1).findViewById(R.id.rcy_list) },
            { screen(DiscountConditionActivity::class.java, "storeId" to "1").findViewById(R.id.rcy_list) },
            { screen(LeadingListActivity::class.java, "couponId" to "2").findViewById(R.id.rcy_leading_list) },
            { screen(SellerOrderActivity::class.java).findViewById(R.id.rcy_list) },
            { screen(RefundListActivity::class.java).findViewById(R.id.rcy_list) })
        for (open in lists) {
            val list = open()
            // A full first page of 10 rows must arrive before the failed second page is tried.
            // retryFailedPage receives the same seed.
            waitUntil { data(list).size == 10 }
            retryFailedPage(list, seed)
            // After the retry all 11 rows are there, the eleventh coming from the second page.
            assertEquals(11, data(list).size)
        }
    }
}

/**
 * Money tests: the account balance, withdrawals to each payout kind, and bank cards.
 */
class StoreMoneyJobsTest : StoreJobs() {
    /** Opens the withdrawal from the account screen and turns to the tab [index]. */
    private fun withdraw(account: SellerAccountActivity, index: Int): Pair<SellerWithdrawActivity, View> {
        val w = open(account, R.id.ll_withdraw, SellerWithdrawActivity::class.java)
        // The withdraw screen's pager has one tab per payout kind: 0 is the card, 1 is Alipay and
        // 2 is WeChat. The chosen tab's page is returned together with the screen.
        return w to page(w, R.id.vp_withdraw_discount, index)
    }

    /** R1: the balance, then withdrawals to the card, Alipay and WeChat, each checked first; the records. */
    @Test
    fun withdrawStoreMoney() {
        val account = open(sellerHome(), R.id.ll_store_account, SellerAccountActivity::class.java)
        // Waiting for the balance 400.8 means the account has loaded.
        waitUntil { "400.8" in texts(account) }
        assertTrue("冻结金额(元) 153.80" in texts(account))

        var (w, form) = withdraw(account, 0)
        waitUntil { "中国工商银行" in texts(form) }
        // The card form shows 400.8 as the balance and 247.0 as the withdrawable amount, which is
        // less than the balance.
        assertTrue(texts(form).containsAll(listOf("6222020200112233445", "400.8元", "247.0元")))
        // 300 exceeds the 247.0 that can be withdrawn, and 5 is below the 10.0 minimum. Each is
        // refused with its own toast.
        for ((amount, refused) in listOf("300" to "提现金额不能超出可提现金额", "5" to "提现金额不能低于10.0元")) {
            type(form, R.id.et_withdraw_money, amount)
            click(form.findViewById(R.id.bt_submit))
            assertEquals(refused, lastToast())
        }
        type(form, R.id.et_withdraw_money, "100")
        click(form.findViewById(R.id.bt_submit))
        waitUntil { w.isFinishing }
        assertEquals("提现成功", lastToast())
        // Withdrawals come off the balance shown on the account screen: 400.8 - 100 = 300.8, then
        // - 50 = 250.8, then - 20 = 230.8.
        waitUntil { "300.8" in texts(account) }

        // The var pair from the first withdrawal is reused for the next tab's screen and form.
        withdraw(account, 1).let { w = it.first; form = it.second }
        type(form, R.id.et_withdraw_money, "50")
        click(form.findViewById(R.id.bt_submit))
        // The Alipay tab requires the account name, which is checked after the amount.
        assertEquals("请输入支付宝账户名", lastToast())
        type(form, R.id.et_account_name, "李果")
        type(form, R.id.et_account, "liguo@example.com")
        click(form.findViewById(R.id.bt_submit))
        waitUntil { w.isFinishing }
        waitUntil { "250.8" in texts(account) }

        withdraw(account, 2).let { w = it.first; form = it.second }
        type(form, R.id.et_withdraw_money, "20")
        click(form.findViewById(R.id.bt_submit))
        waitUntil { w.isFinishing }
        waitUntil { "230.8" in texts(account) }
        val made = state { st -> st.rows("store_withdrawals").map { listOf(it.get("money"), it.get("type"), it.get("cardid"), it.get("alipayaccount")).joinToString(" ") { e -> e.asString } } }
        // Each row is the money, type, card id and account joined by spaces, so an empty field
        // leaves two spaces. The type follows the tabs as 3, 1 and 2, and only the card withdrawal
        // has a card id.
        assertEquals(listOf("100.00 3 1 ", "50.00 1  liguo@example.com", "20.00 2  "), made)

        val income = open(account, R.id.ll_income, IncomeActivity::class.java)
        // The income records include the withdrawal and an order's income, among at least five
        // rows.
        val records = rowsOf(income.findViewById(R.id.rcy_income_list), 5)
        assertTrue(shown(records).containsAll(listOf("提现", "-100.00", "订单收入 202403282000000004", "+69.00")))
    }

    /** R2: from the card tab: a card added (checked first), edited, the old one deleted, the new one chosen. */
    @Test
    fun manageBankCards() {
        val account = open(sellerHome(), R.id.ll_store_account, SellerAccountActivity::class.java)
        waitUntil { "400.8" in texts(account) }
        val (w, form) = withdraw(account, 0)
        click(form.findViewById(R.id.ll_bank_card))
        val cards = next(w, SelectBankCardActivity::class.java)
        // One card is seeded.
        val list = rowsOf(cards.findViewById(R.id.rcy_bank_list), 1)
        // The right button of the card list opens the add form, and the card number is checked
        // first.
        val add = open(cards, R.id.ll_public_right, AddBankCardActivity::class.java)
        click(add.findViewById(R.id.bt_submit))
        assertEquals("请输入银行卡号", lastToast())
        type(add, R.id.et_bank_card, "6217000010012345678")
        type(add, R.id.et_user_name, "李果")
        type(add, R.id.et_user_phone, "139000000")
        type(add, R.id.et_open_bank, "中国建设银行")
        click(add.findViewById(R.id.bt_submit))
        // A 9-digit phone is refused on its format before the card is added.
        assertEquals("手机号格式不正确", lastToast())
        type(add, R.id.et_user_phone, "13900000002")
        click(add.findViewById(R.id.bt_submit))
        waitUntil { add.isFinishing }
        assertEquals("添加成功", lastToast())
        back(cards, add)
        waitUntil { data(list).size == 2 }

        click(rowWith(list, "6217000010012345678").findViewById(R.id.tv_edit_address))
        // The edit button reuses the add screen, which then shows its edit title and the card's
        // stored fields.
        val edit = next(cards, AddBankCardActivity::class.java)
        assertEquals("修改银行卡", edit.findViewById<TextView>(R.id.tv_public_title).text.toString())
        assertEquals("李果", edit.findViewById<TextView>(R.id.et_user_name).text.toString())
        type(edit, R.id.et_open_bank, "中国建设银行杭州分行")
        click(edit.findViewById(R.id.bt_submit))
        waitUntil { edit.isFinishing }
        assertEquals("修改成功", lastToast())
        back(cards, edit)
        waitUntil { "中国建设银行杭州分行" in shown(list) }

        // Deleting the seeded card here goes through without any dialog, and the list shrinks to
        // one row.
        click(rowWith(list, "6222020200112233445").findViewById(R.id.tv_del_address))
        waitUntil { data(list).size == 1 }
        // Tapping a card row chooses it and finishes the card list. Its result is then handed back
        // to the withdraw screen.
        click(row(list, 0).findViewById(R.id.ll_bank_view))
        waitUntil { cards.isFinishing }
        back(w, cards)
        assertTrue(texts(form).containsAll(listOf("中国建设银行杭州分行", "6217000010012345678")))
        val left = state { it.rows("bank_cards").map { c -> c.get("code").asString + " " + c.get("selected").asString } }
        // Only the new card remains, and it is stored as selected.
        assertEquals(listOf("6217000010012345678 1"), left)
    }
}
