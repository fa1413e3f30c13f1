package com.renvifen.core.scratchers.interfaces;

public interface ScratcherGoneListener {

    /**
     * wasShown is true when a shown scratcher dialog was dismissed, false when none was shown.
     */
    void onScratcherGone(boolean wasShown);
}
