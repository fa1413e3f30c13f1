package com.renvifen.core.vanity;

/**
 * Receives the next and previous arrows of a vanity dice detail page.
 */
public interface DialogActionListener {
    void onNext();

    void onPrevious();
}
