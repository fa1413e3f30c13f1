/*
 * Shows its drawable clipped to a rounded rectangle inside the padding. onDraw renders the
 * drawable into a fresh view-sized bitmap through a reused offscreen Canvas, then paints a rounded
 * rectangle filled from that bitmap by a shader, so the bitmap's pixels line up with the view's.
 * The corner radius comes from the first attribute of the RoundedCornerImageView styleable and
 * defaults to 0, which gives square corners.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvifen.dice.R;

public class RoundedCornerImageView extends ImageView {
    Paint paint = new Paint();
    /**
     * Offscreen canvas that getBitmap points at each new bitmap. It is separate from the canvas
     * that onDraw receives.
     */
    Canvas canvas = new Canvas();
    RectF rect = new RectF(0, 0, 0, 0);
    private int cornerRadius;
    int w, h, pL, pR, pT, pB;

    public RoundedCornerImageView(Context context) {
        super(context);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornerImageView);
        cornerRadius = (int) a.getDimension(0, 0.0f);
        a.recycle();
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornerImageView);
        cornerRadius = (int) a.getDimension(0, 0.0f);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        pL = getPaddingLeft();
        pR = getPaddingRight();
        pT = getPaddingTop();
        pB = getPaddingBottom();
        w = getWidth();
        h = getHeight();

        // Nothing is drawn with no drawable, a zero size, or either side over 2048 px. The
        // superclass onDraw is not called, so the image appears only through this path.
        if (drawable != null && w > 0 && h > 0 && w <= 2048 && h <= 2048) {
            Bitmap bitmap = getBitmap(drawable, w, h);
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);
            // The rounded rectangle covers only the padded area, so the padding stays empty.
            rect.set(pL, pT, w - pR, h - pB);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
    }

    private Bitmap getBitmap(Drawable drawable, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        int l, t, r, b;
        // CENTER keeps the drawable at its intrinsic size, centered on the view and ignoring
        // padding: a 50 by 40 drawable in a 200 by 100 view gets the bounds 75, 30, 125, 70. Other
        // scale types stretch the drawable over the padded area.
        switch (getScaleType()) {
            case CENTER:
                int dWidth = drawable.getIntrinsicWidth();
                int dHeight = drawable.getIntrinsicHeight();
                int centerX = w / 2;
                int centerY = h / 2;
                l = centerX - (dWidth / 2);
                r = centerX + (dWidth / 2);
                t = centerY - (dHeight / 2);
                b = centerY + (dHeight / 2);
                break;
            default:
                l = pL;
                t = pT;
                r = w - pR;
                b = h - pB;
        }
        drawable.setBounds(new Rect(l, t, r, b));
        drawable.draw(canvas);
        return bitmap;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

}
