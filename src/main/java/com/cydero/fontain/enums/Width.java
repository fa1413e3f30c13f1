package com.cydero.fontain.enums;

/**
 * Font widths; value is the usual width class (5 normal).
 */
public enum Width {
    NORMAL(5);

    public final int value;

    Width(int value) {
        this.value = value;
    }
}
