/*
 * Sends HXPresent.getServicePhone to a loopback HttpServer on port 18080, which answers every path
 * with the JSON held in reply and records the request's Authorization header, then checks which
 * TestView callback the answer reaches. start stores the token t0k before each test, and each test
 * sets reply before it calls getServicePhone. getServicePhone then pumps the main looper until the
 * chosen condition holds or ten seconds pass.
 */
package com.mirero.store.huixiang.net.present

import android.content.Context
import android.content.ContextWrapper
import android.os.Looper
import com.melbera.lib.commonutils.SharedPreferencesUtil
import com.melbera.lib.manager.TokenLoseEfficacy
import com.mirero.store.huixiang.net.contract.HXContract
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

/**
 * BaseObserver's branches, reached through HXPresent against a loopback server on the api_base_url port.
 */
@RunWith(RobolectricTestRunner::class)
class HXPresentTest {
    private lateinit var server: HttpServer
    private lateinit var view: TestView
    private var reply = ""
    private var authorization: String? = null

    /**
     * Each callback becomes one string in heard, so the assertions check both which callbacks
     * fired and how many times.
     */
    private class TestView(base: Context) : ContextWrapper(base), HXContract.View {
        val heard = mutableListOf<String>()
        override fun onSuccess(flag: String?, data: Any?) { heard += "$flag $data" }
        override fun onFailed(errorMsg: String?, isRefreshList: Boolean) { heard += "failed $errorMsg" }
        override fun onNetError(isRefreshList: Boolean) { heard += "net error $isRefreshList" }
    }

    @Before
    fun start() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 18080), 0)
        // The HTTP status is always 200, so which branch runs depends only on the code field
        // inside reply.
        server.createContext("/") { ex ->
            authorization = ex.requestHeaders.getFirst("Authorization")
            val body = reply.toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        view = TestView(RuntimeEnvironment.getApplication())
        // The 200 test expects this token back as "Bearer t0k", and the 401 test expects it to be
        // cleared.
        SharedPreferencesUtil.putUserString(view, "token", "t0k")
    }

    @After
    fun stop() = server.stop(0)

    /** Asks for the service phone and runs the main looper until the answer has been delivered. */
    private fun getServicePhone(delivered: () -> Boolean = { view.heard.isNotEmpty() }) {
        HXPresent(view).getServicePhone()
        val deadline = System.currentTimeMillis() + 10_000
        // idle only runs tasks already posted to the main looper, and the answer comes from
        // another thread, so the loop keeps idling and sleeping until that answer has been posted.
        while (!delivered() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun code200ReachesOnSuccessWithTheFlag() {
        reply = """{"code":200,"message":"","data":"400-800-1234"}"""
        getServicePhone()
        assertEquals(listOf("${HXContract.GETSERVICEPHONE} 400-800-1234"), view.heard)
        assertEquals("Bearer t0k", authorization)
    }

    @Test
    fun code401ClearsTheUserStoreAndFiresTokenLoss() {
        var lost = false
        TokenLoseEfficacy.getInstance().setOnTokenLoseEfficacyListener { lost = true }
        reply = """{"code":401,"message":"登录已失效"}"""
        // A 401 reaches no view method, so the wait watches the token-loss listener; waiting on
        // heard would run the full ten seconds.
        getServicePhone { lost }
        assertTrue(lost)
        assertEquals("", SharedPreferencesUtil.getUserString(view, "token"))
        assertEquals(emptyList<String>(), view.heard)
    }

    @Test
    fun otherCodeReachesOnFailedWithTheServersMessage() {
        reply = """{"code":500,"message":"服务器繁忙"}"""
        getServicePhone()
        assertEquals(listOf("failed 服务器繁忙"), view.heard)
    }

    @Test
    fun refusedConnectionIsANetworkError() {
        // With the server stopped first, the connection is refused, and the view is expected to
        // get onNetError with isRefreshList true.
        server.stop(0)
        getServicePhone()
        assertEquals(listOf("net error true"), view.heard)
    }
}
