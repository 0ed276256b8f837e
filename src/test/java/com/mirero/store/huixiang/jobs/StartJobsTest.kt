/*
 * Drives the app's start-up screens end to end under Robolectric, against the test server that
 * AppTest provides: the guide screen's agreement dialogs and its remembered consent, the version
 * check with its download and install hand-off, and the city picker that the home screen opens for
 * a result. Each test launches an activity, clicks views by id, and then checks dialogs, started
 * intents, toasts, shared preferences and server state. The city tests share two fields that only
 * openPicker sets. openPicker must therefore run before picked, because the picker's result goes
 * back to MainActivity with the same intent that started it.
 */
package com.mirero.store.huixiang.jobs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.melbera.lib.commonutils.SharedPreferencesUtil
import com.mirero.store.huixiang.AppTest
import com.mirero.store.huixiang.GuideActivity
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.modules.home.CityPickerActivity
import com.mirero.store.huixiang.modules.home.MainActivity
import com.mirero.store.huixiang.utils.DownloadUtils
import com.mirero.store.huixiang.view.dialog.ApkUpdateDialog
import com.mirero.store.huixiang.view.dialog.OpenAuthorityDialog
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import shopserver.ShopServer
import java.io.File
import java.time.Duration

/** A: the agreement on first launch, the update check, choosing the city. */
class StartJobsTest : AppTest() {

    @Test
    fun `first launch shows the agreement until agreed, then MainActivity, and a second launch skips it after its delay`() {
        val guide = launch(GuideActivity::class.java).get()
        val agreement = ShadowDialog.getLatestDialog()
        assertTrue(texts(agreement.window!!.decorView).contains("用户协议和隐私政策"))
        // Cancelling does not close the agreement. It opens a second notice dialog, whose next
        // button only returns to the agreement, which is still showing, so no screen is started.
        agreement.findViewById<View>(R.id.tv_cancel).performClick()
        val notice = ShadowDialog.getLatestDialog()
        assertEquals("温馨提示", texts(notice.window!!.decorView)[0])
        notice.findViewById<View>(R.id.tv_next).performClick()
        idle()
        assertTrue(agreement.isShowing)
        assertNull(nextStarted(guide))

        agreement.findViewById<View>(R.id.tv_agree).performClick()
        // Agreeing stores the isUsed flag in shared preferences, and that flag is what lets the
        // second launch below skip the dialog.
        assertTrue(SharedPreferencesUtil.getCommonBoolean(app, "isUsed"))
        assertEquals(MainActivity::class.java.name, nextStarted(guide)!!.component!!.className)
        assertTrue(guide.isFinishing)

        // Counting the shown dialogs before and after the second launch proves that no new
        // agreement appears.
        val shown = ShadowDialog.getShownDialogs().size
        val again = launch(GuideActivity::class.java).get()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        assertNull(nextStarted(again))
        // On the second launch nothing starts at once. MainActivity appears only after the main
        // looper is advanced two seconds, so the jump is posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(MainActivity::class.java.name, nextStarted(again)!!.component!!.className)
    }

    @Test
    fun `a newer version on the server is offered, downloaded and handed to the installer`() {
        launch(MainActivity::class.java)
        // While the server's version is unchanged, the first launch must settle without offering
        // an update.
        settle()
        assertFalse(ShadowDialog.getLatestDialog() is ApkUpdateDialog)

        // The server answers from another thread, so its shared state is changed under its own
        // lock. Raising the version name is what makes the next launch offer the update.
        synchronized(server.state) { server.state.config.getAsJsonObject("version").addProperty("name", "1.0.1") }
        // Storage permissions are granted before the second launch so that the download can write
        // its file.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // As on a device, the public folders lie inside external storage (FileProvider's external-path).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        val main = launch(MainActivity::class.java).get()
        waitUntil { ShadowDialog.getLatestDialog() is ApkUpdateDialog }
        val update = ShadowDialog.getLatestDialog()
        assertEquals(listOf("发现新版本", "修复已知问题", "以后再说", "立即更新"), texts(update.window!!.decorView))
        update.findViewById<View>(R.id.tv_ok).performClick()
        // Installing unknown apps is not yet allowed for the app: it asks to open the setting first.
        waitUntil { ShadowDialog.getLatestDialog() is OpenAuthorityDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok).performClick()
        val setting = shadowOf(main).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, setting.intent.action)
        // Answering RESULT_OK for the settings screen is what lets the download and install carry
        // on.
        shadowOf(main).receiveResult(setting.intent, Activity.RESULT_OK, null)

