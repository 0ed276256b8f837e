/*
 * Robolectric tests that drive the message list, the help topics, the settings pages and the guide
 * dialog's links against the local test server. Each test taps views on a screen, then launches
 * the activity whose intent that screen started last, and waits for lists that load
 * asynchronously. Assertions check both what the screens show and the rows the server holds.
 * Server state is read only while holding the server.state monitor, and that includes deletes.
 */
package com.mirero.store.huixiang.jobs

import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.mirero.store.huixiang.AppTest
import com.mirero.store.huixiang.GuideActivity
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.modules.home.MainActivity
import com.mirero.store.huixiang.modules.login.LoginActivity
import com.mirero.store.huixiang.modules.mine.HelpActivity
import com.mirero.store.huixiang.modules.mine.MessageActivity
import com.mirero.store.huixiang.modules.mine.SettingActivity
import com.mirero.store.huixiang.modules.mine.WebActivity
import com.tencent.smtt.sdk.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import shopserver.State
import java.net.URL

/** J: messages, help topics and the pages WebActivity shows. */
class MessagesJobsTest : AppTest() {

    @Test
    fun `messages open from Mine once logged in, newest first, and 清空 empties them`() {
        chooseCity("1", "杭州市")
        val main = launch(MainActivity::class.java).get()
        main.findViewById<View>(R.id.ll_mine).performClick()
        main.findViewById<View>(R.id.iv_my_message).performClick()
        // Before sign-in, the message icon starts LoginActivity instead of the message list.
        assertEquals(LoginActivity::class.java.name, nextStarted(main)!!.component!!.className)

        signIn("13800000001")
        // The same main screen stays open, so after signIn a second tap on the same icon now
        // starts MessageActivity.
        main.findViewById<View>(R.id.iv_my_message).performClick()
        val messages = launch(MessageActivity::class.java, nextStarted(main)).get()
        val list = messages.findViewById<RecyclerView>(R.id.rcy_message_list)
        // The list fills asynchronously, so the test waits for data before reading rows.
        waitUntil { data(list).isNotEmpty() }
        // Row 0 is the newest message; its first and third text views hold the title and the body.
        assertEquals(listOf("活动通知", "精品专区限时特惠进行中"), texts(row(list, 0)).let { listOf(it[0], it[2]) })
        assertEquals("欢迎加入惠享", texts(row(list, 1))[0])

        // The title bar's right entry clears the list on screen and deletes the messages on the
        // server.
        messages.findViewById<View>(R.id.ll_public_right).performClick()
        waitUntil { data(list).isEmpty() }
        // The read takes the server.state monitor so it does not interleave with the server's own
        // writes.
        assertTrue(synchronized(server.state) { server.state.where("messages") { it.get("user_id").asString == "1" } }.isEmpty())
    }

    @Test
    fun `help topics open from the settings and each expands on a tap`() {
        val settings = openSettings()
        settings.findViewById<View>(R.id.ll_help_list).performClick()
        val help = launch(HelpActivity::class.java, nextStarted(settings)).get()
        val list = help.findViewById<RecyclerView>(R.id.rcy_help_list)
        waitUntil { data(list).isNotEmpty() }
        // Topics appear in server order, each row showing only its title until tapped.
        assertEquals(listOf("如何下单？", "如何申请售后？", "优惠券怎么使用？"), (0..2).map { texts(row(list, it))[0] })

        row(list, 1).findViewById<View>(R.id.ll_title).performClick()
        // Tapping a title expands only that row, adding its answer, while row 0 stays collapsed.
        assertEquals(listOf("如何申请售后？", "在订单详情中点击申请售后，选择仅退款或退货退款并填写原因。"), texts(row(list, 1)))
        assertEquals(listOf("如何下单？"), texts(row(list, 0)))
        // A second tap on the same title collapses it back to the title alone.
        row(list, 1).findViewById<View>(R.id.ll_title).performClick()
        assertEquals(listOf("如何申请售后？"), texts(row(list, 1)))
    }

    @Test
    fun `the settings entries and the agreement's links open their pages by id`() {
        val settings = openSettings()
        // Each triple is a settings entry, the title its page must show and the page id sent to
        // the server.
        for ((entry, title, id) in listOf(Triple(R.id.ll_user_ruler, "用户协议", "3"),
                Triple(R.id.ll_user_owner, "隐私政策", "1"), Triple(R.id.ll_about_us, "关于我们", "2"))) {
            settings.findViewById<View>(entry).performClick()
            val web = launch(WebActivity::class.java, nextStarted(settings)).get()
            assertEquals(title, web.findViewById<TextView>(R.id.tv_public_title).text)
            val url = web.findViewById<WebView>(R.id.wb_info).url
            // The web view loads the server's content page, with the page id as the only query
            // parameter.
            assertEquals("http://127.0.0.1:18080/page/content.html?id=$id", url)
            val info = state { State.s(it.byId("pages", id), "info") }
            // Fetching the same URL shows the page is built from the stored row: its title goes in
            // both <title> and <h3>, and its info field goes in <p>.
            assertTrue(URL(url).readText().contains("<title>$title</title></head><body><h3>$title</h3><p>$info</p>"))
        }

        // Launching GuideActivity shows a dialog whose message text carries clickable links.
        val guide = launch(GuideActivity::class.java).get()
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_message)
        // Spans come back in text order; zip pairs only the first two with their expected title
        // and id.
        val links = (message.text as Spanned).getSpans(0, message.text.length, ClickableSpan::class.java)
        for ((link, page) in links.zip(listOf("用户协议" to "3", "隐私政策" to "1"))) {
            // The span is clicked directly on the message view, and it should start WebActivity
            // with title and id extras.
            link.onClick(message)
            val intent = nextStarted(guide)!!
            assertEquals(WebActivity::class.java.name, intent.component!!.className)
            assertEquals(page, intent.getStringExtra("title") to intent.getStringExtra("id"))
        }
    }

    @Test
    fun `a page of help topics or messages that failed to load comes on retry`() {
        // 25 topics and 22 messages of 小惠's: page 2 (20 a page) holds 5 and 2
        val seed = {
            state { st ->
                repeat(22) { st.insert("help", st.rows("help")[0].deepCopy()) }
                // deepCopy makes each inserted message a separate object from the row it copies.
                repeat(20) { st.insert("messages", st.where("messages") { m -> State.s(m, "user_id") == "1" }[0].deepCopy()) }
            }
            signIn("13800000001")
        }
        // Seeding runs once here, and the same lambda is handed to retryFailedPage.
        seed()
        for ((screen, id, total) in listOf(Triple(HelpActivity::class.java, R.id.rcy_help_list, 25),
                Triple(MessageActivity::class.java, R.id.rcy_message_list, 22))) {
            val list = launch(screen).get().findViewById<RecyclerView>(id)
            // Only the first page of 20 loads before the retry.
            waitUntil { data(list).size == 20 }
            retryFailedPage(list, seed)
            // After the retried page arrives the list holds every seeded row: 25 topics or 22
            // messages.
            assertEquals(total, data(list).size)
        }
    }

    /** Mine → 设置, signed in as 小惠 in 杭州市. */
    private fun openSettings(): SettingActivity {
        // Signing in before the main screen launches lets the Mine tab open settings without a
        // login detour.
        signIn("13800000001")
        chooseCity("1", "杭州市")
        val main = launch(MainActivity::class.java).get()
        main.findViewById<View>(R.id.ll_mine).performClick()
        main.findViewById<View>(R.id.ll_my_setting).performClick()
        // The settings screen is launched from the intent the main screen started.
        return launch(SettingActivity::class.java, nextStarted(main)).get()
    }
}
