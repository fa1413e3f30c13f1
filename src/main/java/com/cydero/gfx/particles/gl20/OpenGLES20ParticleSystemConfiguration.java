package com.cydero.gfx.particles.gl20;

/**
 * Settings of one particle system. Times are in seconds, distances in scene units (origin at the
 * centre of the surface, y up).
 */
public abstract class OpenGLES20ParticleSystemConfiguration {

    public enum ParticleSourceEnum {
        /** From a single point. */
        PARTICLE_SOURCE,
        /** Along the segment (x0, y0)-(x1, y1). */
        LINE_PARTICLE_SOURCE,
        /** Along a path from (x0, y0) to (x1, y1) that the views set. */
        LINEAR_PATH_PARTICLE_SOURCE
    }

    public enum ParticleSpawnCounterEnum {
        BOXCAR_PARTICLE_SPAWN_COUNTER
    }

    public enum ParticleColorSchemeEnum {
        LINEAR_FADING_PARTICLE_COLOR_SCHEME,
        EXPONENTIAL_FADING_PARTICLE_COLOR_SCHEME
    }

    public abstract int getTextureResourceID();

    public abstract int getParticleCount();

    public abstract float getGravityY();

    public abstract ParticleSourceEnum getParticleSourceEnum();

    public abstract ParticleSpawnCounterEnum getParticleSpawnCounterEnum();

    public abstract double getParticleSpawnCounter_spawnTime();

    public abstract double getParticleSpawnCounter_cutoffTime();

    public abstract float getParticleSource_velocityBiasY();

    public abstract float getParticleSource_velocityRadius();

    public float getParticleSource_velocityBiasX() {
        return 0;
    }

    public double getParticleSource_timeConstant() {
        return 1;
    }

    public float getParticleSource_x0() {
        return 0;
    }

    public float getParticleSource_y0() {
        return 0;
    }

    public float getParticleSource_x1() {
        return 0;
    }

    public float getParticleSource_y1() {
        return 0;
    }

    public ParticleColorSchemeEnum getParticleColorSchemeEnum() {
        return ParticleColorSchemeEnum.LINEAR_FADING_PARTICLE_COLOR_SCHEME;
    }

    public double getParticleColorScheme_timeConstant() {
        return 1;
    }
}
