/*
 * Stacks a tab bar above a frame that layers the content view, a mask that closes the menu on tap,
 * and a container of filter views. Call one setDropDownMenu overload once. setUp then wires each
 * tab: a click opens the filter view with the same index, or closes it if it is already open.
 * current holds the open index or -1, and openMenu, closeMenu and setTabText all depend on it. Tab
 * colour and text change only for tabs that are TextViews.
 */
package com.mirero.store.huixiang.view

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.mirero.store.huixiang.R

/**
 * 下拉筛选菜单：顶部标签栏，点标签在内容上方展开对应的筛选 View
 */
class DropDownMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val tabBar = LinearLayout(context)
    private val container = FrameLayout(context)
    private val popupContainer = FrameLayout(context)
    private val maskView = View(context)
    private val tabs = ArrayList<View>()
    private var current = -1

    init {
        orientation = VERTICAL
        tabBar.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        // The tab bar is 44dp tall, converted to pixels with the screen density.
        addView(tabBar, LayoutParams(LayoutParams.MATCH_PARENT, (44 * resources.displayMetrics.density).toInt()))
        // Zero height with weight 1 gives the content frame all the height left below the tab bar.
        addView(container, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
    }

    /** 文字标签，每个标签对应一个筛选 View */
    fun setDropDownMenu(tabTexts: List<String>, popupViews: List<View>, contentView: View) {
        val tabViews = tabTexts.map {
            val tv = TextView(context)
            tv.text = it
            tv.textSize = 14f
            tv.gravity = Gravity.CENTER
            tv.setTextColor(ContextCompat.getColor(context, R.color.text_dark))
            tabBar.addView(tv, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            tv
        }
        setUp(tabViews, popupViews, contentView)
    }

    /** 页面上已有的一个标签 View */
    fun setDropDownMenu(tabView: View, popupView: View, contentView: View) {
        // The caller's own tab lives elsewhere on the page, so the built-in bar is hidden.
        // setTabColor and setTabText reach that tab only if it is a TextView.
        tabBar.visibility = GONE
        setUp(listOf(tabView), listOf(popupView), contentView)
    }

    private fun setUp(tabViews: List<View>, popupViews: List<View>, contentView: View) {
        container.addView(contentView, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        maskView.setBackgroundColor(0x88000000.toInt())
        maskView.visibility = GONE
        maskView.setOnClickListener { closeMenu() }
        container.addView(maskView, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        popupContainer.visibility = GONE
        // Added after the mask, so the filter views draw above it, anchored at the top of the
        // content.
        container.addView(popupContainer, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        popupViews.forEach {
            it.visibility = GONE
            popupContainer.addView(it, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
        tabViews.forEachIndexed { i, tab ->
            tabs.add(tab)
            // Tab i opens the i-th popup view, so tabs and popup views must be given in the same
            // order.
            tab.setOnClickListener { if (current == i) closeMenu() else openMenu(i) }
        }
    }

    private fun openMenu(position: Int) {
        // Children are indexed in the order setUp added the popup views; only the chosen one is
        // shown.
        for (i in 0 until popupContainer.childCount) {
            popupContainer.getChildAt(i).visibility = if (i == position) VISIBLE else GONE
        }
        popupContainer.visibility = VISIBLE
        maskView.visibility = VISIBLE
        // On the first open, current is -1 and getOrNull turns this reset into a no-op.
        setTabColor(current, R.color.text_dark)
        current = position
        setTabColor(current, R.color.colorPrimary)
    }

    private fun setTabColor(position: Int, color: Int) {
        (tabs.getOrNull(position) as? TextView)?.setTextColor(ContextCompat.getColor(context, color))
    }

    /** 设置当前展开标签的文字 */
    fun setTabText(text: String) {
        (tabs.getOrNull(current) as? TextView)?.text = text
    }

    fun closeMenu() {
        // With nothing open there is nothing to reset, so repeated calls and extra mask taps do
        // nothing.
        if (current == -1) return
        popupContainer.visibility = GONE
        maskView.visibility = GONE
        setTabColor(current, R.color.text_dark)
        current = -1
    }
}
