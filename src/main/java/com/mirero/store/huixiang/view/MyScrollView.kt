/*
 * ScrollView that passes each new vertical scroll offset to one OnScrollListener.
 */
package com.mirero.store.huixiang.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * 滚动时把 scrollY 报给监听者
 */
class MyScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {

    private var mOnScrollListener: OnScrollListener? = null

    fun interface OnScrollListener {
        fun onScroll(scrollY: Int)
    }

    fun setOnScrollListener(mOnScrollListener: OnScrollListener) {
        this.mOnScrollListener = mOnScrollListener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // t is the new scrollY; horizontal offsets are not reported, and changes before a listener
        // is set are dropped.
        mOnScrollListener?.onScroll(t)
    }
}
