/*
 * Robolectric tests of the reward screens (coupons, the points ledger, lotteries, free help,
 * referral, withdraw and income) run against the in-process server state from AppTest. Most tests
 * start at MainActivity through main or mine, follow clicks with next or nextStarted to the next
 * screen, then reach ViewPager pages through page() and lists through list, loaded and row. Some
 * tests change server.state directly inside synchronized(server.state) before the UI loads, to
 * seed extra rows. Other tests act while holding that lock, so the screen responds before its data
 * has come back, as the error toasts they expect show.
 */
package com.mirero.store.huixiang.jobs

import android.app.Activity
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.mirero.store.huixiang.AppTest
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.CreateOrderBean
import com.mirero.store.huixiang.modules.home.FreeDetailsActivity
import com.mirero.store.huixiang.modules.home.LotteryActivity
import com.mirero.store.huixiang.modules.home.LotteryDetailsActivity
import com.mirero.store.huixiang.modules.home.MainActivity
import com.mirero.store.huixiang.modules.login.LoginActivity
import com.mirero.store.huixiang.modules.market.CommodityActivity
import com.mirero.store.huixiang.modules.market.CommodityDetailsActivity
import com.mirero.store.huixiang.modules.market.OrderConfirmActivity
import com.mirero.store.huixiang.modules.market.StoreDetailsActivity
import com.mirero.store.huixiang.modules.mine.DiscountActivity
import com.mirero.store.huixiang.modules.mine.GeneralizeActivity
import com.mirero.store.huixiang.modules.mine.IncomeActivity
import com.mirero.store.huixiang.modules.mine.MyCodeActivity
import com.mirero.store.huixiang.modules.mine.OrderDetailsActivity
import com.mirero.store.huixiang.modules.mine.SpecialDiscountActivity
import com.mirero.store.huixiang.modules.mine.WithdrawActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import shopserver.State.obj
import shopserver.State.s

/** Jobs G–I: coupons, HX vouchers, lottery and free help, referral, withdraw and income. */
class RewardJobsTest : AppTest() {
    /**
     * Phone number used to sign in by default. The balances, codes and orders asserted below all
     * belong to this account's user id "1".
     */
    private val buyer = "13800000001"

    /**
     * A null phone skips signIn, so the app runs signed out. The city is chosen before launch so
     * MainActivity starts with a city already set.
     */
    private fun main(phone: String? = buyer): MainActivity {
        if (phone != null) signIn(phone)
        chooseCity("1", "杭州市")
        return launch(MainActivity::class.java).get()
    }

    /** The Mine tab once the account has loaded (some entries need it). */
    private fun mine(): MainActivity = main().also { m ->
        m.findViewById<View>(R.id.ll_mine).performClick()
        // The special-discount figure only reads "120" once the account data has been applied, so
        // this wait is the signal that Mine is loaded.
        waitUntil { m.findViewById<TextView>(R.id.tv_special_discount).text == "120" }
    }

    /** Launches the screen [from] just started, checking it is [cls]. */
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /** Page [page] of the pager [pager] inside [root], whose fragments live in [fm]. */
    private fun page(fm: FragmentManager, root: View, pager: Int, page: Int): Fragment {
        // Setting currentItem makes the pager's adapter create the page. idle() lets that finish
        // before the fragment is looked up.
        root.findViewById<ViewPager>(pager).currentItem = page
        idle()
        // This is the tag FragmentPagerAdapter gives its fragments, made from the pager id and the
        // position. The lookup only works if the page is already in fm, so a child pager must pass
        // its parent fragment's childFragmentManager.
        return fm.findFragmentByTag("android:switcher:$pager:$page")!!
    }

