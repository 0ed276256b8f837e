/*
 * Robolectric tests that drive the seller side of the app through its screens, tapping views and
 * then checking both what is shown and the rows the in-process shop server keeps in its state.
 * SellerJobs holds the shared steps: entering the seller centre from Mine, confirming the latest
 * dialog, turning a wheel picker, and choosing a map address. Each test class extends it and
 * chains screens by hand: it takes the intent a screen started, launches the target activity with
 * it, and hands that activity's result back with receiveResult. Server rows are changed inside
 * state blocks before a screen is entered, so the screen loads the prepared data.
 */
package com.mirero.store.huixiang.jobs

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import com.mirero.store.huixiang.AppTest
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.modules.home.MainActivity
import com.mirero.store.huixiang.modules.seller.AddBankCardActivity
import com.mirero.store.huixiang.modules.seller.AddTypeChildActivity
import com.mirero.store.huixiang.modules.seller.CheckResultActivity
import com.mirero.store.huixiang.modules.seller.CommodityAddActivity
import com.mirero.store.huixiang.modules.seller.CommodityEditActivity
import com.mirero.store.huixiang.modules.seller.CommodityManageActivity
import com.mirero.store.huixiang.modules.seller.MapAddressActivity
import com.mirero.store.huixiang.modules.seller.OpenStoreActivity
import com.mirero.store.huixiang.modules.seller.SelectBankCardActivity
import com.mirero.store.huixiang.modules.seller.SellerHomeActivity
import com.mirero.store.huixiang.modules.seller.StoreCenterInfoActivity
import com.mirero.store.huixiang.modules.seller.StoreManageListActivity
import com.mirero.store.huixiang.modules.seller.TypeManageActivity
import com.mirero.store.huixiang.modules.seller.TypeSelectActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shopserver.State

/** Helpers the seller job tests share: the seller centre's entry, the next screen, pictures, wheels, the map. */
abstract class SellerJobs : AppTest() {
    /** Signed in as [phone], Mine's seller-centre entry tapped once the account has loaded, and its answer in. */
    fun enter(phone: String): MainActivity {
        // The city is chosen and the phone signed in before MainActivity launches, so the first
        // load already has both.
        chooseCity("1", "杭州市")
        signIn(phone)
        val main = launch(MainActivity::class.java).get()
        // The Mine tab is tapped and the app settles before the seller-centre entry is tapped,
        // because the entry's choice of screen depends on the account Mine has loaded.
        main.findViewById<View>(R.id.ll_mine).performClick()
        settle()
        main.findViewById<View>(R.id.ll_seller_center).performClick()
        settle()
        return main
    }

    /**
     * Needs a dialog to have been shown; it taps the OK view of the most recent one, whichever
     * screen opened it.
     */
    fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok).performClick()

    /**
     * Reads the stores row while holding the lock on server.state, so the read does not run
     * alongside other code that holds the same lock.
     */
    fun store(id: String) = synchronized(server.state) { server.state.byId("stores", id) }

    /**
     * Collects every text in the latest dialog's window; a dialog must already be showing.
     */
    fun dialogTexts(): List<String> = texts(ShadowDialog.getLatestDialog().window!!.decorView)

    /** Turns the wheel [id] of [activity] to its item [n] by tapping that row. */
    fun wheel(activity: Activity, id: Int, n: Int) {
        val wheel = activity.findViewById<View>(id)
        // The row height is 16sp converted with the screen's metrics, times 2.4. At a scale of 1
        // this gives 38.4 px.
        val rowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, activity.resources.displayMetrics) * 2.4f
        // Rows are counted from the wheel's middle, so n = 0 is the centre item. On a wheel 200 px
        // high with 38.4 px rows, n = 1 gives y = 100 + 38.4 = 138.4.
        val y = wheel.height / 2f + n * rowHeight
        // A DOWN and an UP at the same point make a tap, not a fling. Only y picks the row, so x
        // is fixed at 10.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, y, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, y, 0))
    }

    /** On the map screen [from] opened: picks the second nearby place, or the first search result for [search]. */
    fun mapAddress(from: Activity, search: String?) {
        // Must be called right after the tap on [from] that opens the map, since it takes the
        // intent [from] last started.
        val intent = nextStarted(from)!!
        // Coarse location is granted before the map launches, so the nearby list can fill.
        // mapWithoutLocation skips this step to test the screen with no fix.
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION")
        val map = launch(MapAddressActivity::class.java, intent).get()
        val nearby = map.findViewById<RecyclerView>(R.id.rcy_address_list)
        // More than one nearby row is needed, because index 1, the second place, is the one
        // tapped.
        waitUntil { nearby.adapter!!.itemCount > 1 }
        if (search == null) row(nearby, 1).performClick() else {
            map.findViewById<View>(R.id.ll_search_view).performClick()
            map.findViewById<EditText>(R.id.et_search_address).setText(search)
            val found = map.findViewById<RecyclerView>(R.id.rcy_search_address_list)
            waitUntil { found.adapter!!.itemCount > 0 }
            row(found, 0).performClick()
            // In search mode, a result row only picks the place; the title bar's right button
            // confirms it.
            map.findViewById<View>(R.id.ll_public_right).performClick()
        }
        // The map's result code and intent are delivered to [from] as if the map had finished
        // normally, which fills in the address on [from].
        shadowOf(from).receiveResult(intent, shadowOf(map).resultCode, shadowOf(map).resultIntent)
    }


}

