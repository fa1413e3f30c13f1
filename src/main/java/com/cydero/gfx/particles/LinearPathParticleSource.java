/*
 * Holds the two end points of an emission segment, and each coordinate can be changed on its own
 * after construction.
 */
package com.cydero.gfx.particles;

/**
 * Emits along the segment from (x0, y0) to (x1, y1).
 */
public class LinearPathParticleSource extends ParticleSource {

    private float x0;
    private float y0;
    private float x1;
    private float y1;

    public LinearPathParticleSource(float x0, float y0, float x1, float y1) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
    }

    /**
     * Each setter moves one coordinate of one end point; the other three keep their values.
     */
    public void setX0(float x0) {
        this.x0 = x0;
    }

    public void setY0(float y0) {
        this.y0 = y0;
    }

    public void setX1(float x1) {
        this.x1 = x1;
    }

    public void setY1(float y1) {
        this.y1 = y1;
    }
}
