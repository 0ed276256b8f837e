/*
 * GridLayoutManager with vertical scrolling turned off, so the RecyclerView never scrolls
 * vertically itself.
 */
package com.mirero.store.huixiang.view

import android.content.Context
import android.support.v7.widget.GridLayoutManager

/**
 * 不能竖向滚动的 GridLayoutManager
 */
class NoScrollGridManager(context: Context?, spanCount: Int) : GridLayoutManager(context, spanCount) {

    override fun canScrollVertically(): Boolean = false
}
