package com.renvifen.core.util.gfx;

import com.cydero.gfx.particles.gl20.Utilities;

import timber.log.Timber;

/**
 * Sends the GLES 2.0 errors the particle renderer reports to the log.
 */
public class LoggingGles20ErrorDelegate implements Utilities.Gles20ErrorDelegate {

    @Override
    public void onGles20Error(String operation, int error) {
        Timber.e("GLES20 error 0x%x after %s", error, operation);
    }
}
