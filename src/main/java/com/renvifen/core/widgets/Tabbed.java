package com.renvifen.core.widgets;

/**
 * Marks a fragment that shows its content in tabs of child fragments.
 */
public interface Tabbed {
}
