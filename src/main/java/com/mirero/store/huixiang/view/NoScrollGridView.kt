/*
 * GridView that measures itself tall enough to show every row, for use inside a scrolling parent.
 */
package com.mirero.store.huixiang.view

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/**
 * 不滚动、显示全部行的 GridView（放在 ScrollView 或列表里）
 */
class NoScrollGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : GridView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Int.MAX_VALUE shr 2 is the largest size a MeasureSpec can carry; with AT_MOST, GridView
        // measures all its rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
