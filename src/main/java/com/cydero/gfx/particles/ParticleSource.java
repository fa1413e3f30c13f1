package com.cydero.gfx.particles;

/**
 * Where particles are emitted from, in scene coordinates (origin at the centre, y up).
 */
public class ParticleSource {

    protected float originX;
    protected float originY;

    public void setOriginX(float originX) {
        this.originX = originX;
    }

    public void setOriginY(float originY) {
        this.originY = originY;
    }
}
