package com.mirero.store.huixiang.jobs

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.view.View
import android.widget.TextView
import com.mirero.store.huixiang.AppTest
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.modules.home.MainActivity
import com.mirero.store.huixiang.modules.seller.CheckResultActivity
import com.luck.picture.lib.PictureSelectorActivity
import com.mirero.store.huixiang.modules.seller.MapAddressActivity
import com.mirero.store.huixiang.modules.seller.OpenStoreActivity
import com.mirero.store.huixiang.modules.seller.SellerHomeActivity
import com.mirero.store.huixiang.modules.seller.StoreCenterInfoActivity
import com.mirero.store.huixiang.modules.seller.StoreManageListActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import shopserver.State

/** Helpers the seller job tests share: the Mine tab, the next screen, the store row. */
abstract class SellerJobs : AppTest() {
    /** MainActivity on the Mine tab, signed in as [phone], once the account has loaded. */
    fun mine(phone: String): MainActivity {
        chooseCity("1", "杭州市")
        signIn(phone)
        val main = launch(MainActivity::class.java).get()
        main.findViewById<View>(R.id.ll_mine).performClick()
        settle()
        return main
    }

    /** Launches the screen [from] started last, checking it is a [cls]. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = nextStarted(from)!!
        assertEquals(cls.name, intent.component!!.className)
        return launch(cls, intent).get()
    }

    fun store(id: String) = synchronized(server.state) { server.state.byId("stores", id) }

    fun dialogTexts(): List<String> = texts(ShadowDialog.getLatestDialog().window!!.decorView)

    /** Small pictures in the device's Pictures folder, for the picture picker to list. */
    fun pictures(n: Int) {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        for (i in 1..n) FileOutputStream(File(dir, "p$i.png")).use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }

    /** Picks the picker's pictures [cells] (1 is the first after the camera cell) and hands them back to [from]. */
    fun pick(from: Activity, vararg cells: Int) {
        val intent = nextStarted(from)!!
        val picker = launch(PictureSelectorActivity::class.java, intent).get()
        val root = picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        cells.forEach { (root.getChildAt(1) as GridView).performItemClick(null, it, 0) }
        (root.getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        shadowOf(from).receiveResult(intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /** Turns the wheel [id] of [activity] to its item [n] by tapping that row. */
    fun wheel(activity: Activity, id: Int, n: Int) {
        val wheel = activity.findViewById<View>(id)
        val rowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, activity.resources.displayMetrics) * 2.4f
        val y = wheel.height / 2f + n * rowHeight
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, y, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, y, 0))
    }

    /** Picks an address on the map screen [from] opened: a nearby place, or a search result for [search]. */
    fun mapAddress(from: Activity, search: String) {
        val intent = nextStarted(from)!!
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION")
        val map = launch(MapAddressActivity::class.java, intent).get()
        waitUntil { map.findViewById<RecyclerView>(R.id.rcy_address_list).adapter!!.itemCount > 1 }
        map.findViewById<View>(R.id.ll_search_view).performClick()
        map.findViewById<EditText>(R.id.et_search_address).setText(search)
        val found = map.findViewById<RecyclerView>(R.id.rcy_search_address_list)
        waitUntil { found.adapter!!.itemCount > 0 }
        row(found, 0).performClick()
        map.findViewById<View>(R.id.ll_public_right).performClick()
        shadowOf(from).receiveResult(intent, shadowOf(map).resultCode, shadowOf(map).resultIntent)
    }

    fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    fun <T> state(f: (State) -> T): T = synchronized(server.state) { f(server.state) }
}

class SellerEntryJobsTest : SellerJobs() {
    private fun enter(phone: String): MainActivity =
        mine(phone).also { it.findViewById<View>(R.id.ll_seller_center).performClick(); settle() }

