package com.cydero.gfx.particles;

/**
 * Boxcar emission: one particle every spawnTime seconds from the last reset until cutoffTime.
 */
public class ParticleSpawnCounter {

    private final double spawnTime;
    private final double cutoffTime;
    private double time;
    private int spawned;

    public ParticleSpawnCounter(double spawnTime, double cutoffTime) {
        this.spawnTime = spawnTime;
        this.cutoffTime = cutoffTime;
    }

    /**
     * Starts a new burst.
     */
    public synchronized void reset() {
        time = 0;
        spawned = 0;
    }

    /**
     * Moves time on and returns how many particles are due in that step.
     */
    public synchronized int advance(double seconds) {
        time += seconds;
        int due = (int) (Math.min(time, cutoffTime) / spawnTime);
        int count = due - spawned;
        spawned = due;
        return count;
    }
}
