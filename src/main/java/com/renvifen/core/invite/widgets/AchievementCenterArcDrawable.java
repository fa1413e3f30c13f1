/*
 * Draws a resource bitmap and then one uppercased line of text bent along the top of a large
 * circle whose center lies below the drawable. withText must be called before bounds are set,
 * because onBoundsChange measures the text and draw paints it. Each bounds change rebuilds the arc
 * and shrinks the paint one pixel at a time until the text fits, and the size is never raised
 * again. draw skips the text until a first bounds change has built the arc.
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
 * A drawable that overlays an arc of text onto a bitmap of AchievementCenterDrawable type
 */
public class AchievementCenterArcDrawable extends BitmapDrawable {
    TextPaint textPaint = new TextPaint();
    Path arc;
    String text;

    public AchievementCenterArcDrawable(Context context, int drawableId) {
        super(context.getResources(), BitmapFactory.decodeResource(context.getResources(), drawableId));

        textPaint.setColor(Res.getColor(R.color.fragment_achievements_entry_icon_text));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Fontain.getFontFamily("MuseoSlab").getFont(Weight.FAT, Width.NORMAL, Slope.NORMAL).getTypeFace());
        textPaint.setTextSize(Utils.pixelsFromDp(14));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public AchievementCenterArcDrawable withText(String text) {
        this.text = text.toUpperCase();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (this.arc != null) {
            float lineHeight = this.textPaint.descent() - this.textPaint.ascent();
            // Per Android's vOffset rule, this puts the baseline a quarter of a line height below
            // the path.
            canvas.drawTextOnPath(this.text, this.arc, 0, lineHeight / 4, this.textPaint);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.arc = calculateArc(bounds);

        // shrink the text until it fits within 80% of the width
        while ((bounds.width() > 0) && (this.textPaint.measureText(this.text) > bounds.width() * 0.8f)) {
            this.textPaint.setTextSize(this.textPaint.getTextSize() - 1);
        }
    }

    private Path calculateArc(Rect boundingRect) {
        // With 100x100 bounds at the origin, the square is 200 wide and centered at (50, 146), the
        // radius is 85, and the arc's top reaches y = 61.
        RectF  squareRect = square(boundingRect, 0.96f, 0);
        PointF centroid   = new PointF(squareRect.centerX(), squareRect.centerY());
        float  radius     = squareRect.width() * 0.85f / 2f;
        Path   path       = new Path();

        RectF arcRect = new RectF(centroid.x - radius, centroid.y - radius, centroid.x + radius, centroid.y + radius);
        // Starting at 180 degrees and sweeping +180 runs from the circle's left point up over its
        // top to its right point, so the text reads left to right.
        path.arcTo(arcRect, 180, 180, true);

        return path;
    }

    private RectF square(Rect bounds, float heightRatio, float xRatio) {
        Point center = new Point(bounds.centerX(), bounds.centerY());
        int width    = Math.min(bounds.width(), bounds.height());

        center.x = (int) (center.x + width * xRatio);
        center.y = (int) (center.y + width * heightRatio);

        return new RectF(center.x - width, center.y - width, center.x + width, center.y + width);
    }
}
