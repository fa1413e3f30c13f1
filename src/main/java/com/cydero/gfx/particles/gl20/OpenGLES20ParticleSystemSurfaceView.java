// Stand-in for the particle effects' GL renderer (award stars and coins, scratcher flakes), which is not
// rebuilt: it runs the particle system's clock but draws nothing, so the effects do not show.
package com.cydero.gfx.particles.gl20;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.cydero.gfx.particles.LinearPathParticleSource;
import com.cydero.gfx.particles.ParticleSource;
import com.cydero.gfx.particles.ParticleSpawnCounter;
import com.cydero.gfx.particles.ParticleSystem;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A transparent GL surface that runs the particle system of its configuration. The surface only
 * clears its frames; particles are not drawn. start() runs the system, reset() starts a new burst.
 */
public abstract class OpenGLES20ParticleSystemSurfaceView extends GLSurfaceView {

    private final ParticleSystemRenderer renderer;
    private boolean active;

    public OpenGLES20ParticleSystemSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs inside the constructor, before a subclass's own field initialisers, so an
        // override must not depend on its own instance fields.
        OpenGLES20ParticleSystemConfiguration configuration = getParticleSystemConfiguration();
        ParticleSource source;
        // Only PARTICLE_SOURCE gets a plain point source. LINE_PARTICLE_SOURCE and
        // LINEAR_PATH_PARTICLE_SOURCE both get a LinearPathParticleSource over (x0, y0)-(x1, y1),
        // and the x/y getters default to 0.
        if (configuration.getParticleSourceEnum() == OpenGLES20ParticleSystemConfiguration.ParticleSourceEnum.PARTICLE_SOURCE) {
            source = new ParticleSource();
        } else {
            source = new LinearPathParticleSource(configuration.getParticleSource_x0(), configuration.getParticleSource_y0(),
                    configuration.getParticleSource_x1(), configuration.getParticleSource_y1());
        }
        // The counter takes spawnTime and cutoffTime straight from the configuration. For example,
        // spawnTime 0.1 and cutoffTime 1.0 make a burst of ten particles.
        renderer = new ParticleSystemRenderer(new ParticleSystem(source,
                new ParticleSpawnCounter(configuration.getParticleSpawnCounter_spawnTime(), configuration.getParticleSpawnCounter_cutoffTime())));

        // GLSurfaceView requires the client version and the config chooser to be set before
        // setRenderer. RGBA 8888 keeps an alpha channel so the cleared frames can be transparent.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        // A translucent holder kept on top of the window lets the views underneath show through
        // the cleared surface.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
        setRenderer(renderer);
        // With WHEN_DIRTY, frames come only on demand, so the counter's clock barely moves until
        // start switches to continuous rendering.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public abstract OpenGLES20ParticleSystemConfiguration getParticleSystemConfiguration();

    public ParticleSystemRenderer getParticleSystemRenderer() {
        return renderer;
    }

    public void start() {
        active = true;
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    public void reset() {
        // Zeroes only the counter's time and count. The new burst advances only as frames are
        // drawn, which depends on start having been called.
        renderer.getParticleSystem().getParticleSpawnCounter().reset();
    }

    public boolean isActive() {
        return active;
    }

    public static class ParticleSystemRenderer implements GLSurfaceView.Renderer {

        private final ParticleSystem particleSystem;
        /**
         * Uptime in milliseconds of the previous frame. It is first set when the surface is
         * created, so the first frame's step covers the time since then.
         */
        private long lastFrame;

        ParticleSystemRenderer(ParticleSystem particleSystem) {
            this.particleSystem = particleSystem;
        }

        public ParticleSystem getParticleSystem() {
            return particleSystem;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            lastFrame = SystemClock.uptimeMillis();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            long now = SystemClock.uptimeMillis();
            // The elapsed milliseconds become seconds, so 16 ms gives 0.016. The count of due
            // particles that advance returns is not used here; the call keeps the counter's time
            // and spawned count current.
            particleSystem.getParticleSpawnCounter().advance((now - lastFrame) / 1000.0);
            lastFrame = now;
            // Clears to the fully transparent colour set in onSurfaceCreated, so each frame shows
            // nothing over the views below.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // Any pending GL error is passed to the delegate set on Utilities, if there is one.
            Utilities.checkGlError("glClear");
        }
    }
}
