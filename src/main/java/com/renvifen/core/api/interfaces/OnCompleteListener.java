package com.renvifen.core.api.interfaces;

/**
 * Told how a request ended, whatever its handler does with the result.
 */
public interface OnCompleteListener {
    void onSuccess();

    void onFailure(int statusCode);

    void onError(Throwable throwable);
}
