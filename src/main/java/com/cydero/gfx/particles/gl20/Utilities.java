package com.cydero.gfx.particles.gl20;

import android.opengl.GLES20;

public class Utilities {

    /**
     * Told of each GLES 2.0 error the particle renderer finds.
     */
    public interface Gles20ErrorDelegate {
        void onGles20Error(String operation, int error);
    }

    private static Gles20ErrorDelegate gles20ErrorDelegate;

    public static void setGles20ErrorDelegate(Gles20ErrorDelegate delegate) {
        gles20ErrorDelegate = delegate;
    }

    /**
     * Reports every pending GL error to the delegate.
     */
    static void checkGlError(String operation) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            if (gles20ErrorDelegate != null) {
                gles20ErrorDelegate.onGles20Error(operation, error);
            }
        }
    }
}
