package com.renvifen.core.scratchers.interfaces;

/**
 * What a ScratcherDialog asks of whoever shows it.
 */
public interface ScratcherDialogDelegate {

    /**
     * How many scratchers the user holds.
     */
    int getScratcherCount();
}
