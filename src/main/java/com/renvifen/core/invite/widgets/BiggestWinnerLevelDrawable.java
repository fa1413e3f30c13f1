/*
 * Draws a season level badge: a bitmap chosen by level, with the level label written in capitals
 * across its lower part. The constructor picks the bitmap, shadow color and gradient colors from
 * parallel tables indexed by level, and builds the paint and gradient once. Each draw() sizes the
 * text to the current bounds and draws it twice: first with a shadow and no shader, then with the
 * gradient fitted to the text's height.
 */
package com.renvifen.core.invite.widgets;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.renvifen.core.Res;
import com.renvifen.core.util.Utils;
import com.renvifen.yahtzee.R;

public class BiggestWinnerLevelDrawable extends BitmapDrawable {
    private static final int TEXT_SIZE = Utils.pixelsFromDp(9);
    private static final int TEXT_SIZE_LARGE = Utils.pixelsFromDp(14);
    private static final int SHADOW_RADIUS = Utils.pixelsFromDp(1);
    private static final int SHADOW_DX = Utils.pixelsFromDp(0);
    private static final int SHADOW_DY = Utils.pixelsFromDp(1);

    /**
     * Parallel to both badge tables and GRADIENT_COLORS: index 0 is the slot badge and 1 to 6 are
     * levels, so level must be 0 to 6 or the lookups throw ArrayIndexOutOfBoundsException.
     */
    private static int[] SHADOW_COLORS = {
            0,
            Color.parseColor("#5d311e"),
            Color.parseColor("#373d44"),
            Color.parseColor("#623a12"),
            Color.parseColor("#2e4c17"),
            Color.parseColor("#5c1c64"),
            Color.parseColor("#701213"),
    };

    private static int[] SEASON_LEVEL_DRAWABLES = {
            R.drawable.tbw_level_badge_small_slot,
            R.drawable.tbw_level_badge_small_1,
            R.drawable.tbw_level_badge_small_2,
            R.drawable.tbw_level_badge_small_3,
            R.drawable.tbw_level_badge_small_4,
            R.drawable.tbw_level_badge_small_5,
            R.drawable.tbw_level_badge_small_6,
    };

    private static int[] SEASON_LEVEL_DRAWABLES_LARGE = {
            R.drawable.tbw_level_badge_slot,
            R.drawable.tbw_level_badge_1,
            R.drawable.tbw_level_badge_2,
            R.drawable.tbw_level_badge_3,
            R.drawable.tbw_level_badge_4,
            R.drawable.tbw_level_badge_5,
            R.drawable.tbw_level_badge_6,
    };


    /**
     * Each Point packs two colors, not a coordinate: x is the gradient's top color and y its
     * bottom color.
     */
    private static Point[] GRADIENT_COLORS = {
            new Point(0, 0),
            new Point(Color.parseColor("#fbebdf"), Color.parseColor("#f5dfcd")),
            new Point(Color.parseColor("#e9eaeb"), Color.parseColor("#ebeced")),
            new Point(Color.parseColor("#fff6de"), Color.parseColor("#f9ebcf")),
            new Point(Color.parseColor("#e0facc"), Color.parseColor("#d5f6ba")),
            new Point(Color.parseColor("#fae3f9"), Color.parseColor("#f5d1f5")),
            new Point(Color.parseColor("#fbe9ec"), Color.parseColor("#f8dbde")),
    };


    String text;
    TextPaint textPaint;
    LinearGradient gradient;
    int shadowColor;

    public BiggestWinnerLevelDrawable(Context context, int level, boolean isLarge) {
        // The level selects the large or small badge bitmap, and the same index selects the text,
        // shadow and gradient below.
        super(context.getResources(), BitmapFactory.decodeResource(context.getResources(), isLarge ? SEASON_LEVEL_DRAWABLES_LARGE[level] : SEASON_LEVEL_DRAWABLES[level]));
        withText(Res.pluralPhrase(R.plurals.level_x, level).format().toString());

        Point gradientValues = GRADIENT_COLORS[level];
        shadowColor = SHADOW_COLORS[level];

        textPaint = new TextPaint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Fontain.getFontFamily("Signika").getFont(Weight.BOLD, Width.NORMAL, Slope.NORMAL).getTypeFace());
        textPaint.setTextSize(TEXT_SIZE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The gradient runs vertically from y=0 to the initial TEXT_SIZE and is clamped beyond
        // that. draw() moves and scales it onto the drawn text through its local matrix.
        gradient = new LinearGradient(0, 0, 0, textPaint.getTextSize(),
                gradientValues.x, gradientValues.y,
                Shader.TileMode.CLAMP);
    }

    /**
     * Stores the label in upper case and returns this for chaining, so a later call replaces the
     * constructor's level label. A null text throws NullPointerException.
     */
    public BiggestWinnerLevelDrawable withText(String text) {
        this.text = text.toUpperCase();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Text is laid out in the largest centered square of the bounds, so a wide or tall badge
        // is laid out the same way as a square one.
        RectF square = square(getBounds(), 0, 0);
        // The baseline sits 3/11 of the side below center. For 110x110 bounds this gives y = 55 +
        // 30 = 85.
        PointF point = new PointF(square.centerX(), square.centerY() + square.height() * 3f/11);

        // The text size is a sixth of the side, about 18.3 px in that example, and replaces the
        // constant set in the constructor.
        textPaint.setTextSize(square.height() / 6);
        textPaint.setShader(null);
        textPaint.setShadowLayer(SHADOW_RADIUS, SHADOW_DX, SHADOW_DY, shadowColor);
        canvas.drawText(text, point.x, point.y, textPaint);
        // The shadow is cleared after the plain pass, so the gradient pass lays over that text
        // without drawing a second shadow.
        textPaint.clearShadowLayer();

        float size = textPaint.getTextSize();
        Matrix matrix = new Matrix();
        // The gradient spans 0..TEXT_SIZE. Scaling by size/TEXT_SIZE stretches it to the drawn
        // size, and the translate then moves its top to baseline minus size, so it runs from the
        // glyph tops down to the baseline.
        matrix.setScale(1f, size / TEXT_SIZE);
        matrix.postTranslate(0, point.y - size);
        gradient.setLocalMatrix(matrix);

        textPaint.setShader(gradient);
        canvas.drawText(text, point.x, point.y, textPaint);
    }

    /**
     * Returns a square of side min(width, height) centered on rect and shifted by the offsets.
     * Integer halving shrinks an odd side by one, so 81 becomes 80.
     */
    private RectF square(Rect rect, int vOffset, int hOffset) {
        final Point center = new Point(rect.centerX(), rect.centerY());
        final int dimen = Math.min(rect.width(), rect.height());
        final int half = dimen / 2;
        center.x += hOffset;
        center.y += vOffset;
        return new RectF(center.x - half, center.y - half, center.x + half, center.y + half);
    }
}
