/*
 * Shows the current worksheet's plot full screen with a PlotRenderer on a PlotView, above a banner
 * ad. onCreate loads the model from preferences and asks the Controller for plot data.
 * plotDataUpdated and the three-argument modelViewChanged queue their updates to the GL thread and
 * request a redraw. onPause pauses the view and saves the model, and onResume resumes the view.
 */
package me.dravino.surfaceplotter3d;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.List;

/**
 * Redraws come from requestRender in the two acting callbacks, since this screen has no timer.
 */
public class FullScreenActivity extends AppCompatActivity implements ModelWatcher, ControllerWatcher {
    private Model model;
    private Controller controller;
    private PlotRenderer plotRenderer;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);

        // Ad content is capped at the G rating before the Mobile Ads SDK is initialised.
        RequestConfiguration configuration =
            MobileAds.getRequestConfiguration().toBuilder()
                .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
                .build();
        MobileAds.setRequestConfiguration(configuration);
        // The completion listener is empty, and the banner request is sent without waiting for it.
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
        // The major version sits in the upper 16 bits of reqGlEsVersion, so 0x20000 or more means
        // ES 2.0 or newer.
        final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;
        if (supportsEs2) {
            PlotView plotView = findViewById(R.id.plotView);
            plotView.setEGLContextClientVersion(2);

            plotRenderer = new PlotRenderer(this);
            plotView.setRenderer(plotRenderer);
            // In when-dirty mode the view redraws after requestRender, which both update callbacks
            // call.
            plotView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        } else {
            // plotRenderer stays null here and every later renderer step checks it, while the
            // model and controller are still set up.
            Toast.makeText(this, "Device does not support OpenGL ES 2.0", Toast.LENGTH_LONG).show();
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Both overlays are shown by default if they were never saved.
        boolean showBox = preferences.getBoolean("settings.showBox", true);
        boolean showAxes = preferences.getBoolean("settings.showAxes", true);
        if (plotRenderer != null) {
            PlotView plotView = findViewById(R.id.plotView);
            // Queued rather than called directly, so the renderer is used only on the GL thread.
            plotView.queueEvent(new SetPlotSettingsRunnable(plotRenderer, showBox, showAxes));
        }

        // The saved worksheet index chooses which worksheet loads; it is 0 when none was saved.
        int worksheet = preferences.getInt("worksheet", 0);
        model = new Model(this);
        model.load(worksheet, preferences);

        PlotView plotView = findViewById(R.id.plotView);
        // PlotView gets the same model the controller is built on, so both work from the one
        // loaded worksheet.
        plotView.setModel(model);

        controller = new Controller(this, model);
        // Plot data comes back through plotDataUpdated, which queues it for the renderer.
        controller.loadPlotData(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (plotRenderer != null) {
            PlotView plotView = findViewById(R.id.plotView);
            // The GL view is paused together with the activity, but only when it was set up with a
            // renderer.
            plotView.onPause();
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The model is written back on every pause so that onCreate can load it again.
        model.save(preferences);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (plotRenderer != null) {
            PlotView plotView = findViewById(R.id.plotView);
            // This matches the pause in onPause; unlike the fly-through screen, there is no timer
            // to restart.
            plotView.onResume();
        }
    }

    @Override
    public void modelViewChanged(float modelXRotation, float modelZRotation, float viewZTranslation) {
        if (plotRenderer != null) {
            /*
             * We're updating the plot renderer, which lives in the GL thread, so we have to do this indirectly
             * (i.e. not directly call into the plot renderer methods, so the actual update happens in the GL thread
             * not this one).
             * We queue a runnable to be run in the GL thread. For this to work, we need a
             * reference to the GLSurfaceView, which means we must lookup the PlotView
             * control from the resources. Once we have that reference, we can call queueEvent().
             */

            PlotView plotView = findViewById(R.id.plotView);
            // Each change queues its own runnable, and the GL thread applies them in the order
            // they were queued.
            plotView.queueEvent(new SetModelViewRunnable(plotRenderer, modelXRotation, modelZRotation, viewZTranslation));
            plotView.requestRender();
        }
    }

    /**
     * Fly-through position and angles are ignored here; this view uses the rotation and
     * translation from the three-argument form.
     */
    @Override
    public void modelViewChanged(float modelXRotation, float modelZRotation, float flyThroughXPosition, float flyThroughYPosition,
                                 float flyThroughZPosition, float flyThroughRoll, float flyThroughPitch, float flyThroughYaw) {
    }

    @Override
    public void flyThroughMotionChanged(float rollRate, float pitchRate, float yawRate, float speed) {
    }

    /**
     * These function, expression and range callbacks do nothing; on this screen the plot changes
     * only through plotDataUpdated.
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

    @Override
    public void plotDataUpdated(float[] plotData, double xRangeMin, double xRangeMax, double yRangeMin,
                                double yRangeMax, double zRangeMin, double zRangeMax, boolean savePlotData) {
        if (plotRenderer != null) {
            // Set the plot data in the renderer, which must be done from the GLSurfaceView thread.
            // Get the GLSurfaceView and queue a runnable to set the plot data.
            PlotView plotView = findViewById(R.id.plotView);
            // savePlotData is not passed on to the renderer.
            plotView.queueEvent(new SetPlotDataRunnable(plotRenderer, plotData, xRangeMin, xRangeMax, yRangeMin,
                yRangeMax, zRangeMin, zRangeMax));
            // Without this request the when-dirty view would not draw the new data.
            plotView.requestRender();
        }
    }

    @Override
    public void controllerErrors(List<String> errors) {
    }
}
