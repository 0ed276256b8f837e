package com.mirero.store.huixiang.start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.mirero.store.huixiang.GuideActivity
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.modules.home.MainActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import shopserver.ShopServer
import java.io.File
import kotlin.system.exitProcess

/**
 * The README's start command: the app in its host. Starts the backend stand-in, launches GuideActivity (App comes
 * from the manifest), agrees to the agreement, opens the MainActivity it starts, prints what the screens show and
 * saves a screenshot. Not a test: surefire skips the name; main() runs it under Robolectric.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val server = ShopServer.start(18080)
        try {
            val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().visible().get()
            settle(500)
            val agreement = ShadowDialog.getLatestDialog()
            println("== GuideActivity: dialog")
            shown(agreement.window!!.decorView).forEach(::println)
            println("-- click 同意")
            agreement.findViewById<View>(R.id.tv_agree).performClick()
            val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(guide).nextStartedActivity)
                .setup().visible().get()
            settle(3000)
            println("== MainActivity: home tab")
            shown(main.window.decorView).forEach(::println)
            val root = main.window.decorView
            val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(shot))
            val file = File("target/start-home.png").absoluteFile
            file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: $file")
        } finally {
            server.stop()
        }
    }

    /** Lets the network answers arrive and runs what they post. */
    private fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The texts on screen: shown, not transparent, inside the window. */
    private fun shown(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v.visibility != View.VISIBLE || v.alpha == 0f || !v.getGlobalVisibleRect(Rect())) return out
        if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) shown(v.getChildAt(i), out)
        return out
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            val result = JUnitCore.runClasses(StartApp::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
