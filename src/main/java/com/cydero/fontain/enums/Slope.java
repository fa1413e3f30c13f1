/*
 * The two slopes a font lookup can ask for: upright or italic.
 */
package com.cydero.fontain.enums;

public enum Slope {
    NORMAL, ITALIC
}
