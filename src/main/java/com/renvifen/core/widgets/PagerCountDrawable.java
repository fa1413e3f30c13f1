/*
 * Draws a row of dots, one per page, with the dot at ordinal in green and the rest in light gray.
 * The paints and sizes are static and shared by every instance, and each instance holds only the
 * selected index and the dot count.
 */
package com.renvifen.core.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.renvifen.core.util.Utils;

public class PagerCountDrawable extends Drawable {
    public static final int COLOR = Color.parseColor("#31ab2e");

    private static final Paint SELECTED = new Paint();
    private static final Paint UNSELECTED;

    private static final int WIDTH;
    private static final int SPACE;

    private final int ordinal;
    private final int total;

    static {
        SELECTED.setStyle(Paint.Style.FILL);
        SELECTED.setColor(COLOR);
        SELECTED.setAntiAlias(true);

        UNSELECTED = new Paint();
        UNSELECTED.setStyle(Paint.Style.FILL);
        UNSELECTED.setColor(Color.LTGRAY);
        UNSELECTED.setAntiAlias(true);

        WIDTH = Utils.pixelsFromDp(15);
        SPACE = Utils.pixelsFromDp(9);
    }

    @Override
    public int getIntrinsicWidth() {
        // The width is total dots of WIDTH plus one SPACE gap between each pair of neighbours; for
        // 3 pages that is 3 × 15 + 2 × 9 = 63 dp.
        return WIDTH * total + (SPACE * (total - 1));
    }

    @Override
    public int getIntrinsicHeight() {
        return WIDTH;
    }

    public PagerCountDrawable(int ordinal, int total) {
        this.ordinal = ordinal;
        this.total = total;
    }

    @Override
    public void draw(Canvas canvas) {
        // Dots are laid out from the canvas origin, not from the bounds, and each sits in a WIDTH
        // square with radius WIDTH / 2. An ordinal outside 0 to total - 1 leaves every dot gray.
        for (int i = 0; i < total; i++) {
            int left = (WIDTH + SPACE) * i;
            Rect rect = new Rect(left, 0, WIDTH + left, WIDTH);
            Paint paint = i == ordinal ? SELECTED : UNSELECTED;
            canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
