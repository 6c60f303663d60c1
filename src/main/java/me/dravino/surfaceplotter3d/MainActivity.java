/*
 * Runs the main plotting screen. It builds the ad banner, the OpenGL plot view with its renderer,
 * and a form of spinners, switches and text fields, and pushes every edit into a Model. The Model
 * and a Controller call back through the ModelWatcher and ControllerWatcher methods here to
 * refresh the form and feed the renderer. Renderer changes are never applied directly: they are
 * wrapped in runnables, queued on the view's GL thread and usually followed by a render request.
 * Settings, the chosen worksheet and the model are read from default shared preferences in
 * onCreate and written back in onPause. The renderer is absent on devices below OpenGL ES 2.0, so
 * each renderer path checks for null first.
 */
package me.dravino.surfaceplotter3d;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class MainActivity extends AppCompatActivity implements ModelWatcher,
        ControllerWatcher {

    /**
     * Editable state of the current worksheet, built in onCreate with this activity, a
     * ModelWatcher, passed to its constructor. It is saved and loaded through default shared
     * preferences whenever the worksheet changes and on each pause.
     */
    private Model model;
    /**
     * Built from the loaded model with this activity passed in as its ControllerWatcher. The plot
     * button asks it to plot, and its plot data filename is used each time plot data is saved from
     * this screen.
     */
    private Controller controller;
    /**
     * Stays null when the device reports less than OpenGL ES 2.0. In that case no renderer is
     * attached to the plot view, which is why every use below is guarded by a null check.
     */
    private PlotRenderer plotRenderer;
    /**
     * These two flags mirror the box and axes menu checkmarks. They are read from preferences in
     * onCreate, flipped by the menu, always sent to the renderer as a pair, and written back in
     * onPause.
     */
    boolean showBox;
    boolean showAxes;
    /**
     * True only after the renderer has been given non-null plot data and before the next function
     * edit. functionChanged uses it to clear the drawn plot once per run of edits. It can never
     * become true without a renderer, because the only place that sets it is inside the renderer
     * check.
     */
    private boolean plotDataExists;
    private AdView adView;

    /**
     * Name of the file in the app's files directory that the plot image is written to for sharing.
     */
    private static final String PLOT_SHARE_FILENAME = "plot_share.png";

    /**
     * Order matters in this method. Preferences are read before the model loads the saved
     * worksheet, and the model is handed to the view and the Controller only after that load. The
     * listeners are attached last because each of them writes into the model or the Controller,
     * which must already exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // an advert is presented which is G rated
        RequestConfiguration requestConfiguration =
                MobileAds.getRequestConfiguration().toBuilder().setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G).build();
        MobileAds.setRequestConfiguration(requestConfiguration);
        // The completion listener is empty, so the banner request below is made without waiting
        // for initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // reqGlEsVersion packs the major version in its upper 16 bits and the minor version in its
        // lower 16. So 0x20000 is 2.0, and 0x30000 (3.0) also passes the check.
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

        // if OpenGL ES 2.0 is supported then create the renderer and set it to the plot view
        if (configurationInfo.reqGlEsVersion >= 0x20000) {
            PlotView plotView = findViewById(R.id.plotView);
            // The client version has to be set before setRenderer, which starts the GL thread. In
            // when-dirty mode the view redraws only on requestRender, which is why most renderer
            // updates below are followed by one.
            plotView.setEGLContextClientVersion(2);
            plotRenderer = new PlotRenderer(this);
            plotView.setRenderer(plotRenderer);
            plotView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
        else {
            // The screen carries on without a renderer: the form still edits, loads and saves the
            // model.
            Toast.makeText(this, "Device does not support OpenGL ES 2.0", Toast.LENGTH_LONG).show();
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Both flags default to true when no value has been saved yet, such as on first run.
        showBox = preferences.getBoolean("settings.showBox", true);
        showAxes = preferences.getBoolean("settings.showAxes", true);

        // The initial box and axes settings go through the GL thread's queue, like every later
        // renderer update in this class, so the renderer is only touched from the thread that
        // draws.
        if (plotRenderer != null) {
            PlotView plotView = findViewById(R.id.plotView);
            plotView.queueEvent(new SetPlotSettingsRunnable(plotRenderer, showBox, showAxes));
        }

        // Index of the last shown worksheet, 0 when none has been saved. It is used both to load
        // the model and to position the worksheet spinner below.
        int worksheetIndex = preferences.getInt("worksheet", 0);

        model = new Model(this);
        model.load(worksheetIndex, preferences);
        PlotView plotView = findViewById(R.id.plotView);
        // The view gets the model whether or not a renderer exists.
        plotView.setModel(model);
        controller = new Controller(this, model);
        // Runs only after the model holds the loaded worksheet; this activity is passed in as the
        // context.
        controller.loadPlotData(this);

        Spinner spinner_worksheetName = findViewById(R.id.spinner_worksheetName);
        // The saved index is applied without animation, before this spinner has any listener.
        spinner_worksheetName.setSelection(worksheetIndex, false);
        spinner_worksheetName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The current worksheet is saved before the chosen one is loaded, so edits to the
                // worksheet being left are kept. Swapping the two calls would lose them. Picking
                // the same position saves and then reloads the same worksheet.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                model.save(preferences);
                model.load(position, preferences);
                removeKeyboardAndFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Spinner spinner_functionType = findViewById(R.id.spinner_functionType);
        spinner_functionType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions 0 to 5 follow the FunctionType order used here and in
                // functionTypeChanged, which maps each type back to a position. The two mappings
                // and the spinner's item order must stay in step. Any other position changes
                // nothing, though the keyboard is still dismissed.
                switch (position) {
                    case 0: model.setFunctionType(Model.FunctionType.F_OF_XY);
                        break;
                    case 1: model.setFunctionType(Model.FunctionType.F_OF_W);
                        break;
                    case 2: model.setFunctionType(Model.FunctionType.P_OF_UV);
                        break;
                    case 3: model.setFunctionType(Model.FunctionType.F_OF_XYZ);
                        break;
                    case 4: model.setFunctionType(Model.FunctionType.F_OF_RTP);
                        break;
                    case 5: model.setFunctionType(Model.FunctionType.FRACTAL_LANDSCAPE);
                        break;
                }
                removeKeyboardAndFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Spinner spinner_complexFunctionType = findViewById(R.id.spinner_complexFunctionType);
        spinner_complexFunctionType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 3 map to RE, IM, MOD and ARG, the same order
                // complexFunctionTypeChanged uses when it selects them.
                switch (position) {
                    case 0: model.setComplexFunctionType(Model.ComplexFunctionType.RE);
                        break;
                    case 1: model.setComplexFunctionType(Model.ComplexFunctionType.IM);
                        break;
                    case 2: model.setComplexFunctionType(Model.ComplexFunctionType.MOD);
                        break;
                    case 3: model.setComplexFunctionType(Model.ComplexFunctionType.ARG);
                        break;
                }
                removeKeyboardAndFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        EditText editText_functionExpression1 = findViewById(R.id.editText_functionExpression1);
        editText_functionExpression1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change, typed or set from code, passes the whole field text to the
                // model. The same pattern is repeated for each expression field below.
                model.setFunctionExpression1(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        EditText editText_functionExpression2 = findViewById(R.id.editText_functionExpression2);
        editText_functionExpression2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Second expression; its layout is visible only for the P_OF_UV type.
                model.setFunctionExpression2(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        EditText editText_functionExpression3 = findViewById(R.id.editText_functionExpression3);
        editText_functionExpression3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Third expression; like the second, it is visible only for P_OF_UV.
                model.setFunctionExpression3(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        EditText editText_uMinExpression = findViewById(R.id.editText_uMinExpression);
        editText_uMinExpression.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The u and v limits are stored as expression text rather than numbers. Their
                // layouts are shown only for P_OF_UV.
                model.setUMinExpression(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        EditText editText_uMaxExpression = findViewById(R.id.editText_uMaxExpression);
        editText_uMaxExpression.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                model.setUMaxExpression(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        EditText editText_vMinExpression = findViewById(R.id.editText_vMinExpression);
        editText_vMinExpression.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                model.setVMinExpression(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        EditText editText_vMaxExpression = findViewById(R.id.editText_vMaxExpression);
        editText_vMaxExpression.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                model.setVMaxExpression(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        EditText editText_constantExpression = findViewById(R.id.editText_constantExpression);
        editText_constantExpression.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The constant field is shown only for F_OF_XYZ and F_OF_RTP.
                model.setConstantExpression(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Button button_setRandomSeed = findViewById(R.id.button_setRandomSeed);
        button_setRandomSeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current time in milliseconds becomes the seed, so presses at different
                // moments give different seeds. The button is visible only for FRACTAL_LANDSCAPE.
                model.setRandomSeed(System.currentTimeMillis());
            }
        });

        Switch switch_autoXRange = findViewById(R.id.switch_autoXRange);
        switch_autoXRange.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Auto range and the manual x fields are mutually exclusive on screen. When
                // checked, the min and max inputs are hidden and the computed-range readout is
                // shown; when unchecked, the opposite. autoXRangeChanged applies the same rule
                // when the model reports the flag.
                model.setAutoXRange(isChecked);

                ConstraintLayout layout_xRange = findViewById(R.id.layout_xRange);
                layout_xRange.setVisibility(isChecked ? View.GONE : View.VISIBLE);

                ConstraintLayout layout_autoXRange = findViewById(R.id.layout_autoXRange);
                layout_autoXRange.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                removeKeyboardAndFocus();
            }
        });

        EditText editText_xMinExpression = findViewById(R.id.editText_xMinExpression);
        editText_xMinExpression.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The x limits are kept as expression text. When auto range is on, the values in
                // use are shown instead by updateAutoXRange.
                model.setXMinExpression(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        EditText editText_xMaxExpression = findViewById(R.id.editText_xMaxExpression);
        editText_xMaxExpression.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                model.setXMaxExpression(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Switch switch_autoYRange = findViewById(R.id.switch_autoYRange);
        switch_autoYRange.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same visibility swap as the x switch, applied to the y layouts.
                model.setAutoYRange(isChecked);

                ConstraintLayout layout_yRange = findViewById(R.id.layout_yRange);
                layout_yRange.setVisibility(isChecked ? View.GONE : View.VISIBLE);

                ConstraintLayout layout_autoYRange = findViewById(R.id.layout_autoYRange);
                layout_autoYRange.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                removeKeyboardAndFocus();
            }
        });

        EditText editText_yMinExpression = findViewById(R.id.editText_yMinExpression);
        editText_yMinExpression.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                model.setYMinExpression(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        EditText editText_yMaxExpression = findViewById(R.id.editText_yMaxExpression);
        editText_yMaxExpression.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                model.setYMaxExpression(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Switch switch_autoZRange = findViewById(R.id.switch_autoZRange);
        switch_autoZRange.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same visibility swap as the x switch, applied to the z layouts.
                model.setAutoZRange(isChecked);

                ConstraintLayout layout_zRange = findViewById(R.id.layout_zRange);
                layout_zRange.setVisibility(isChecked ? View.GONE : View.VISIBLE);

                ConstraintLayout layout_autoZRange = findViewById(R.id.layout_autoZRange);
                layout_autoZRange.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                removeKeyboardAndFocus();
            }
        });

        EditText editText_zMinExpression = findViewById(R.id.editText_zMinExpression);
        editText_zMinExpression.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                model.setZMinExpression(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        EditText editText_zMaxExpression = findViewById(R.id.editText_zMaxExpression);
        editText_zMaxExpression.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                model.setZMaxExpression(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        FloatingActionButton fab_plot = findViewById(R.id.fab_plot);
        fab_plot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plotting is delegated to the Controller. This activity is its watcher, and
                // plotDataUpdated and controllerErrors are the callbacks it implements for results
                // and messages.
                controller.plot();

                removeKeyboardAndFocus();
            }
        });

        // The reminder appears on every start until the user guide or expressions page is opened
        // from the menu, which stores helpAccessed through setHelpAccessed.
        if (!preferences.getBoolean("helpAccessed", false)) {
            Toast.makeText(this, "Please access help using top right menu. This message will then " +
                    "stop appearing.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called on every pause, so this is where the settings, the worksheet index and the model are
     * persisted.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Guarded because a GLSurfaceView has a GL thread only after setRenderer, and that call is
        // skipped when OpenGL ES 2.0 is missing.
        if (plotRenderer != null) {
            PlotView plotView = findViewById(R.id.plotView);
            plotView.onPause();
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("settings.showBox", showBox);
        editor.putBoolean("settings.showAxes", showAxes);
        // The worksheet index is read from the spinner's current selection. onCreate reads it back
        // under the same "worksheet" key.
        Spinner spinner_worksheetName = findViewById(R.id.spinner_worksheetName);
        editor.putInt("worksheet", spinner_worksheetName.getSelectedItemPosition());
        // commit writes synchronously, so these entries are stored before model.save adds its own.
        editor.commit();
        model.save(preferences);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Same renderer guard as in onPause.
        if (plotRenderer != null) {
            PlotView plotView = findViewById(R.id.plotView);
            plotView.onResume();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Checkmarks are refreshed from the fields each time the menu is prepared, so they match
        // values loaded from preferences and later toggles.
        menu.findItem(R.id.action_show_box).setChecked(showBox);
        menu.findItem(R.id.action_show_axes).setChecked(showAxes);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_full_screen) {
            Intent intent = new Intent(this, FullScreenActivity.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.action_fly_through) {
            // This model's fly-through view and motion are reset before the fly-through screen
            // starts.
            model.resetFlyThroughModelView();
            model.resetFlyThroughMotion();
            Intent intent = new Intent(this, FlyThroughActivity.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.action_share) {
            // The bitmap is captured by a runnable on the GL thread, and requestRender then asks
            // the view for a new frame. Without a renderer, this item queues nothing.
            if (plotRenderer != null) {
                PlotView plotView = findViewById(R.id.plotView);
                plotView.queueEvent(new GetBitmapRunnable(plotRenderer));
                plotView.requestRender();
            }
        }
        if (id == R.id.action_user_guide) {
            Intent intent = new Intent(this, UserGuideActivity.class);
            startActivity(intent);

            // Opening either help page ends the start-up reminder.
            setHelpAccessed();
            return true;
        }
        if (id == R.id.action_expressions) {
            Intent intent = new Intent(this, ExpressionsActivity.class);
            startActivity(intent);

            setHelpAccessed();
            return true;
        }
        if (id == R.id.action_pro_version) {
            try {
                // The target package is this package name with "pro" appended directly. For
                // example, "me.dravino.surfaceplotter3d" becomes "me.dravino.surfaceplotter3dpro". The
                // market URI needs an app that handles that scheme; otherwise the web address is
                // tried. If neither can be opened, nothing happens.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName() + "pro")));
            }
            catch (android.content.ActivityNotFoundException anfe) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName() + "pro")));
                }
                catch (android.content.ActivityNotFoundException anfe2) {
                }
            }
            return true;
        }
        if (id == R.id.action_rate_app) {
            try {
                // Same market-then-web fallback as the pro version item, but for this app's own
                // package. If both fail, nothing is shown.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            }
            catch (android.content.ActivityNotFoundException anfe) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                catch (android.content.ActivityNotFoundException anfe2) {
                }
            }
            return true;
        }
        if (id == R.id.action_reset_view) {
            model.resetModelView();
            return true;
        }
        if (id == R.id.action_show_box) {
            // The flag is flipped first, then the checkmark and the renderer both get the new
            // value. Both flags are always sent together because the runnable takes the pair.
            showBox = !showBox;
            item.setChecked(showBox);
            if (plotRenderer != null) {
                PlotView plotView = findViewById(R.id.plotView);
                plotView.queueEvent(new SetPlotSettingsRunnable(plotRenderer, showBox, showAxes));
                plotView.requestRender();
            }
            return true;
        }
        if (id == R.id.action_show_axes) {
            // Mirror of the box toggle, for the axes flag.
            showAxes = !showAxes;
            item.setChecked(showAxes);
            if (plotRenderer != null) {
                PlotView plotView = findViewById(R.id.plotView);
                plotView.queueEvent(new SetPlotSettingsRunnable(plotRenderer, showBox, showAxes));
                plotView.requestRender();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the form for the given type. The function type spinner is moved without animation
     * to the matching position (0 to 5, the same order its listener uses). Each branch then sets
     * the visibility of every field group and the label of each expression field, and blanks the
     * labels of hidden fields.
     */
    @Override
    public void functionTypeChanged(Model.FunctionType functionType) {
        Spinner spinner_functionType = findViewById(R.id.spinner_functionType);
        Spinner spinner_complexFunctionType = findViewById(R.id.spinner_complexFunctionType);
        ConstraintLayout layout_function1 = findViewById(R.id.layout_function1);
        TextView textView_functionEquals1 = findViewById(R.id.textView_functionEquals1);
        ConstraintLayout layout_function2 = findViewById(R.id.layout_function2);
        TextView textView_functionEquals2 = findViewById(R.id.textView_functionEquals2);
        ConstraintLayout layout_function3 = findViewById(R.id.layout_function3);
        TextView textView_functionEquals3 = findViewById(R.id.textView_functionEquals3);
        ConstraintLayout layout_uRange = findViewById(R.id.layout_uRange);
        ConstraintLayout layout_vRange = findViewById(R.id.layout_vRange);
        ConstraintLayout layout_constant = findViewById(R.id.layout_constant);
        Button button_setRandomSeed = findViewById(R.id.button_setRandomSeed);
        Switch switch_autoXRange = findViewById(R.id.switch_autoXRange);
        Switch switch_autoYRange = findViewById(R.id.switch_autoYRange);
        Switch switch_autoZRange = findViewById(R.id.switch_autoZRange);
        TextView textView_instructions = findViewById(R.id.textView_instructions);
        // For example, F_OF_XY and F_OF_W show one expression with only the z auto switch, and
        // F_OF_W adds the complex type spinner. P_OF_UV shows three expressions, the u and v
        // ranges and all three auto switches. F_OF_XYZ and F_OF_RTP show one expression and the
        // constant with no auto switches. FRACTAL_LANDSCAPE shows no expression, only the seed
        // button and the z auto switch.
        switch (functionType) {
            case F_OF_XY:
                spinner_functionType.setSelection(0, false);
                spinner_complexFunctionType.setVisibility(View.GONE);
                layout_function1.setVisibility(View.VISIBLE);
                textView_functionEquals1.setText("f(x,y) =");
                layout_function2.setVisibility(View.GONE);
                textView_functionEquals2.setText("");
                layout_function3.setVisibility(View.GONE);
                textView_functionEquals3.setText("");
                layout_uRange.setVisibility(View.GONE);
                layout_vRange.setVisibility(View.GONE);
                layout_constant.setVisibility(View.GONE);
                button_setRandomSeed.setVisibility(View.GONE);
                switch_autoXRange.setVisibility(View.GONE);
                switch_autoYRange.setVisibility(View.GONE);
                switch_autoZRange.setVisibility(View.VISIBLE);
                // Instructions come from per-type HTML string resources, so their tags are
                // rendered as formatting rather than shown as text.
                textView_instructions.setText(Html.fromHtml(getString(R.string.f_of_xy_instructions)));
                break;
            case F_OF_W:
                spinner_functionType.setSelection(1, false);
                // F_OF_W is the only type that shows the complex function type spinner.
                spinner_complexFunctionType.setVisibility(View.VISIBLE);
                layout_function1.setVisibility(View.VISIBLE);
                textView_functionEquals1.setText("f(w) =");
                layout_function2.setVisibility(View.GONE);
                textView_functionEquals2.setText("");
                layout_function3.setVisibility(View.GONE);
                textView_functionEquals3.setText("");
                layout_uRange.setVisibility(View.GONE);
                layout_vRange.setVisibility(View.GONE);
                layout_constant.setVisibility(View.GONE);
                button_setRandomSeed.setVisibility(View.GONE);
                switch_autoXRange.setVisibility(View.GONE);
                switch_autoYRange.setVisibility(View.GONE);
                switch_autoZRange.setVisibility(View.VISIBLE);
                textView_instructions.setText(Html.fromHtml(getString(R.string.f_of_w_instructions)));
                break;
            case P_OF_UV:
                spinner_functionType.setSelection(2, false);
                spinner_complexFunctionType.setVisibility(View.GONE);
                layout_function1.setVisibility(View.VISIBLE);
                textView_functionEquals1.setText("f(u,v) =");
                layout_function2.setVisibility(View.VISIBLE);
                textView_functionEquals2.setText("g(u,v) =");
                layout_function3.setVisibility(View.VISIBLE);
                textView_functionEquals3.setText("h(u,v) =");
                layout_uRange.setVisibility(View.VISIBLE);
                layout_vRange.setVisibility(View.VISIBLE);
                layout_constant.setVisibility(View.GONE);
                button_setRandomSeed.setVisibility(View.GONE);
                // P_OF_UV is the only type that shows the x and y auto range switches.
                switch_autoXRange.setVisibility(View.VISIBLE);
                switch_autoYRange.setVisibility(View.VISIBLE);
                switch_autoZRange.setVisibility(View.VISIBLE);
                textView_instructions.setText(Html.fromHtml(getString(R.string.p_of_uv_instructions)));
                break;
            case F_OF_XYZ:
                spinner_functionType.setSelection(3, false);
                spinner_complexFunctionType.setVisibility(View.GONE);
                layout_function1.setVisibility(View.VISIBLE);
                textView_functionEquals1.setText("f(x,y,z) =");
                layout_function2.setVisibility(View.GONE);
                textView_functionEquals2.setText("");
                layout_function3.setVisibility(View.GONE);
                textView_functionEquals3.setText("");
                layout_uRange.setVisibility(View.GONE);
                layout_vRange.setVisibility(View.GONE);
                layout_constant.setVisibility(View.VISIBLE);
                button_setRandomSeed.setVisibility(View.GONE);
                switch_autoXRange.setVisibility(View.GONE);
                switch_autoYRange.setVisibility(View.GONE);
                switch_autoZRange.setVisibility(View.GONE);
                textView_instructions.setText(Html.fromHtml(getString(R.string.f_of_xyz_instructions)));
                break;
            case F_OF_RTP:
                spinner_functionType.setSelection(4, false);
                spinner_complexFunctionType.setVisibility(View.GONE);
                layout_function1.setVisibility(View.VISIBLE);
                textView_functionEquals1.setText("f(r,θ,ϕ) =");
                layout_function2.setVisibility(View.GONE);
                textView_functionEquals2.setText("");
                layout_function3.setVisibility(View.GONE);
                textView_functionEquals3.setText("");
                layout_uRange.setVisibility(View.GONE);
                layout_vRange.setVisibility(View.GONE);
                layout_constant.setVisibility(View.VISIBLE);
                button_setRandomSeed.setVisibility(View.GONE);
                switch_autoXRange.setVisibility(View.GONE);
                switch_autoYRange.setVisibility(View.GONE);
                switch_autoZRange.setVisibility(View.GONE);
                textView_instructions.setText(Html.fromHtml(getString(R.string.f_of_rtp_instructions)));
                break;
            case FRACTAL_LANDSCAPE:
                spinner_functionType.setSelection(5, false);
                spinner_complexFunctionType.setVisibility(View.GONE);
                // No expression field is shown for the fractal landscape; the seed button takes
                // its place.
                layout_function1.setVisibility(View.GONE);
                textView_functionEquals1.setText("");
                layout_function2.setVisibility(View.GONE);
                textView_functionEquals2.setText("");
                layout_function3.setVisibility(View.GONE);
                textView_functionEquals3.setText("");
                layout_uRange.setVisibility(View.GONE);
                layout_vRange.setVisibility(View.GONE);
                layout_constant.setVisibility(View.GONE);
                button_setRandomSeed.setVisibility(View.VISIBLE);
                switch_autoXRange.setVisibility(View.GONE);
                switch_autoYRange.setVisibility(View.GONE);
                switch_autoZRange.setVisibility(View.VISIBLE);
                textView_instructions.setText(Html.fromHtml(getString(R.string.fractal_landscape_instructions)));
                break;
        }
    }

    /**
     * Moves the spinner without animation. The positions must match the listener mapping in
     * onCreate, where 0 to 3 are RE, IM, MOD and ARG.
     */
    @Override
    public void complexFunctionTypeChanged(Model.ComplexFunctionType complexFunctionType) {
        Spinner spinner_complexFunctionType = findViewById(R.id.spinner_complexFunctionType);
        switch (complexFunctionType) {
            case RE:
                spinner_complexFunctionType.setSelection(0, false);
                break;
            case IM:
                spinner_complexFunctionType.setSelection(1, false);
                break;
            case MOD:
                spinner_complexFunctionType.setSelection(2, false);
                break;
            case ARG:
                spinner_complexFunctionType.setSelection(3, false);
                break;
        }
    }

    @Override
    public void functionExpression1Changed(String functionExpression1) {
        EditText editText_functionExpression1 = findViewById(R.id.editText_functionExpression1);
        // setText also fires the field's TextWatcher, which hands the same string straight back to
        // the model through setFunctionExpression1. Each expression setter below behaves the same
        // way with its own field.
        editText_functionExpression1.setText(functionExpression1);
    }

    @Override
    public void functionExpression2Changed(String functionExpression2) {
        EditText editText_functionExpression2 = findViewById(R.id.editText_functionExpression2);
        editText_functionExpression2.setText(functionExpression2);
    }

    @Override
    public void functionExpression3Changed(String functionExpression3) {
        EditText editText_functionExpression3 = findViewById(R.id.editText_functionExpression3);
        editText_functionExpression3.setText(functionExpression3);
    }

    @Override
    public void uMinExpressionChanged(String uMinExpression) {
        EditText editText_uMinExpression = findViewById(R.id.editText_uMinExpression);
        editText_uMinExpression.setText(uMinExpression);
    }

    @Override
    public void uMaxExpressionChanged(String uMaxExpression) {
        EditText editText_uMaxExpression = findViewById(R.id.editText_uMaxExpression);
        editText_uMaxExpression.setText(uMaxExpression);
    }

    @Override
    public void vMinExpressionChanged(String vMinExpression) {
        EditText editText_vMinExpression = findViewById(R.id.editText_vMinExpression);
        editText_vMinExpression.setText(vMinExpression);
    }

    @Override
    public void vMaxExpressionChanged(String vMaxExpression) {
        EditText editText_vMaxExpression = findViewById(R.id.editText_vMaxExpression);
        editText_vMaxExpression.setText(vMaxExpression);
    }

    @Override
    public void constantExpressionChanged(String constantExpression) {
        EditText editText_constantExpression = findViewById(R.id.editText_constantExpression);
        editText_constantExpression.setText(constantExpression);
    }

    @Override
    public void autoXRangeChanged(boolean autoXRange) {
        // The switch and both layouts are set to match the model. setChecked fires the switch
        // listener only when the state actually changes, and that listener repeats the same
        // visibility swap and passes the value back to the model.
        Switch switch_autoXRange = findViewById(R.id.switch_autoXRange);
        switch_autoXRange.setChecked(autoXRange);

        ConstraintLayout layout_autoXRange = findViewById(R.id.layout_autoXRange);
        layout_autoXRange.setVisibility(autoXRange ? View.VISIBLE : View.GONE);

        ConstraintLayout layout_xRange = findViewById(R.id.layout_xRange);
        layout_xRange.setVisibility(autoXRange ? View.GONE : View.VISIBLE);
    }

    @Override
    public void xMinExpressionChanged(String xMinExpression) {
        EditText editText_xMinExpression = findViewById(R.id.editText_xMinExpression);
        editText_xMinExpression.setText(xMinExpression);
    }

    @Override
    public void xMaxExpressionChanged(String xMaxExpression) {
        EditText editText_xMaxExpression = findViewById(R.id.editText_xMaxExpression);
        editText_xMaxExpression.setText(xMaxExpression);
    }

    @Override
    public void autoYRangeChanged(boolean autoYRange) {
        // Same as autoXRangeChanged, for the y switch and layouts.
        Switch switch_autoYRange = findViewById(R.id.switch_autoYRange);
        switch_autoYRange.setChecked(autoYRange);

        ConstraintLayout layout_autoYRange = findViewById(R.id.layout_autoYRange);
        layout_autoYRange.setVisibility(autoYRange ? View.VISIBLE : View.GONE);

        ConstraintLayout layout_yRange = findViewById(R.id.layout_yRange);
        layout_yRange.setVisibility(autoYRange ? View.GONE : View.VISIBLE);
    }

    @Override
    public void yMinExpressionChanged(String yMinExpression) {
        EditText editText_yMinExpression = findViewById(R.id.editText_yMinExpression);
        editText_yMinExpression.setText(yMinExpression);
    }

    @Override
    public void yMaxExpressionChanged(String yMaxExpression) {
        EditText editText_yMaxExpression = findViewById(R.id.editText_yMaxExpression);
        editText_yMaxExpression.setText(yMaxExpression);
    }

    @Override
    public void autoZRangeChanged(boolean autoZRange) {
        // Same as autoXRangeChanged, for the z switch and layouts.
        Switch switch_autoZRange = findViewById(R.id.switch_autoZRange);
        switch_autoZRange.setChecked(autoZRange);

        ConstraintLayout layout_autoZRange = findViewById(R.id.layout_autoZRange);
        layout_autoZRange.setVisibility(autoZRange ? View.VISIBLE : View.GONE);

        ConstraintLayout layout_zRange = findViewById(R.id.layout_zRange);
        layout_zRange.setVisibility(autoZRange ? View.GONE : View.VISIBLE);
    }

    @Override
    public void zMinExpressionChanged(String zMinExpression) {
        EditText editText_zMinExpression = findViewById(R.id.editText_zMinExpression);
        editText_zMinExpression.setText(zMinExpression);
    }

    @Override
    public void zMaxExpressionChanged(String zMaxExpression) {
        EditText editText_zMaxExpression = findViewById(R.id.editText_zMaxExpression);
        editText_zMaxExpression.setText(zMaxExpression);
    }

    /**
     * If a plot is shown, it is cleared and the now-empty state saved. The plot button is shown
     * again and all three range readouts are reset with NaN, which works even when nothing was
     * plotted.
     */
    @Override
    public void functionChanged() {
        if (plotDataExists) {
            if (plotRenderer != null) {
                PlotView plotView = findViewById(R.id.plotView);
                // The GL queue runs in order, so the save runs after the clear, using the same
                // filename that plotDataUpdated writes to.
                plotView.queueEvent(new ClearPlotRunnable(plotRenderer));
                plotView.queueEvent(new SavePlotDataRunnable(this,
                        controller.getPlotDataFilename(this),
                        plotRenderer));
                plotView.requestRender();
            }
            // Reset inside the outer check, so the next function edit skips the clear until new
            // plot data arrives.
            plotDataExists = false;
        }

        FloatingActionButton fab_plot = findViewById(R.id.fab_plot);
        fab_plot.show();

        updateAutoXRange(Double.NaN, Double.NaN);
        updateAutoYRange(Double.NaN, Double.NaN);
        updateAutoZRange(Double.NaN, Double.NaN);
    }

    @Override
    public void modelViewChanged(float modelXRotation, float modelZRotation, float viewZTranslation) {
        // Rotation and zoom values from the model are applied on the GL thread, followed by a
        // redraw request.
        if (plotRenderer != null) {
            PlotView plotView = findViewById(R.id.plotView);
            plotView.queueEvent(new SetModelViewRunnable(plotRenderer, modelXRotation, modelZRotation, viewZTranslation));
            plotView.requestRender();
        }
    }

    /**
     * The fly-through variant carries position and attitude that this screen does not draw, so it
     * is ignored here, as is the fly-through motion callback below.
     */
    @Override
    public void modelViewChanged(float modelXRotation, float modelZRotation,
                                 float flyThroughXPosition, float flyThroughYPosition, float flyThroughZPosition,
                                 float flyThroughRoll, float flyThroughPitch, float flyThroughYaw) {
        // do nothing
    }

    @Override
    public void flyThroughMotionChanged(float rollRate, float pitchRate,
                                        float yawRate, float speed) {
        // do nothing
    }

    /**
     * Joins the messages into one long toast, with a newline between each and none after the last.
     * For the list ["bad x", "bad y"] the text is "bad x\nbad y". An empty list shows nothing.
     */
    @Override
    public void controllerErrors(List<String> errors) {
        int size = errors.size();
        if (size > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            int lastErrorIndex = size - 1;
            for (int i = 0; i < size; ++i) {
                stringBuilder.append(errors.get(i));
                if (i != lastErrorIndex) {
                    stringBuilder.append("\n");
                }
            }
            Toast.makeText(this, stringBuilder.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hands new plot data and its bounds to the renderer, saves the data if asked, and updates the
     * form. When there is no renderer, none of this runs, including the readouts and
     * plotDataExists.
     */
    @Override
    public void plotDataUpdated(float[] plotData, double xMin, double xMax,
                                double yMin, double yMax, double zMin, double zMax,
                                boolean savePlotData) {
        if (plotRenderer != null) {
            PlotView plotView = findViewById(R.id.plotView);
            plotView.queueEvent(new SetPlotDataRunnable(plotRenderer, plotData, xMin, xMax, yMin, yMax, zMin, zMax));
            plotView.requestRender();
            // Queued after SetPlotDataRunnable, so on the in-order GL queue the save runs once the
            // new data has been set.
            if (savePlotData) {
                plotView.queueEvent(new SavePlotDataRunnable(this,
                        controller.getPlotDataFilename(this),
                        plotRenderer));
            }

            // Non-null data hides the plot button until functionChanged shows it again. Null data
            // leaves the button as it was and marks that no plot exists.
            if (plotData != null) {
                FloatingActionButton fab_plot = findViewById(R.id.fab_plot);
                fab_plot.hide();

                // Each readout shows the bounds only when its axis is in auto mode; an axis with a
                // manual range gets NaN. For example, with only auto z on, a zMin of -1.5 and a
                // zMax of 2 go to the z readout while x and y are reset.
                if (model.getAutoXRange()) {
                    updateAutoXRange(xMin, xMax);
                }
                else {
                    updateAutoXRange(Double.NaN, Double.NaN);
                }

                if (model.getAutoYRange()) {
                    updateAutoYRange(yMin, yMax);
                }
                else {
                    updateAutoYRange(Double.NaN, Double.NaN);
                }

                if (model.getAutoZRange()) {
                    updateAutoZRange(zMin, zMax);
                }
                else {
                    updateAutoZRange(Double.NaN, Double.NaN);
                }

                plotDataExists = true;
            }
            else {
                updateAutoXRange(Double.NaN, Double.NaN);
                updateAutoYRange(Double.NaN, Double.NaN);
                updateAutoZRange(Double.NaN, Double.NaN);
                plotDataExists = false;
            }
        }
    }

    /**
     * Stores the bitmap in a file in internal files still accessible via FileProvider and then
     * calls 'ACTION_SEND' for an intent with the file as an extra stream.
     * @param bitmap the bitmap to share
     */
    public void setBitmap(Bitmap bitmap) {
        try {
            // A fixed name means each share overwrites the previous image in the app's private
            // files directory.
            File file = new File(getFilesDir().getPath() + "/" + PLOT_SHARE_FILENAME);
            FileOutputStream stream = new FileOutputStream(file);
            try {
                // PNG is lossless, so compress ignores the quality value 100. The finally block
                // closes the stream even if compressing throws.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            finally {
                stream.close();
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "Created with Surface Plotter 3D\nhttp://play.google.com/store/apps/details?id="
                    + getPackageName());
            // The authority is the package name plus ".fileprovider", for example
            // "me.dravino.surfaceplotter3d.fileprovider". It must equal the authority of the
            // declared provider, and the file must lie under a path that provider exposes.
            Uri uri = FileProvider.getUriForFile(
                    this, getPackageName() + ".fileprovider", file);
            // The receiving app gets the content URI rather than a file path; the type marks the
            // stream as a PNG.
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/png");
            // A null title leaves the chooser with its default title.
            startActivity(Intent.createChooser(intent,null));
        }
        catch (Exception e) {
            // Any failure, from writing the file to resolving the provider URI or starting the
            // chooser, ends in this same toast.
            Toast.makeText(this, "Failed to share plot", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes "x min = " and "x max = " followed by NumberFormat's text for each value. Callers
     * pass NaN when no computed range applies to the axis.
     */
    private void updateAutoXRange(double xMin, double xMax) {
        TextView textView_autoXMin = findViewById(R.id.textView_autoXMin);
        textView_autoXMin.setText("x min = " + NumberFormat.format(xMin));
        TextView textView_autoXMax = findViewById(R.id.textView_autoXMax);
        textView_autoXMax.setText("x max = " + NumberFormat.format(xMax));
    }

    /**
     * Same as updateAutoXRange, for the y readouts.
     */
    private void updateAutoYRange(double yMin, double yMax) {
        TextView textView_autoYMin = findViewById(R.id.textView_autoYMin);
        textView_autoYMin.setText("y min = " + NumberFormat.format(yMin));
        TextView textView_autoYMax = findViewById(R.id.textView_autoYMax);
        textView_autoYMax.setText("y max = " + NumberFormat.format(yMax));
    }

    /**
     * Same as updateAutoXRange, for the z readouts.
     */
    private void updateAutoZRange(double zMin, double zMax) {
        TextView textView_autoZMin = findViewById(R.id.textView_autoZMin);
        textView_autoZMin.setText("z min = " + NumberFormat.format(zMin));
        TextView textView_autoZMax = findViewById(R.id.textView_autoZMax);
        textView_autoZMax.setText("z max = " + NumberFormat.format(zMax));
    }

    /**
     * Hides the soft keyboard for the focused view and removes its focus. If nothing has focus, it
     * does nothing.
     */
    private void removeKeyboardAndFocus() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    /**
     * Sets the flag that stops the start-up help reminder. commit writes it immediately rather
     * than in the background.
     */
    private void setHelpAccessed() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("helpAccessed", true);
        editor.commit();
    }
}
