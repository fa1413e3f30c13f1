/*
 * Draws a red triangle filling the upper-left half of its bounds, optionally with a rounded
 * top-left corner, and white text running along the diagonal. withText and withRadius must be
 * called before the bounds are set, because onBoundsChange builds the triangle and baseline paths
 * and fits the text, and draw only paints those stored paths.
 */
package com.renvifen.core.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.renvifen.core.util.Utils;

public class CornerTabDrawable extends Drawable {
    private static int width = Utils.pixelsFromDp(35);
    private static int height = Utils.pixelsFromDp(35);

    private String text;
    private Path triangle;
    private Path baseline;
    private int cornerRadius;

    private final Paint paint = new Paint();
    private final TextPaint textPaint;

    public CornerTabDrawable() {
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5);
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);

        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Fontain.getDefaultFontFamily().getFont(Weight.FAT, Width.NORMAL, Slope.NORMAL).getTypeFace());
        textPaint.setTextSize(Utils.pixelsFromDp(9));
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

    public CornerTabDrawable withText(String text) {
        this.text = text;
        return this;
    }

    public CornerTabDrawable withRadius(int radius) {
        this.cornerRadius = radius;
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(triangle, paint);
        // The negative vertical offset of 4 dp lifts the text off the diagonal toward the
        // triangle's filled side.
        canvas.drawTextOnPath(text, baseline, 0, -Utils.pixelsFromDp(4), textPaint);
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
        triangle = triangleFromBounds(bounds);
        baseline = baselineFromBounds(bounds);
        // Shrinks the text 1px at a time until it is no longer than 70 percent of the diagonal.
        // For 100 by 100 bounds the diagonal is about 141px, so the text must fit in about 99px.
        // The size only goes down, so larger bounds later keep the smaller text.
        while (bounds.width() > 0 && textPaint.measureText(text) > new PathMeasure(baseline, false).getLength() * 0.7f) {
            textPaint.setTextSize(textPaint.getTextSize() - 1);
        }
    }

    private Path baselineFromBounds(Rect bounds) {
        Path baseline = new Path();
        baseline.moveTo(bounds.left, bounds.bottom);
        // The diagonal runs from the bottom-left corner to the top-right corner, and it is also
        // the triangle's long edge.
        baseline.lineTo(bounds.right, bounds.top);
        return baseline;
    }

    private Path triangleFromBounds(Rect bounds) {
        Path triangle = new Path();
        // With a radius, the arc's oval spans radius by radius at the top-left corner, so the
        // curve has half that radius. arcTo adds a line along the left edge from the start point
        // to the arc's start.
        if (cornerRadius > 0) {
            triangle.moveTo(bounds.left, bounds.top + cornerRadius);
            triangle.arcTo(new RectF(bounds.left,
                    bounds.top,
                    bounds.left + cornerRadius,
                    bounds.top + cornerRadius), 180, 90);
        }
        else {
            triangle.moveTo(bounds.left, bounds.top);
        }
        triangle.lineTo(bounds.right, bounds.top);
        triangle.lineTo(bounds.left, bounds.bottom);
        triangle.close();
        return triangle;
    }
}
