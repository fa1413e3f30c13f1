/*
 * OpenGL ES 2.0 particle view that sprays gold flakes from a movable point. The anonymous
 * configuration fixes texture, count, gravity, spawn timing and fading colour.
 * setStartingCoordinate moves the particle source origin, converting from view coordinates
 * (top-left origin, y down) to the scene's centred, y-up coordinates. play starts the system the
 * first time and afterwards only resets its spawn counter, so callers set the coordinate before
 * calling play to have the flakes appear at the touched point.
 */
package com.renvifen.core.scratchers.views;

import android.content.Context;
import android.util.AttributeSet;

import com.cydero.gfx.particles.ParticleSource;
import com.cydero.gfx.particles.ParticleSpawnCounter;
import com.cydero.gfx.particles.gl20.OpenGLES20ParticleSystemConfiguration;
import com.cydero.gfx.particles.gl20.OpenGLES20ParticleSystemSurfaceView;
import com.renvifen.yahtzee.R;

public class ScratcherGoldFlakesParticleSurfaceView extends OpenGLES20ParticleSystemSurfaceView {

    private static final String TAG = ScratcherGoldFlakesParticleSurfaceView.class.getCanonicalName();
    /**
     * Whether start() has already run; play reads it to call start only once.
     */
    private boolean started;

    public ScratcherGoldFlakesParticleSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public OpenGLES20ParticleSystemConfiguration getParticleSystemConfiguration() {
        return new OpenGLES20ParticleSystemConfiguration() {

            @Override
            public int getTextureResourceID() {
                return R.raw.scratcher_scratch_particle;
            }

            @Override
            public int getParticleCount() {
                return 200;
            }

            @Override
            public float getGravityY() {
                // The scene's y axis points up (see adjustToGLCoordinates), so this negative
                // gravity pulls flakes downward.
                return -10;
            }

            @Override
            public double getParticleSpawnCounter_spawnTime() {
                return 0.009;
            }

            @Override
            public float getParticleSource_velocityBiasY() {
                // Also negative, so flakes start with a downward bias as well as falling under
                // gravity.
                return -100.0f;
            }

            @Override
            public float getParticleSource_velocityRadius() {
                return 100.0f;
            }

            @Override
            public ParticleSourceEnum getParticleSourceEnum() {
                return ParticleSourceEnum.PARTICLE_SOURCE;
            }

            @Override
            public double getParticleSpawnCounter_cutoffTime() {
                return .1;
            }

            @Override
            public ParticleSpawnCounterEnum getParticleSpawnCounterEnum() {
                return ParticleSpawnCounterEnum.BOXCAR_PARTICLE_SPAWN_COUNTER;
            }

            @Override
            public ParticleColorSchemeEnum getParticleColorSchemeEnum() {
                return ParticleColorSchemeEnum.LINEAR_FADING_PARTICLE_COLOR_SCHEME;
            }

            @Override
            public double getParticleColorScheme_timeConstant() {
                return 1;
            }
        };
    }

    /**
     * Registers a point of origin for the gold particles
     * @param x x-coordinate
     * @param y y-coordinate
     * @param width The width of the ScratcherView
     * @param height The height of the ScratcherView
     */
    public void setStartingCoordinate(float x, float y, int width, int height) {
        // Example: for a 600x400 view, a touch at (100, 50) becomes (100 - 300, 200 - 50) = (-200,
        // 150).
        float[] gl_xy = adjustToGLCoordinates(x, y, width, height);
        ParticleSource particleSource = getParticleSystemRenderer().getParticleSystem().getParticleSource();
        particleSource.setOriginX(gl_xy[0]);
        particleSource.setOriginY(gl_xy[1]);
    }

    /**
     * Just to abstract the dirty work of starting particles
     */
    public void play() {

        // On later calls only the spawn counter is reset instead of restarting the system, so
        // spawning resumes from the current origin.
        if(started) {
            ParticleSpawnCounter spawnCounter = getParticleSystemRenderer().getParticleSystem().getParticleSpawnCounter();
            spawnCounter.reset();
        } else {
            start();
            started = true;
        }
    }

    /**
     * 	here we adjust between the coordinates system of the view and that of the coordinate system of the OpenGL scene
     */
    private float[] adjustToGLCoordinates(float x, float y, int viewWidth, int viewHeight) {
        // viewWidth / 2 and viewHeight / 2 are integer divisions, so an odd width such as 601
        // contributes 300 before the float subtraction.
        return new float[]{x - viewWidth / 2, viewHeight / 2 - y};
    }
}
