package com.mirero.store.huixiang

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.luck.picture.lib.PictureSelectorActivity
import com.melbera.lib.commonutils.SharedPreferencesUtil
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer
import shopserver.State
import java.io.File
import java.io.FileOutputStream

/**
 * Base of the job tests: the backend stand-in runs in-process on the app's address (fresh seed each test),
 * and helpers drive screens the way a user does.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: ShopServer
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = ShopServer.start(18080)
    }

    @After
    fun stopServer() {
        server.stop()
        // screens a test leaves open stay subscribed to the default bus; the next test starts with a fresh one
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Signs a seeded user in as LoginActivity does when the server accepts: the token and the user's fields. */
    fun signIn(phone: String) {
        val u = synchronized(server.state) { server.state.rows("users").first { it.get("phone").asString == phone } }
        val token = "test-" + u.get("id").asString
        synchronized(server.state) { server.state.tokens[token] = u.get("id").asString }
        SharedPreferencesUtil.putUserString(app, "token", token)
        SharedPreferencesUtil.putUserString(app, "unique_key", u.get("id").asString)
        SharedPreferencesUtil.putUserString(app, "username", phone)
        SharedPreferencesUtil.putUserString(app, "nickname", u.get("nick_name").asString)
        SharedPreferencesUtil.putUserString(app, "avatar", u.get("avatar_url").asString)
        SharedPreferencesUtil.putUserString(app, "card", u.get("card_num").asString)
    }

    /** Picks a city as the city picker's result does. */
    fun chooseCity(id: String, name: String) {
        SharedPreferencesUtil.putCommonString(app, "city_id", id)
        SharedPreferencesUtil.putCommonString(app, "city_name", name)
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup().also { idle() }

    /** Runs the main looper until [done] holds, letting the network answers (io threads) arrive. */
    fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting; last toast: ${lastToast()}")
            Thread.sleep(20)
        }
    }

    /** Lets the network calls in flight answer, then runs what they posted. */
    fun settle(ms: Long = 1500) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The texts a user sees in [root]: every shown TextView's text. */
    fun texts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** Lays a list out as a screen would, so its rows exist. */
    fun rows(list: RecyclerView): RecyclerView {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list
    }

    /** The row view at adapter [position] (header rows count). */
    fun row(list: RecyclerView, position: Int): View = rows(list).findViewHolderForAdapterPosition(position)!!.itemView

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** Launches the screen [from] started last, checking it is a [cls]. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = nextStarted(from)!!
        assertEquals(cls.name, intent.component!!.className)
        return launch(cls, intent).get()
    }

    fun type(root: View, id: Int, text: String) = root.findViewById<TextView>(id).setText(text)
    fun type(root: Activity, id: Int, text: String) = type(root.window.decorView, id, text)

    /** The rows of data a list's adapter holds. */
    fun data(list: RecyclerView) = (list.adapter as BaseQuickAdapter<*, *>).data

    /**
     * A paged [list] showing page 1, with a later page waiting on the server: with the server down (no network) a
     * pull-to-refresh stops its spinner and the next page shows the load-more row's retry; [restart] runs on a
     * fresh server (seed it and sign in again as before), then a tap on that row loads the page that failed.
     */
    fun retryFailedPage(list: RecyclerView, restart: () -> Unit) {
        val shown = data(list).size
        server.stop()
        var parent = list.parent
        while (parent !is SwipeRefreshLayout) parent = parent.parent
        val refresh = parent
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil { !refresh.isRefreshing }
        val footer = { texts(row(list, list.adapter!!.itemCount - 1)).firstOrNull() }
        waitUntil { footer() == "加载失败，请点我重试" }
        server = ShopServer.start(18080)
        restart()
        row(list, list.adapter!!.itemCount - 1).performClick()
        rows(list)
        waitUntil { data(list).size > shown }
    }

    fun <T> state(f: (State) -> T): T = synchronized(server.state) { f(server.state) }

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
}
