/*
 * Draws the congrats banner bitmap with the localized congratulations string, uppercased and
 * white, along a shallow 20 degree arc. Each bounds change rebuilds the arc and shrinks the 30 dp
 * paint one pixel at a time until the text fits within 80% of the width. The size is never raised
 * again. Text is drawn only after a first bounds change.
 */
package com.renvifen.core.invite.widgets;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.renvifen.core.util.Utils;
import com.renvifen.yahtzee.R;

/**
 * A drawable that overlays an arc of text onto a bitmap with a congrats message.
 */
public class AchievementCongratsDrawable extends BitmapDrawable {

    TextPaint textPaint;
    Path arc;
    String text;

    public AchievementCongratsDrawable(Context context) {
        super(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.achievements_congrats_banner));

        this.text      = context.getString(R.string.congratulations_excl).toUpperCase();
        this.textPaint = new TextPaint();

        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTypeface(Fontain.getFontFamily("MuseoSlab").getFont(Weight.FAT, Width.NORMAL, Slope.NORMAL).getTypeFace());
        this.textPaint.setTextSize(Utils.pixelsFromDp(30));
        this.textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (this.arc != null) {
            float lineHeight = this.textPaint.descent() - this.textPaint.ascent();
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

    private Path calculateArc(Rect bounds) {
        PointF leftPoint  = new PointF(bounds.left + bounds.width() * 0.1f, bounds.top + bounds.height() * 0.53f);
        PointF rightPoint = new PointF(bounds.right - bounds.width() * 0.1f, bounds.top + bounds.height() * 0.53f);
        float  depth      = 0.19f * bounds.height();
        int    arcDegrees = 20;
        // The radius makes a 20 degree arc span the chord between points 10% in from each side: r
        // = (chord / 2) / sin(10°); for 200x100 bounds the chord is 160 and r ≈ 460.7.
        float  radius     = (float) (((rightPoint.x - leftPoint.x) / 2) / Math.sin(arcDegrees * Math.PI / 180 / 2));
        // The center is placed so the circle's top lies depth above the chord line, at 53% - 19% =
        // 34% of the height; in the example, centroid y = 53 - 19 + 460.7 ≈ 494.7.
        PointF centroid = new PointF(bounds.centerX(), (leftPoint.y - depth + radius));
        Path   path     = new Path();

        RectF arcBounds = new RectF(centroid.x - radius, centroid.y - radius, centroid.x + radius, centroid.y + radius);
        // Running from -100 to -80 degrees centers the arc on the circle's top; in the example its
        // ends fall at x = 20 and x = 180, about 7 px lower, at y ≈ 41.
        path.arcTo(arcBounds, -100, arcDegrees, true);

        return path;
    }
}
