/*
 * Drives the app's browsing screens (home feed, search, categories, goods lists, rankings,
 * scanning, goods and store details, coupons, favourites, sharing and calling) under Robolectric
 * against a ShopServer on port 18080. Each test taps views, reads the Intent each tap starts
 * through `opened`, and then launches that Intent itself. Rows are checked through `assertRows`
 * and `assertGrid`. Server data is changed only inside `synchronized(server.state)` or `state {
 * }`, so the server never reads a half-changed table. Tests that stop the server start a new one
 * on the same port and assign it back to `server` before they end.
 */
package com.mirero.store.huixiang.jobs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.design.widget.BottomSheetBehavior
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import com.mirero.store.huixiang.AppTest
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.modules.home.CommodityFragment
import com.mirero.store.huixiang.modules.home.CommodityRankFragment
import com.mirero.store.huixiang.modules.home.HomeFragment
import com.mirero.store.huixiang.modules.home.LotteryActivity
import com.mirero.store.huixiang.modules.home.MainActivity
import com.mirero.store.huixiang.modules.home.RankActivity
import com.mirero.store.huixiang.modules.home.SearchActivity
import com.mirero.store.huixiang.modules.home.StoreFragment
import com.mirero.store.huixiang.modules.login.LoginActivity
import com.mirero.store.huixiang.modules.market.CommodityActivity
import com.mirero.store.huixiang.modules.market.CommodityCommentActivity
import com.mirero.store.huixiang.modules.market.CommodityDetailsActivity
import com.mirero.store.huixiang.modules.market.LicenseShowActivity
import com.mirero.store.huixiang.modules.market.MapAddressShowActivity
import com.mirero.store.huixiang.modules.market.StoreDetailsActivity
import com.mirero.store.huixiang.modules.market.StoreInfoActivity
import com.mirero.store.huixiang.modules.market.StoreTypeActivity
import com.mirero.store.huixiang.modules.mine.CollectionActivity
import com.mirero.store.huixiang.modules.mine.CollectionCommodityFragment
import com.mirero.store.huixiang.modules.mine.CollectionStoreFragment
import com.mirero.store.huixiang.modules.mine.MineFragment
import com.mirero.store.huixiang.modules.mine.WebActivity
import com.mirero.store.huixiang.modules.shop.ShopFragment
import com.mirero.store.huixiang.modules.type.TypeFragment
import com.mirero.store.huixiang.zxing.activity.CaptureActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.xw.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer
import shopserver.State
import java.time.Duration

/** Jobs C1–C6 (home, search, categories, goods lists, rankings, scan) and D1–D8 (goods, coupons, favourites, stores, share, phone). */
class BrowseJobsTest : AppTest() {

    // ---- C. Home & browsing

    @Test
    fun homeFeedShowsEveryBlockAndEachEntryOpensItsScreen() {
        // `home()` returns only after the boutique block is visible, so every assertion below runs
        // against a loaded feed of 杭州市.
        val (main, home) = home()
        assertTrue(texts(home).containsAll(listOf("杭州市", "食品生鲜", "数码家电", "销量排行", "多功能清洁剂", "0元助力",
                "每日坚果礼盒", "精品专区", "烟台红富士苹果", "优惠专区", "有机小番茄", "会员专区", "六种坚果科学配比")))
        // The lottery icon is visible here. For a city without goods the next test expects it
        // GONE.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.iv_home_lottery).visibility)
        val banner = home.findViewById<Banner>(R.id.home_banner_view)
        // Each banner page opens a different kind of screen: page 0 goods details, page 1 a store,
        // page 2 a goods list of type 1, page 3 a web page with the banner's image link.
        clickBanner(banner, 0)
        assertEquals("1", opened(main, CommodityDetailsActivity::class.java).getStringExtra("id"))
        clickBanner(banner, 1)
        assertEquals("1", opened(main, StoreDetailsActivity::class.java).getStringExtra("storeId"))
        clickBanner(banner, 2)
        assertEquals(1, opened(main, CommodityActivity::class.java).getIntExtra("type", 0))
        clickBanner(banner, 3)
        assertEquals("http://127.0.0.1:18080/img/ad.png", opened(main, WebActivity::class.java).getStringExtra("url"))
        // Module entry 1 (数码家电 in the feed) starts the goods list with `cateIds` 2, not with a
        // type.
        clickItem(home.findViewById(R.id.home_module_view), 1)
        assertEquals(2, opened(main, CommodityActivity::class.java).getIntExtra("cateIds", 0))
        // The first sales-ranking item opens goods 12.
        clickItem(home.findViewById(R.id.home_sale_sort), 0)
        assertEquals("12", opened(main, CommodityDetailsActivity::class.java).getStringExtra("id"))
        // The three zone entries open the same goods list and differ only by the `type` extra: 1
        // boutique, 2 discount, 3 member.
        for ((entry, type) in listOf(R.id.ll_home_boutique to 1, R.id.ll_home_discount to 2, R.id.ll_home_member to 3)) {
            home.findViewById<View>(entry).performClick()
            assertEquals(type, opened(main, CommodityActivity::class.java).getIntExtra("type", 0))
        }
        // Single slots inside each zone open goods details directly, with the ids given here.
        for ((slot, id) in listOf(R.id.ll_boutique_2 to "2", R.id.ll_discount_1 to "3", R.id.ll_member_2 to "4")) {
            home.findViewById<View>(slot).performClick()
            assertEquals(id, opened(main, CommodityDetailsActivity::class.java).getStringExtra("id"))
        }
        // The lottery icon passes `lotteryType` "0", while row 1 of the free list passes "1".
        home.findViewById<View>(R.id.iv_home_lottery).performClick()
        assertEquals("0", opened(main, LotteryActivity::class.java).getStringExtra("lotteryType"))
        row(home.findViewById(R.id.rcy_home_free), 1).performClick()
        assertEquals("1", opened(main, LotteryActivity::class.java).getStringExtra("lotteryType"))
        // Search and rank entries are only checked to start the right activity.
        home.findViewById<View>(R.id.ll_home_search_1).performClick()
        opened(main, SearchActivity::class.java)
        home.findViewById<View>(R.id.ll_home_rank).performClick()
        opened(main, RankActivity::class.java)
    }

