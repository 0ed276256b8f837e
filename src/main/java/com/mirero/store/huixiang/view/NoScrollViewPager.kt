/*
 * ViewPager that neither intercepts nor consumes touches, so swipes never change the page; only
 * setCurrentItem from code does.
 */
package com.mirero.store.huixiang.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * 不能滑动切换的 ViewPager，只由代码切页
 */
class NoScrollViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    override fun onTouchEvent(ev: MotionEvent?): Boolean = false

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = false
}