    /** K1: the seller centre by each route Mine's entry takes. */
    @Test
    fun enterSellerCentre() {
        // No store yet: the notice, then the application form.
        var main = enter("13800000001")
        assertTrue(dialogTexts().contains("您还没有开通店铺，是否立即开通?"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok).performClick()
        assertEquals(OpenStoreActivity::class.java.name, nextStarted(main)!!.component!!.className)

        // Open store: the dashboard with its figures.
        main = enter("13900000002")
        val home = next(main, SellerHomeActivity::class.java)
        assertEquals("1", home.intent.getStringExtra("storeId"))
        waitUntil { texts(home).containsAll(listOf("鲜果园", "粉丝数 0", "已付款")) }

        // Application under review, then refused: the review result, and re-applying from it.
        state { store("1").addProperty("audit", "0") }
        assertTrue(texts(next(enter("13900000002"), CheckResultActivity::class.java)).contains("资料审核中..."))
        state { store("1").addProperty("audit", "2"); store("1").addProperty("refuse_reason", "地址不详") }
        val refused = next(enter("13900000002"), CheckResultActivity::class.java)
        assertTrue(texts(refused).containsAll(listOf("审核拒绝", "地址不详\n您可以重新提交申请", "返回首页")))
        refused.findViewById<View>(R.id.btn_know).performClick()
        val form = next(refused, OpenStoreActivity::class.java)
        assertEquals("鲜果园", form.findViewById<TextView>(R.id.et_store_name).text.toString())

        // An employee: the stores served, and a store's goods.
        state {
            it.insert("store_staff", State.obj("store_id", "2", "user_id", "5", "time", it.now()))
            it.byId("users", "5").addProperty("identity", 2)
        }
        val stores = next(enter("13800000005"), StoreManageListActivity::class.java)
        val list = stores.findViewById<RecyclerView>(R.id.rcy_store_list)
        waitUntil { list.adapter!!.itemCount == 1 }
        assertTrue(texts(row(list, 0)).contains("优衣坊"))
        row(list, 0).performClick()
        assertEquals("2", nextStarted(stores)!!.getStringExtra("storeId"))
    }
}

class StoreInfoJobsTest : SellerJobs() {
    /** L1: the store's details changed from the dashboard, with a new logo and a map address. */
    @Test
    fun editStoreInfo() {
        pictures(1)
        val main = mine("13900000002")
        main.findViewById<View>(R.id.ll_seller_center).performClick()
        val home = next(main, SellerHomeActivity::class.java)
        home.findViewById<View>(R.id.ll_store_manage).performClick()
        val toInfo = nextStarted(home)!!
        val info = launch(StoreCenterInfoActivity::class.java, toInfo).get()
        waitUntil { texts(info).containsAll(listOf("鲜果园", "生鲜果蔬")) }
        type(info, R.id.et_user_phone, "")
        info.findViewById<View>(R.id.ll_public_right).performClick()
        assertEquals("请输入联系电话", lastToast())

        type(info, R.id.et_user_phone, "0571-88886666")
        type(info, R.id.et_store_name, "鲜果园旗舰店")
        type(info, R.id.et_store_details, "当季鲜果，次日达")
        info.findViewById<View>(R.id.iv_store_logo).performClick()
        pick(info, 1)
        info.findViewById<View>(R.id.ll_address_select).performClick()
        mapAddress(info, "武林")
        info.findViewById<View>(R.id.ll_public_right).performClick()
        waitUntil { lastToast() == "修改成功" }
        val store = store("1")
        assertEquals(listOf("鲜果园旗舰店", "0571-88886666", "当季鲜果，次日达", "浙江省杭州市拱墅区武林门码头"),
            listOf("name", "corp_phone", "description", "address").map { store.get(it).asString })
        assertTrue(store.get("logo").asString.contains("upload"))

        // Back on the dashboard, which reloads.
        shadowOf(home).receiveResult(toInfo, shadowOf(info).resultCode, null)
        waitUntil { texts(home).contains("鲜果园旗舰店") }
    }
}

class OpenStoreJobsTest : SellerJobs() {
    @After
    fun review() {
        System.clearProperty("shopserver.storeReview")
    }

    /** K2: applying with logo, licence, sale type, city and a map address; refused, then re-applying. */
    @Test
    fun applyAndReapply() {
        pictures(2)
        System.setProperty("shopserver.storeReview", "refuse")
        val main = mine("13800000001")
        main.findViewById<View>(R.id.ll_seller_center).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok).performClick()
        val form = next(main, OpenStoreActivity::class.java)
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
        wheel(form, R.id.lv_list, 1)
        form.findViewById<View>(R.id.bt_ok).performClick()
        form.findViewById<View>(R.id.ll_store_city).performClick()
        settle()
        wheel(form, R.id.lv_list, 1)
        form.findViewById<View>(R.id.bt_ok).performClick()
        form.findViewById<View>(R.id.et_store_address).performClick()
        mapAddress(form, "西湖")
        assertTrue(texts(form).containsAll(listOf("服饰鞋包", "宁波市", "浙江省杭州市拱墅区西湖文化广场")))
        form.findViewById<View>(R.id.bt_submit).performClick()
        waitUntil { form.isFinishing }
        assertTrue(texts(next(form, CheckResultActivity::class.java)).contains("申请已提交"))
        val store = state { it.byId("stores", it.byId("users", "1").get("store_id").asString) }
        assertEquals(listOf("小惠鲜花", "2", "2", "2", "30.28"),
            listOf("name", "sale_type", "city_id", "audit", "latitude").map { store.get(it).asString })
        val logo = store.get("logo").asString

        // Refused: the reason, and the form again with what was sent; only the name changes.
        System.setProperty("shopserver.storeReview", "approve")
        val main2 = mine("13800000001")
        main2.findViewById<View>(R.id.ll_seller_center).performClick()
        settle()
        val refused = next(main2, CheckResultActivity::class.java)
        assertTrue(texts(refused).contains("营业执照信息不清晰，请重新上传\n您可以重新提交申请"))
        refused.findViewById<View>(R.id.btn_know).performClick()
        val again = next(refused, OpenStoreActivity::class.java)
        type(again, R.id.et_store_name, "小惠花园")
        again.findViewById<View>(R.id.bt_submit).performClick()
        waitUntil { again.isFinishing }
        assertEquals(listOf("小惠花园", "1", "30.28", logo),
            listOf("name", "audit", "latitude", "logo").map { store.get(it).asString })
    }
}