    /**
     * Covers three home states: a city that has no goods, no chosen city, and a city the backend
     * reports as not opened.
     */
    @Test
    fun homeOfACityWithoutGoodsWithoutACityAndAfterAFailedLoad() {
        // City 2 exists but has no goods, so every goods block and the load-more label stay GONE
        // while the city name still shows.
        chooseCity("2", "宁波市")
        var main = launch(MainActivity::class.java).get()
        var home = main.frag<HomeFragment>()
        // `settle()` lets the load finish before the GONE checks run, because a block that is GONE
        // before loading would also pass.
        settle()
        assertTrue(texts(home).contains("宁波市"))
        for (block in listOf(R.id.iv_home_lottery, R.id.ll_rank_list, R.id.rl_home_free, R.id.ll_boutique_content,
                R.id.ll_discount_content, R.id.ll_member_content, R.id.tv_loading_more))
            assertEquals(View.GONE, home.findViewById<View>(block).visibility)

        // An empty city id shows the prompt instead of a city name, and the category tab refuses
        // to open with a toast.
        chooseCity("", "")
        main = launch(MainActivity::class.java).get()
        home = main.frag<HomeFragment>()
        assertTrue(texts(home).contains("请选择开通城市"))
        main.findViewById<View>(R.id.ll_type).performClick()
        assertEquals("请选择已开通城市", lastToast())

        // the backend refuses: a toast and the retry label, which loads again
        synchronized(server.state) { server.state.byId("cities", "1").addProperty("opened", false) }
        // With `opened` set to false for city 1, the load fails. The toast and the retry label are
        // the only signs of it.
        chooseCity("1", "杭州市")
        home = launch(MainActivity::class.java).get().frag<HomeFragment>()
        val retry = home.findViewById<View>(R.id.tv_loading_more)
        // The retry label is shown after the failure, so the test waits for it rather than
        // checking at once.
        waitUntil { retry.visibility == View.VISIBLE }
        assertEquals("很抱歉，当前城市暂未开通", lastToast())
        // The flag is restored before the click, so the retry load succeeds. The boutique block
        // appears and the label hides again.
        synchronized(server.state) { server.state.byId("cities", "1").addProperty("opened", true) }
        retry.performClick()
        waitUntil { home.findViewById<View>(R.id.ll_boutique_content).visibility == View.VISIBLE }
        assertEquals(View.GONE, retry.visibility)
    }

    @Test
    fun searchFindsGoodsAndStoresAndKeepsTheHistory() {
        // The search screen is launched from the Intent the home entry started, so it carries
        // whatever extras the home passed.
        val (main, home) = home()
        home.findViewById<View>(R.id.ll_home_search_1).performClick()
        val intent = opened(main, SearchActivity::class.java)
        var search = launch(SearchActivity::class.java, intent).get()
        // "果" matches three goods and one store. The right button of the title bar runs the
        // search.
        search.findViewById<EditText>(R.id.et_search).setText("果")
        search.findViewById<View>(R.id.tv_public_right).performClick()
        val goods = search.frag<CommodityFragment>().findViewById<RecyclerView>(R.id.rcy_list)
        val stores = search.frag<StoreFragment>().findViewById<RecyclerView>(R.id.rcy_list)
        assertRows(goods, "烟台红富士苹果", "智利车厘子", "每日坚果礼盒")
        assertRows(stores, "鲜果园", id = R.id.tv_store_name)
        row(goods, 1).performClick()
        assertEquals("2", opened(search, CommodityDetailsActivity::class.java).getStringExtra("id"))
        // In a store row, the enter button and the store's goods strip open different screens:
        // store 1, then goods 1.
        row(stores, 0).findViewById<View>(R.id.tv_store_in).performClick()
        assertEquals("1", opened(search, StoreDetailsActivity::class.java).getStringExtra("storeId"))
        clickItem(row(stores, 0).findViewById(R.id.nsv_store_commodity), 0)
        assertEquals("1", opened(search, CommodityDetailsActivity::class.java).getStringExtra("id"))

        // a keyword nothing matches
        search.findViewById<EditText>(R.id.et_search).setText("钢琴")
        // The editor action IME_ACTION_SEARCH also runs a search. With no match, each list shows
        // its own empty row text.
        search.findViewById<EditText>(R.id.et_search).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { texts(rows(goods)).contains("没找到相关商品!") && texts(rows(stores)).contains("没找到相关店铺!") }

        // the history, newest first; a tag searches again; the bin clears it
        search = launch(SearchActivity::class.java, intent).get()
        val history = search.findViewById<ViewGroup>(R.id.tf_search_history)
        assertEquals(listOf("钢琴", "果"), texts(history))
        // Tapping the tag at index 1 ("果") fills the field and searches again, giving the same
        // three goods.
        history.getChildAt(1).performClick()
        assertEquals("果", search.findViewById<EditText>(R.id.et_search).text.toString())
        assertRows(search.frag<CommodityFragment>().findViewById(R.id.rcy_list),
                "烟台红富士苹果", "智利车厘子", "每日坚果礼盒")
        // The bin empties the history view at once.
        search.findViewById<View>(R.id.iv_delete_search).performClick()
        assertEquals(emptyList<String>(), texts(history))

        // a store row shows its fans: none for 家居馆 until a user favourites it
        val found = search.frag<StoreFragment>().findViewById<RecyclerView>(R.id.rcy_list)
        // 家居馆 has no fans at first. A favourite of type "2" for target "3" is inserted into the
        // server, and a repeated search shows it.
        search.findViewById<EditText>(R.id.et_search).setText("家居")
        search.findViewById<EditText>(R.id.et_search).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertRows(found, "家居馆", id = R.id.tv_store_name)
        assertEquals("粉丝 0", row(found, 0).findViewById<TextView>(R.id.tv_store_fans).text)
        state { it.insert("favorites", State.obj("user_id", "1", "type", "2", "target_id", "3", "time", it.now())) }
        // The same keyword is searched again, so the row is fetched fresh and shows the new fan
        // count.
        search.findViewById<EditText>(R.id.et_search).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { texts(rows(found)).contains("粉丝 1") }
    }