/**
 * Covers the screens Mine's seller-centre entry leads to, depending on the store and staff data of
 * the signed-in account.
 */
class SellerEntryJobsTest : SellerJobs() {
    /** K1: the seller centre by each route Mine's entry takes. */
    @Test
    fun enterSellerCentre() {
        // No store yet: the notice, then the application form.
        var main = enter("13800000001")
        // This account has no store, so the entry shows a dialog offering to open one, and
        // confirming it starts the application form.
        assertTrue(dialogTexts().contains("您还没有开通店铺，是否立即开通?"))
        confirm()
        assertEquals(OpenStoreActivity::class.java.name, nextStarted(main)!!.component!!.className)

        // Open store: the dashboard with its figures.
        main = enter("13900000002")
        // This account owns store 1, which is open, so the entry goes straight to the dashboard
        // with that store's id.
        val home = next(main, SellerHomeActivity::class.java)
        assertEquals("1", home.intent.getStringExtra("storeId"))
        waitUntil { texts(home).containsAll(listOf("鲜果园", "粉丝数 0", "已付款")) }

        // Application under review, then refused: the review result, and re-applying from it.
        state { store("1").addProperty("audit", "0") }
        assertTrue(texts(next(enter("13900000002"), CheckResultActivity::class.java)).contains("资料审核中..."))
        // An audit value of "2" with a refuse_reason marks a refusal. The result screen appends
        // the reason to its re-apply line.
        state { store("1").addProperty("audit", "2"); store("1").addProperty("refuse_reason", "地址不详") }
        val refused = next(enter("13900000002"), CheckResultActivity::class.java)
        assertTrue(texts(refused).containsAll(listOf("审核拒绝", "地址不详\n您可以重新提交申请", "返回首页")))
        // The refused screen's button opens the form again, prefilled with the store's saved name.
        refused.findViewById<View>(R.id.btn_know).performClick()
        val form = next(refused, OpenStoreActivity::class.java)
        assertEquals("鲜果园", form.findViewById<TextView>(R.id.et_store_name).text.toString())

        // An employee: the stores served, and a store's goods.
        state {
            // User 5 becomes staff of store 2 through a store_staff row, and identity 2 marks the
            // user as an employee. Together they send the entry to the list of stores served.
            it.insert("store_staff", State.obj("store_id", "2", "user_id", "5", "time", it.now()))
            it.byId("users", "5").addProperty("identity", 2)
        }
        val stores = next(enter("13800000005"), StoreManageListActivity::class.java)
        val list = stores.findViewById<RecyclerView>(R.id.rcy_store_list)
        // Exactly one store is expected, the only staff row inserted above.
        waitUntil { list.adapter!!.itemCount == 1 }
        assertTrue(texts(row(list, 0)).contains("优衣坊"))
        row(list, 0).performClick()
        // Tapping the store passes its id "2" on to the next screen.
        assertEquals("2", nextStarted(stores)!!.getStringExtra("storeId"))
    }
}

/**
 * Covers the store details screen: editing and saving, the bank card row, and the map used without
 * location.
 */
