/*
 * Declares a font service: it maps a Typeface to a Font, finds families by name or the default
 * one, and applies a font or text transformation across a view tree to the TextViews a predicate
 * accepts.
 */
package com.cydero.fontain.interfaces;

import android.graphics.Typeface;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.android.internal.util.Predicate;

public interface FontManager {

    Font getFont(Typeface typeface);

    FontFamily getFontFamily(String familyName);

    FontFamily getDefaultFontFamily();

    void applyFontToViewHierarchy(View root, Font font, Predicate<TextView> predicate);

    void applyTransformationToViewHierarchy(View root, TransformationMethod transformationMethod, Predicate<TextView> predicate);

}