    @Test
    fun categoryTreeOpensTheGoodsOfAChildCategory() {
        // Only the activity is needed; the category tree lives in `TypeFragment`, shown by the
        // type tab.
        val (main, _) = home()
        main.findViewById<View>(R.id.ll_type).performClick()
        val type = main.frag<TypeFragment>()
        val menu = type.findViewById<RecyclerView>(R.id.rcy_type_menu)
        val children = type.findViewById<RecyclerView>(R.id.rcy_type_data)
        assertRows(menu, "食品生鲜", "服饰鞋包", "家居日用", "数码家电", id = R.id.tv_type_name)
        // Before any tap, the first parent (食品生鲜) is selected and its children are listed.
        assertRows(children, "水果", "蔬菜", "休闲零食")
        // Selecting parent index 1 changes the title and replaces the children with the two of
        // 服饰鞋包.
        row(menu, 1).performClick()
        assertEquals("服饰鞋包", type.findViewById<TextView>(R.id.tv_title).text.toString())
        assertRows(children, "男装", "女装")
        // Child index 1 (女装) opens the goods list with `cateIds` 202, and that list holds only the
        // dress.
        row(children, 1).performClick()
        val intent = opened(main, CommodityActivity::class.java)
        assertEquals(202, intent.getIntExtra("cateIds", 0))
        assertRows(launch(CommodityActivity::class.java, intent).get().findViewById(R.id.rcy_commodity_list), "女士连衣裙")
        type.findViewById<View>(R.id.ll_type_search).performClick()
        opened(main, SearchActivity::class.java)

        // picking the city again reloads the tree and keeps the chosen category
        main.frag<HomeFragment>().findViewById<View>(R.id.tv_address_select).performClick()
        val picker = shadowOf(main).nextStartedActivityForResult
        assertEquals(10001, picker.requestCode)
        // Category 202 is renamed before the result arrives, so the new name can only appear if
        // the tree is loaded again.
        synchronized(server.state) { server.state.byId("categories", "202").addProperty("name", "女士服装") }
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("city_id", "1").putExtra("city_name", "杭州市"))
        // After the reload the children show the new name, and the title still shows 服饰鞋包, so the
        // selected parent survives the reload.
        assertRows(children, "男装", "女士服装")
        assertEquals("服饰鞋包", type.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun goodsListSortsAndFilters() {
        val (main, home) = home()
        // Module entry 0 opens the goods list of the first category. Its five goods show first in
        // the server's default order.
        clickItem(home.findViewById(R.id.home_module_view), 0)
        val list = launch(CommodityActivity::class.java, opened(main, CommodityActivity::class.java)).get()
        val goods = list.findViewById<RecyclerView>(R.id.rcy_commodity_list)
        val sort = list.findViewById<ViewGroup>(R.id.sst_sort_title)
        assertRows(goods, "烟台红富士苹果", "智利车厘子", "有机小番茄", "每日坚果礼盒", "海南香蕉")
        // Sort header child 3 orders one way on the first tap and the reverse way on the second
        // tap. Child 2 does the same.
        sort.getChildAt(3).performClick()
        assertRows(goods, "有机小番茄", "海南香蕉", "烟台红富士苹果", "每日坚果礼盒", "智利车厘子")
        sort.getChildAt(3).performClick()
        assertRows(goods, "智利车厘子", "每日坚果礼盒", "烟台红富士苹果", "海南香蕉", "有机小番茄")
        sort.getChildAt(2).performClick()
        assertRows(goods, "有机小番茄", "海南香蕉", "烟台红富士苹果", "智利车厘子", "每日坚果礼盒")
        sort.getChildAt(2).performClick()
        assertRows(goods, "每日坚果礼盒", "智利车厘子", "烟台红富士苹果", "海南香蕉", "有机小番茄")

        // the drawer: the params of 食品生鲜 around the price row; 进口, then 50–100 元, then reset
        sort.getChildAt(4).performClick()
        // Child 4 opens the filter drawer. `computeScroll` plus `animate()` moves the drawer's
        // slide until it reports open at the END edge.
        val drawer = list.findViewById<DrawerLayout>(R.id.dl_commodity_filtrate)
        waitUntil { drawer.computeScroll(); animate(); drawer.isDrawerOpen(GravityCompat.END) }
        val filter = list.findViewById<RecyclerView>(R.id.rcy_filtrate_list)
        // The filter rows for 食品生鲜 are 产地 first, then the price row, then 包装.
        waitUntil { texts(rows(filter)).containsAll(listOf("产地", "进口", "包装", "礼盒装")) }
        // Tag 1 of the 产地 row (进口) filters the list at once, to the two imported goods.
        clickItem(row(filter, 0).findViewById(R.id.ng_type_list), 1)
        assertRows(goods, "每日坚果礼盒", "智利车厘子")
        // The price bounds apply only on `bt_ok`. With 进口 still chosen, 50–100 leaves one item.
        row(filter, 1).findViewById<EditText>(R.id.et_start).setText("50")
        row(filter, 1).findViewById<EditText>(R.id.et_end).setText("100")
        list.findViewById<View>(R.id.bt_ok).performClick()
        assertRows(goods, "智利车厘子")
        // Reset drops both filters but keeps the last sort: the five rows come back in the order
        // set by the second tap on child 2.
        list.findViewById<View>(R.id.bt_reset).performClick()
        assertRows(goods, "每日坚果礼盒", "智利车厘子", "烟台红富士苹果", "海南香蕉", "有机小番茄")
        // Row 1 of that order (智利车厘子) opens goods 2.
        row(goods, 1).performClick()
        assertEquals("2", opened(list, CommodityDetailsActivity::class.java).getStringExtra("id"))

        // a keyword nothing matches leaves the empty view
        list.findViewById<EditText>(R.id.et_search).setText("钢琴")
        // An unmatched keyword in this list shows the empty row text.
        list.findViewById<EditText>(R.id.et_search).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { texts(rows(goods)).contains("暂无相关商品") }
    }

    @Test
    fun rankingsListEachZoneBySales() {
        // The rank screen opens from the home entry. Its lists are found by the `prefectureId`
        // argument of each rank fragment.
        val (main, home) = home()
        home.findViewById<View>(R.id.ll_home_rank).performClick()
        val rank = launch(RankActivity::class.java, opened(main, RankActivity::class.java)).get()
        assertTrue(texts(rank).containsAll(listOf("排行榜", "精品专区", "优惠专区", "会员专区")))
        // Zone 1 holds six goods and zone 2 holds four, each in descending sales order as the rank
        // screen shows them.
        assertRows(rank.rankList(1), "烟台红富士苹果", "智利车厘子", "纯棉男士T恤", "不锈钢炒锅", "女士连衣裙", "家用小电饭煲")
        assertRows(rank.rankList(2), "有机小番茄", "海南香蕉", "厨房收纳盒", "休闲男裤")
        // The pager is moved to the third page before zone 3's list is looked up. `rankList`
        // throws if no fragment with that argument exists.
        rank.findViewById<ViewPager>(R.id.vp_rank_page).currentItem = 2
        assertRows(rank.rankList(3), "多功能清洁剂", "每日坚果礼盒")
        // The top item of zone 3 is goods 12, the same one the home sales ranking opens.
        row(rank.rankList(3), 0).performClick()
        assertEquals("12", opened(rank, CommodityDetailsActivity::class.java).getStringExtra("id"))
    }

    /**
     * For each paged list, the first page of 10 is waited for, then `retryFailedPage` checks that
     * page 2 arrives after a failure and reaches the total.
     */
    @Test
    fun aPageOfGoodsStoresOrReviewsThatFailedToLoadComesOnRetry() {
        // 9 more stores, 6 more goods of 鲜果园 in 精品专区 and 10 more reviews of goods 1: page 2 (10 a page) holds 2
        // stores, 8 goods on sale in 杭州市, 2 of 精品专区, 1 of 鲜果园 and 2 reviews
        val seed = {
            state { st ->
                repeat(9) { st.insert("stores", st.byId("stores", "1").deepCopy()) }
                // Copies of goods 1 belong to 鲜果园 and 精品专区, and are on sale in 杭州市. Page 2 of each
                // list therefore holds a known number of rows.
                repeat(6) { st.insert("goods", st.byId("goods", "1").deepCopy()) }
                // Every review copy is made from the first review of goods 1, so all ten count
                // toward goods 1.
                repeat(10) { st.insert("comments", st.where("comments") { c -> State.s(c, "gid") == "1" }[0].deepCopy()) }
            }
        }
        // Seeding runs before `chooseCity` and before any screen opens, so the first page is
        // counted with the extra rows in place.
        seed()
        chooseCity("1", "杭州市")
        // `search` runs an empty search from the title-bar button. Both result fragments then load
        // page 1.
        val search = { launch(SearchActivity::class.java).get().also { it.findViewById<View>(R.id.tv_public_right).performClick() } }
        // Each pair is a list opener and its expected total. Example: goods in 杭州市 are 10 on page
        // 1 plus 8 on page 2, so 18. Stores are 10 plus 2, so 12.
        for ((open, total) in listOf<Pair<() -> RecyclerView, Int>>(
                { launch(CommodityActivity::class.java).get().findViewById<RecyclerView>(R.id.rcy_commodity_list) } to 18,
                { launch(RankActivity::class.java).get().rankList(1) } to 12,
                { search().frag<CommodityFragment>().findViewById<RecyclerView>(R.id.rcy_list) } to 18,
                { search().frag<StoreFragment>().findViewById<RecyclerView>(R.id.rcy_list) } to 12,
                { launch(CommodityCommentActivity::class.java, Intent(app, CommodityCommentActivity::class.java).putExtra("id", "1"))
                        .get().findViewById<RecyclerView>(R.id.rcy_comment_list) } to 12)) {
            val list = open()
            waitUntil { data(list).size == 10 }
            // `seed` is passed along, so the extra rows can be inserted again where the retry
            // needs them.
            retryFailedPage(list, seed)
            assertEquals(total, data(list).size)
        }

        // the store home pulls its next page up
        val store = launch(StoreDetailsActivity::class.java, Intent(app, StoreDetailsActivity::class.java).putExtra("storeId", "1")).get()
        // The store home grid is an AdapterView, so rows are counted through its adapter, not
        // through RecyclerView data.
        val grid = store.findViewById<AdapterView<*>>(R.id.rcy_commodity_list)
        val pull = store.findViewById<SmartRefreshLayout>(R.id.swipe_refresh_layout)
        waitUntil { grid.adapter.count == 10 }
        // Stopping the server makes the load-more fail. The test waits for a new toast and for the
        // refresh layout to go back to `None`.
        server.stop()
        val toasts = ShadowToast.shownToastCount()
        pull.autoLoadMore(0)
        waitUntil { animate(); ShadowToast.shownToastCount() > toasts && pull.state == RefreshState.None }
        // The new server does not hold the seeded rows, so `seed()` runs again. Page 2 then adds
        // the single extra goods: 5 of 鲜果园 plus 6 copies, 11 in all.
        server = ShopServer.start(18080)
        seed()
        pull.autoLoadMore(0)
        waitUntil { animate(); grid.adapter.count == 11 }
    }

    @Test
    fun storeHomeThatCannotLoadClosesItsLoadingDialog() {
        // With the server down, the store home shows its loading dialog and then a network toast.
        // The dialog must close rather than stay up.
        server.stop()
        launch(StoreDetailsActivity::class.java, Intent(app, StoreDetailsActivity::class.java).putExtra("storeId", "1"))
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(texts(loading.window!!.decorView).contains("加载中..."))
        waitUntil { lastToast() == "请检查网络连接" }
        waitUntil { !loading.isShowing }
        // The server is started again on the same port and assigned back to `server`.
        server = ShopServer.start(18080)
    }

    @Test
    fun scanOpensTheGoodsAfterTheLastEqualsSign() {
        // CAMERA is granted before the tap. The test then expects the tap to start
        // `CaptureActivity` for a result.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val (main, home) = home()
        home.findViewById<View>(R.id.ll_scanner_code).performClick()
        // `idle()` runs pending main-looper work, so the started Intent is recorded before it is
        // read.
        idle()
        val scan = shadowOf(main).nextStartedActivityForResult
        // The test asserts both the target class and the request code of the scan, because the
        // result is delivered by hand with the same Intent.
        assertEquals(CaptureActivity::class.java.name, scan.intent.component!!.className)
        assertEquals(10002, scan.requestCode)
        assertTrue(texts(launch(CaptureActivity::class.java, scan.intent).get()).contains("将二维码对准摄像头，即可自动扫描"))
        // A result with code 161 and a URL whose query ends in "id=6" opens goods "6": the value
        // after the last '=', not the first.
        shadowOf(main).receiveResult(scan.intent, 161,
                Intent().putExtra("qr_scan_result", "http://shop.example:11002/page/product_content.html?a=1&id=6"))
        assertEquals("6", opened(main, CommodityDetailsActivity::class.java).getStringExtra("id"))
        // Text that is not a goods link opens nothing and only shows the 商品不存在 toast.
        shadowOf(main).receiveResult(scan.intent, 161, Intent().putExtra("qr_scan_result", "some text"))
        assertEquals("商品不存在", lastToast())
    }

    // ---- D. Commodity & store details

    @Test
    fun goodsDetailsSpecSheetAndReviewsWithTheGoodAndBadFilter() {
        // Boutique slot 1 opens goods 1 (烟台红富士苹果). The details load after launch, so the test
        // waits for the name.
        val (main, home) = home()
        home.findViewById<View>(R.id.ll_boutique_1).performClick()
        val details = launch(CommodityDetailsActivity::class.java, opened(main, CommodityDetailsActivity::class.java)).get()
        waitUntil { texts(details).contains("烟台红富士苹果") }
        // Price, sales, stock, store, review count and the newest review all show on the first
        // screen.
        assertTrue(texts(details).containsAll(listOf("脆甜多汁 产地直发", "¥39.9", "已售 120", "库存 150", "鲜果园", "评论(2)",
                "小惠", "有几个磕碰了")))

        // Opening the spec sheet and confirming with no spec chosen is refused with a toast.
        details.findViewById<View>(R.id.ll_spec).performClick()
        details.findViewById<View>(R.id.bt_select_spec).performClick()
        assertEquals("请选择商品规格", lastToast())
        // Spec tag 1 changes the price shown to that spec's price.
        details.findViewById<ViewGroup>(R.id.tf_space_list).getChildAt(1).performClick()
        assertEquals("¥69.9", details.findViewById<TextView>(R.id.tv_product_price).text.toString())
        // Fifty taps on plus stop at 50 with a 库存不足 toast. The count never goes past what the spec
        // allows.
        repeat(50) { details.findViewById<View>(R.id.iv_add_num).performClick() }
        assertEquals("50", details.findViewById<TextView>(R.id.tv_total_number).text.toString())
        assertEquals("库存不足", lastToast())
        // Confirming writes the chosen spec's name back to the details screen.
        details.findViewById<View>(R.id.bt_select_spec).performClick()
        assertEquals("5kg", details.findViewById<TextView>(R.id.tv_spec_name).text.toString())

        details.findViewById<View>(R.id.tv_show_comment).performClick()
        val reviews = launch(CommodityCommentActivity::class.java, opened(details, CommodityCommentActivity::class.java)).get()
        // The review screen's tabs count all, good and bad reviews. Here that is 2, 1 and 1.
        assertTrue(texts(reviews).containsAll(listOf("全部(2)", "好评(1)", "差评(1)")))
        val list = reviews.findViewById<RecyclerView>(R.id.rcy_comment_list)
        assertRows(list, "有几个磕碰了", "苹果很脆很甜，包装也很好", id = R.id.tv_user_say)
        // The bad and good filters each leave the single matching review.
        reviews.findViewById<View>(R.id.rb_bad).performClick()
        assertRows(list, "有几个磕碰了", id = R.id.tv_user_say)
        reviews.findViewById<View>(R.id.rb_good).performClick()
        assertRows(list, "苹果很脆很甜，包装也很好", id = R.id.tv_user_say)
    }

    @Test
    fun claimCouponsFromTheGoodsSheetAndTheCartSheet() {
        val (main, home) = home()
        // Boutique slot 2 opens goods 2. Its coupon sheet lists three coupons and opens fully
        // expanded.
        home.findViewById<View>(R.id.ll_boutique_2).performClick()
        val details = launch(CommodityDetailsActivity::class.java, opened(main, CommodityDetailsActivity::class.java)).get()
        waitUntil { texts(details).contains("智利车厘子") }
        details.findViewById<View>(R.id.ll_discount).performClick()
        val coupons = details.findViewById<RecyclerView>(R.id.rcy_store_discount)
        assertRows(coupons, "全店通用", "指定商品可用", "全场通用", id = R.id.tv_discount_type)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(details.findViewById<View>(R.id.bs_discount_view)).state)
        // Claiming while signed out opens the login screen instead of claiming.
        row(coupons, 1).findViewById<View>(R.id.ll_coupon_get).performClick()
        opened(details, LoginActivity::class.java)

        // After `signIn`, the sheet is opened again, so the claim states are fetched for user 5.
        signIn("13800000005")
        details.findViewById<View>(R.id.ll_discount).performClick()
        assertRows(coupons, "立即领取", "立即领取", "立即领取", id = R.id.tv_get_state)
        // Claiming coupon row 1 turns only that row into 已领取 and records coupon 2 for user 5.
        row(coupons, 1).findViewById<View>(R.id.ll_coupon_get).performClick()
        assertRows(coupons, "立即领取", "已领取", "立即领取", id = R.id.tv_get_state)
        assertEquals("领取成功", lastToast())
        // A second tap on a claimed coupon adds nothing. After `settle(300)` the server still
        // holds one claim.
        row(coupons, 1).findViewById<View>(R.id.ll_coupon_get).performClick()
        settle(300)
        assertEquals(listOf("2"), claimed("5"))

        // the cart's sheet, for the store of a goods in the cart
        synchronized(server.state) {
            // A cart row for user 5 with goods 6 makes that goods' store (优衣坊) appear in the cart
            // with its own coupon button.
            server.state.insert("carts", State.obj("user_id", "5", "gid", "6", "skuid", "109", "count", 1, "cid", "1", "time", server.state.now()))
        }
        // A fresh MainActivity is launched, so the cart tab loads the new cart row.
        val cart = launch(MainActivity::class.java).get()
        cart.findViewById<View>(R.id.ll_shop).performClick()
        val stores = cart.frag<ShopFragment>().findViewById<RecyclerView>(R.id.rcy_shop_list)
        assertRows(stores, "优衣坊", id = R.id.tv_shop_name)
        // The cart's coupon sheet for 优衣坊 has one coupon. Claiming it adds coupon 3, next to the
        // earlier coupon 2.
        row(stores, 0).findViewById<View>(R.id.tv_discount).performClick()
        val sheet = cart.frag<ShopFragment>().findViewById<RecyclerView>(R.id.rcy_store_discount)
        assertRows(sheet, "立即领取", id = R.id.tv_get_state)
        row(sheet, 0).findViewById<View>(R.id.ll_coupon_get).performClick()
        assertRows(sheet, "已领取", id = R.id.tv_get_state)
        assertEquals(listOf("2", "3"), claimed("5"))
        // Tapping the store name in the cart opens store 2.
        row(stores, 0).findViewById<View>(R.id.tv_shop_name).performClick()
        assertEquals("2", opened(cart, StoreDetailsActivity::class.java).getStringExtra("storeId"))
    }

