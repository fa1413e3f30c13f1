/*
 * OpenGL ES 2.0 particle view that emits particles from a horizontal line below the scene centre,
 * launching them upward with a strong vertical bias that an equally strong downward gravity pulls
 * back. The configuration is fixed, and play starts the system once, then fully resets it on each
 * later call.
 */
package com.renvifen.core.scratchers.views;

import android.content.Context;
import android.util.AttributeSet;

import com.cydero.gfx.particles.gl20.OpenGLES20ParticleSystemConfiguration;
import com.cydero.gfx.particles.gl20.OpenGLES20ParticleSystemSurfaceView;
import com.renvifen.core.util.Utils;
import com.renvifen.yahtzee.R;

public class ScratcherParticleSurfaceView extends OpenGLES20ParticleSystemSurfaceView {

    private static final String TAG = ScratcherParticleSurfaceView.class.getCanonicalName();
    /**
     * Whether start() has already run, so play calls start only once.
     */
    private boolean started;

    public ScratcherParticleSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public OpenGLES20ParticleSystemConfiguration getParticleSystemConfiguration() {

        return new OpenGLES20ParticleSystemConfiguration() {

            @Override
            public int getTextureResourceID() {
                return R.raw.particle;
            }

            @Override
            public int getParticleCount() {
                return 300;
            }

            @Override
            public float getGravityY() {
                // With the scene's y axis pointing up, this pulls particles down, opposing the
                // upward launch bias.
                return -2000;
            }

            @Override
            public double getParticleSpawnCounter_spawnTime() {
                return 0.003;
            }

            @Override
            public float getParticleSource_velocityBiasY() {
                // Upward bias of 2000, the same magnitude as gravity, with velocity spread over a
                // radius of 500.
                return 2000.0f;
            }

            @Override
            public float getParticleSource_velocityRadius() {
                return 500.0f;
            }

            @Override
            public ParticleSourceEnum getParticleSourceEnum() {
                // A line source, so particles spawn along the segment from (x0, y0) to (x1, y1)
                // below.
                return ParticleSourceEnum.LINE_PARTICLE_SOURCE;
            }

            @Override
            public double getParticleSpawnCounter_cutoffTime() {
                return .1;
            }

            @Override
            public float getParticleSource_x0() {
                // The x ends are fixed at -200 and 200 units, while the y ends pass through
                // pixelsFromDp, so the line's height changes with screen density and its width
                // does not.
                return -100 * 2;
            }

            @Override
            public float getParticleSource_y0() {
                // Both ends share this y value, so the spawn line is horizontal and sits below the
                // centre.
                return Utils.pixelsFromDp(-100 * 2);
            }

            @Override
            public float getParticleSource_x1() {
                return 100 * 2;
            }

            @Override
            public float getParticleSource_y1() {
                return Utils.pixelsFromDp(-100 *2);
            }

            @Override
            public ParticleSpawnCounterEnum getParticleSpawnCounterEnum() {
                return ParticleSpawnCounterEnum.BOXCAR_PARTICLE_SPAWN_COUNTER;
            }
        };
    }

    /**
     * Just to abstract the dirty work of starting particles
     */
    public void play() {

        if(started) {
            // Later calls use reset() on the whole view, unlike the gold flakes view, which resets
            // only its spawn counter.
            reset();
        } else {
            start();
            started = true;
        }
    }
}