class StoreInfoJobsTest : SellerJobs() {
    /** L1: the store's details changed from the dashboard, with a new logo and a map address. */
    @Test
    fun editStoreInfo() {
        // One picture is prepared so the logo picker has an image to return.
        pictures(1)
        val home = next(enter("13900000002"), SellerHomeActivity::class.java)
        home.findViewById<View>(R.id.ll_store_manage).performClick()
        val toInfo = nextStarted(home)!!
        val info = launch(StoreCenterInfoActivity::class.java, toInfo).get()
        waitUntil { texts(info).containsAll(listOf("鲜果园", "生鲜果蔬")) }
        // With the phone cleared, saving stops on the phone check before any request, and only the
        // toast appears.
        type(info, R.id.et_user_phone, "")
        info.findViewById<View>(R.id.ll_public_right).performClick()
        assertEquals("请输入联系电话", lastToast())

        type(info, R.id.et_user_phone, "0571-88886666")
        type(info, R.id.et_store_name, "鲜果园旗舰店")
        type(info, R.id.et_store_details, "当季鲜果，次日达")
        info.findViewById<View>(R.id.iv_store_logo).performClick()
        pick(info, 1)
        info.findViewById<View>(R.id.ll_address_select).performClick()
        // With no search term, the map's second nearby place is used. The address and latitude
        // asserted below come from that place.
        mapAddress(info, null)
        info.findViewById<View>(R.id.ll_public_right).performClick()
        waitUntil { lastToast() == "修改成功" }
        val store = store("1")
        assertEquals(listOf("鲜果园旗舰店", "0571-88886666", "当季鲜果，次日达", "浙江省杭州市拱墅区环城北路公交站", "30.2746"),
            listOf("name", "corp_phone", "description", "address", "latitude").map { store.get(it).asString })
        // After upload, the logo field holds a path containing "upload", not the local picture.
        assertTrue(store.get("logo").asString.contains("upload"))

        // Back on the dashboard, which reloads.
        shadowOf(home).receiveResult(toInfo, shadowOf(info).resultCode, null)
        waitUntil { texts(home).contains("鲜果园旗舰店") }
    }

    /** L1: the store's first bank card added from its details; the card row then lists the cards. */
    @Test
    fun addFirstBankCard() {
        // Card 1 is moved to another store, so store 1 starts with no card and the details screen
        // shows its add-card prompt.
        state { it.byId("bank_cards", "1").addProperty("store_id", "9") }
        signIn("13900000002")
        val info = launch(StoreCenterInfoActivity::class.java).get()
        waitUntil { texts(info).contains("鲜果园") }
        assertEquals(View.VISIBLE, info.findViewById<View>(R.id.tv_bank_card).visibility)
        info.findViewById<View>(R.id.ll_bank_card).performClick()
        val toAdd = nextStarted(info)!!
        assertEquals(AddBankCardActivity::class.java.name, toAdd.component!!.className)
        // the card the add screen saved, and its OK handed back
        state { it.byId("bank_cards", "1").addProperty("store_id", "1") }
        shadowOf(info).receiveResult(toAdd, Activity.RESULT_OK, null)
        // Once the store has a card, the prompt hides. The same row then opens the card selection
        // screen instead of the add screen.
        waitUntil { info.findViewById<View>(R.id.tv_bank_card).visibility == View.GONE }
        info.findViewById<View>(R.id.ll_bank_card).performClick()
        assertEquals(SelectBankCardActivity::class.java.name, nextStarted(info)!!.component!!.className)
    }

    /** L1, K2: the map with location not allowed, so no fix: back to my location, a search, the search cancelled. */
    @Test
    fun mapWithoutLocation() {
        // No location permission is granted here, so the map has no fix. The back-to-location and
        // search controls must still work.
        val map = launch(MapAddressActivity::class.java).get()
        map.findViewById<View>(R.id.iv_back_location).performClick()
        map.findViewById<View>(R.id.ll_search_view).performClick()
        map.findViewById<EditText>(R.id.et_search_address).setText("西湖")
        val found = map.findViewById<RecyclerView>(R.id.rcy_search_address_list)
        waitUntil { found.adapter!!.itemCount > 0 }
        // Cancelling the search returns to the nearby-places list, which becomes visible again.
        map.findViewById<View>(R.id.tv_cancel_search).performClick()
        assertEquals(View.VISIBLE, map.findViewById<View>(R.id.ll_location_list_view).visibility)
    }
}

/**
 * Covers applying to open a store and re-applying after a refusal. The server's review outcome is
 * set through a system property.
 */
class OpenStoreJobsTest : SellerJobs() {
    @After
    fun review() {
        // The property is cleared after each test, so a refuse or approve mode does not carry into
        // later tests.
        System.clearProperty("shopserver.storeReview")
    }