    @Test
    fun favouriteAndUnfavouriteGoodsAndAStore() {
        // Favourites need a signed-in user. User 5 starts with none.
        signIn("13800000005")
        val (main, home) = home()
        home.findViewById<View>(R.id.ll_boutique_1).performClick()
        val details = launch(CommodityDetailsActivity::class.java, opened(main, CommodityDetailsActivity::class.java)).get()
        waitUntil { texts(details).contains("烟台红富士苹果") }
        // The same button toggles: the first tap adds goods 1 and shows 收藏成功, the second removes
        // it and shows 取消收藏.
        details.findViewById<View>(R.id.ll_collection).performClick()
        // The notice is read from the latest dialog. The test waits for its text rather than a
        // toast.
        waitUntil { notice() == "收藏成功" }
        assertEquals(listOf("1"), favourites("5", "1"))
        details.findViewById<View>(R.id.ll_collection).performClick()
        waitUntil { notice() == "取消收藏" }
        assertEquals(emptyList<String>(), favourites("5", "1"))

        // From goods 1, the store button opens its store. Favouriting it adds store "1" for user 5
        // and raises the fan count from 0 to 1.
        details.findViewById<View>(R.id.tv_go_store).performClick()
        val store = launch(StoreDetailsActivity::class.java, opened(details, StoreDetailsActivity::class.java)).get()
        waitUntil { texts(store).contains("收藏店铺") }
        store.findViewById<View>(R.id.tv_collect_store).performClick()
        waitUntil { texts(store).containsAll(listOf("已收藏", "粉丝数 1")) }
        assertEquals("收藏成功", notice())
        assertEquals(listOf("1"), favourites("5", "2"))
    }

