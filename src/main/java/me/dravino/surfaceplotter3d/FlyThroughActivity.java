/*
 * Full-screen fly-through of the current worksheet's plot, drawn by a PlotRenderer on a
 * FlyThroughView. A Timer ticks every 40 ms and, on the UI thread, moves the model's position
 * along the cached heading and changes its roll, pitch and yaw by the cached rates.
 * modelViewChanged turns those angles into heading, left and up vectors, queues them to the GL
 * thread and refreshes directionVector for the next tick. Buttons set the speed or rewind, and
 * drags on the view set the turn rates. onPause stops the timer and saves the model, and onResume
 * starts a new timer.
 */
package me.dravino.surfaceplotter3d;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Of the callbacks from both watcher interfaces, only the eight-argument modelViewChanged,
 * flyThroughMotionChanged and plotDataUpdated do anything; the rest are empty.
 */
public class FlyThroughActivity extends AppCompatActivity implements ModelWatcher, ControllerWatcher {
    private Model model;
    private Controller controller;
    private Timer timer;
    private static final long TIMER_PERIOD_MS = 40;
    /**
     * 40 ms expressed in seconds, 0.04; a per-second rate times this gives the step per tick, e.g.
     * speed 0.2 moves 0.008 units per tick, 0.2 per second at 25 ticks a second.
     */
    private static final float TIMER_INTERVAL_SECS = ((float) TIMER_PERIOD_MS) / 1000;
    private PlotRenderer plotRenderer;
    /**
     * Heading from the last orientation update; each timer step reads it to move the position.
     */
    private float[] directionVector = new float[] { 0, 0, 0 };
    /**
     * Rates and speed last passed to flyThroughMotionChanged; while speed is 0 or below, each tick
     * changes nothing.
     */
    private float rollRate;
    private float pitchRate;
    private float yawRate;
    private float speed;
    private AdView adView;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fly_through);

        // Ad content is capped at the G rating before the Mobile Ads SDK is initialised and the
        // banner is loaded.
        RequestConfiguration configuration =
            MobileAds.getRequestConfiguration().toBuilder()
                .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
                .build();
        MobileAds.setRequestConfiguration(configuration);
        // The completion listener is empty, and the ad request below is sent without waiting for
        // it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        final ActivityManager activityManager = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 or more means ES
        // 2.0 or newer.
        final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;
        if (supportsEs2) {
            FlyThroughView flyThroughView = findViewById(R.id.flyThroughView);
            flyThroughView.setEGLContextClientVersion(2);
            plotRenderer = new PlotRenderer(this);
            flyThroughView.setRenderer(plotRenderer);
            // In when-dirty mode a frame is drawn after requestRender, which is why both update
            // callbacks call it after queueing.
            flyThroughView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        } else {
            // plotRenderer stays null on this path, and every later renderer step checks it first;
            // the model and controller are still set up.
            Toast.makeText(this, "Device does not support OpenGL ES 2.0", Toast.LENGTH_LONG).show();
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Box and axes are shown by default when no setting has been saved.
        boolean showBox = preferences.getBoolean("settings.showBox", true);
        boolean showAxes = preferences.getBoolean("settings.showAxes", true);
        if (plotRenderer != null) {
            FlyThroughView flyThroughView = findViewById(R.id.flyThroughView);
            // Renderer calls go through queueEvent so that they run on the GL thread, not on this
            // one.
            flyThroughView.queueEvent(new SetPlotSettingsRunnable(plotRenderer, showBox, showAxes));
        }

        // The stored worksheet index picks which worksheet is loaded; it is 0 if none was saved.
        int worksheet = preferences.getInt("worksheet", 0);
        model = new Model(this);
        model.load(worksheet, preferences);

        FlyThroughView flyThroughView = findViewById(R.id.flyThroughView);
        // The view reads speed and rates from this model on touch and writes new pitch and yaw
        // rates back to it.
        flyThroughView.setModel(model);

        controller = new Controller(this, model);
        // The activity itself is passed in; its plotDataUpdated is what forwards the data to the
        // renderer.
        controller.loadPlotData(this);

        ImageButton rewindButton = findViewById(R.id.imageButton_rewind);
        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rewind resets both the fly-through view and the fly-through motion kept in the
                // model.
                model.resetFlyThroughModelView();
                model.resetFlyThroughMotion();
            }
        });

        ImageButton pauseButton = findViewById(R.id.imageButton_pause);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speed 0 makes each tick skip its step once flyThroughMotionChanged passes it on,
                // and FlyThroughView ignores touches while the model's speed is 0 or less.
                model.setFlyThroughSpeed(0);
            }
        });

        ImageButton playButton = findViewById(R.id.imageButton_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play and fast-forward differ only in speed, 0.05 against 0.2, so fast-forward
                // covers four times the distance per tick.
                model.setFlyThroughSpeed(0.05f);
            }
        });

        ImageButton ffwdButton = findViewById(R.id.imageButton_ffwd);
        ffwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.setFlyThroughSpeed(0.2f);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer is stopped first, so no further ticks are scheduled while the activity is
        // paused.
        stopFlyThrough();
        if (plotRenderer != null) {
            FlyThroughView flyThroughView = findViewById(R.id.flyThroughView);
            flyThroughView.onPause();
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The model is written to preferences on every pause, and onCreate reads it back with
        // load.
        model.save(preferences);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (plotRenderer != null) {
            FlyThroughView flyThroughView = findViewById(R.id.flyThroughView);
            flyThroughView.onResume();
        }
        // A new timer starts on each resume, including the first one after onCreate, and its first
        // tick comes after 500 ms.
        startFlyThrough();
    }

    // PRIVATE METHODS =====================================================================================================

    private void startFlyThrough() {
        // Cancelling any old timer first keeps at most one timer running.
        stopFlyThrough();
        timer = new Timer();
        // Fixed-rate scheduling holds the 40 ms cadence, so ticks that run late are run in quick
        // succession to catch up.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The step runs on the UI thread, where the buttons and touches change the model too.
                runOnUiThread(() -> {
                    // Each coordinate moves by speed times a heading component times 0.04 s; e.g.
                    // speed 0.05 along (0, 0, -1) lowers z by 0.002 per tick.
                    if (speed > 0) {
                        model.setFlyThroughPosition(
                            model.getFlyThroughXPosition() + speed * directionVector[0] * TIMER_INTERVAL_SECS,
                            model.getFlyThroughYPosition() + speed * directionVector[1] * TIMER_INTERVAL_SECS,
                            model.getFlyThroughZPosition() + speed * directionVector[2] * TIMER_INTERVAL_SECS);
                        // Each angle grows by its rate times 0.04 s, so a rate of 18 turns 0.72
                        // degrees per tick; the angles are not wrapped to any range here.
                        model.setFlyThroughRoll(model.getFlyThroughRoll() + rollRate * TIMER_INTERVAL_SECS);
                        model.setFlyThroughPitch(model.getFlyThroughPitch() + pitchRate * TIMER_INTERVAL_SECS);
                        model.setFlyThroughYaw(model.getFlyThroughYaw() + yawRate * TIMER_INTERVAL_SECS);
                    }
                });
            }
        }, 500, TIMER_PERIOD_MS);
    }

    private void stopFlyThrough() {
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and
            // startFlyThrough creates a new one.
            timer.cancel();
            timer = null;
        }
    }

    // IMPLEMENTATION OF ModelWatcher INTERFACE ============================================================================

    @Override
    public void modelViewChanged(float modelXRotation, float modelZRotation, float viewZTranslation) {
    }

    /**
     * The angles are in degrees, as Matrix.setRotateM takes them. Roll turns about the forward
     * axis, pitch about the left axis as rolled, and yaw about the up axis as pitched.
     */
    @Override
    public void modelViewChanged(float modelXRotation, float modelZRotation, float flyThroughXPosition, float flyThroughYPosition,
                                 float flyThroughZPosition, float roll, float pitch, float yaw) {
        if (plotRenderer != null) {
            /*
             * We're updating the plot renderer, which lives in the GL thread, so we have to do this indirectly
             * (i.e. not directly call into the plot renderer methods, so the actual update happens in the GL thread
             * not this one).
             * We queue a runnable to be run in the GL thread, which will perform the actual update. For this
             * to work, we need a reference to the GLSurfaceView, which means we must lookup the flyThroughView
             * control from the resources. Once we have that reference, we can call queueEvent().
             * */

            // Rotate the forward, left and up vectors by the roll, then the pitch, then the yaw.

            float[] no_roll_direction = new float[] { 0, 0, -1, 0 };
            // The base frame looks down -z, with left along -x and up along +y; w is 0, so
            // multiplyMV applies only the rotation.
            float[] left_vector = new float[] { -1, 0, 0, 0 };
            float[] up_vector = new float[] { 0, 1, 0, 0 };

            float[] matrix_after_roll = new float[16];
            Matrix.setRotateM(matrix_after_roll, 0, roll, no_roll_direction[0], no_roll_direction[1],
                no_roll_direction[2]);

            float[] left_after_roll = new float[4];
            Matrix.multiplyMV(left_after_roll, 0, matrix_after_roll, 0, left_vector, 0);
            float[] up_after_roll = new float[4];
            Matrix.multiplyMV(up_after_roll, 0, matrix_after_roll, 0, up_vector, 0);

            float[] matrix_after_pitch = new float[16];

            // Pitch turns about the rolled left axis, so with roll applied the nose tilts within
            // the rolled frame.
            Matrix.setRotateM(matrix_after_pitch, 0, pitch, left_after_roll[0], left_after_roll[1], left_after_roll[2]);

            float[] no_yaw_direction = new float[4];
            // Pitch is applied to the unrolled forward vector, because a roll about the forward
            // axis leaves that vector unchanged.
            Matrix.multiplyMV(no_yaw_direction, 0, matrix_after_pitch, 0, no_roll_direction, 0);

            float[] up_after_pitch = new float[4];
            Matrix.multiplyMV(up_after_pitch, 0, matrix_after_pitch, 0, up_after_roll, 0);

            float[] matrix_after_yaw = new float[16];
            // Yaw spins about up_after_pitch and leaves it unchanged, so that vector is passed on
            // as the final up vector.
            Matrix.setRotateM(matrix_after_yaw, 0, yaw, up_after_pitch[0], up_after_pitch[1], up_after_pitch[2]);

            float[] direction = new float[4];
            // Example: with roll 0, pitch 0 and yaw 90, (0, 0, -1) is rotated about (0, 1, 0) to
            // (-1, 0, 0), so the heading becomes the starting left vector.
            Matrix.multiplyMV(direction, 0, matrix_after_yaw, 0, no_yaw_direction, 0);

            float[] left_after_yaw = new float[4];
            Matrix.multiplyMV(left_after_yaw, 0, matrix_after_yaw, 0, left_after_roll, 0);

            FlyThroughView flyThroughView = findViewById(R.id.flyThroughView);
            // Every vector here is a new array on each call, so later calls cannot alter values
            // already queued.
            flyThroughView.queueEvent(new SetFlyThroughModelViewRunnable(plotRenderer, modelXRotation, modelZRotation, flyThroughXPosition,
                flyThroughYPosition, flyThroughZPosition, roll, direction, pitch, left_after_yaw, yaw, up_after_pitch));
            flyThroughView.requestRender();

            // Only x, y and z are kept, and the next tick moves the position along this heading.
            directionVector[0] = direction[0];
            directionVector[1] = direction[1];
            directionVector[2] = direction[2];
        }
    }

    /**
     * Cached for the timer steps, which read these fields and not the model's rates.
     */
    @Override
    public void flyThroughMotionChanged(float rollRate, float pitchRate, float yawRate, float speed) {
        this.rollRate = rollRate;
        this.pitchRate = pitchRate;
        this.yawRate = yawRate;
        this.speed = speed;
    }

    /**
     * These callbacks, from functionChanged through autoZRangeChanged, do nothing here; the plot
     * changes only through plotDataUpdated.
     */
    @Override
    public void functionChanged() {
    }

    @Override
    public void functionTypeChanged(Model.FunctionType newValue) {
    }

    @Override
    public void complexFunctionTypeChanged(Model.ComplexFunctionType newValue) {
    }

    @Override
    public void functionExpression1Changed(String newValue) {
    }

    @Override
    public void functionExpression2Changed(String newValue) {
    }

    @Override
    public void functionExpression3Changed(String newValue) {
    }

    @Override
    public void constantExpressionChanged(String newValue) {
    }

    @Override
    public void xMinExpressionChanged(String newValue) {
    }

    @Override
    public void xMaxExpressionChanged(String newValue) {
    }

    @Override
    public void yMinExpressionChanged(String newValue) {
    }

    @Override
    public void yMaxExpressionChanged(String newValue) {
    }

    @Override
    public void zMinExpressionChanged(String newValue) {
    }

    @Override
    public void zMaxExpressionChanged(String newValue) {
    }

    @Override
    public void uMinExpressionChanged(String newValue) {
    }

    @Override
    public void uMaxExpressionChanged(String newValue) {
    }

    @Override
    public void vMinExpressionChanged(String newValue) {
    }

    @Override
    public void vMaxExpressionChanged(String newValue) {
    }

    @Override
    public void autoXRangeChanged(boolean newValue) {
    }

    @Override
    public void autoYRangeChanged(boolean newValue) {
    }

    @Override
    public void autoZRangeChanged(boolean newValue) {
    }

    // IMPLEMENTATION OF ControllerWatcher INTERFACE =======================================================================

    @Override
    public void plotDataUpdated(float[] plotData, double xRangeMin, double xRangeMax, double yRangeMin, double yRangeMax, double zRangeMin,
                                double zRangeMax, boolean savePlotData) {
        // Data and ranges are queued to the GL thread, and a redraw is requested so the when-dirty
        // view shows them.
        if (plotRenderer != null) {
            FlyThroughView flyThroughView = findViewById(R.id.flyThroughView);
            flyThroughView.queueEvent(
                new SetPlotDataRunnable(plotRenderer, plotData, xRangeMin, xRangeMax, yRangeMin, yRangeMax, zRangeMin, zRangeMax));
            flyThroughView.requestRender();
        }
    }

    @Override
    public void controllerErrors(List<String> errors) {
    }

}
