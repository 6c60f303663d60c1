/*
 * Exercises MainActivity end to end under Robolectric. setUp reports GL ES 2.0 support and then
 * builds a fresh activity, and restart() tears it down and builds another so that saved state can
 * be checked. The tests type into fields, pick spinner entries, trigger menu items and the plot
 * button, and call drain(plotView) before reading the PlotRenderer. They then inspect the
 * renderer's data, the labels, toasts, files in the app's files directory and the intents that
 * were started. A vertex takes six floats, the first three its position, so each triangle is 18
 * floats.
 */
package me.dravino.surfaceplotter3d;

import static me.dravino.surfaceplotter3d.TestSupport.drag;
import static me.dravino.surfaceplotter3d.TestSupport.drain;
import static me.dravino.surfaceplotter3d.TestSupport.field;
import static me.dravino.surfaceplotter3d.TestSupport.renderer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Html;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** The main screen's jobs, run as a user would on Robolectric's device with OpenGL ES 2.0. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Replaced on every start(), so it always points at the current activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private PlotView plotView;

    @Before
    public void setUp() {
        // Runs before the activity is built, since start() creates the plot view.
        TestSupport.reportGlEs2();
        start();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        plotView = activity.findViewById(R.id.plotView);
    }

    private void restart() {
        // Full teardown, so the next activity sees only what was saved.
        controller.pause().stop().destroy();
        start();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void select(int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        // Running the main looper lets the spinner's selection callback finish before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void menu(int id) {
        // Runs the menu item as a tap would.
        toolbarMenu().performIdentifierAction(id, 0);
    }

    private Menu toolbarMenu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Presses the plot button and returns what the renderer was handed. */
    private float[] plot() throws InterruptedException {
        activity.findViewById(R.id.fab_plot).performClick();
        drain(plotView);
        // A plot that fails leaves this array null, which mistakesAreReportedNotPlotted relies on.
        return renderer(activity).getSurfaceVertexArray();
    }

    private static void assertTriangles(float[] data) {
        assertNotNull(data);
        assertTrue(data.length > 0);
        // Each triangle is 3 vertices of 6 floats; positions must sit within the unit cube, with a
        // small tolerance.
        assertEquals(0, data.length % 18);
        for (int i = 0; i < data.length; i += 6) {
            for (int c = 0; c < 3; ++c) {
                assertTrue(Math.abs(data[i + c]) <= 1.0001f);
            }
        }
    }

    /** Every vertex lies on the sphere of the given radius, and the sphere reaches every side. */
    static void assertSphere(float[] data, float radius) {
        assertTriangles(data);
        // Start at the opposite ends of the unit cube so that the first vertex sets both.
        float[] min = { 1, 1, 1 };
        float[] max = { -1, -1, -1 };
        for (int i = 0; i < data.length; i += 6) {
            float r = (float) Math.sqrt(data[i] * data[i] + data[i + 1] * data[i + 1] + data[i + 2] * data[i + 2]);
            assertEquals(radius, r, 0.02f);
            for (int c = 0; c < 3; ++c) {
                min[c] = Math.min(min[c], data[i + c]);
                max[c] = Math.max(max[c], data[i + c]);
            }
        }
        assertArrayEquals(new float[] { -radius, -radius, -radius }, min, 0.03f);
        assertArrayEquals(new float[] { radius, radius, radius }, max, 0.03f);
    }

    @Test
    public void startShowsWorksheetOnePresetHelpToastAndMenu() {
        assertEquals(0, ((Spinner) activity.findViewById(R.id.spinner_worksheetName)).getSelectedItemPosition());
        assertEquals(0, ((Spinner) activity.findViewById(R.id.spinner_functionType)).getSelectedItemPosition());
        assertEquals("f(x,y) =", text(R.id.textView_functionEquals1));
        assertEquals("sin(sqrt(x^2+y^2))/sqrt(x^2+y^2)", text(R.id.editText_functionExpression1));
        assertEquals("-6*pi", text(R.id.editText_xMinExpression));
        assertEquals("6*pi", text(R.id.editText_yMaxExpression));
        assertEquals(Html.fromHtml(activity.getString(R.string.f_of_xy_instructions)).toString(),
                text(R.id.textView_instructions));
        // This startup toast keeps appearing until a help screen has been opened.
        assertEquals("Please access help using top right menu. This message will then stop appearing.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(10, toolbarMenu().size());
    }

    @Test
    public void savedPlotIsLoadedBackOnNextStart() throws InterruptedException {
        float[] data = plot();
        String zMin = text(R.id.textView_autoZMin);
        restart();
        // After the restart the saved plot reaches the renderer only once the view's work is
        // drained.
        drain(plotView);
        assertArrayEquals(data, renderer(activity).getSurfaceVertexArray(), 0f);
        assertEquals(zMin, text(R.id.textView_autoZMin));
        // The z min label is restored along with the vertices.
        assertTrue(zMin.startsWith("z min = -0.2"));

        // The save path cannot be written: the user is told
        File file = new File(activity.getFilesDir(), "plot_data.dat");
        // A directory under the file's name makes the next save fail.
        assertTrue(file.delete() && file.mkdir());
        plot();
        // Lets the failure toast, posted to the main thread, appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Failed to save plot data", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void plotsFunctionOfXYWithAutoAndFixedZRange() throws InterruptedException {
        type(R.id.editText_functionExpression1, "sin(x)*sin(y)");
        type(R.id.editText_xMinExpression, "-3*pi");
        type(R.id.editText_xMaxExpression, "3*pi");
        type(R.id.editText_yMinExpression, "-3*pi");
        type(R.id.editText_yMaxExpression, "3*pi");
        float[] data = plot();
        assertTriangles(data);
        // The plot button is hidden after a successful plot.
        assertTrue(((FloatingActionButton) activity.findViewById(R.id.fab_plot)).isOrWillBeHidden());
        // sin(x)*sin(y) over ±3*pi reaches -1 and 1.
        assertEquals(-1, Double.parseDouble(text(R.id.textView_autoZMin).substring("z min = ".length())), 0.01);
        assertEquals(1, Double.parseDouble(text(R.id.textView_autoZMax).substring("z max = ".length())), 0.01);
        // The saved file is larger than the floats alone at 4 bytes each, because it holds more
        // than the vertex array.
        assertTrue(new File(activity.getFilesDir(), "plot_data.dat").length() > 4 * data.length);

        ((Switch) activity.findViewById(R.id.switch_autoZRange)).setChecked(false);
        type(R.id.editText_zMinExpression, "0");
        type(R.id.editText_zMaxExpression, "1");
        plot();
        assertEquals(0, renderer(activity).getZMin(), 0);
        assertEquals(1, renderer(activity).getZMax(), 0);
    }

    @Test
    public void plotsFunctionOfWByRealPartAndModulus() throws InterruptedException {
        // Position 1 is f(w). Complex type 2 plots the modulus, which can't go below zero.
        select(R.id.spinner_functionType, 1);
        assertEquals("arcsinh(w)", text(R.id.editText_functionExpression1));
        float[] realPart = plot();
        assertTriangles(realPart);
        select(R.id.spinner_complexFunctionType, 2);
        float[] modulus = plot();
        assertTriangles(modulus);
        assertFalse(Arrays.equals(realPart, modulus));
        assertTrue(renderer(activity).getZMin() >= 0);
    }

    @Test
    public void plotsParametricSurfaceWithAutoRanges() throws InterruptedException {
        select(R.id.spinner_functionType, 2);
        assertEquals("u*cos(u)*(4+cos(u+v))", text(R.id.editText_functionExpression1));
        assertTriangles(plot());
        PlotRenderer renderer = renderer(activity);
        // u cos(u) (4 + cos(u+v)) for u up to 4 pi reaches about -50 and 60
        assertTrue(renderer.getXMin() < -40 && renderer.getXMax() > 50);
        // The auto-range labels show the renderer's bounds formatted by NumberFormat.
        assertEquals("x min = " + NumberFormat.format(renderer.getXMin()), text(R.id.textView_autoXMin));
        assertEquals("y max = " + NumberFormat.format(renderer.getYMax()), text(R.id.textView_autoYMax));
        assertEquals("z min = " + NumberFormat.format(renderer.getZMin()), text(R.id.textView_autoZMin));
    }

    @Test
    public void plotsSphereAsFunctionOfXYZ() throws InterruptedException {
        // Position 3 plots f(x,y,z) equal to a constant. sqrt(x^2+y^2+z^2) = 0.5 is a sphere, and
        // no toast means no holes were reported.
        select(R.id.spinner_functionType, 3);
        type(R.id.editText_functionExpression1, "sqrt(x^2+y^2+z^2)");
        type(R.id.editText_constantExpression, "0.5");
        ShadowToast.reset();
        assertSphere(plot(), 0.5f);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void plotsSphereAndStarAsFunctionOfRThetaPhi() throws InterruptedException {
        // Position 4 uses r, theta and phi; the star expression is typed with the Greek θ.
        select(R.id.spinner_functionType, 4);
        type(R.id.editText_functionExpression1, "r");
        type(R.id.editText_constantExpression, "0.5");
        ShadowToast.reset();
        assertSphere(plot(), 0.5f);
        // r = 1 + sin(4θ)/4 reaches 1.25, so the x and y ranges are widened to ±1.5.
        type(R.id.editText_functionExpression1, "r-(1+sin(4*θ)/4)");
        type(R.id.editText_constantExpression, "0");
        type(R.id.editText_xMinExpression, "-1.5");
        type(R.id.editText_xMaxExpression, "1.5");
        type(R.id.editText_yMinExpression, "-1.5");
        type(R.id.editText_yMaxExpression, "1.5");
        assertTriangles(plot());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void fractalLandscapeFollowsTheSeed() throws InterruptedException {
        // Position 5 is the fractal landscape. The same seed gives an identical array, and the
        // seed button changes it.
        select(R.id.spinner_functionType, 5);
        float[] first = plot();
        // two triangles in every cell of the 128 x 128 grid, the corner cells too
        assertEquals(128 * 128 * 2 * 18, first.length);
        assertArrayEquals(first, plot(), 0f);
        activity.findViewById(R.id.button_setRandomSeed).performClick();
        float[] other = plot();
        assertTriangles(other);
        assertFalse(Arrays.equals(first, other));
    }

    @Test
    public void mistakesAreReportedNotPlotted() throws InterruptedException {
        // Each row holds the function, x min, x max and the expected toast. 1/0 is infinite, so it
        // is reported as out of range.
        String[][] cases = {
                { "", "-1", "1", "f(x,y): Blank not allowed" },
                { "sin(x))", "-1", "1", "f(x,y): Unexpected token: )" },
                { "q*x", "-1", "1", "f(x,y): Unknown name: q" },
                { "x", "2", "2", "x range: Ensure min < max" },
                { "x", "-1", "1/0", "x max: Out of range" } };
        for (String[] c : cases) {
            type(R.id.editText_functionExpression1, c[0]);
            type(R.id.editText_xMinExpression, c[1]);
            type(R.id.editText_xMaxExpression, c[2]);
            assertNull(plot());
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void worksheetsKeepTheirEditsAcrossSwitchesAndRestarts() {
        type(R.id.editText_functionExpression1, "x*y");
        // Worksheet two has its own preset x min, and switching away keeps worksheet one's unsaved
        // edit.
        select(R.id.spinner_worksheetName, 1);
        assertEquals("-2*pi", text(R.id.editText_xMinExpression));
        select(R.id.spinner_worksheetName, 0);
        assertEquals("x*y", text(R.id.editText_functionExpression1));
        select(R.id.spinner_worksheetName, 1);
        type(R.id.editText_xMinExpression, "-1");
        restart();
        // The selected worksheet is saved too, not only the fields.
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spinner_worksheetName)).getSelectedItemPosition());
        assertEquals("-1", text(R.id.editText_xMinExpression));
        select(R.id.spinner_worksheetName, 0);
        assertEquals("x*y", text(R.id.editText_functionExpression1));
    }

    @Test
    public void dragTurnsThePlotAndResetViewRestoresIt() throws InterruptedException {
        drag(plotView, plotView.getWidth() / 4f, plotView.getHeight() / 2f);
        drain(plotView);
        PlotRenderer renderer = renderer(activity);
        // -90 plus half the height's 90 degrees, wrapped into [0, 360)
        assertEquals(315f, (float) field(renderer, "modelXRotation"), 0.01f);
        assertEquals(22.5f, (float) field(renderer, "modelZRotation"), 0.01f);
        menu(R.id.action_reset_view);
        drain(plotView);
        assertEquals(-90f, (float) field(renderer, "modelXRotation"), 0f);
        assertEquals(0f, (float) field(renderer, "modelZRotation"), 0f);
        // Index 14 of a column-major 4x4 matrix is the z translation, which reset returns to
        // -3.75.
        assertEquals(-3.75f, ((float[]) field(renderer, "viewMatrix"))[14], 0f);
    }

    @Test
    public void showBoxAndShowAxesToggleAndReachTheRenderer() throws InterruptedException {
        // Show box starts checked; each tap flips both the menu check and the renderer flag, and
        // toggling the box leaves the axes alone.
        assertTrue(toolbarMenu().findItem(R.id.action_show_box).isChecked());
        menu(R.id.action_show_box);
        drain(plotView);
        assertFalse(toolbarMenu().findItem(R.id.action_show_box).isChecked());
        assertFalse(field(renderer(activity), "showBox"));
        assertTrue(field(renderer(activity), "showAxes"));
        menu(R.id.action_show_axes);
        drain(plotView);
        assertFalse(toolbarMenu().findItem(R.id.action_show_axes).isChecked());
        assertFalse(field(renderer(activity), "showAxes"));
    }

    @Test
    public void shareWritesThePictureAndStartsAChooser() throws InterruptedException {
        menu(R.id.action_share);
        drain(plotView);
        // No surface exists under Robolectric, so the test draws the frame as the GL thread would.
        renderer(activity).onDrawFrame(null);
        // The picture is written while the frame is drawn, not when the menu item runs.
        assertTrue(new File(activity.getFilesDir(), "plot_share.png").length() > 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a URI from the app's FileProvider authority.
        assertEquals("me.dravino.surfaceplotter3d.fileprovider", stream.getAuthority());

        // The picture cannot be written: the user is told
        File file = new File(activity.getFilesDir(), "plot_share.png");
        // A directory under the picture's name makes the write fail.
        assertTrue(file.delete() && file.mkdir());
        menu(R.id.action_share);
        drain(plotView);
        renderer(activity).onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Failed to share plot", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpScreensOpenAndStopTheStartupToast() {
        menu(R.id.action_user_guide);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The guide is built from the intent the menu item started.
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class, intent).setup().get();
        assertTrue(((TextView) guide.findViewById(R.id.textView_help)).getText().toString().contains("Fly through"));
        // Up, back to the plot, as the manifest's parent declares
        assertTrue((guide.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        menu(R.id.action_expressions);
        intent = shadowOf(activity).getNextStartedActivity();
        ExpressionsActivity expressions = Robolectric.buildActivity(ExpressionsActivity.class, intent).setup().get();
        assertTrue(((TextView) expressions.findViewById(R.id.textView_help)).getText().toString().contains("arcsinh"));
        // Having opened help, the next launch shows no startup toast.
        ShadowToast.reset();
        restart();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void proVersionAndRateAppOpenTheStorePages() {
        menu(R.id.action_pro_version);
        // Each item opens a store details page for a package id.
        assertEquals(Uri.parse("market://details?id=me.dravino.surfaceplotter3dpro"),
                shadowOf(activity).getNextStartedActivity().getData());
        menu(R.id.action_rate_app);
        assertEquals(Uri.parse("market://details?id=me.dravino.surfaceplotter3d"),
                shadowOf(activity).getNextStartedActivity().getData());
    }
}
