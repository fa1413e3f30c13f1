/*
 * Draws a resource bitmap with two uppercased lines bent along a circle of radius 0.4 times the
 * bounds' smaller side. The top text runs over the upper half and the bottom text under the lower
 * half. Both withTopText and withBottomText must be called before bounds are set, because
 * onBoundsChange measures both strings. Each bounds change rebuilds both arcs and shrinks the
 * shared paint one pixel at a time until each string is at most 120% of the width. Text is drawn
 * only after both arcs exist.
 */
package com.renvifen.core.invite.widgets;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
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

/**
 * A drawable that overlays arcs of text onto a bitmap of AchievementCenterDrawable type
 */
public class AchievementCircleDrawable extends BitmapDrawable {

    TextPaint textPaint = new TextPaint();
    Path topArc, bottomArc;
    String topText, bottomText;

    public AchievementCircleDrawable(Context context, int drawableId) {
        super(context.getResources(), BitmapFactory.decodeResource(context.getResources(), drawableId));

        textPaint.setColor(Res.getColor(R.color.fragment_achievements_entry_icon_text));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Fontain.getFontFamily("MuseoSlab").getFont(Weight.FAT, Width.NORMAL, Slope.NORMAL).getTypeFace());
        textPaint.setTextSize(Utils.pixelsFromDp(15));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public AchievementCircleDrawable withTopText(String topText) {
        this.topText = topText.toUpperCase();
        return this;
    }

    public AchievementCircleDrawable withBottomText(String bottomText) {
        this.bottomText = bottomText.toUpperCase();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (this.topArc != null && this.bottomArc != null) {
            float lineHeight = this.textPaint.descent() - this.textPaint.ascent();
            canvas.drawTextOnPath(this.topText, this.topArc, 0, lineHeight / 4, this.textPaint);
            // The bottom baseline sits three eighths of a line height below its path, while the
            // top one sits a quarter below.
            canvas.drawTextOnPath(this.bottomText, this.bottomArc, 0, 3 * lineHeight / 8, this.textPaint);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.topArc = calculateTopArc(bounds);
        this.bottomArc = calculateBottomArc(bounds);

        // shrink the text until both lines fit within 120% of the width
        while ((bounds.width() > 0) &&
                (this.textPaint.measureText(this.topText) > bounds.width() * 1.2f ||
                        this.textPaint.measureText(this.bottomText) > bounds.width() * 1.2f)) {
            this.textPaint.setTextSize(this.textPaint.getTextSize() - 1);
        }
    }

    private Path calculateBottomArc(Rect boundingRect) {
        RectF  square   = square(boundingRect, 0, 0);
        PointF centroid = new PointF(square.centerX(), square.centerY());

        float radius = square.width() * 0.8f / 2f;
        Path  path   = new Path();

        RectF arc = new RectF(centroid.x - radius, centroid.y - radius, centroid.x + radius, centroid.y + radius);
        // A -180 sweep from the left point runs counterclockwise through the bottom to the right
        // point, so this line also reads left to right.
        path.arcTo(arc, 180, -180, true);

        return path;
    }

    private Path calculateTopArc(Rect boundingRect) {
        RectF  square   = square(boundingRect, 0, 0);
        PointF centroid = new PointF(square.centerX(), square.centerY());

        float radius = square.width() * 0.8f / 2f;
        Path  path   = new Path();

        RectF arc = new RectF(centroid.x - radius, centroid.y - radius, centroid.x + radius, centroid.y + radius);
        path.arcTo(arc, 180, 180, true);

        return path;
    }

    private RectF square(Rect bounds, int heightRatio, int xRatio) {
        Point center = new Point(bounds.centerX(), bounds.centerY());
        // Square of side min(width, height), rounded down to an even number and centered in the
        // bounds; both offsets are 0 at every call here.
        int diameter = Math.min(bounds.width(), bounds.height());
        int  radius  = diameter / 2;

        center.x += xRatio;
        center.y += heightRatio;

        return new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
    }
}
