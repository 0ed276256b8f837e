/*
 * ViewGroup sized by its first child that places its second child just past its right edge, so
 * scrolling right by up to the menu's width reveals the menu. An item is open whenever scrollX is
 * non-zero. dragBy, smoothScrollTo, settle and close all move scrollX and cancel any running
 * animation first. OnSwipeItemTouchListener, added to a RecyclerView, targets the item under a
 * down touch and closes other open items. It claims horizontal drags past the touch slop, feeds
 * them to dragBy and calls settle on release.
 */
package com.mirero.store.huixiang.view

import android.animation.ValueAnimator
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup

/**
 * 左滑显示右侧菜单的条目：第一个子 View 是条目内容，第二个是右侧菜单
 */
class SwipeItemLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    private var animator: ValueAnimator? = null

    private val menuWidth: Int
        get() = if (childCount > 1) getChildAt(1).measuredWidth else 0

    val isOpen: Boolean
        get() = scrollX != 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val content = getChildAt(0)
        measureChild(content, widthMeasureSpec, heightMeasureSpec)
        val w = resolveSize(content.measuredWidth, widthMeasureSpec)
        val h = resolveSize(content.measuredHeight, heightMeasureSpec)
        setMeasuredDimension(w, h)
        // Re-measures the content at exactly the resolved size of the group, so it fills the whole
        // row.
        content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
        if (childCount > 1) {
            val menu = getChildAt(1)
            val lp = menu.layoutParams
            // A fixed menu width is used as given; MATCH_PARENT or WRAP_CONTENT is capped at the
            // row width.
            val mw = if (lp.width >= 0) MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) else MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST)
            menu.measure(mw, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        getChildAt(0).layout(0, 0, width, height)
        // The menu starts outside the visible area on the right and slides in as scrollX grows.
        if (childCount > 1) getChildAt(1).layout(width, 0, width + menuWidth, height)
    }

    /** 立即关闭 */
    fun close() {
        animator?.cancel()
        scrollTo(0, 0)
    }

    fun smoothScrollTo(x: Int) {
        animator?.cancel()
        animator = ValueAnimator.ofInt(scrollX, x).setDuration(200).apply {
            addUpdateListener { scrollTo(it.animatedValue as Int, 0) }
            start()
        }
    }

    internal fun dragBy(dx: Int) {
        animator?.cancel()
        // A rightward finger move (positive dx) lowers scrollX; the clamp keeps it between closed
        // and fully open.
        scrollTo((scrollX - dx).coerceIn(0, menuWidth), 0)
    }

    internal fun settle() {
        // Snaps open past halfway: with a 200px menu, scrollX 120 opens to 200 and scrollX 80
        // closes to 0.
        smoothScrollTo(if (scrollX > menuWidth / 2) menuWidth else 0)
    }

    /**
     * 把手势交给手指下的条目，并关闭其它已打开的条目
     */
    open class OnSwipeItemTouchListener(context: Context?) : RecyclerView.OnItemTouchListener {

        private val touchSlop = if (context != null) ViewConfiguration.get(context).scaledTouchSlop else 16
        private var target: SwipeItemLayout? = null
        private var downX = 0f
        private var downY = 0f
        private var lastX = 0f
        private var dragging = false

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = e.x
                    downY = e.y
                    lastX = e.x
                    dragging = false
                    // Only a SwipeItemLayout directly under the finger becomes the target.
                    target = rv.findChildViewUnder(e.x, e.y) as? SwipeItemLayout
                    var closed = false
                    for (i in 0 until rv.childCount) {
                        val child = rv.getChildAt(i)
                        if (child is SwipeItemLayout && child !== target && child.isOpen) {
                            child.smoothScrollTo(0)
                            closed = true
                        }
                    }
                    val t = target
                    // 点在已打开条目的内容部分：只关闭它
                    if (t != null && t.isOpen && e.x < t.right - t.scrollX) {
                        t.smoothScrollTo(0)
                        target = null
                        closed = true
                    }
                    // Returning true when an item was closed claims the gesture, so the down touch
                    // does not reach the list's children.
                    return closed
                }
                MotionEvent.ACTION_MOVE -> {
                    // Once a drag has started, keep intercepting; with no target, the gesture is
                    // left to the RecyclerView.
                    if (target == null || dragging) return dragging
                    val dx = Math.abs(e.x - downX)
                    val dy = Math.abs(e.y - downY)
                    // A horizontal move beyond the slop that is larger than the vertical one
                    // starts a drag. Vertical movement past the slop drops the target, so the list
                    // scrolls normally.
                    if (dx > touchSlop && dx > dy) {
                        dragging = true
                        lastX = e.x
                        // Stops the RecyclerView's parent from intercepting the rest of this drag.
                        rv.parent?.requestDisallowInterceptTouchEvent(true)
                    } else if (dy > touchSlop) {
                        target = null
                    }
                }
            }
            return dragging
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            val t = target ?: return
            when (e.actionMasked) {
                MotionEvent.ACTION_MOVE -> {
                    val dx = (e.x - lastX).toInt()
                    t.dragBy(dx)
                    // Only the whole pixels applied are added, so fractional movement carries over
                    // to the next move instead of being lost.
                    lastX += dx
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // A release without a drag leaves the item where it is; only a real drag snaps
                    // open or shut.
                    if (dragging) t.settle()
                    dragging = false
                    target = null
                }
            }
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    }
}
