/*
 * A font as the font helpers hand it out, giving access to its Android Typeface.
 */
package com.cydero.fontain.interfaces;

import android.graphics.Typeface;

public interface Font {

    Typeface getTypeFace();
}
