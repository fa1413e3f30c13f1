/*
 * Draws a red tab outline with four separately sized rounded corners and white text along a line
 * near the bottom, at an intrinsic 35 by 35 dp. withText and withRadius only store settings;
 * onBoundsChange turns the bounds into the outline and baseline paths and shrinks the text, and
 * draw only paints those stored paths. So the builders must run before the bounds are set, and the
 * bounds must be set before draw.
 */
package com.renvifen.core.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.renvifen.core.util.Utils;

public class BottomTabDrawable extends Drawable {
    private static int width = Utils.pixelsFromDp(35);
    private static int height = Utils.pixelsFromDp(35);

    private String text;
    private Path rectangle;
    private Path baseline;
    /**
     * Corner sizes packed into a Rect: left is top-left, top is top-right, right is bottom-right
     * and bottom is bottom-left. This matches the argument order of withRadius and the way
     * rectangleFromBounds reads them back. All four default to zero.
     */
    private Rect cornerRadius = new Rect();

    private final Paint paint = new Paint();
    private final TextPaint textPaint;

    public BottomTabDrawable() {
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5);
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);

        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Fontain.getDefaultFontFamily().getFont(Weight.FAT, Width.NORMAL, Slope.NORMAL).getTypeFace());
        textPaint.setTextSize(Utils.pixelsFromDp(7));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    public BottomTabDrawable withText(String text) {
        this.text = text;
        return this;
    }

    public BottomTabDrawable withRadius(int tL, int tR, int bR, int bL) {
        cornerRadius = new Rect(tL, tR, bR, bL);
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(rectangle, paint);
        // The text follows the baseline path with no horizontal or vertical offset, and the
        // centered alignment set in the constructor places it at the middle of that line.
        canvas.drawTextOnPath(text, baseline, 0, 0, textPaint);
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

    @Override
    protected void onBoundsChange(Rect bounds) {
        rectangle = rectangleFromBounds(bounds);
        baseline = baselineFromBounds(bounds);
        // Shrinks the text 1px at a time until it fits the bounds width. The width check stops the
        // loop on empty bounds, and the size check at 1px, where no size could fit. The size only
        // ever goes down, so later, wider bounds keep the smaller text.
        while (bounds.width() > 0 && textPaint.getTextSize() > 1 && textPaint.measureText(text) > bounds.width()) {
            textPaint.setTextSize(textPaint.getTextSize() - 1);
        }
    }

    private Path baselineFromBounds(Rect bounds) {
        Path baseline = new Path();
        // The line runs across the full width, one third of the height above the bottom; for
        // bounds from 0,0 to 60,30 it sits at y = 20.
        baseline.moveTo(bounds.left, bounds.bottom - (bounds.height() / 3));
        baseline.lineTo(bounds.right, bounds.bottom - (bounds.height() / 3));
        return baseline;
    }

    private Path rectangleFromBounds(Rect bounds) {
        int tL = cornerRadius.left;
        int tR = cornerRadius.top;
        int bR = cornerRadius.right;
        int bL = cornerRadius.bottom;

        // Two points per corner, each inset along one edge by that corner's size, listed clockwise
        // starting on the left edge below the top-left corner.
        Point[] p = new Point[]{
                new Point(bounds.left, bounds.top + tL),
                new Point(bounds.left + tL, bounds.top),
                new Point(bounds.right - tR, bounds.top),
                new Point(bounds.right, bounds.top + tR),
                new Point(bounds.right, bounds.bottom - bR),
                new Point(bounds.right - bR, bounds.bottom),
                new Point(bounds.left + bL, bounds.bottom),
                new Point(bounds.left, bounds.bottom - bL)};

        Path rectangle = new Path();
        rectangle.moveTo(p[0].x, p[0].y);
        // Each arc sweeps 90 degrees inside the square spanned by a corner's two points, so a size
        // of 20 gives a curve of radius 10. arcTo also adds a line from the current point to the
        // arc's start. The start angles 180, 270, 0 and 90 take the corners clockwise.
        rectangle.arcTo(fromPoints(p[0], p[1]), 180, 90);
        rectangle.lineTo(p[2].x, p[2].y);
        rectangle.arcTo(fromPoints(p[2], p[3]), 270, 90);
        rectangle.lineTo(p[4].x, p[4].y);
        rectangle.arcTo(fromPoints(p[4], p[5]), 0, 90);
        rectangle.lineTo(p[6].x, p[6].y);
        rectangle.arcTo(fromPoints(p[6], p[7]), 90, 90);
        rectangle.lineTo(p[0].x, p[0].y);
        rectangle.close();
        return rectangle;
    }

    /**
     * Orders the coordinates of two points into a RectF, since the corner point pairs run in
     * different directions.
     */
    private RectF fromPoints(Point a, Point b) {
        return new RectF(
                Math.min(a.x, b.x),
                Math.min(a.y, b.y),
                Math.max(a.x, b.x),
                Math.max(a.y, b.y)
        );
    }
}
