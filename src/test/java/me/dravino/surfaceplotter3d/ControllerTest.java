/*
 * Drives Controller against a Model loaded from worksheet one of the default shared preferences,
 * under Robolectric. The anonymous ControllerWatcher records what the controller reports:
 * plotDataUpdated stores the vertex array and the six range bounds, and controllerErrors appends
 * messages to errors. plotData and ranges stay null until plotDataUpdated is called, so a null
 * after plot() shows nothing was handed on. The tests check that range faults are collected
 * together, that empty plots say why, and that loadPlotData passes on whatever it read before the
 * file ran short.
 */
package me.dravino.surfaceplotter3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {
    /**
     * Messages build up across calls, so a test clears the list between plots.
     */
    private final List<String> errors = new ArrayList<>();
    private float[] plotData;
    private double[] ranges;
    private final Context context = RuntimeEnvironment.getApplication();
    private final Model model = ModelTest.newModel(new ArrayList<>());
    private final Controller controller = new Controller(new ControllerWatcher() {
        @Override
        public void plotDataUpdated(float[] data, double xMin, double xMax, double yMin, double yMax,
                                    double zMin, double zMax, boolean savePlotData) {
            plotData = data;
            ranges = new double[] { xMin, xMax, yMin, yMax, zMin, zMax };
        }

        @Override
        public void controllerErrors(List<String> errorList) {
            errors.addAll(errorList);
        }
    }, model);

    @Before
    public void loadWorksheetOne() {
        // Runs before each test so that every setting starts from worksheet one's values.
        model.load(0, PreferenceManager.getDefaultSharedPreferences(context));
    }

    @Test
    public void rangeChecksReportEveryFaultTogetherAndNothingIsPlotted() {
        model.setFunctionType(Model.FunctionType.P_OF_UV);
        model.setUMinExpression("1");
        // Equal u ends fail the min < max check.
        model.setUMaxExpression("1");
        // a failed end gets no second message from the min < max check
        model.setVMinExpression("sqrt(-1)");
        model.setVMaxExpression("-5");
        model.setAutoXRange(false);
        // x min may not use u: expressions for the x range see no plot variables.
        model.setXMinExpression("u");
        model.setAutoZRange(false);
        model.setZMinExpression("2");
        model.setZMaxExpression("1");
        controller.plot();
        // Every fault is listed in one call, in the order u, v, x, z.
        assertEquals(Arrays.asList("u range: Ensure min < max", "v min: Undefined", "x min: Unknown name: u",
                "z range: Ensure min < max"), errors);
        // The watcher was never given data, so no plot was made.
        assertNull(ranges);
    }

    @Test
    public void plotsWithoutValuesReportWhy() {
        model.setFunctionExpression1("sqrt(-1-x^2)");
        controller.plot();
        // sqrt(-1-x^2) is NaN at every point, so no z value exists and plotData stays null.
        assertEquals(Arrays.asList("Plot error: No z values in range"), errors);
        assertNull(plotData);

        errors.clear();
        model.setFunctionType(Model.FunctionType.F_OF_XYZ);
        model.setConstantExpression("5");
        controller.plot();
        assertEquals(Arrays.asList("Plot error: Insufficient values equal to constant"), errors);
        // In the f(x,y,z) case the watcher is still called, with an empty array.
        assertEquals(0, plotData.length);
    }

    @Test
    public void loadPlotDataKeepsWhatWasReadBeforeAFailure() throws Exception {
        try (FileOutputStream stream = new FileOutputStream(controller.getPlotDataFilename(context))) {
            FileChannel channel = stream.getChannel();
            // The file holds an int, a float count of 2, two floats and then a single double; the
            // other five range doubles are absent.
            FileHelper.writeInt(channel, 26);
            FileHelper.writeInt(channel, 2);
            FileHelper.writeFloatArray(channel, new float[] { 0.5f, -0.5f });
            FileHelper.writeDouble(channel, -2);
        }
        controller.loadPlotData(context);
        assertArrayEquals(new float[] { 0.5f, -0.5f }, plotData, 0f);
        // The floats and the first bound are kept, and the bounds that were never read come
        // through as 0.
        assertArrayEquals(new double[] { -2, 0, 0, 0, 0, 0 }, ranges, 0);

        try (FileOutputStream stream = new FileOutputStream(controller.getPlotDataFilename(context))) {
            // With a first int of 25 and no floats after the count, nothing is passed on as data
            // and all six bounds are zero.
            FileHelper.writeInt(stream.getChannel(), 25);
            FileHelper.writeInt(stream.getChannel(), 2);
        }
        controller.loadPlotData(context);
        assertNull(plotData);
        assertArrayEquals(new double[6], ranges, 0);
    }
}
