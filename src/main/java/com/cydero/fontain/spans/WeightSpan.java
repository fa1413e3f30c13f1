/*
 * A text span that swaps in the default family's font at a fixed weight, both when text is
 * measured and when it is drawn.
 */
package com.cydero.fontain.spans;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;

/**
 * Draws the spanned text in the default family at this weight, keeping its slope.
 */
public class WeightSpan extends MetricAffectingSpan {

    private final Weight weight;

    public WeightSpan(Weight weight) {
        this.weight = weight;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // A typeface change alters glyph widths, so measuring must use the same face as drawing,
        // or the layout would not match what is drawn.
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        Typeface current = paint.getTypeface();
        // The paint's current typeface decides the slope; with no typeface set, the text is drawn
        // upright.
        boolean italic = current != null && current.isItalic();
        paint.setTypeface(Fontain.getDefaultFontFamily().getFont(weight.value, Width.NORMAL.value, italic).getTypeFace());
    }
}
