package com.renvifen.core.util;

/**
 * Rewrites a text before it is shown, e.g. filling in the game's name.
 */
public interface StringProcessor {
    String process(String string);
}
