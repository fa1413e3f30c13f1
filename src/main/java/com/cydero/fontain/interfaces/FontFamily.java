/*
 * Declares a font family that lists its fonts and picks one either by numeric weight, width and
 * italic flag or by enum weight, width and slope.
 */
package com.cydero.fontain.interfaces;

import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;

import java.util.List;

public interface FontFamily {

    List<? extends Font> getFonts();

    Font getFont(int weight, int width, boolean italic);

    Font getFont(Weight weight, Width width, Slope slope);

}