    /** K2: applying with logo, licence, sale type, city and a map address; refused, then re-applying. */
    @Test
    fun applyAndReapply() {
        // Two pictures are prepared, one for the logo and one for the licence.
        pictures(2)
        // With "refuse", the submitted application is stored as refused, audit "2". The refusal
        // reason then appears on the result screen.
        System.setProperty("shopserver.storeReview", "refuse")
        val main = enter("13800000001")
        confirm()
        val form = next(main, OpenStoreActivity::class.java)
        // Submitting the empty form fails first on the missing logo, which is the first check the
        // toast reports.
        form.findViewById<View>(R.id.bt_submit).performClick()
        assertEquals("请上传LOGO", lastToast())
        form.findViewById<View>(R.id.cv_store_head).performClick()
        pick(form, 1)
        form.findViewById<View>(R.id.cv_store_license).performClick()
        pick(form, 2)
        type(form, R.id.et_store_name, "小惠鲜花")
        type(form, R.id.et_user_name, "王小惠")
        type(form, R.id.et_store_phone, "13800000001")
        form.findViewById<View>(R.id.ll_sale_type).performClick()
        settle()
        // The sale-type sheet opens as a wheel. Index 1 gives the sale type shown below and stored
        // as sale_type "2".
        wheel(form, R.id.lv_list, 1)
        form.findViewById<View>(R.id.bt_ok).performClick()
        form.findViewById<View>(R.id.ll_store_city).performClick()
        settle()
        // The city sheet reuses the same wheel id. Index 1 gives the city shown below and stored
        // as city_id "2".
        wheel(form, R.id.lv_list, 1)
        form.findViewById<View>(R.id.bt_ok).performClick()
        form.findViewById<View>(R.id.et_store_address).performClick()
        // Here the map is searched, and the first result's address and latitude, 30.28, are what
        // the form sends.
        mapAddress(form, "西湖")
        assertTrue(texts(form).containsAll(listOf("服饰鞋包", "宁波市", "浙江省杭州市拱墅区西湖文化广场")))
        form.findViewById<View>(R.id.bt_submit).performClick()
        // The form closes itself after a successful submit, and then starts the result screen.
        waitUntil { form.isFinishing }
        assertTrue(texts(next(form, CheckResultActivity::class.java)).contains("申请已提交"))
        // The new store is found through the store_id the server set on user 1.
        val store = state { it.byId("stores", it.byId("users", "1").get("store_id").asString) }
        assertEquals(listOf("小惠鲜花", "2", "2", "2", "30.28"),
            listOf("name", "sale_type", "city_id", "audit", "latitude").map { store.get(it).asString })
        // The logo path is kept so the re-apply can be checked not to replace it.
        val logo = store.get("logo").asString

        // Refused: the reason, and the form again with what was sent; only the name changes.
        System.setProperty("shopserver.storeReview", "approve")
        val refused = next(enter("13800000001"), CheckResultActivity::class.java)
        assertTrue(texts(refused).contains("营业执照信息不清晰，请重新上传\n您可以重新提交申请"))
        refused.findViewById<View>(R.id.btn_know).performClick()
        val again = next(refused, OpenStoreActivity::class.java)
        type(again, R.id.et_store_name, "小惠花园")
        again.findViewById<View>(R.id.bt_submit).performClick()
        waitUntil { again.isFinishing }
        // These values are read from the store object fetched before the re-apply. The check sees
        // the new values only if the server updates that row object.
        assertEquals(listOf("小惠花园", "1", "30.28", logo),
            listOf("name", "audit", "latitude", "logo").map { store.get(it).asString })
    }
}

/**
 * Covers goods management for store 1: the on-shelf and off-shelf lists, adding and editing goods,
 * paging, and store categories.
 */
class GoodsJobsTest : SellerJobs() {
    /** The goods list of store 1, from the dashboard. */
    private fun manage(): CommodityManageActivity {
        val home = next(enter("13900000002"), SellerHomeActivity::class.java)
        home.findViewById<View>(R.id.ll_commodity_manage).performClick()
        // Settles after the goods screen opens, so both tab fragments have started loading.
        return next(home, CommodityManageActivity::class.java).also { settle() }
    }

    /** The tab of goods on (1) or off (0) the shelf. */
    private fun tab(m: Activity, shelf: Int) =
        (m as CommodityManageActivity).supportFragmentManager.fragments.first { it.arguments!!.getInt("type") == shelf }.view!!

