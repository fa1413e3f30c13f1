/*
 * Sizes the paint on each bounds change, then draws the bitmap with one or two uppercased lines
 * centered on the bounds' center. withTopText must be called before bounds are set, because both
 * onBoundsChange and draw use the top text; the bottom text is optional. The fitting loop drops
 * the text size one pixel at a time until every present line is at most 80% of the width. It never
 * enlarges the text again.
 */
package com.renvifen.core.invite.widgets;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.renvifen.core.Res;
import com.renvifen.core.util.Utils;
import com.renvifen.yahtzee.R;

import java.util.Arrays;
import java.util.List;

/**
 * A base class for a drawable that has text centered inside a bitmap. This class supports 1 or 2 lines of text. If
 * two lines, then they are stacked in Y and line height is derived from the font's ascent and descent.
 */
public class AchievementCenterDrawable extends BitmapDrawable {

    TextPaint textPaint = new TextPaint();
    String topText, bottomText;

    public AchievementCenterDrawable(Context context, int drawableId) {
        super(context.getResources(), BitmapFactory.decodeResource(context.getResources(), drawableId));

        textPaint.setColor(Res.getColor(R.color.fragment_achievements_entry_icon_text));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Fontain.getFontFamily("MuseoSlab").getFont(Weight.FAT, Width.NORMAL, Slope.NORMAL).getTypeFace());
        textPaint.setTextSize(Utils.pixelsFromDp(12));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public AchievementCenterDrawable withTopText(String topText) {
        this.topText = topText.toUpperCase();
        return this;
    }

    public AchievementCenterDrawable withBottomText(String bottomText) {
        this.bottomText = bottomText.toUpperCase();
        return this;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        while ((bounds.width() > 0) &&
                (this.textPaint.measureText(this.topText) > bounds.width() * 0.8f ||
                        (this.bottomText != null && this.textPaint.measureText(this.bottomText) > bounds.width() * 0.8f))) {

            this.textPaint.setTextSize(this.textPaint.getTextSize() - 1);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // With zero offsets the square shares the bounds' center, and that center is all draw uses
        // from it.
        RectF square = square(getBounds(), 0, 0);

        float lineHeight = this.textPaint.descent() - this.textPaint.ascent();
        // The first baseline sits half a line below the center; with center y 50 and a 16 px line,
        // a single line has its baseline at 58, and two lines have theirs at 42 and 58.
        PointF  location  = new PointF(square.centerX(), square.centerY() + lineHeight / 2f);

        List<String> lines;

        if (this.bottomText != null) {
            // Two lines: start one line up, draw top text and then bottom text below it
            location.y -= lineHeight;
            lines = Arrays.asList(this.topText, this.bottomText);
        } else {
            lines = Arrays.asList(this.topText);
        }

        for (String line : lines) {
            canvas.drawText(line, location.x, location.y, this.textPaint);
            location.y += lineHeight;
        }
    }

    private RectF square(Rect bounds, int heightRatio, int xRatio) {
        Point center = new Point(bounds.centerX(), bounds.centerY());
        // The radius is integer-halved, so for 101x80 bounds at the origin the square is 80 wide
        // around (50, 40).
        int diameter = Math.min(bounds.width(), bounds.height());
        int  radius  = diameter / 2;

        center.x += xRatio;
        center.y += heightRatio;

        return new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
    }
}
