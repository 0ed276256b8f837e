/*
 * Shows five equal-width text items, numbered 1 to 5, and reports each click as a sort number plus
 * a mode. selected is the highlighted item, and priceMode is the price arrow state: 0 none, 1 up,
 * 2 down. refresh repaints the colours and the price arrow from these two values.
 */
package com.mirero.store.huixiang.view

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.mirero.store.huixiang.R

/**
 * 排序栏：1 综合、2 新品、3 销量、4 价格（mode 1 升序 / 2 降序）、5 筛选
 */
class SortSelectTitle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val items = ArrayList<TextView>()
    private var selected = 1
    private var priceMode = 0
    private var mOnSortSelectListener: OnSortSelectListener? = null

    fun interface OnSortSelectListener {
        fun onSortSelect(sort: Int, mode: Int)
    }

    init {
        orientation = HORIZONTAL
        arrayOf("综合", "新品", "销量", "价格", "筛选").forEachIndexed { i, name ->
            val tv = TextView(context)
            tv.text = name
            tv.textSize = 14f
            tv.gravity = Gravity.CENTER
            tv.setOnClickListener { onItemClick(i + 1) }
            addView(tv, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            items.add(tv)
        }
        refresh()
    }

    private fun onItemClick(sort: Int) {
        if (sort == 4) {
            // Price toggles: the first click, or a click after another item, gives 1, and repeated
            // clicks alternate 2, 1, 2.
            priceMode = if (priceMode == 1) 2 else 1
        } else if (sort != 5) {
            priceMode = 0
        }
        // Item 5 neither moves the highlight nor clears the price arrow, and it always reports
        // mode 0.
        if (sort != 5) selected = sort
        refresh()
        mOnSortSelectListener?.onSortSelect(sort, if (sort == 4) priceMode else 0)
    }

    private fun refresh() {
        items.forEachIndexed { i, tv ->
            tv.setTextColor(ContextCompat.getColor(context, if (i + 1 == selected) R.color.colorPrimary else R.color.text_dark))
        }
        val arrow = when (priceMode) {
            1 -> R.mipmap.ic_arrow_up_grey
            2 -> R.mipmap.ic_arrow_down_grey
            else -> 0
        }
        // Index 3 is the price item; resource 0 removes the arrow.
        items[3].setCompoundDrawablesWithIntrinsicBounds(0, 0, arrow, 0)
    }

    /** 不显示筛选 */
    fun hideFiltrate() {
        // Index 4 is the last item; once it is GONE, the remaining four items share the width.
        items[4].visibility = GONE
    }

    fun setVis(visibility: Int) {
        this.visibility = visibility
    }

    fun setOnSortSelectListener(mOnSortSelectListener: OnSortSelectListener) {
        this.mOnSortSelectListener = mOnSortSelectListener
    }
}