    @Test
    fun manageFavourites() {
        // User 1 gets two favourite goods and two favourite stores, inserted directly into the
        // server.
        signIn("13800000001")
        synchronized(server.state) {
            for ((type, id) in listOf("1" to "1", "1" to "2", "2" to "1", "2" to "2"))
                server.state.insert("favorites", State.obj("user_id", "1", "type", type, "target_id", id, "time", server.state.now()))
        }
        val (main, _) = home()
        main.findViewById<View>(R.id.ll_mine).performClick()
        main.frag<MineFragment>().findViewById<View>(R.id.tv_mine_collection).performClick()
        val collection = launch(CollectionActivity::class.java, opened(main, CollectionActivity::class.java)).get()
        val goods = collection.frag<CollectionCommodityFragment>().findViewById<RecyclerView>(R.id.rcy_list)
        // Goods favourites list 智利车厘子 (id 2) before 烟台红富士苹果 (id 1).
        assertRows(goods, "智利车厘子", "烟台红富士苹果")
        // The title-bar right button switches to edit mode. Deleting with nothing checked removes
        // nothing, so ids "1" and "2" remain.
        collection.findViewById<View>(R.id.ll_public_right).performClick()
        collection.findViewById<View>(R.id.tv_shop_delete).performClick()
        settle(300)
        assertEquals(listOf("1", "2"), favourites("1", "1"))
        // Checking row 0 (goods 2) and deleting it leaves only goods 1, on screen and on the
        // server.
        row(goods, 0).findViewById<View>(R.id.ll_check).performClick()
        collection.findViewById<View>(R.id.tv_shop_delete).performClick()
        assertRows(goods, "烟台红富士苹果")
        assertEquals(listOf("1"), favourites("1", "1"))
        // Outside a check, tapping the remaining row opens goods 1.
        row(goods, 0).findViewById<View>(R.id.ll_collection_commodity).performClick()
        assertEquals("1", opened(collection, CommodityDetailsActivity::class.java).getStringExtra("id"))

        // The store tab is the pager's page 1. Its list shows 优衣坊 (store 2) first.
        collection.findViewById<ViewPager>(R.id.vp_collection).currentItem = 1
        val stores = collection.frag<CollectionStoreFragment>().findViewById<RecyclerView>(R.id.rcy_list)
        assertRows(stores, "优衣坊", "鲜果园")
        row(stores, 0).findViewById<View>(R.id.ll_collection_store).performClick()
        assertEquals("2", opened(collection, StoreDetailsActivity::class.java).getStringExtra("storeId"))
        // Clearing removes every store favourite of user 1. The list then shows its empty row
        // text.
        collection.findViewById<View>(R.id.tv_collect_clear).performClick()
        waitUntil { texts(rows(stores)).contains("暂无收藏的店铺!") }
        assertEquals(emptyList<String>(), favourites("1", "2"))
    }