    /**
     * Each tab fragment holds its own list under the same view id, so the list is always looked up
     * inside the tab's view.
     */
    private fun list(m: Activity, shelf: Int) = tab(m, shelf).findViewById<RecyclerView>(R.id.rcy_list)
    private fun shown(m: Activity, shelf: Int) = texts(rows(list(m, shelf)))
    /**
     * One "销量" text is counted per goods row, so this gives the number of rows shown, while
     * empty-list notices are ignored.
     */
    private fun count(m: Activity, shelf: Int) = shown(m, shelf).count { it.startsWith("销量") }
    /**
     * The ids are tapped in order on the same row. A row's menu button followed by an item id
     * opens the menu and picks that item.
     */
    private fun tap(m: Activity, shelf: Int, row: Int, vararg ids: Int) =
        ids.forEach { row(list(m, shelf), row).findViewById<View>(it).performClick() }
    /**
     * The batch action bar sits in each tab's own view, so a button is tapped in the tab named by
     * [shelf].
     */
    private fun bar(m: Activity, shelf: Int, id: Int) =
        tab(m, shelf).findViewById<View>(R.id.ll_commodity_editor).findViewById<View>(id).performClick()
    /**
     * Reads one field of a goods row as a string, under the state lock.
     */
    private fun goods(id: String, key: String) = state { it.byId("goods", id).get(key).asString }

    /** Waits for [done], then lets the list's load-more page answer, as it has long done when a user next taps. */
    private fun await(done: () -> Boolean) {
        // After the condition holds, a 500 ms settle lets the list's load-more request finish, so
        // it cannot change the rows during the next step.
        waitUntil(done = done)
        settle(500)
    }

    /** M1: on/off shelf from a row's menu and in batches, single and batch delete. */
    @Test
    fun manageGoods() {
        val m = manage()
        // Store 1 starts with 5 goods on the shelf and none off it.
        await { count(m, 1) == 5 && shown(m, 0).contains("暂无下架的商品!") }
        // Row 0 is goods 1. Taking it off the shelf moves it to the off tab and sets sale_status
        // "0".
        tap(m, 1, 0, R.id.iv_select_manage, R.id.ll_up_down)
        assertTrue(dialogTexts().contains("确认下架此商品?"))
        confirm()
        await { count(m, 1) == 4 && shown(m, 0).contains("烟台红富士苹果") }
        assertEquals("0", goods("1", "sale_status"))
        // Row 0 is now goods 2. Deleting it marks deleted "1", and the on-shelf count drops to 3.
        tap(m, 1, 0, R.id.iv_select_manage, R.id.ll_delete)
        assertTrue(dialogTexts().contains("确认删除此商品?"))
        confirm()
        await { count(m, 1) == 3 }
        assertEquals("1", goods("2", "deleted"))

        // The menu's edit mode: batch actions on the ticked goods.
        m.findViewById<View>(R.id.ll_public_right).performClick()
        // The menu's select item turns on edit mode, which shows tick boxes and the batch bar.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.ll_commodity_select).performClick()
        // With nothing ticked, the batch action only shows a toast.
        bar(m, 1, R.id.tv_up_down)
        assertEquals("请选择商品", lastToast())
        tap(m, 1, 0, R.id.ll_tb_checked)
        tap(m, 1, 1, R.id.ll_tb_checked)
        bar(m, 1, R.id.tv_up_down)
        // Ticking rows 0 and 1 and moving them off the shelf leaves 1 on it and 3 off, since goods
        // 1 was already off.
        await { count(m, 0) == 3 && count(m, 1) == 1 }
        bar(m, 0, R.id.ll_all_checked)
        // Select all on the off tab, then moving the goods up, puts all 3 back on the shelf, for
        // 4.
        bar(m, 0, R.id.tv_up_down)
        await { count(m, 1) == 4 && count(m, 0) == 0 }
        tap(m, 1, 0, R.id.ll_tb_checked)
        // After that move, rows 0 and 3 hold goods 1 and 5. The deleted flags below show those two
        // gone and goods 3 and 4 kept.
        tap(m, 1, 3, R.id.ll_tb_checked)
        bar(m, 1, R.id.tv_delete)
        await { count(m, 1) == 2 }
        assertEquals(listOf("1", "0", "0", "1"), listOf("1", "3", "4", "5").map { goods(it, "deleted") })
    }

    /** M1: a page of goods that failed to load comes on retry. */
    @Test
    fun failedGoodsPageComesOnRetry() {
        // 11 goods on the shelf, 10 a page
        val seed = {
            state { st -> repeat(6) { st.insert("goods", st.byId("goods", "2").deepCopy()) } }
            signIn("13900000002")
        }
        seed()
        val m = manage()
        // The first page holds 10 goods. The 11th can only come from the second page that
        // retryFailedPage checks.
        waitUntil { data(list(m, 1)).size == 10 }
        retryFailedPage(list(m, 1), seed)
        assertEquals(11, data(list(m, 1)).size)
    }

