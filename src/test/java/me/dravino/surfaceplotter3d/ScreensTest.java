/*
 * Drives the full-screen and fly-through screens from the main screen's toolbar menu. It checks
 * what they show, what they save on pause, and how they behave when the device reports no OpenGL
 * ES 2.0.
 */
package me.dravino.surfaceplotter3d;

import static me.dravino.surfaceplotter3d.TestSupport.drag;
import static me.dravino.surfaceplotter3d.TestSupport.drain;
import static me.dravino.surfaceplotter3d.TestSupport.field;
import static me.dravino.surfaceplotter3d.TestSupport.renderer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The full-screen and fly-through screens, opened from the main screen's menu as a user would. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Each test builds this before calling open, which then pauses and stops it.
     */
    private ActivityController<MainActivity> main;

    /** Opens the main screen, picks the menu item and returns the screen it starts, created. */
    private <T extends Activity> ActivityController<T> open(Class<T> screen, int menuItem) {
        ((Toolbar) main.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(menuItem, 0);
        // If the menu item started no screen, this is null and the next line throws.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The main screen is paused and stopped, as it would be once covered, before the new
        // screen is created, started and resumed.
        main.pause().stop();
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(main.get());
    }

    @Test
    public void fullScreenShowsTheLastPlotWithTheBoxSettingAndTurnsOnDrag() throws InterruptedException {
        // This must run before MainActivity is built; without it the renderer is null, as the last
        // test shows.
        TestSupport.reportGlEs2();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        PlotView mainView = main.get().findViewById(R.id.plotView);
        main.get().findViewById(R.id.fab_plot).performClick();
        ((Toolbar) main.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_show_box, 0);
        // Vertices are built on the GL thread, so they are read only after its queue has run.
        drain(mainView);
        float[] data = renderer(main.get()).getSurfaceVertexArray();

        FullScreenActivity fullScreen = open(FullScreenActivity.class, R.id.action_full_screen).get();
        PlotView plotView = fullScreen.findViewById(R.id.plotView);
        drain(plotView);
        PlotRenderer renderer = renderer(fullScreen);
        // The full-screen screen shows exactly the vertices the main screen last plotted.
        assertArrayEquals(data, renderer.getSurfaceVertexArray(), 0f);
        // The box setting carries over as the main screen's menu left it (off), while axes stay
        // on.
        assertFalse(field(renderer, "showBox"));
        assertTrue(field(renderer, "showAxes"));
        // A horizontal drag of half the view's width turns the model 45° about z.
        drag(plotView, plotView.getWidth() / 2f, 0);
        drain(plotView);
        assertEquals(45f, (float) field(renderer, "modelZRotation"), 0.01f);
    }

    @Test
    public void flyThroughPlaysFastPausesRewindsAndSteers() throws InterruptedException {
        TestSupport.reportGlEs2();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<FlyThroughActivity> fly = open(FlyThroughActivity.class, R.id.action_fly_through);
        FlyThroughView view = fly.get().findViewById(R.id.flyThroughView);

        fly.get().findViewById(R.id.imageButton_play).performClick();
        // A downward drag of twice the view's height sets a pitch rate of -18 (checked below).
        drag(view, 0, view.getHeight() * 2f);
        Thread.sleep(800); // the timer starts after 500 ms and ticks every 40 ms
        shadowOf(Looper.getMainLooper()).idle(); // its steps run on the UI thread
        // Fast-forward sets the speed to 0.2.
        fly.get().findViewById(R.id.imageButton_ffwd).performClick();
        // The fly-through state is read from the preferences, so it is checked only after pause
        // has written it.
        fly.pause();
        // Flying starts at z 3.75 heading along -z
        assertTrue(preferences().getFloat("worksheet0.flyThroughZPosition", 0) < 3.75f);
        assertEquals(0.2f, preferences().getFloat("worksheet0.flyThroughSpeed", 0), 0f);
        assertEquals(-18f, preferences().getFloat("worksheet0.flyThroughPitchRate", 0), 0f);
        assertNotEquals(0f, preferences().getFloat("worksheet0.flyThroughPitch", 0), 0f);
        drain(view);
        // Index 14 of the column-major view matrix is its z translation, -3.75 while the camera is
        // still at z 3.75.
        assertNotEquals(-3.75f, ((float[]) field(renderer(fly.get()), "viewMatrix"))[14], 0f);

        fly.resume();
        fly.get().findViewById(R.id.imageButton_pause).performClick();
        fly.pause();
        // The default of 1 makes the test fail if pause left no speed stored.
        assertEquals(0f, preferences().getFloat("worksheet0.flyThroughSpeed", 1), 0f);
        fly.resume();
        fly.get().findViewById(R.id.imageButton_rewind).performClick();
        fly.pause();
        // Rewind puts the camera back at z 3.75 and stops pitching.
        assertEquals(3.75f, preferences().getFloat("worksheet0.flyThroughZPosition", 0), 0f);
        assertEquals(0f, preferences().getFloat("worksheet0.flyThroughPitchRate", 1), 0f);
    }

    @Test
    public void screensOpenWithoutOpenGlEs2() {
        // reportGlEs2 is not called here, so the device reports no OpenGL ES 2.0.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(renderer(main.get()));
        assertTrue(ShadowToast.showedToast("Device does not support OpenGL ES 2.0"));
        open(FullScreenActivity.class, R.id.action_full_screen);
        assertEquals("Device does not support OpenGL ES 2.0", ShadowToast.getTextOfLatestToast());
        // open stopped the previous main screen, so a new one is built for the second menu item.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Clearing toasts first means the toast checked below must come from the fly-through
        // screen.
        ShadowToast.reset();
        open(FlyThroughActivity.class, R.id.action_fly_through);
        assertEquals("Device does not support OpenGL ES 2.0", ShadowToast.getTextOfLatestToast());
    }
}