    /**
     * Each tab of the favourites screen pages 10 at a time. With 15 each, page 2 holds 5.
     */
    @Test
    fun aPageOfFavouritesThatFailedToLoadComesOnRetry() {
        // 15 favourite goods and 15 favourite stores of 小惠's: page 2 (10 a page) holds 5 of each
        val seed = {
            synchronized(server.state) {
                // All 15 rows of a type point to target "1". The list counts rows, not distinct
                // targets.
                for (type in listOf("1", "2")) repeat(15) {
                    server.state.insert("favorites", State.obj("user_id", "1", "type", type, "target_id", "1", "time", server.state.now()))
                }
            }
            signIn("13800000001")
        }
        // `seed` also signs in user 1, so the favourites screen loads that user's rows.
        seed()
        val collection = launch(CollectionActivity::class.java).get()
        for (page in 0..1) {
            collection.findViewById<ViewPager>(R.id.vp_collection).currentItem = page
            // Tab 0 is goods and tab 1 is stores. The pager is moved before the fragment is looked
            // up.
            val list = (if (page == 0) collection.frag<CollectionCommodityFragment>() else collection.frag<CollectionStoreFragment>())
                    .findViewById<RecyclerView>(R.id.rcy_list)
            waitUntil { data(list).size == 10 }
            retryFailedPage(list, seed)
            // 10 from page 1 plus 5 from the retried page 2 gives 15.
            assertEquals(15, data(list).size)
        }
    }

