package com.cydero.services.util;

/**
 * An activity or fragment that hands its activity results to listeners registered per request code.
 */
public interface OnActivityResultObservable {
    public void registerOnActivityResultListener(int requestCode, OnActivityResultListener listener);
}
