/*
 * Shows a burst of currency particles that travel from one on-screen view to another, drawn with
 * an OpenGL ES 2.0 particle library. The configuration fixes the texture, colour fade, spawn rate,
 * velocities and gravity of a linear-path particle source. setEndView and
 * startParticlesWithBeginView convert view centers into the surface's coordinates and write them
 * as the end and start of that path. setEndView is expected to be called before
 * startParticlesWithBeginView, since starting resets and runs the system toward whatever end point
 * the source already holds.
 */
package com.renvifen.core.achievements;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;

import com.cydero.gfx.particles.LinearPathParticleSource;
import com.cydero.gfx.particles.gl20.OpenGLES20ParticleSystemConfiguration;
import com.cydero.gfx.particles.gl20.OpenGLES20ParticleSystemSurfaceView;
import com.cydero.gfx.particles.gl20.Utilities;
import com.renvifen.core.util.gfx.LoggingGles20ErrorDelegate;
import com.renvifen.yahtzee.R;

public class AchievementsCurrencyParticleSystemSurfaceView extends OpenGLES20ParticleSystemSurfaceView {
    public AchievementsCurrencyParticleSystemSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // The error delegate is set through a static Utilities call, so GL errors are routed to
        // logging again each time one of these views is constructed.
        Utilities.setGles20ErrorDelegate(new LoggingGles20ErrorDelegate());
    }

    @Override
    public OpenGLES20ParticleSystemConfiguration getParticleSystemConfiguration() {
        // A new configuration object is returned on each call, and every value in it is a fixed
        // constant, for example 128 particles and a spawn time of 0.0625 with a cutoff of 1.0.
        return new OpenGLES20ParticleSystemConfiguration() {
            @Override
            public int getTextureResourceID() {
                return R.raw.achievements_currency;
            }

            @Override
            public double getParticleColorScheme_timeConstant() {
                return 0.5;
            }

            @Override
            public ParticleColorSchemeEnum getParticleColorSchemeEnum() {
                return ParticleColorSchemeEnum.EXPONENTIAL_FADING_PARTICLE_COLOR_SCHEME;
            }

            @Override
            public double getParticleSpawnCounter_spawnTime() {
                return 0.0625;
            }

            @Override
            public double getParticleSpawnCounter_cutoffTime() {
                return 1.0;
            }

            @Override
            public ParticleSpawnCounterEnum getParticleSpawnCounterEnum() {
                return ParticleSpawnCounterEnum.BOXCAR_PARTICLE_SPAWN_COUNTER;
            }

            @Override
            public float getParticleSource_velocityBiasY() {
                return (float) 512.0;
            }

            @Override
            public float getParticleSource_velocityBiasX() {
                return (float) 128.0;
            }

            @Override
            public float getParticleSource_velocityRadius() {
                return (float) 256.0;
            }

            @Override
            public double getParticleSource_timeConstant() {
                return 1.0;
            }

            @Override
            public int getParticleCount() {
                return 128;
            }

            @Override
            public ParticleSourceEnum getParticleSourceEnum() {
                // setBeginView and setEndView cast the particle source to
                // LinearPathParticleSource, so this must stay the linear path source.
                return ParticleSourceEnum.LINEAR_PATH_PARTICLE_SOURCE;
            }

            @Override
            public float getGravityY() {
                // Negative y: since centerInOpenGLCoordinatesForView makes y grow upward, this
                // pulls particles toward the bottom of the screen.
                return (float) -1024.0;
            }
        };
    }

    /**
     * Returns the view's center relative to the center of this surface, with y increasing upward.
     * For example, a display height of 1920 and a 1080 by 1776 surface give an offset of 144. A
     * view centered at screen point (540, 300) then maps to x = 540 - 540 = 0 and y = 144 + 888 -
     * 300 = 732. The view's context must be an Activity, or the cast fails.
     */
    float[] centerInOpenGLCoordinatesForView(View view) {
        int x, y;
        int[] locationOnScreen = new int[2];
        view.getLocationOnScreen(locationOnScreen);
        x = locationOnScreen[0] + view.getWidth() / 2;
        y = locationOnScreen[1] + view.getHeight() / 2;

        // Get the display height; note that height returned by View doesn't include
        // the action bar; which confuses the OpenGL coordinate system.
        Activity activity = (Activity) view.getContext();
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Display.getSize exists only from HONEYCOMB_MR2; older releases fall back to the
        // display's own width and height getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        } else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        int displayHeight = size.y;

        // Correct OpenGL y to account for the missing action bar.
        int actionBarHeight = displayHeight - getHeight();
        // x is shifted by half the surface width only, not by the surface's own screen position,
        // so it matches a surface starting at the left edge of the screen.
        x -= getWidth() / 2;
        y = actionBarHeight + getHeight() / 2 - y;

        return new float[] { x, y };
    }

    public void setEndView(View view) {
        float[] point = centerInOpenGLCoordinatesForView(view);
        // The end point is written into the live particle source, so it applies to the particles
        // already running as well as to the next burst.
        LinearPathParticleSource source = (LinearPathParticleSource) getParticleSystemRenderer().getParticleSystem().getParticleSource();
        source.setX1(point[0]);
        source.setY1(point[1]);
    }

    private void setBeginView(View view) {
        float[] point = centerInOpenGLCoordinatesForView(view);
        LinearPathParticleSource source = (LinearPathParticleSource) getParticleSystemRenderer().getParticleSystem().getParticleSource();
        source.setX0(point[0]);
        source.setY0(point[1]);
    }

    /**
     * Sets the start point, resets the system and starts it only when it is not already active.
     * Repeated calls therefore restart the burst from the new view instead of starting the
     * renderer twice.
     */
    public void startParticlesWithBeginView(View view) {
        setBeginView(view);
        reset();
        if (!isActive()) {
            start();
        }
    }
}