    @Test
    fun storeHomeSortsItsGoodsAndOpensItsBannersSearchAndCategories() {
        val (main, home) = home()
        // Banner page 1 opens store 1. Its header counts five goods, and the grid lists them in
        // the default order.
        clickBanner(home.findViewById(R.id.home_banner_view), 1)
        val store = launch(StoreDetailsActivity::class.java, opened(main, StoreDetailsActivity::class.java)).get()
        waitUntil { texts(store).contains("全部商品(5)") }
        val grid = store.findViewById<ViewGroup>(R.id.rcy_commodity_list)
        assertGrid(grid, "烟台红富士苹果", "智利车厘子", "有机小番茄", "每日坚果礼盒", "海南香蕉")
        // Header child 1 and child 3 each reorder the grid. `assertGrid` reads every adapter
        // position, including ones not laid out.
        store.findViewById<ViewGroup>(R.id.sst_title_head).getChildAt(1).performClick()
        assertGrid(grid, "海南香蕉", "智利车厘子", "烟台红富士苹果", "每日坚果礼盒", "有机小番茄")
        store.findViewById<ViewGroup>(R.id.sst_title_head).getChildAt(3).performClick()
        assertGrid(grid, "有机小番茄", "海南香蕉", "烟台红富士苹果", "每日坚果礼盒", "智利车厘子")
        // Grid position 0 after the child-3 sort is 有机小番茄, which opens goods 3.
        clickItem(grid as AdapterView<*>, 0)
        assertEquals("3", opened(store, CommodityDetailsActivity::class.java).getStringExtra("id"))
        // Store banner 0 opens goods 2. Banner 1 opens a web page with its image link.
        clickBanner(store.findViewById(R.id.banner_view), 0)
        assertEquals("2", opened(store, CommodityDetailsActivity::class.java).getStringExtra("id"))
        clickBanner(store.findViewById(R.id.banner_view), 1)
        assertEquals("http://127.0.0.1:18080/img/sbanner_ad.png", opened(store, WebActivity::class.java).getStringExtra("url"))
        // Searching in the store opens a goods list of the store's goods. That list hides the
        // filter entry (child 4).
        store.findViewById<View>(R.id.v_search).performClick()
        val inStore = launch(CommodityActivity::class.java, opened(store, CommodityActivity::class.java)).get()
        assertRows(inStore.findViewById(R.id.rcy_commodity_list), "烟台红富士苹果", "智利车厘子", "有机小番茄", "每日坚果礼盒", "海南香蕉")
        assertEquals(View.GONE, inStore.findViewById<ViewGroup>(R.id.sst_sort_title).getChildAt(4).visibility)

        // a pull shows what changed meanwhile
        synchronized(server.state) { server.state.byId("stores", "1").addProperty("name", "鲜果园总店") }
        // The store is renamed on the server, and a pull to refresh must show the new name.
        // `animate()` runs the pull's animation.
        store.findViewById<SmartRefreshLayout>(R.id.swipe_refresh_layout).autoRefresh(0)
        waitUntil { animate(); texts(store).contains("鲜果园总店") }

        // Header child 4 opens the store's own categories: 水果 and 零食坚果.
        store.findViewById<ViewGroup>(R.id.sst_title_head).getChildAt(4).performClick()
        val types = launch(StoreTypeActivity::class.java, opened(store, StoreTypeActivity::class.java)).get()
        val list = types.findViewById<RecyclerView>(R.id.rcy_store_type)
        assertRows(list, "水果", "零食坚果", id = R.id.tv_type_name)
        // Tapping the parent row opens the list with `sCatId` 51. Tapping its first child tag
        // opens a list holding only 智利车厘子.
        row(list, 0).findViewById<View>(R.id.ll_type_parent).performClick()
        assertEquals(51, opened(types, CommodityActivity::class.java).getIntExtra("sCatId", 0))
        clickItem(row(list, 0).findViewById(R.id.ng_store_type), 0)
        val fruit = opened(types, CommodityActivity::class.java)
        assertRows(launch(CommodityActivity::class.java, fruit).get().findViewById(R.id.rcy_commodity_list), "智利车厘子")
        // The store name on the category screen opens the store profile, which loads the store's
        // description.
        types.findViewById<View>(R.id.tv_store_name).performClick()
        val info = launch(StoreInfoActivity::class.java, opened(types, StoreInfoActivity::class.java)).get()
        waitUntil { texts(info).contains("每日新鲜水果直供") }
    }

    @Test
    fun storeProfileLicenceAndMapAndFavourite() {
        // User 5 is signed in so that favouriting from the profile works. 鲜果园 starts with 0 fans.
        signIn("13800000005")
        val (main, home) = home()
        clickBanner(home.findViewById(R.id.home_banner_view), 1)
        val store = launch(StoreDetailsActivity::class.java, opened(main, StoreDetailsActivity::class.java)).get()
        waitUntil { texts(store).contains("鲜果园") }
        store.findViewById<View>(R.id.tv_store_name).performClick()
        val intent = opened(store, StoreInfoActivity::class.java)
        val info = launch(StoreInfoActivity::class.java, intent).get()
        waitUntil { texts(info).contains("每日新鲜水果直供") }
        assertTrue(texts(info).containsAll(listOf("13900000002", "杭州市西湖区文三路100号", "收藏店铺", "粉丝数 0")))
        // The licence row passes the licence image link to `LicenseShowActivity`.
        info.findViewById<View>(R.id.ll_license).performClick()
        val licence = opened(info, LicenseShowActivity::class.java)
        assertEquals("http://127.0.0.1:18080/img/license1.png", licence.getStringExtra("image"))
        assertTrue(texts(launch(LicenseShowActivity::class.java, licence).get()).contains("营业执照"))
        // The address row passes the store's coordinates. They are compared with a 1e-9 tolerance
        // because they are doubles.
        info.findViewById<View>(R.id.rl_store_address).performClick()
        val map = opened(info, MapAddressShowActivity::class.java)
        assertEquals(30.2765, map.getDoubleExtra("latitude", 0.0), 1e-9)
        assertEquals(120.128, map.getDoubleExtra("longitude", 0.0), 1e-9)
        assertTrue(texts(launch(MapAddressShowActivity::class.java, map).get()).contains("店铺地址"))

        // Favouriting from the profile updates its text and also sets RESULT_OK, so the screen
        // that opened the profile can tell something changed.
        info.findViewById<View>(R.id.tv_store_collect).performClick()
        waitUntil { texts(info).containsAll(listOf("已收藏", "粉丝数 1")) }
        assertEquals("收藏成功", notice())
        assertEquals(Activity.RESULT_OK, shadowOf(info).resultCode)

        // a store without coordinates
        synchronized(server.state) { server.state.byId("stores", "1").addProperty("latitude", 0) }
        // With latitude set to 0, the address row shows a toast and starts no map.
        val bare = launch(StoreInfoActivity::class.java, intent).get()
        waitUntil { texts(bare).contains("每日新鲜水果直供") }
        bare.findViewById<View>(R.id.rl_store_address).performClick()
        assertEquals("店铺未上传经纬度", lastToast())
    }

