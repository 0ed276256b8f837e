/*
 * LinearLayoutManager with vertical scrolling turned off, so the RecyclerView never scrolls
 * vertically itself.
 */
package com.mirero.store.huixiang.view

import android.content.Context
import android.support.v7.widget.LinearLayoutManager

/**
 * 不能竖向滚动的 LinearLayoutManager
 */
class NoScrollLayoutManager(context: Context?) : LinearLayoutManager(context) {

    override fun canScrollVertically(): Boolean = false
}