    /** M2 with the goods screen re-created (the phone turned): a goods added shows in the list. */
    @Test
    fun goodsAfterRecreation() {
        val home = next(enter("13900000002"), SellerHomeActivity::class.java)
        home.findViewById<View>(R.id.ll_commodity_manage).performClick()
        // The controller is kept, not just its activity, so the screen can be recreated below as a
        // configuration change would do.
        val controller = launch(CommodityManageActivity::class.java, nextStarted(home))
        await { count(controller.get(), 1) == 5 }
        // recreate() gives a new activity instance, and the later steps use only that one.
        val m = controller.recreate().get()
        await { count(m, 1) == 5 }
        m.findViewById<View>(R.id.iv_add).performClick()
        val toAdd = nextStarted(m)!!
        // the goods the add screen saved, and its OK handed back
        state { st -> st.insert("goods", st.byId("goods", "2").deepCopy().apply { addProperty("name", "阳光玫瑰葡萄") }) }
        shadowOf(m).receiveResult(toAdd, Activity.RESULT_OK, null)
        waitUntil { shown(m, 1).contains("阳光玫瑰葡萄") }
    }

    /** Chooses, on the category screen [entry] opens, the child [child] of group [group] (opened by [header]). */
    private fun category(form: Activity, entry: Int, header: Int, group: Int, child: Int) {
        // Must be called with the add or edit screen in front. The tap on [entry] starts the
        // category screen whose intent is used next.
        form.findViewById<View>(entry).performClick()
        val intent = nextStarted(form)!!
        val select = launch(TypeSelectActivity::class.java, intent).get()
        val list = select.findViewById<RecyclerView>(R.id.rcy_type_list)
        // Waits until the list has a row at index [group] before tapping it.
        waitUntil { list.adapter!!.itemCount > group }
        // Tapping [header] opens the group's child list, and the child row is then found inside
        // that group's nested list.
        row(list, group).findViewById<View>(header).performClick()
        row(row(list, group).findViewById(R.id.rcy_child_list), child).findViewById<View>(R.id.ll_child_content).performClick()
        // The category screen's result is handed back to [form], which shows the chosen category
        // text.
        shadowOf(form).receiveResult(intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
    }

    /** Fills the spec rows of [form] with [specs] (name, original price, price, stock), adding rows as needed. */
    private fun specs(form: Activity, vararg specs: List<String>) {
        val rows = form.findViewById<ViewGroup>(R.id.ll_spec_list)
        // Spec rows match [specs] by index. A row is added only when index i has none, and a
        // single click is expected to add exactly one row.
        specs.forEachIndexed { i, values ->
            if (rows.childCount <= i) form.findViewById<View>(R.id.ll_add_spec).performClick()
            // Each row's four fields are filled from the list in order: name, original price,
            // price, stock.
            listOf(R.id.et_name, R.id.et_old, R.id.et_now, R.id.et_stock).forEachIndexed { k, id ->
                rows.getChildAt(i).findViewById<EditText>(id).setText(values[k])
            }
        }
    }

    /** Ticks item [item] of attribute group [group] in the attribute sheet of [form] and confirms. */
    private fun attribute(form: Activity, group: Int, item: Int) {
        form.findViewById<View>(R.id.ll_attribute_select).performClick()
        val list = form.findViewById<RecyclerView>(R.id.rcy_attribute_list)
        waitUntil { list.adapter!!.itemCount > group }
        // The attribute items are a GridView inside the group's row, so the item is picked by
        // position with performItemClick.
        row(list, group).findViewById<GridView>(R.id.ngv_attribute_list).performItemClick(null, item, 0)
        form.findViewById<View>(R.id.bt_select_ok).performClick()
    }

    /** M2: a new goods with pictures, both categories, a zone, attributes and two specs. */
    @Test
    fun addGoods() {
        // Three pictures are prepared: two for the slider and one for the details.
        pictures(3)
        val m = manage()
        m.findViewById<View>(R.id.iv_add).performClick()
        val toAdd = nextStarted(m)!!
        val add = launch(CommodityAddActivity::class.java, toAdd).get()
        row(add.findViewById(R.id.rcy_img_list), 0).performClick()
        // Tapping row 0 of the picture list opens the picker, and the first two pictures are
        // chosen.
        pick(add, 1, 2)
        type(add, R.id.et_name, "阳光玫瑰葡萄")
        type(add, R.id.et_info, "颗颗饱满 香甜无籽")
        category(add, R.id.ll_store_type, R.id.ll_type_title, 0, 0)
        category(add, R.id.ll_commodity_type, R.id.ll_type, 0, 0)
        add.findViewById<View>(R.id.ll_prefecture_select).performClick()
        settle()
        // The zone wheel at index 1 gives the "优惠专区" text shown below and prefecture_id "2".
        wheel(add, R.id.lv_list, 1)
        add.findViewById<View>(R.id.bt_ok).performClick()
        attribute(add, 0, 1)
        type(add, R.id.et_spec_title, "重量")
        // The second spec has no price, so the first submit stops on that spec's price check.
        specs(add, listOf("1kg", "59.90", "49.90", "30"), listOf("2kg", "109.90", "", "20"))
        add.findViewById<View>(R.id.bt_submit).performClick()
        assertEquals("请输入规格二售价", lastToast())
        // Calling again with the same count fills the two existing rows and adds none. The next
        // check found is the missing details picture.
        specs(add, listOf("1kg", "59.90", "49.90", "30"), listOf("2kg", "109.90", "89.90", "20"))
        add.findViewById<View>(R.id.bt_submit).performClick()
        assertEquals("请上传商品详情", lastToast())
        row(add.findViewById(R.id.rcy_details_list), 0).performClick()
        pick(add, 3)
        assertTrue(texts(add).containsAll(listOf("食品生鲜-水果", "水果-进口水果", "优惠专区", "进口")))
        add.findViewById<View>(R.id.bt_submit).performClick()
        // Success appears as a dialog; confirming it closes the add screen.
        waitUntil { dialogTexts().contains("商品已提交，请等待审核") }
        confirm()
        idle()
        assertTrue(add.isFinishing)

        val g = state { it.rows("goods").last() }
        assertEquals(listOf("阳光玫瑰葡萄", "101", "52", "2", "1:1002"),
            listOf("name", "category_id", "store_category_id", "prefecture_id", "arguments").map { g.get(it).asString })
        // The slider holds the two chosen pictures, the body holds the one details picture, and
        // specs holds the two specs.
        assertEquals(listOf(2, 1, 2), listOf("slider", "body", "specs").map { g.getAsJsonArray(it).size() })
        shadowOf(m).receiveResult(toAdd, shadowOf(add).resultCode, null)
        waitUntil { shown(m, 1).contains("阳光玫瑰葡萄") }
    }

    /** M3: a goods edited from its row menu: name, pictures, a spec added, an attribute ticked. */
    @Test
    fun editGoods() {
        pictures(1)
        val m = manage()
        await { count(m, 1) == 5 }
        // The row menu's edit item opens the edit screen for goods 1.
        tap(m, 1, 0, R.id.iv_select_manage, R.id.ll_edit)
        val toEdit = nextStarted(m)!!
        val edit = launch(CommodityEditActivity::class.java, toEdit).get()
        waitUntil { texts(edit).contains("烟台红富士苹果") }
        // Clearing the spec title makes the submit stop on that check first.
        type(edit, R.id.et_spec_title, "")
        edit.findViewById<View>(R.id.bt_submit).performClick()
        assertEquals("请输入规格标题", lastToast())
        type(edit, R.id.et_spec_title, "规格")
        type(edit, R.id.et_name, "烟台红富士苹果（特级）")
        val pics = edit.findViewById<RecyclerView>(R.id.rcy_img_list)
        // Deleting picture 0 shifts the list, so row 1 is now the add slot. The picture picked
        // there is added at the end.
        row(pics, 0).findViewById<View>(R.id.img_del).performClick()
        row(pics, 1).performClick()
        pick(edit, 1)
        specs(edit, listOf("2.5kg", "49.90", "39.90", "100"), listOf("5kg", "89.90", "69.90", "40"), listOf("10kg", "169.90", "139.90", "20"))
        attribute(edit, 0, 1)
        edit.findViewById<View>(R.id.bt_submit).performClick()
        waitUntil { edit.isFinishing }
        assertEquals("修改成功", lastToast())
        val g = state { it.byId("goods", "1") }
        assertEquals(listOf("烟台红富士苹果（特级）", "1:1001:1002|2:2001"), listOf("name", "arguments").map { g.get(it).asString })
        // Only file names are compared. The kept picture stays first and the new upload, 1.jpg,
        // comes after it.
        assertEquals(listOf("goods1_2.png", "1.jpg"), g.getAsJsonArray("slider").map { it.asString.substringAfterLast('/') })
        // The existing specs keep ids 101 and 102, and the third spec gets a new id. stock is the
        // raw JSON element, so a numeric 100 prints as "100".
        assertEquals(listOf("101:100", "102:40", "124:20"),
            g.getAsJsonArray("specs").map { it.asJsonObject.let { sp -> sp.get("id").asString + ":" + sp.get("stock") } })
        shadowOf(m).receiveResult(toEdit, shadowOf(edit).resultCode, null)
        waitUntil { shown(m, 1).contains("烟台红富士苹果（特级）") }
    }


    /** M4: store categories from the goods menu: added, renamed, children added and edited, deleted. */
    @Test
    fun manageCategories() {
        val m = manage()
        m.findViewById<View>(R.id.ll_public_right).performClick()
        // The menu's type item opens the category manager.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.ll_type_select).performClick()
        val types = next(m, TypeManageActivity::class.java)
        val list = types.findViewById<RecyclerView>(R.id.rcy_type_list)
        // Store 1 starts with two top-level categories, each with children. That is why the added
        // category becomes row 2, the third row.
        waitUntil { texts(rows(list)).containsAll(listOf("水果", "进口水果", "国产水果", "零食坚果", "坚果礼盒")) }
        // Fills the name field of the latest dialog and confirms it. An empty name is refused by a
        // toast.
        fun dialog(name: String) {
            ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_type_name).setText(name)
            confirm()
        }

        types.findViewById<View>(R.id.ll_public_right).performClick()
        assertTrue(dialogTexts().contains("添加分类"))
        dialog("")
        assertEquals("请输入分类名称", lastToast())
        dialog("饮品")
        // One new top-level row makes 3.
        waitUntil { list.adapter!!.itemCount == 3 }
        assertEquals("保存成功", lastToast())
        row(list, 2).findViewById<View>(R.id.iv_edit).performClick()
        assertTrue(dialogTexts().containsAll(listOf("编辑分类", "饮品")))
        dialog("饮料")
        waitUntil { texts(rows(list)).contains("饮料") }
        assertEquals("修改成功", lastToast())

        // Children of 饮料: added one after another, then one renamed.
        row(list, 2).findViewById<View>(R.id.rl_type_manage).performClick()
        val toChild = nextStarted(types)!!
        val child = launch(AddTypeChildActivity::class.java, toChild).get()
        assertTrue(texts(child).containsAll(listOf("添加子分类", "饮料")))
        // The empty name comes first and must give the name toast. The two real names are each
        // saved, one after another, on the same screen.
        for (name in listOf("", "果汁", "茶饮")) {
            type(child, R.id.et_child_name, name)
            child.findViewById<View>(R.id.bt_submit).performClick()
            waitUntil { lastToast() == if (name.isEmpty()) "请输入分类名称" else "保存成功" }
            // The toasts are reset after each save, so the next wait cannot match the previous
            // "保存成功".
            ShadowToast.reset()
        }
        shadowOf(types).receiveResult(toChild, shadowOf(child).resultCode, null)
        waitUntil { texts(rows(list)).containsAll(listOf("果汁", "茶饮")) }
        // The first child view of row 2 is the juice child. The same view is used later to delete
        // it.
        val juice = (row(list, 2).findViewById<ViewGroup>(R.id.ll_type_child)).getChildAt(0)
        juice.findViewById<View>(R.id.iv_child_edit).performClick()
        // The edit button of the child opens the same child screen in rename mode, showing parent
        // and child names.
        val rename = next(types, AddTypeChildActivity::class.java)
        assertTrue(texts(rename).containsAll(listOf("修改子分类", "饮料", "果汁")))
        type(rename, R.id.et_child_name, "鲜榨果汁")
        rename.findViewById<View>(R.id.bt_submit).performClick()
        waitUntil { rename.isFinishing }
        assertEquals("修改成功", lastToast())

        // A category with children is kept; a child goes.
        row(list, 2).findViewById<View>(R.id.iv_delete).performClick()
        assertTrue(dialogTexts().contains("确认删除分类?"))
        confirm()
        // A category that still has children is not deleted; only the toast appears.
        waitUntil { lastToast() == "请先删除该分类下的子分类" }
        // The renamed juice child is deleted. 茶饮 stays, as the final list of store 1's categories
        // shows.
        juice.findViewById<View>(R.id.iv_child_delete).performClick()
        confirm()
        waitUntil { lastToast() == "删除成功" }
        val names = state { s -> s.where("store_categories") { it.get("store_id").asString == "1" }.map { it.get("name").asString } }
        assertEquals(listOf("水果", "进口水果", "国产水果", "零食坚果", "坚果礼盒", "饮料", "茶饮"), names)
    }
}