        waitUntil { main.isFinishing }
        val install = nextStarted(main)!!
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.mirero.store.huixiang.fileprovider", install.data!!.authority)
        // The saved file must hold exactly the bytes the test server serves for the download,
        // which here is its placeholder picture.
        assertArrayEquals(ShopServer.placeholderPng("apk.png"), File(DownloadUtils.getSaveFilePath()).readBytes())
    }

    @Test
    fun `without a city the tabs refuse, and a city picked from the list is saved and the tabs reload with it`() {
        val picker = openPicker()
        // With no city chosen yet, the type tab only shows a toast and the pager stays on page 0.
        main.findViewById<View>(R.id.ll_type).performClick()
        assertEquals("请选择已开通城市", lastToast())
        assertEquals(0, main.findViewById<ViewPager>(R.id.vp_home).currentItem)

        val list = picker.findViewById<RecyclerView>(R.id.rcy_city_list)
        waitUntil { list.adapter!!.itemCount > 1 }
        // Row 0 is the location header, so the city rows start at 1. Letter headers and city names
        // alternate, which is why names[1] is the first city.
        val names = (1 until list.adapter!!.itemCount).map { row(list, it) }
        assertEquals(listOf("H", "杭州市", "N", "宁波市"), names.map { texts(it)[0] })
        names[1].performClick()
        picked(picker)

        // Picking a city saves its id and name in shared preferences. The goods text then proves
        // that the home tabs reloaded for that city.
        assertEquals("1", SharedPreferencesUtil.getCommonString(app, "city_id"))
        assertEquals("杭州市", SharedPreferencesUtil.getCommonString(app, "city_name"))
        waitUntil { texts(main).contains("烟台红富士苹果") }
        main.findViewById<View>(R.id.ll_type).performClick()
        assertEquals(1, main.findViewById<ViewPager>(R.id.vp_home).currentItem)
    }

    @Test
    fun `the located city is looked up by name, and one not open keeps the tabs refusing`() {
        // City 1 is marked as not opened, so the located city, looked up by its name, is stored
        // with id "0" instead of its own id.
        synchronized(server.state) { server.state.byId("cities", "1").addProperty("opened", false) }
        val picker = openPicker()
        val list = picker.findViewById<RecyclerView>(R.id.rcy_city_list)
        waitUntil { list.adapter!!.itemCount > 1 }
        val location = row(list, 0).findViewById<TextView>(R.id.tv_location)
        waitUntil { location.text == "杭州市" }
        location.performClick()
        waitUntil { picker.isFinishing }
        picked(picker)

        assertEquals("0", SharedPreferencesUtil.getCommonString(app, "city_id"))
        assertTrue(texts(main).contains("很抱歉，当前城市暂未开通"))
        main.findViewById<View>(R.id.ll_shop).performClick()
        assertEquals("请选择已开通城市", lastToast())
    }

    /**
     * Both fields are set only by openPicker and are read by picked and by the tests, so
     * openPicker must run first.
     */
    private lateinit var main: MainActivity
    private lateinit var pick: Intent

    /** MainActivity without a city, and the picker its home tab opens (location allowed). */
    private fun openPicker(): CityPickerActivity {
        main = launch(MainActivity::class.java).get()
        main.findViewById<View>(R.id.tv_select_city).performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        // 10001 is the request code the home screen uses for the picker. The same intent is passed
        // back later in picked.
        assertEquals(10001, started.requestCode)
        // Location is granted after the click but before the picker launches, so the picker finds
        // it allowed when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        pick = started.intent
        return launch(CityPickerActivity::class.java, pick).get()
    }

    /** Hands the picker's result back to MainActivity, as the system does when it finishes. */
    private fun picked(picker: CityPickerActivity) {
        assertTrue(picker.isFinishing)
        // The result code and intent that the picker set before finishing go back to main. The
        // looper then runs so that main can react to them.
        shadowOf(main).receiveResult(pick, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle()
    }
}
