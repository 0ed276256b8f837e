// Stand-in for BadgeView (q.rorbin:badgeview, not served by any registry): a red number badge drawn in
// the top-right corner of the bound view (in its overlay, so it follows the view); hidden while the
// number is 0, "99+" above 99.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

public class QBadgeView extends Drawable implements Badge {
    private final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int number, alpha = 255;

    public QBadgeView(Context context) {
        this.context = context;
        paint.setTextAlign(Paint.Align.CENTER);
        setBadgeTextSize(11, true);
    }

    public Badge bindTarget(View target) {
        setBounds(0, 0, target.getWidth(), target.getHeight());
        target.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> setBounds(0, 0, r - l, b - t));
        // The badge is drawn in the target's overlay here, while the library's bindTarget swaps
        // the target in its parent for a container holding the target and a badge view.
        target.getOverlay().add(this);
        return this;
    }

    @Override
    public Badge setBadgeNumber(int badgeNum) {
        number = badgeNum;
        invalidateSelf();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        paint.setTextSize(isSpValue ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                context.getResources().getDisplayMetrics()) : size);
        invalidateSelf();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        // A negative number draws nothing here, while the library's QBadgeView draws a plain dot
        // with no text for it.
        if (number <= 0) return;
        String text = number > 99 ? "99+" : String.valueOf(number);
        float h = paint.getTextSize() * 1.4f, w = Math.max(h, paint.measureText(text) + h / 2);
        RectF r = new RectF(getBounds().right - w, getBounds().top, getBounds().right, getBounds().top + h);
        paint.setColor(Color.RED);
        paint.setAlpha(alpha);
        canvas.drawRoundRect(r, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        canvas.drawText(text, r.centerX(), r.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
