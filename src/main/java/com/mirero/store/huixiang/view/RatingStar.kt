/*
 * Draws five five-pointed stars evenly across the view's width and lets touches choose a rating
 * from 0 to 5. The star setter clamps the value and redraws. onDraw fills stars whose index is
 * below star in the primary colour and the rest in grey. onTouchEvent maps the finger's x to a
 * count and notifies the listener only when the count changes.
 */
package com.mirero.store.huixiang.view

import android.content.Context
import android.support.v4.content.ContextCompat
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.mirero.store.huixiang.R

/**
 * 五星评分：点按或拖动选择 0~5 星
 */
class RatingStar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private val onColor = ContextCompat.getColor(context, R.color.colorPrimary)
    private val offColor = ContextCompat.getColor(context, R.color.text_grey)
    private var mOnStarChangeListener: OnStarChangeListener? = null

    /**
     * Setting star from code redraws but does not notify the listener; only touches do.
     */
    var star: Int = 0
        set(value) {
            // Clamping keeps the number of lit stars within 0 to 5 whatever value is assigned.
            field = value.coerceIn(0, 5)
            invalidate()
        }

    interface OnStarChangeListener {
        fun onStarChange(star: Int)
    }

    fun setOnStarChangeListener(mOnStarChangeListener: OnStarChangeListener) {
        this.mOnStarChangeListener = mOnStarChangeListener
    }

    override fun onDraw(canvas: Canvas) {
        val cell = width / 5f
        // The outer radius is 90% of half the smaller of cell width and view height, so each star
        // fits inside its cell.
        val r = Math.min(cell, height.toFloat()) / 2 * 0.9f
        for (i in 0 until 5) {
            paint.color = if (i < star) onColor else offColor
            path.reset()
            for (p in 0 until 10) {
                // Ten points alternate between the outer radius and 40% of it, spaced 36 degrees
                // apart, starting straight up at -90 degrees.
                val len = if (p % 2 == 0) r else r * 0.4f
                val angle = Math.PI / 5 * p - Math.PI / 2
                val x = cell * i + cell / 2 + (len * Math.cos(angle)).toFloat()
                val y = height / 2f + (len * Math.sin(angle)).toFloat()
                if (p == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            path.close()
            canvas.drawPath(path, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                // Stops a scrolling parent from taking over the touch while the rating is being
                // dragged.
                parent?.requestDisallowInterceptTouchEvent(true)
                // Rounds up the touched fraction times 5. On a 500px view, x 120 gives 1.2, so 2
                // stars; x 0 gives 0 stars; x past the right edge clamps to 5.
                val selected = Math.ceil((event.x / width * 5).toDouble()).toInt().coerceIn(0, 5)
                if (selected != star) {
                    star = selected
                    mOnStarChangeListener?.onStarChange(star)
                }
            }
        }
        return true
    }
}