    @Test
    fun shareAnswersThatWeChatAndQqAreNotInstalled() {
        // Sharing is tried from the goods sheet and from the store home. In this environment
        // neither app is installed.
        val (main, home) = home()
        home.findViewById<View>(R.id.ll_boutique_1).performClick()
        val details = launch(CommodityDetailsActivity::class.java, opened(main, CommodityDetailsActivity::class.java)).get()
        waitUntil { texts(details).contains("烟台红富士苹果") }
        val sheet = BottomSheetBehavior.from(details.findViewById<View>(R.id.bs_share_view))
        details.findViewById<View>(R.id.ll_share).performClick()
        // `animate()` lets the share sheet finish expanding before its state is read.
        animate()
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.state)
        // The WeChat option answers with a toast at once. The QQ option fails and hides the sheet
        // once the animation ends.
        details.findViewById<View>(R.id.ll_wx_friend).performClick()
        assertEquals("未安装微信客户端", lastToast())
        details.findViewById<View>(R.id.ll_qq_friend).performClick()
        animate()
        assertEquals("分享失败", lastToast())
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.state)

        details.findViewById<View>(R.id.tv_go_store).performClick()
        val store = launch(StoreDetailsActivity::class.java, opened(details, StoreDetailsActivity::class.java)).get()
        waitUntil { texts(store).contains("鲜果园") }
        // The store home has its own share sheet with separate option ids. The results are the
        // same.
        store.findViewById<View>(R.id.v_share).performClick()
        store.findViewById<View>(R.id.ll_wx_cloud).performClick()
        assertEquals("未安装微信客户端", lastToast())
        store.findViewById<View>(R.id.ll_qq_cloud).performClick()
        idle()
        assertEquals("分享失败", lastToast())
    }

    @Test
    fun phoneTheStoreAndTheServiceOnceCallPhoneIsGranted() {
        // CALL_PHONE is granted before any tap, so both phone buttons are expected to start an
        // ACTION_CALL Intent.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        val (main, home) = home()
        home.findViewById<View>(R.id.ll_boutique_1).performClick()
        val intent = opened(main, CommodityDetailsActivity::class.java)
        var details = launch(CommodityDetailsActivity::class.java, intent).get()
        waitUntil { texts(details).contains("烟台红富士苹果") }
        // The service button shows the store's number. The call button then starts a call to it as
        // a tel: URI.
        details.findViewById<View>(R.id.ll_service).performClick()
        assertTrue(texts(details).contains("呼叫 13900000002"))
        details.findViewById<View>(R.id.ll_call_phone).performClick()
        idle()
        var call = nextStarted(details)!!
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:13900000002", call.dataString)

        // The mine tab loads the service number from the server, and its row calls that number.
        main.findViewById<View>(R.id.ll_mine).performClick()
        val mine = main.frag<MineFragment>()
        waitUntil { texts(mine).contains("400-800-1234") }
        mine.findViewById<View>(R.id.ll_service_phone).performClick()
        idle()
        call = nextStarted(main)!!
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:400-800-1234", call.dataString)

        // a store with no phone
        synchronized(server.state) { server.state.byId("stores", "1").addProperty("corp_phone", "") }
        details = launch(CommodityDetailsActivity::class.java, intent).get()
        waitUntil { texts(details).contains("烟台红富士苹果") }
        details.findViewById<View>(R.id.ll_service).performClick()
        details.findViewById<View>(R.id.ll_call_phone).performClick()
        assertEquals("店铺电话不存在", lastToast())
    }

    // ---- helpers

    /** MainActivity on 杭州市 with the home feed loaded. */
    private fun home(): Pair<MainActivity, View> {
        // City 1 is chosen before launch, so the home feed loads 杭州市.
        chooseCity("1", "杭州市")
        val main = launch(MainActivity::class.java).get()
        val home = main.frag<HomeFragment>()
        // The boutique block becomes visible only after the feed has loaded. It is the ready
        // signal all tests here rely on.
        waitUntil { home.findViewById<View>(R.id.ll_boutique_content).visibility == View.VISIBLE }
        return main to home
    }

    /** Lets animations (drawer, bottom sheets, pull to refresh) run to their end. */
    private fun animate() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Returns the root view of the first attached fragment of type F. It throws if no fragment of
     * that type is attached or its view is not created.
     */
    private inline fun <reified F : Fragment> AppCompatActivity.frag(): View =
            supportFragmentManager.fragments.first { it is F }.view!!

    /**
     * Several rank fragments share one class, so the `prefectureId` argument picks the right one.
     * The `!!` needs every rank fragment to have arguments.
     */
    private fun RankActivity.rankList(prefecture: Int): RecyclerView =
            supportFragmentManager.fragments.first { it is CommodityRankFragment && it.arguments!!.getInt("prefectureId") == prefecture }
                    .view!!.findViewById(R.id.rcy_list)

    /** The screen [from] started, checked to be [cls]. */
    private fun opened(from: Activity, cls: Class<*>): Intent {
        // Pending work runs first, so an Intent started by a click or by a delayed post is
        // recorded. Each call consumes one started Intent.
        idle()
        val intent = nextStarted(from) ?: throw AssertionError("nothing started, expected ${cls.simpleName}")
        assertEquals(cls.name, intent.component?.className)
        return intent
    }

    private fun clickBanner(banner: Banner, page: Int) {
        // The Banner's first child is taken as its ViewPager. `instantiateItem` gives the view of
        // that page, and its click listener is called directly.
        val pager = banner.getChildAt(0) as ViewPager
        (pager.adapter!!.instantiateItem(pager, page) as View).performClick()
    }

    private fun clickItem(grid: AdapterView<*>, position: Int) {
        // A fresh row view is made with a null convertView. The position doubles as the item id.
        grid.performItemClick(grid.adapter.getView(position, null, grid), position, position.toLong())
    }

    /** Waits until the list's rows show [expected] in the view [id] of each row, then lets paging settle. */
    private fun assertRows(list: RecyclerView, vararg expected: String, id: Int = R.id.tv_name) {
        // Only rows that are laid out are read. A row without the view `id` is skipped, not
        // counted as empty.
        fun shown() = (0 until rows(list).childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
        // Waiting errors are swallowed, so the `assertEquals` below reports the expected and shown
        // rows instead of a bare timeout.
        runCatching { waitUntil { shown() == expected.toList() } }
        assertEquals(expected.toList(), shown())
        // `settle(300)` lets a following page load finish, so it does not change the list during
        // the next step.
        settle(300)
    }

    private fun assertGrid(grid: ViewGroup, vararg expected: String) {
        // Every position's view is built through the adapter. Long grids are read in full, not
        // only the visible rows.
        fun shown() = (0 until (grid as AdapterView<*>).adapter.count).map {
            grid.adapter.getView(it, null, grid).findViewById<TextView>(R.id.tv_commodity_name).text.toString()
        }
        runCatching { waitUntil { shown() == expected.toList() } }
        assertEquals(expected.toList(), shown())
    }

    /** The AutoExitDialog's text. */
    private fun notice(): String? = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_loading_text)?.text?.toString()

    /**
     * Returns the sorted target ids of one user's favourites of one type (goods "1", stores "2"),
     * read under the server lock.
     */
    private fun favourites(user: String, type: String): List<String> = synchronized(server.state) {
        server.state.where("favorites") { State.s(it, "user_id") == user && State.s(it, "type") == type }.map { State.s(it, "target_id") }.sorted()
    }

    /**
     * Returns the sorted coupon ids claimed by one user. Sorting keeps the assertions independent
     * of insert order.
     */
    private fun claimed(user: String): List<String> = synchronized(server.state) {
        server.state.where("user_coupons") { State.s(it, "user_id") == user }.map { State.s(it, "coupon_id") }.sorted()
    }
}
