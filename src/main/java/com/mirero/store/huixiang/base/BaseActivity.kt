/*
 * Base for screens. onCreate runs initView, then builds the shared title bar from getTitleType.
 * onResume re-registers the screen as the token-expiry listener. On expiry, MainActivity shows its
 * first page and reloads its data itself, while any other screen posts ComeHomeEvent(0) and starts
 * MainActivity.
 */
package com.mirero.store.huixiang.base

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.melbera.lib.base.MyBaseActivity
import com.melbera.lib.manager.TokenLoseEfficacy
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.event.ComeHomeEvent
import com.mirero.store.huixiang.modules.home.MainActivity
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

abstract class BaseActivity : MyBaseActivity(), TokenLoseEfficacy.OnTokenLoseEfficacyListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initTitle looks up title views with findViewById, so it runs after super.onCreate and
        // initView.
        initView()
        initTitle()
    }

    override fun onResume() {
        super.onResume()
        // Registering on each resume makes the screen currently in front the most recent one
        // registered.
        TokenLoseEfficacy.getInstance().setOnTokenLoseEfficacyListener(this)
    }

    /**
     * A re-created screen gets its old pager pages back from the fragment manager, and a
     * FragmentPagerAdapter shows those (it asks getItem only for a page not found by its tag), so
     * [pages] holds them in place of the new ones.
     */
    @Suppress("UNCHECKED_CAST")
    protected fun <T : Fragment> keepRestoredPages(pagerId: Int, pages: MutableList<T>) {
        for (i in pages.indices) {
            // The tag follows FragmentPagerAdapter's naming, so page 2 of the pager is looked up
            // as "android:switcher:<pagerId>:2"; positions with nothing restored keep the new
            // fragment.
            val restored = supportFragmentManager.findFragmentByTag("android:switcher:$pagerId:$i")
            if (restored != null) pages[i] = restored as T
        }
    }

    private fun initTitle() {
        // A null title skips everything, including the back handler.
        val publicTitle = getTitleType() ?: return
        when (publicTitle.type) {
            //普通标题
            1 -> {
                ImmersionBar.with(this).statusBarDarkFont(true).titleBar(findViewById<Toolbar>(R.id.public_title)).init()
                findViewById<TextView>(R.id.tv_public_title).text = publicTitle.title
                findViewById<TextView>(R.id.tv_public_right).text = publicTitle.right
            }
            //搜索框
            2 -> {
                ImmersionBar.with(this).statusBarDarkFont(true).titleBar(findViewById<Toolbar>(R.id.public_title)).init()
                findViewById<LinearLayout>(R.id.ll_public_search).visibility = View.VISIBLE
                // The search layout ignores title and right and always uses this fixed text.
                findViewById<TextView>(R.id.tv_public_right).text = "搜索"
            }
            //带编辑的标题
            3 -> {
                ImmersionBar.with(this).statusBarDarkFont(true).titleBar(findViewById<Toolbar>(R.id.public_title)).init()
                findViewById<TextView>(R.id.tv_public_title).text = publicTitle.title
                findViewById<TextView>(R.id.tv_public_right).text = publicTitle.right
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
                findViewById<TextView>(R.id.tv_public_right).setTextColor(Color.parseColor(publicTitle.rightTextColor))
            }
            //带编辑的图片标题
            4 -> {
                ImmersionBar.with(this).statusBarDarkFont(true).titleBar(findViewById<Toolbar>(R.id.public_title)).init()
                findViewById<TextView>(R.id.tv_public_title).text = publicTitle.title
                findViewById<ImageView>(R.id.iv_public_right).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_public_right).setImageResource(publicTitle.rightImg)
                findViewById<TextView>(R.id.tv_public_right).text = publicTitle.right
                findViewById<TextView>(R.id.tv_public_right).setTextColor(Color.parseColor(publicTitle.rightTextColor))
            }
        }

        // Every nonzero type, even one outside 1–4, gets the back handler; type 0 gets none.
        if (publicTitle.type != 0) {
            findViewById<LinearLayout>(R.id.ll_public_back).setOnClickListener {
                finish()
            }
        }
    }

    abstract fun getTitleType(): PublicTitleData?

    /**
     * @param type        1、普通标题 type不为零
     * 2、普通搜索框
     * 3、带编辑的标题
     * 4、带编辑的图片标题
     */
    class PublicTitleData(var type: Int, var title: String, var right: String, var rightImg: Int, var rightTextColor: String) {
        // The constructors chain, so PublicTitleData(1, "T") yields right "", rightImg 0 and
        // rightTextColor "#333333".
        constructor(type: Int, title: String) : this(type, title, "")
        constructor(type: Int, title: String, right: String) : this(type, title, right, 0)
        constructor(type: Int, title: String, right: String, rightImg: Int) : this(type, title, right, rightImg, "#333333")
    }

    /**
     * token失效
     */
    override fun onTokenLoseEfficacy() {
        if (this is MainActivity) {
            showPager(0)
            reLoadPagerData()
            return
        }

        EventBus.getDefault().post(ComeHomeEvent(0))
        startActivity<MainActivity>()
    }
}