    /**
     * Variant for a pager held directly by an activity: it searches the activity's own fragment
     * manager and decor view.
     */
    private fun page(a: FragmentActivity, pager: Int, n: Int) = page(a.supportFragmentManager, a.window.decorView, pager, n)
    private fun list(f: Fragment): RecyclerView = f.view!!.findViewById(R.id.rcy_list)
    /**
     * Waits until the adapter data holds exactly n items. A list that stops at any other count
     * keeps the wait going.
     */
    private fun loaded(list: RecyclerView, n: Int) = list.also { waitUntil { data(it).size == n } }
    /**
     * Returns every tab label in order, so a test can compare the whole tab bar with a single
     * assertEquals.
     */
    private fun tabs(a: Activity, id: Int) = a.findViewById<TabLayout>(id).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }
    /** Clicks [id] and returns the texts of the rules dialog it opens. */
    private fun rules(a: Activity, id: Int): List<String> {
        click(a, id)
        // The latest dialog may be null until the click has been handled, hence the null-safe
        // check before reading its window.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return texts(ShadowDialog.getLatestDialog().window!!.decorView)
    }

    /** Opens the share sheet, then shares to WeChat and to QQ: neither is installed here. */
    private fun share(a: Activity, wx: Int, qq: Int) {
        click(a, R.id.tv_share)
        // The sheet has to be fully expanded before its share targets can be clicked.
        waitUntil { sheet(a, R.id.bs_share_view) == BottomSheetBehavior.STATE_EXPANDED }
        click(a, wx)
        // The WeChat toast is checked right away, while the QQ failure toast is only checked after
        // idle(), once queued work has run.
        assertEquals("未安装微信客户端", lastToast())
        click(a, qq)
        idle()
        assertEquals("分享失败", lastToast())
    }
    /**
     * Reads the state of the BottomSheetBehavior attached to the view with this id, for comparison
     * with the STATE_ constants.
     */
    private fun sheet(a: Activity, id: Int) = BottomSheetBehavior.from(a.findViewById<View>(id)).state

    /** Home → the lottery image ("0") or the free-help block ("1"). */
    private fun lottery(main: MainActivity, kind: String): LotteryActivity {
        // Any kind other than "0" picks the free-help block. The entry only becomes visible after
        // home data loads, so the click waits for it.
        val entry = main.findViewById<View>(if (kind == "0") R.id.iv_home_lottery else R.id.rl_home_free)
        waitUntil { entry.visibility == View.VISIBLE }
        entry.performClick()
        return next(main, LotteryActivity::class.java)
    }

    /** The 正在进行 (0) or 已结束 (1) goods list of a lottery screen. */
    private fun goods(a: LotteryActivity, n: Int): RecyclerView {
        // Page 0 of the outer lottery pager holds a fragment with a nested pager that uses the
        // same id. The inner page is therefore found through that fragment's childFragmentManager
        // and view.
        val f = page(a, R.id.vp_lottery_page, 0)
        return list(page(f.childFragmentManager, f.view!!, R.id.vp_lottery_page, n))
    }

    /**
     * Opens the only goods row on the chosen tab, 0 for running and 1 for ended, as the given
     * phone's user. This lets tests compare a winner's view with another user's view.
     */
    private fun lotteryDetails(state: Int, phone: String = buyer): LotteryDetailsActivity {
        val a = lottery(main(phone), "0")
        // Expects exactly one goods row on the tab.
        row(loaded(goods(a, state), 1), 0).performClick()
        return next(a, LotteryDetailsActivity::class.java)
    }

    /**
     * The running free-help tab is expected to show two goods. row picks which one to open.
     */
    private fun freeDetails(row: Int): FreeDetailsActivity {
        val a = lottery(main(), "1")
        row(loaded(goods(a, 0), 2), row).performClick()
        // The progress text is filled in by the details response, so waiting for it means the page
        // is populated.
        return next(a, FreeDetailsActivity::class.java).also { f -> waitUntil { f.findViewById<TextView>(R.id.tv_progress).text.isNotEmpty() } }
    }

    /** Confirms a zero-priced order: first refused while the address list hasn't come, then sent. */
    private fun confirmFree(from: Activity, orderType: Int): String {
        // The claim screen is launched by hand from the intent the details screen started. This
        // way the intent's CreateOrderBean can be checked first, and the launch can happen while
        // the lock is held.
        val i = nextStarted(from)!!
        assertEquals(orderType, (i.getSerializableExtra("order") as CreateOrderBean).orderType)
        // Launching and clicking inside the lock gives the refusal toast the test expects, the one
        // for an address list that has not arrived.
        val c = synchronized(server.state) {
            launch(OrderConfirmActivity::class.java, i).get().also {
                click(it, R.id.tv_order_apply)
                assertEquals("请添加收货地址", lastToast())
            }
        }
        val orders = c.findViewById<RecyclerView>(R.id.rcy_order_list)
        // The first order row shows the recipient line only after the address request completes.
        // Applying before that would be refused again.
        waitUntil { rows(orders).findViewById<TextView?>(R.id.tv_user_info)?.text == "王小惠 13800000001" }
        type(orders, R.id.et_buy_message, "周末送达")
        click(c, R.id.tv_order_apply)
        // Waits until the confirm screen has started another activity; next() then checks that it
        // is OrderDetailsActivity.
        waitUntil { shadowOf(c).peekNextStartedActivity() != null }
        val d = next(c, OrderDetailsActivity::class.java)
        waitUntil { texts(d).containsAll(listOf("买家已付款", "¥0.00", "周末送达")) }
        // The orderId extra of the details intent is what callers look up in the "orders" table.
        return d.intent.getStringExtra("orderId")!!
    }

    private fun generalize(): GeneralizeActivity {
        val m = mine()
        click(m, R.id.ll_my_generalize)
        // The money text stays empty until the referral data arrives, so a non-empty text means
        // the screen has loaded.
        return next(m, GeneralizeActivity::class.java).also { g -> waitUntil { g.findViewById<TextView>(R.id.tv_money).text.isNotEmpty() } }
    }

    private fun withdraw(): Pair<GeneralizeActivity, WithdrawActivity> {
        val g = generalize()
        // settle(500) runs before the withdraw click. i1_referralCentre shows that clicking before
        // the withdraw rules arrive only gives a network-error toast.
        settle(500)
        click(g, R.id.tv_withdraw)
        return g to next(g, WithdrawActivity::class.java)
    }

    /**
     * Reads a user row while holding the state lock, so the read does not overlap with other code
     * locking the same state.
     */
    private fun user(id: String) = synchronized(server.state) { server.state.byId("users", id) }

    @Test
    fun g1_myCouponsByStateAndUse() {
        val main = mine()
        click(main, R.id.tv_mine_discount)
        val a = next(main, DiscountActivity::class.java)
        assertEquals(listOf("未使用", "已使用", "已过期"), tabs(a, R.id.tl_discounts_type))
        // Two unused coupons are seeded. Row 0 is for everything on the platform and row 1 belongs
        // to store "1".
        val unused = loaded(list(page(a, R.id.vp_discount, 0)), 2)
        assertTrue(texts(row(unused, 0)).containsAll(listOf("10", "满99可用", "去使用")))
        // a store coupon opens its store
        row(unused, 1).findViewById<View>(R.id.tv_use).performClick()
        // Only the intent is checked here; the store screen is never launched.
        val store = nextStarted(a)!!
        assertEquals(StoreDetailsActivity::class.java.name, store.component!!.className)
        assertEquals("1", store.getStringExtra("storeId"))
        // used and expired coupons have no use button
        for (tab in 1..2) {
            val l = loaded(list(page(a, R.id.vp_discount, tab)), 1)
            assertEquals(View.INVISIBLE, row(l, 0).findViewById<View>(R.id.tv_use).visibility)
        }
        // a platform coupon for everything leads home
        row(unused, 0).findViewById<View>(R.id.tv_use).performClick()
        idle()
        assertTrue(a.isFinishing)
        // Using a platform-wide coupon closes DiscountActivity and sets the home pager to page 0.
        assertEquals(0, main.findViewById<ViewPager>(R.id.vp_home).currentItem)
    }

    @Test
    fun g1_useLeadsToTheZoneOrTheGoods() {
        synchronized(server.state) {
            val zone = server.state.insert("coupons", obj("store_id", "0", "name", "特惠专区券", "preferentialamount", "5", "amount", "30",
                "usetype", 1, "releationid", "2", "starttime", "2024-01-01", "endtime", "2030-12-31", "remark", ""))
            // The new coupon is added for user "1" as state "0", which makes it one more unused
            // coupon.
            server.state.insert("user_coupons", obj("user_id", "1", "coupon_id", s(zone, "id"), "state", "0"))
            server.state.byId("user_coupons", "1").addProperty("state", "0") // 车厘子专享券, goods 2 of store 1
        }
        val main = mine()
        click(main, R.id.tv_mine_discount)
        val a = next(main, DiscountActivity::class.java)
        // The two seeded coupons plus the inserted zone coupon plus user coupon "1", now set back
        // to state "0", make 4 rows.
        val unused = loaded(list(page(a, R.id.vp_discount, 0)), 4)
        row(unused, 0).findViewById<View>(R.id.tv_use).performClick()
        val zone = nextStarted(a)!!
        // Compares class and extra as one pair. The zone coupon should open CommodityActivity with
        // type 2.
        assertEquals(CommodityActivity::class.java.name to 2, zone.component!!.className to zone.getIntExtra("type", 0))
        row(unused, 3).findViewById<View>(R.id.tv_use).performClick()
        val goods = nextStarted(a)!!
        assertEquals(CommodityDetailsActivity::class.java.name to "2", goods.component!!.className to goods.getStringExtra("id"))
    }

    @Test
    fun g1_i1_i4_aPageOfCouponsReferralsOrIncomeThatFailedToLoadComesOnRetry() {
        // 15 unused coupons, referrals and balance records of 小惠's: page 2 (10 a page) holds 5 of each
        val seed = {
            synchronized(server.state) {
                val st = server.state
                // 13 copies are added to the 2 existing rows of each table, giving 15 coupons,
                // referrals and balance records. With 10 per page, the second page holds 5.
                repeat(13) {
                    st.insert("user_coupons", st.byId("user_coupons", "2").deepCopy())
                    st.insert("users", st.byId("users", "5").deepCopy())
                    st.insert("balances", st.byId("balances", "1").deepCopy())
                }
            }
            signIn(buyer)
        }
        // seed is kept as a lambda so it can run once here and also be handed to retryFailedPage.
        seed()
        val lists = listOf<() -> RecyclerView>(
            { list(page(launch(DiscountActivity::class.java).get(), R.id.vp_discount, 0)) },
            { list(page(generalize(), R.id.vp_generalize_discount, 0)) },
            { launch(IncomeActivity::class.java).get().findViewById<RecyclerView>(R.id.rcy_income_list) })
        // Each opener builds a fresh screen. The first page must show exactly 10 rows, and after
        // the retry all 15 are expected.
        for (open in lists) {
            val l = loaded(open(), 10)
            retryFailedPage(l, seed)
            assertEquals(15, data(l).size)
        }
    }

    @Test
    fun g2_hxVoucherLedgerAndRules() {
        // before the account has come the page can't open
        synchronized(server.state) {
            val m = main()
            click(m, R.id.ll_mine)
            click(m, R.id.tv_special_discount)
            // Opened while the lock is held, before account data has come back, the points page
            // refuses with this toast instead of starting.
            assertEquals("网络不可用,请稍后重试", lastToast())
        }
        val m = mine()
        click(m, R.id.tv_special_discount)
        val a = next(m, SpecialDiscountActivity::class.java)
        assertEquals("120", a.findViewById<TextView>(R.id.tv_hx_money).text)
        assertEquals(listOf("全部", "收入", "消费"), tabs(a, R.id.tl_discounts_type))
        // The "all" tab is expected to show all 3 seeded entries. The next two tabs split them 2
        // income and 1 spending.
        loaded(list(page(a, R.id.vp_special_discount, 0)), 3)
        assertTrue(texts(row(loaded(list(page(a, R.id.vp_special_discount, 1)), 2), 0)).containsAll(listOf("活动赠送", "+40")))
        assertTrue(texts(row(loaded(list(page(a, R.id.vp_special_discount, 2)), 1), 0)).containsAll(listOf("订单抵扣 202403282000000004", "-20")))
        assertEquals(listOf("使用规则", "关闭", "消费1元累计1积分，积分可在会员专区抵扣。"), rules(a, R.id.tv_use_ruler))
    }

    @Test
    fun g2APageOfTheHxVoucherLedgerThatFailedToLoadComesOnRetry() {
        // 12 entries of 小惠's: page 2 (10 a page) holds 2
        val seed = {
            synchronized(server.state) {
                // Copies the first integrals row of user "1" nine times. 3 seeded plus 9 makes 12,
                // so page 1 holds 10 and page 2 holds 2.
                repeat(9) { server.state.insert("integrals", server.state.where("integrals") { x -> s(x, "user_id") == "1" }[0].deepCopy()) }
            }
            signIn(buyer)
        }
        seed()
        val m = mine()
        click(m, R.id.tv_special_discount)
        // Waits for a full first page of 10 before retryFailedPage loads the rest.
        val list = loaded(list(page(next(m, SpecialDiscountActivity::class.java), R.id.vp_special_discount, 0)), 10)
        retryFailedPage(list, seed)
        assertEquals(12, data(list).size)
    }

    @Test
    fun h1_lotteryAndFreeListsWithTicker() {
        val a = lottery(main(), "0")
        assertTrue(texts(a).containsAll(listOf("实物抽奖", "抽奖商品", "我的抽奖", "正在进行", "已结束")))
        val notice = page(a, R.id.vp_lottery_page, 0).view!!.findViewById<View>(R.id.bv_lottery_notice)
        // The notice is filled in asynchronously, so the test waits until the ticker text appears.
        waitUntil { texts(notice).contains("小惠 免费抽中家用小电饭煲") }
        assertTrue(texts(row(loaded(goods(a, 1), 1), 0)).containsAll(listOf("家用小电饭煲", "已结束")))
        val running = loaded(goods(a, 0), 1)
        assertTrue(texts(row(running, 0)).containsAll(listOf("无线蓝牙耳机", "299.00", "已参与")))
        row(running, 0).performClick()
        assertEquals("1", next(a, LotteryDetailsActivity::class.java).intent.getStringExtra("gid"))

        val f = lottery(main(), "1")
        assertTrue(texts(f).containsAll(listOf("0元助力", "助力商品", "我的助力")))
        val helps = page(f, R.id.vp_lottery_page, 0).view!!.findViewById<View>(R.id.bv_lottery_notice)
        waitUntil { texts(helps).contains("小惠 免费抽中每日坚果礼盒") }
        val free = loaded(goods(f, 0), 2)
        assertTrue(texts(row(free, 0)).containsAll(listOf("多功能清洁剂", "数量50", "已参与")))
        row(free, 0).performClick()
        assertEquals("2", next(f, FreeDetailsActivity::class.java).intent.getStringExtra("gid"))
    }

    @Test
    fun h1_h5_loginBeforeEntries() {
        // Signed out: both the goods row and the "mine" tab should send the user to LoginActivity.
        val a = lottery(main(null), "0")
        row(loaded(goods(a, 0), 1), 0).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted(a)!!.component!!.className)
        click(a, R.id.ll_mine)
        assertEquals(LoginActivity::class.java.name, nextStarted(a)!!.component!!.className)
        // The pager stays on page 0 because the "mine" tab is not opened while signed out.
        assertEquals(0, a.findViewById<ViewPager>(R.id.vp_lottery_page).currentItem)
    }

    @Test
    fun h2_lotteryDetailsCodesRulesAndResult() {
        val d = lotteryDetails(0)
        waitUntil { d.findViewById<TextView>(R.id.tv_good_name).text == "无线蓝牙耳机" }
        assertTrue(texts(d).containsAll(listOf("¥299.00", "截止至2030-12-31 20:00:00开奖", "3", "100",
            "活动说明:邀请好友注册，每位好友可得1个抽奖码")))
        click(d, R.id.tv_count)
        waitUntil { sheet(d, R.id.bs_count_view) == BottomSheetBehavior.STATE_EXPANDED }
        // Reads the code text of the first two rows in the bottom sheet's list. The signed-in user
        // holds two codes for this draw.
        assertEquals(listOf("10000001", "10000002"), (0..1).map { row(d.findViewById(R.id.rcy_share_count), it).findViewById<TextView>(R.id.tv_code).text.toString() })
        assertEquals(listOf("抽奖规则", "关闭", "每位用户每期可参与一次抽奖，开奖结果以系统公布为准。"), rules(d, R.id.tv_ruler))

        val won = lotteryDetails(1)
        // The draw result block only shows once the ended draw's details have loaded.
        waitUntil { won.findViewById<View>(R.id.lv_lottery_detail).visibility == View.VISIBLE }
        assertTrue(texts(won).containsAll(listOf("开奖码 20000002", "2024-03-31 20:00:00已自动开奖", "感谢3人参与")))
        assertEquals(View.VISIBLE, won.findViewById<View>(R.id.ll_lottery_finish_yes).visibility)
        assertEquals(View.GONE, won.findViewById<View>(R.id.ll_lottery_finish_no).visibility)
    }

    @Test
    fun h2_noCodesAndALostDraw() {
        val d = lotteryDetails(0, "13900000003")
        waitUntil { d.findViewById<TextView>(R.id.tv_good_name).text.isNotEmpty() }
        click(d, R.id.tv_count)
        // A user without codes gets a toast instead of the code sheet.
        waitUntil { lastToast() == "暂无抽奖码" }
        val lost = lotteryDetails(1, "13900000003")
        waitUntil { lost.findViewById<View>(R.id.ll_lottery_finish_no).visibility == View.VISIBLE }
        assertEquals(View.GONE, lost.findViewById<View>(R.id.ll_lottery_finish_yes).visibility)
    }

    @Test
    fun h3_freeHelpProgressAndSharing() {
        val f = freeDetails(0)
        assertTrue(texts(f).containsAll(listOf("多功能清洁剂", "数量50", "进行中", "邀请进度 1/3", "小乐", "好友助力",
            "活动说明:邀请3位好友助力即可0元领取")))
        share(f, R.id.ll_wx_friend, R.id.ll_qq_friend)
        assertEquals(listOf("活动说明", "关闭", "邀请好友助力，达到人数即可0元领取商品。"), rules(f, R.id.tv_ruler))
    }

    @Test
    fun h4_claimAWonPrizeOnce() {
        val d = lotteryDetails(1)
        waitUntil { d.findViewById<View>(R.id.ll_lottery_finish_yes).visibility == View.VISIBLE }
        click(d, R.id.tv_get_win)
        // The prize claim creates an order of type 1; the free-help claim below uses type 2.
        val id = confirmFree(d, 1)
        synchronized(server.state) {
            val o = server.state.byId("orders", id)
            // The claimed order is stored with state "7", a final amount of "0.00" and kind
            // "lottery". Lottery "2" records the new order id.
            assertEquals(listOf("7", "0.00", "lottery"), listOf(s(o, "state"), s(o, "final"), s(o, "kind")))
            assertEquals(id, s(server.state.byId("lotteries", "2"), "order_id"))
        }
        // a prize is claimed once
        click(d, R.id.tv_get_win)
        // The second claim is launched straight from the started intent. settle() lets it load
        // before applying, and the server then turns down the repeat.
        val again = launch(OrderConfirmActivity::class.java, nextStarted(d)).get()
        settle()
        click(again, R.id.tv_order_apply)
        waitUntil { lastToast() == "暂无可领取的奖品" }
    }

    @Test
    fun h4_claimACompletedFreeGood() {
        val f = freeDetails(1)
        assertTrue(texts(f).containsAll(listOf("每日坚果礼盒", "助力成功", "邀请进度 5/5", "立即领取")))
        click(f, R.id.tv_share)
        // On a completed help, tv_share acts as the claim button. The help row then records
        // received "1" and the new order id.
        val id = confirmFree(f, 2)
        synchronized(server.state) {
            val h = server.state.byId("free_helps", "1")
            assertEquals(listOf("1", id), listOf(s(h, "received"), s(h, "order_id")))
        }
        val again = freeDetails(1)
        // Once the good has been claimed, the same button switches to the label asserted here.
        assertEquals("更多0元助力商品", again.findViewById<TextView>(R.id.tv_share).text)
    }

    @Test
    fun h5_myEntries() {
        val a = lottery(main(), "0")
        click(a, R.id.ll_mine)
        val mine = loaded(list(page(a, R.id.vp_lottery_page, 1)), 2)
        assertTrue(texts(row(mine, 0)).containsAll(listOf("家用小电饭煲", "已开奖")))
        assertTrue(texts(row(mine, 1)).containsAll(listOf("无线蓝牙耳机", "待开奖")))
        row(mine, 1).performClick()
        assertEquals("1", next(a, LotteryDetailsActivity::class.java).intent.getStringExtra("gid"))

        // a help still short of helpers can be pushed on; a completed one is over
        val f = lottery(main(), "1")
        click(f, R.id.ll_mine)
        val helps = loaded(list(page(f, R.id.vp_lottery_page, 1)), 2)
        assertTrue(texts(row(helps, 0)).containsAll(listOf("多功能清洁剂", "继续助力")))
        assertTrue(texts(row(helps, 1)).containsAll(listOf("每日坚果礼盒", "已结束")))
    }

    @Test
    fun h1_h5_aPageOfDrawsOrEntriesThatFailedToLoadComesOnRetry() {
        // 10 more running draws, 小惠 holding a code in each: page 2 (10 a page) holds 1 draw and 2 of her entries
        val seed = {
            state { st ->
                repeat(10) {
                    // Each copied draw gets a copy of code row "1" pointing at the new draw's id,
                    // so the user holds a code in all 10.
                    val l = st.insert("lotteries", st.byId("lotteries", "1").deepCopy())
                    st.insert("lottery_codes", st.byId("lottery_codes", "1").deepCopy().apply { addProperty("lottery_id", s(l, "id")) })
                }
            }
            signIn(buyer)
        }
        seed()
        val a = lottery(main(), "0")
        // Pairs each opener with its expected total: running draws 1 + 10 = 11, and the user's
        // entries 2 + 10 = 12.
        for ((open, total) in listOf({ goods(a, 0) } to 11, { click(a, R.id.ll_mine); list(page(a, R.id.vp_lottery_page, 1)) } to 12)) {
            val l = open()
            waitUntil { data(l).size == 10 }
            retryFailedPage(l, seed)
            assertEquals(total, data(l).size)
        }
    }

    @Test
    fun i1_referralCentre() {
        val m = mine()
        click(m, R.id.ll_my_generalize)
        val i = nextStarted(m)
        // withdrawing waits for the withdraw rules
        synchronized(server.state) {
            // The referral screen is launched and clicked while the lock is held, so the withdraw
            // rules have not arrived and only the error toast appears.
            click(launch(GeneralizeActivity::class.java, i).get(), R.id.tv_withdraw)
            assertEquals("网络异常,请稍后重试", lastToast())
        }
        val g = generalize()
        assertEquals("86.5", g.findViewById<TextView>(R.id.tv_money).text)
        assertEquals("暂无推荐人", g.findViewById<TextView>(R.id.tv_user_name).text)
        // Tab titles carry counts that come from the referral data, so the test waits until they
        // read 2 overall, 1 member and 1 store.
        waitUntil { tabs(g, R.id.tl_generalize_type) == listOf("全部(2)", "会员(1)", "店铺(1)") }
        val all = loaded(list(page(g, R.id.vp_generalize_discount, 0)), 2)
        assertTrue(texts(row(all, 0)).containsAll(listOf("小乐", "会员")))
        assertTrue(texts(row(all, 1)).containsAll(listOf("鲜果园店长", "店铺")))
        assertEquals("鲜果园店长", texts(row(loaded(list(page(g, R.id.vp_generalize_discount, 2)), 1), 0)).first())
    }

    @Test
    fun i2_inviteCodeAndSharing() {
        val m = mine()
        click(m, R.id.tv_invitation)
        val c = next(m, MyCodeActivity::class.java)
        assertTrue(texts(c).containsAll(listOf("我的二维码", "小惠", "推荐码: HX00001")))
        waitUntil { c.findViewById<ImageView>(R.id.iv_share_code).drawable != null }
        share(c, R.id.ll_wx_cloud, R.id.ll_qq_cloud)
    }

    @Test
    fun i3_withdrawToAlipay() {
        val (g, w) = withdraw()
        assertEquals(listOf("提到支付宝", "提到微信钱包"), tabs(w, R.id.tl_withdraw_type))
        val form = page(w, R.id.vp_withdraw_discount, 0).view!!
        assertTrue(texts(form).contains("86.5元"))
        assertEquals("请输入10的整数倍", form.findViewById<EditText>(R.id.et_withdraw_money).hint)
        form.findViewById<View>(R.id.bt_submit).performClick()
        assertEquals("请输入支付宝账户名", lastToast())
        type(form, R.id.et_account_name, "王小惠")
        type(form, R.id.et_account, "xiaohui@example.com")
        type(form, R.id.et_withdraw_money, "100")
        form.findViewById<View>(R.id.bt_submit).performClick()
        // 100 is more than the 86.5 balance, so it is refused before any request.
        assertEquals("提现金额不能超出可提现金额", lastToast())
        type(form, R.id.et_withdraw_money, "50")
        // The fee for 50 is shown as soon as the amount is typed, before submitting. It is later
        // stored as "0.30".
        assertEquals("0.3元", form.findViewById<TextView>(R.id.tv_rate_money).text)
        form.findViewById<View>(R.id.bt_submit).performClick()
        waitUntil { lastToast() == "提现成功" }
        assertTrue(w.isFinishing)
        // 86.5 − 50 = 36.5. The referral screen refreshes its balance once the withdraw screen
        // finishes.
        waitUntil { g.findViewById<TextView>(R.id.tv_money).text == "36.5" }
        // The server stores the balance with two decimals, "36.50".
        assertEquals("36.50", s(user("1"), "balance"))
        synchronized(server.state) {
            val x = server.state.rows("withdrawals").single()
            assertEquals(listOf("alipay", "50.00", "0.30", "xiaohui@example.com"), listOf(s(x, "type"), s(x, "amount"), s(x, "fee"), s(x, "user_account")))
        }
    }

    @Test
    fun i3_withdrawToWechatInStepsOfTheDatum() {
        val (_, w) = withdraw()
        val form = page(w, R.id.vp_withdraw_discount, 1).view!!
        assertEquals(View.GONE, form.findViewById<View>(R.id.ll_account).visibility)
        // A lone "." is treated like 0 and gets the same toast as typing "0".
        type(form, R.id.et_withdraw_money, ".") // the first key of an amount below one
        form.findViewById<View>(R.id.bt_submit).performClick()
        assertEquals("提现金额不能为0", lastToast())
        type(form, R.id.et_withdraw_money, "0")
        form.findViewById<View>(R.id.bt_submit).performClick()
        assertEquals("提现金额不能为0", lastToast())
        type(form, R.id.et_withdraw_money, "15")
        form.findViewById<View>(R.id.bt_submit).performClick()
        // 15 is within the balance but is not a multiple of 10, so the server refuses it.
        waitUntil { lastToast() == "提现金额须为10的整数倍" }
        type(form, R.id.et_withdraw_money, "80")
        form.findViewById<View>(R.id.bt_submit).performClick()
        waitUntil { lastToast() == "提现成功" }
        // 86.50 − 80 = 6.50. The WeChat tab hides the account fields and still succeeds without
        // them.
        assertEquals("6.50", s(user("1"), "balance"))
    }

    @Test
    fun i4_incomeLedger() {
        val (_, w) = withdraw()
        click(w, R.id.ll_public_right)
        val a = next(w, IncomeActivity::class.java)
        // The income screen is opened with type 0 from the withdraw screen's right header action.
        assertEquals(0, a.intent.getIntExtra("type", -1))
        val l = a.findViewById<RecyclerView>(R.id.rcy_income_list)
        // The two seeded balance records of user "1" appear as two income rows, newest first:
        // 36.50 followed by 50.00.
        waitUntil { data(l).size == 2 }
        assertTrue(texts(row(l, 0)).containsAll(listOf("+36.50", "推广收益：鲜果园店长")))
        assertTrue(texts(row(l, 1)).containsAll(listOf("+50.00", "推广奖励：小乐")))
    }
}
