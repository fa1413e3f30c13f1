/*
 * OpenGL ES 2.0 particle surface that streams star particles along a straight line between two
 * on-screen views. getParticleSystemConfiguration supplies fixed settings: 128 particles, the star
 * texture, exponential fading, boxcar spawning, a linear path source and downward gravity. Callers
 * set the path end with setEndView, then call startParticlesWithBeginView, which sets the start
 * point, resets the system and starts it if it is not already running. Both points are converted
 * from screen pixels by centerInOpenGLCoordinatesForView.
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

public class AchievementsStarParticleSystemSurfaceView extends OpenGLES20ParticleSystemSurfaceView {

    public AchievementsStarParticleSystemSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);



        // The delegate is installed through a static call, so it is set again for each view
        // constructed.
        Utilities.setGles20ErrorDelegate(new LoggingGles20ErrorDelegate());
    }

    @Override
    public OpenGLES20ParticleSystemConfiguration getParticleSystemConfiguration() {
        return new OpenGLES20ParticleSystemConfiguration() {
            @Override
            public int getTextureResourceID() {
                return R.raw.achievements_star;
            }

            @Override
            public int getParticleCount() {
                return 128;
            }

            @Override
            public ParticleColorSchemeEnum getParticleColorSchemeEnum() {
                return ParticleColorSchemeEnum.EXPONENTIAL_FADING_PARTICLE_COLOR_SCHEME;
            }

            @Override
            public double getParticleColorScheme_timeConstant() {
                return 2;
            }

            @Override
            public ParticleSpawnCounterEnum getParticleSpawnCounterEnum() {
                return ParticleSpawnCounterEnum.BOXCAR_PARTICLE_SPAWN_COUNTER;
            }

            @Override
            public double getParticleSpawnCounter_spawnTime() {
                return 0.03125;
            }

            @Override
            public double getParticleSpawnCounter_cutoffTime() {
                return 1.0;
            }

            @Override
            public ParticleSourceEnum getParticleSourceEnum() {
                return ParticleSourceEnum.LINEAR_PATH_PARTICLE_SOURCE;
            }

            @Override
            public float getParticleSource_velocityBiasY() {
                return 64.0f;
            }

            @Override
            public float getParticleSource_velocityRadius() {
                return 128.0f;
            }

            @Override
            public double getParticleSource_timeConstant() {
                return 1.0;
            }

            @Override
            public float getGravityY() {
                // In the y-up coordinates produced below, a negative value pulls particles toward
                // the bottom of the screen.
                return -1024.0f;
            }
        };
    }

    /**
     * Returns the other view's centre relative to this view's centre, with y pointing up. Example:
     * on a 1080x1920 display with this view filling the screen, a 200x100 view at (100, 400) has
     * centre (200, 450), giving x = 200 - 540 = -340 and y = 0 + 960 - 450 = 510.
     */
    float[] centerInOpenGLCoordinatesForView(View view) {
        int[] viewLocationOnScreen = new int[2];
        view.getLocationOnScreen(viewLocationOnScreen);
        int viewCenterX = viewLocationOnScreen[0] + view.getWidth() / 2;
        int viewCenterY = viewLocationOnScreen[1] + view.getHeight() / 2;

        // The view's context must be an Activity, or this cast throws.
        Activity activity = (Activity) view.getContext();
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getSize exists from API 13; older versions fall back to the display's own width and
        // height.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        } else {
            int width = display.getWidth();
            int height = display.getHeight();
            size.x = width;
            size.y = height;
        }
        int activityHeight = size.y;
        // Taken as this view's top edge, which holds only when this view reaches the bottom of the
        // display.
        int activityBottom = activityHeight - this.getHeight();

        int openGLCoordinateX = viewCenterX - this.getWidth() / 2;
        int openGLCoordinateY = activityBottom + this.getHeight() / 2 - viewCenterY;

        return new float[] { openGLCoordinateX, openGLCoordinateY };
    }

    public void setEndView(View view) {
        float[] endPosition = centerInOpenGLCoordinatesForView(view);
        // The cast holds because the configuration selects LINEAR_PATH_PARTICLE_SOURCE.
        LinearPathParticleSource pathParticleSource = (LinearPathParticleSource) this.getParticleSystemRenderer().getParticleSystem().getParticleSource();
        pathParticleSource.setX1(endPosition[0]);
        pathParticleSource.setY1(endPosition[1]);
    }

    private void setBeginView(View view) {
        float[] beginPosition = centerInOpenGLCoordinatesForView(view);
        LinearPathParticleSource pathParticleSource = (LinearPathParticleSource) getParticleSystemRenderer().getParticleSystem().getParticleSource();
        pathParticleSource.setX0(beginPosition[0]);
        pathParticleSource.setY0(beginPosition[1]);
    }

    public void startParticlesWithBeginView(View view) {
        this.setBeginView(view);
        // Reset runs on every call, but start runs only when the system is inactive, so repeated
        // calls restart from the new begin point without starting twice.
        this.reset();
        if (!this.isActive()) {
            this.start();
        }
    }


}
