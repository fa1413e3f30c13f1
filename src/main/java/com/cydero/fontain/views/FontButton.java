/*
 * A Button that, once built, replaces its typeface with the default family's closest font, keeping
 * the bold and italic from the style it was inflated with. Fontain.init has to have run before one
 * is created.
 */
package com.cydero.fontain.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;

/**
 * A Button in the default font family; a bold or italic text style picks the matching font.
 */
public class FontButton extends Button {

    public FontButton(Context context) {
        super(context);
        applyFont();
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public FontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont() {
        // This is read after super has applied the XML attributes, so android:textStyle decides
        // bold and italic here.
        Typeface typeface = getTypeface();
        boolean bold = typeface != null && typeface.isBold();
        boolean italic = typeface != null && typeface.isItalic();
        // A Button is a TextView, so the hierarchy walk sets the font on this view alone. Any bold
        // maps to weight 700, otherwise to 400.
        Fontain.applyFontToViewHierarchy(this, bold ? Weight.BOLD.value : Weight.NORMAL.value, Width.NORMAL.value, italic);
    }
}
