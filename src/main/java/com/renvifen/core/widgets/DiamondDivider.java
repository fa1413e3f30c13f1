/*
 * Fills the whole view with a horizontal white gradient that is fully transparent at both ends and
 * opaque between 40 and 60 percent of the width.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class DiamondDivider extends View {

    private Paint paint;
    /**
     * White with zero alpha, so the ends fade out to transparency.
     */
    private final int END = Color.parseColor("#00FFFFFF");
    private final int MIDDLE = Color.parseColor("#FFFFFF");

    public DiamondDivider(Context context){
        super(context);
    }

    public DiamondDivider(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public DiamondDivider(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }



    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();

        initPaint();
    }

    private void initPaint(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The paint is normally made in onFinishInflate, which a view built in code never gets, so
        // it is made here on the first draw instead.
        if (paint == null) initPaint();

        float h =  getHeight();
        float w = getWidth();

        // Rebuilt on every draw so the gradient spans the current width.
        LinearGradient gradient = new LinearGradient(0, 0, w, 0,
                new int[]{END, MIDDLE, MIDDLE, END},
                new float[]{0.0f, 0.4f, 0.6f, 1.0f}, Shader.TileMode.CLAMP);

        paint.setShader(gradient);

        canvas.drawRect(0, 0, w, h, paint);

    }
}
