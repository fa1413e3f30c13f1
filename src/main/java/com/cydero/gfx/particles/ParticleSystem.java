/*
 * Pairs a particle source with the spawn counter that times its emission. Both are fixed at
 * construction, and the getters return those same instances, so every caller shares one source and
 * one counter.
 */
package com.cydero.gfx.particles;

/**
 * A particle source and the counter that times its emission.
 */
public class ParticleSystem {

    private final ParticleSource particleSource;
    private final ParticleSpawnCounter particleSpawnCounter;

    public ParticleSystem(ParticleSource particleSource, ParticleSpawnCounter particleSpawnCounter) {
        this.particleSource = particleSource;
        this.particleSpawnCounter = particleSpawnCounter;
    }

    public ParticleSource getParticleSource() {
        return particleSource;
    }

    public ParticleSpawnCounter getParticleSpawnCounter() {
        return particleSpawnCounter;
    }
}
