/*
 * Draws a filled oval chat bubble with a triangular tail and a centered count, at a fixed size set
 * from dp constants. The constructor builds the oval and both tail paths once. setCount and
 * setLeftOriented only change fields that draw() reads, and both return this for chaining.
 */
package com.renvifen.core.invite.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.renvifen.core.util.Utils;

public class ChatBubbleDrawable extends Drawable {

    final private Paint paint;
    final private TextPaint textPaint;
    /**
     * These pixel sizes are computed once when the class loads. The oval and tails fill width x
     * height, and offset is added only to the reported intrinsic height.
     */
    private static int width = Utils.pixelsFromDp(30);
    private static int height = Utils.pixelsFromDp(22);
    private static int offset = Utils.pixelsFromDp(5);
    final private RectF oval;
    final private Path leftPath;
    final private Path rightPath;
    private int count;
    private boolean leftOriented;

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height + offset;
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

    public ChatBubbleDrawable(int bgColor, int textColor) {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5);
        paint.setColor(bgColor);
        paint.setAntiAlias(true);
        textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Fontain.getDefaultFontFamily().getFont(Weight.FAT, Width.NORMAL, Slope.NORMAL).getTypeFace());
        textPaint.setTextSize(Utils.pixelsFromDp(15));

        final RectF oval = new RectF(0, 0, width, height);
        final float centerX = oval.centerX();
        final float centerY = oval.centerY();
        // Each tail is a triangle from a bottom corner to a vertical edge at the center that spans
        // 6 × height/8, three quarters of the height. The part inside the oval is hidden because
        // it uses the same fill paint.
        final float arrowWidth = height / 8f;

        this.leftPath = new Path();
        leftPath.moveTo(0, height);
        leftPath.lineTo(centerX, centerY + arrowWidth * 3);
        leftPath.lineTo(centerX, centerY - arrowWidth * 3);
        leftPath.close();

        this.rightPath = new Path();
        rightPath.moveTo(width, height);
        rightPath.lineTo(centerX, centerY + arrowWidth * 3);
        rightPath.lineTo(centerX, centerY - arrowWidth * 3);
        rightPath.close();

        this.oval = oval;

    }

    public ChatBubbleDrawable setCount(int count) {
        this.count = count;
        return this;
    }

    public ChatBubbleDrawable setLeftOriented(boolean orientation) {
        this.leftOriented = orientation;
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        // The oval and the tail come first, so the count text is drawn on top of both.
        canvas.drawOval(oval, paint);
        drawTriangle(canvas);
        final String countText = "" + count;
        final float textSize = textPaint.measureText(countText);
        // x centers the measured text width. y puts the baseline 0.35 of the text size below the
        // middle, so a height of 44 px and a size of 30 px give y = 22 + 10.5 = 32.5.
        float x = width / 2 - textSize / 2;
        float y = height / 2 + (textPaint.getTextSize() * .7f) / 2;
        canvas.drawText(countText, x, y, textPaint);
    }

    private void drawTriangle(Canvas canvas) {
        final Path path = leftOriented ? leftPath : rightPath;
        canvas.drawPath(path, paint);
    }
}
