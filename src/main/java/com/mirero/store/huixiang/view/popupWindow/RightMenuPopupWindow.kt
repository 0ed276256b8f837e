/*
 * Shows a small menu popup with two rows, inflated from a layout. Construction inflates the view,
 * finds both rows, sets size, focus and background, then wires the clicks. Callers register a
 * listener and call showAtBottom with an anchor. A tapped row notifies the listener and dismisses
 * the popup, and dismissal resets the host window's alpha to 1, so the context must be an
 * Activity.
 */
package com.mirero.store.huixiang.view.popupWindow

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.mirero.store.huixiang.R

class RightMenuPopupWindow @JvmOverloads constructor(
    private val mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PopupWindow(mContext, attrs, defStyleAttr) {

    /**
     * Assigned in init before initEvent reads them, so that call order must stay.
     */
    private val llTypeSelect: LinearLayout
    private val llCommoditySelect: LinearLayout

    init {
        val contentView = View.inflate(mContext, R.layout.pop_commodity_right_menu, null)
        this.contentView = contentView

        llTypeSelect = contentView.findViewById(R.id.ll_type_select)
        llCommoditySelect = contentView.findViewById(R.id.ll_commodity_select)

        initWindow()
        initEvent()
    }

    private fun initWindow() {
        // Width is 35% of the screen width, truncated to whole pixels.
        val dm = mContext.resources.displayMetrics

        //设置弹窗大小
        width = (dm.widthPixels * 0.35).toInt()
        height = ViewGroup.LayoutParams.WRAP_CONTENT


        // Focusable plus outside-touchable lets a tap outside the popup close it, which also runs
        // the dismiss listener.
        isFocusable = true
        isOutsideTouchable = true
        update()
        //显示时背景设置为透明
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        setOnDismissListener {
            //退出时恢复窗口背景不透明
            backgroundAlpha(mContext as Activity, 1f)
        }
    }

    private fun initEvent() {
        // With no listener set, the safe call skips it and the row still dismisses the popup.
        llTypeSelect.setOnClickListener {
            mOnRightMenuSelectListener?.onTypeManage()
            dismiss()
        }

        llCommoditySelect.setOnClickListener {
            mOnRightMenuSelectListener?.onCommodityManage()
            dismiss()
        }
    }

    private fun backgroundAlpha(context: Activity, bgAlpha: Float) {
        val lp = context.window.attributes
        lp.alpha = bgAlpha
        context.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Writing the attributes back is what applies the new alpha to the window.
        context.window.attributes = lp
    }


    fun showAtBottom(view: View) {
        // Centers the popup under the anchor. With a 1080px screen the width is 378px, so a 400px
        // anchor gives 11px. A popup wider than the anchor gives a negative value, a leftward
        // shift.
        val xOffset = (view.width - width) / 2
        // Places the popup 10 pixels below the anchor's bottom edge.
        val yOffset = 10
        this.showAsDropDown(
            view, xOffset,

            yOffset
        )


    }

    interface OnRightMenuSelectListener {
        fun onTypeManage()
        fun onCommodityManage()
    }

    private var mOnRightMenuSelectListener: OnRightMenuSelectListener? = null
    /**
     * Holds one listener, and a later call replaces the earlier one.
     */
    fun setOnRightMenuSelectListener(mOnRightMenuSelectListener: OnRightMenuSelectListener) {
        this.mOnRightMenuSelectListener = mOnRightMenuSelectListener

    }
}
