// Stand-in for LoopView (com.weigan:loopview, not served by any registry): a wheel that shows its items,
// scrolls them by dragging, snaps to the item nearest the centre line and reports that item's index.
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * offset holds the index on the centre line. Each move adds the finger's travel in rows, clamped
 * to the items. Up or cancel rounds it, but a tap, an up within a quarter row of the down point,
 * first shifts it by the tapped row's distance from the centre.
 */
public class LoopView extends View {
    private static final int VISIBLE_ROWS = 7;
    private static final int SELECTED_COLOR = 0xFF333333, ITEM_COLOR = 0xFFAAAAAA;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;
    private final float rowHeight;
    private List<String> items = new ArrayList<>();
    private float offset; // index shown on the centre line; fractional while dragging
    private float lastY, downY;

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        rowHeight = textSize * 2.4f;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setItems(List<String> items) {
        this.items = new ArrayList<>(items);
        offset = 0;
        invalidate();
    }

    public int getSelectedItem() {
        return Math.round(offset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rowHeight * VISIBLE_ROWS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centre = getHeight() / 2f;
        paint.setColor(0xFFDDDDDD);
        canvas.drawLine(0, centre - rowHeight / 2, getWidth(), centre - rowHeight / 2, paint);
        canvas.drawLine(0, centre + rowHeight / 2, getWidth(), centre + rowHeight / 2, paint);
        int selected = getSelectedItem();
        for (int i = 0; i < items.size(); i++) {
            float y = centre + (i - offset) * rowHeight;
            if (y < -rowHeight || y > getHeight() + rowHeight) continue;
            paint.setColor(i == selected ? SELECTED_COLOR : ITEM_COLOR);
            paint.setTextSize(i == selected ? textSize * 1.1f : textSize);
            canvas.drawText(items.get(i), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Unlike the library's wheel, which wraps from the last item to the first unless
                // looping is turned off, this stub stops at both ends and has no fling.
                offset = clamp(offset + (lastY - event.getY()) / rowHeight);
                break;
            default: // up or cancel: settle on the nearest item; a tap picks the row tapped
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(event.getY() - downY) < rowHeight / 4)
                    offset += (event.getY() - getHeight() / 2f) / rowHeight;
                offset = clamp(Math.round(offset));
                break;
        }
        lastY = event.getY();
        invalidate();
        return true;
    }

    /** The index kept within the items (0 when there are none). */
    private float clamp(float index) {
        return Math.max(0, Math.min(items.size() - 1, index));
    }
}
