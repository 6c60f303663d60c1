/*
 * Turns the model's function settings into triangle data for a 3D plot and reports problems
 * through the watcher. plot() first validates every expression and range the chosen function type
 * needs, collecting all messages. Only when none were found does it dispatch to one plotting
 * method per type. Surface methods sample a 129 by 129 grid into point objects and track auto
 * bounds; createVertexArray then scales the points into the -1..1 cube and emits flat-shaded
 * triangles. Field plots split the box into eight octants run on a thread pool. The Variable
 * fields are shared state that each sampling loop sets before every evaluation, and loadPlotData
 * hands a saved vertex file to the watcher.
 */
package me.dravino.surfaceplotter3d;

import android.content.Context;

import java.io.FileInputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import me.dravino.expressionlib.Complex;
import me.dravino.expressionlib.ComplexExpression;
import me.dravino.expressionlib.ExpressionExecutionException;
import me.dravino.expressionlib.ExpressionParserException;
import me.dravino.expressionlib.Real;
import me.dravino.expressionlib.RealExpression;
import me.dravino.expressionlib.Variable;

public class Controller {

    /**
     * Samples per axis for surface plots: 129 points give 128 intervals, so the grid step is
     * range/128, and the fractal's halving passes divide 128 evenly down to 1.
     */
    private static final int NUM_AXIS_POINTS = 129;
    /**
     * Points per axis for field plots: 129 / 2 + 1 = 65 in integer arithmetic; each octant is then
     * given 65 / 2 + 1 = 33.
     */
    private static final int FIELD_NUM_AXIS_POINTS = NUM_AXIS_POINTS / 2 + 1;

    private static final String PLOT_DATA_FILENAME = "plot_data.dat";

    /**
     * Receives error lists and vertex data with bounds; the plot methods call it even after a
     * failure, passing null vertices.
     */
    private final ControllerWatcher watcher;
    private final Model model;

    /**
     * Bound to names in the maps below; the sampling loops call setValue on these and then call
     * value() with no arguments, so each evaluation uses whatever was set last.
     */
    private Variable<Real> xVar = new Variable<>(); // x
    private Variable<Real> yVar = new Variable<>(); // y
    private Variable<Complex> wVar = new Variable<>(); // w
    private Variable<Real> uVar = new Variable<>(); // u
    private Variable<Real> vVar = new Variable<>(); // v
    /**
     * Name-to-variable maps passed to the parser, one per function type, filled once in the
     * constructor and reused by validation and plotting alike.
     */
    private Map<String, Variable<Real>> xyVariableMap = new HashMap<>();
    private Map<String, Variable<Complex>> wVariableMap = new HashMap<>();
    private Map<String, Variable<Real>> uvVariableMap = new HashMap<>();

    public Controller(ControllerWatcher watcher, Model model) {
        this.watcher = watcher;
        this.model = model;
        xyVariableMap.put("x", xVar);
        xyVariableMap.put("y", yVar);
        wVariableMap.put("w", wVar);
        uvVariableMap.put("u", uVar);
        uvVariableMap.put("v", vVar);
    }

    /**
     * Validates all inputs for the current function type, collecting every message instead of
     * stopping at the first, so the user sees all problems in one report. It plots only when the
     * list is empty. The plot methods report their own errors, so the final report here carries
     * either validation failures or the out-of-memory message.
     */
    public void plot() {
        List<String> errorMessages = new ArrayList<>();

        // Only the parametric case assigns these; the other plot methods never receive them.
        double uMin = 0;
        double uMax = 0;
        double vMin = 0;
        double vMax = 0;
        switch (model.getFunctionType()) {
            case F_OF_XY:
                validateRealExpression("f(x,y)", model.getFunctionExpression1(), xyVariableMap, errorMessages);
                break;
            case F_OF_W:
                validateComplexExpression("f(w)", model.getFunctionExpression1(), wVariableMap, errorMessages);
                break;
            case P_OF_UV:
                validateRealExpression("f(u,v)", model.getFunctionExpression1(), uvVariableMap, errorMessages);
                validateRealExpression("g(u,v)", model.getFunctionExpression2(), uvVariableMap, errorMessages);
                validateRealExpression("h(u,v)", model.getFunctionExpression3(), uvVariableMap, errorMessages);
                uMin = validateConstantExpression("u min", model.getUMinExpression(), errorMessages);
                uMax = validateConstantExpression("u max", model.getUMaxExpression(), errorMessages);
                // The comparison runs only when both ends evaluated; a failed end comes back as
                // NaN with its own message already added, so no second message is produced.
                if (isFinite(uMin) && isFinite(uMax) && uMin >= uMax) {
                    errorMessages.add("u range: Ensure min < max");
                }
                vMin = validateConstantExpression("v min", model.getVMinExpression(), errorMessages);
                vMax = validateConstantExpression("v max", model.getVMaxExpression(), errorMessages);
                if (isFinite(vMin) && isFinite(vMax) && vMin >= vMax) {
                    errorMessages.add("v range: Ensure min < max");
                }
                break;
            case F_OF_XYZ:
                validateRealExpression("f(x,y,z)", model.getFunctionExpression1(), new CartesianFieldVariables().variableMap, errorMessages);
                // The value of k is discarded here; the field plot later re-reads k as text and
                // embeds it in the expression.
                validateConstantExpression("k", model.getConstantExpression(), errorMessages);
                break;
            case F_OF_RTP:
                validateRealExpression("f(r,\u03B8,\u03D5)", model.getFunctionExpression1(), new SphericalFieldVariables().variableMap, errorMessages);
                validateConstantExpression("k", model.getConstantExpression(), errorMessages);
                break;
        }

        // Sentinels for auto range: min starts at +infinity and max at -infinity, so Math.min and
        // Math.max adopt the first finite sample. If none arrives they stay infinite and the plot
        // reports no values in range. Only the parametric plot widens x and y from samples; the
        // height-map and fractal plots widen z.
        double xMin = Double.POSITIVE_INFINITY;
        double xMax = Double.NEGATIVE_INFINITY;
        if (!model.getAutoXRange()) {
            xMin = validateConstantExpression("x min", model.getXMinExpression(), errorMessages);
            xMax = validateConstantExpression("x max", model.getXMaxExpression(), errorMessages);
            if (isFinite(xMin) && isFinite(xMax) && xMin >= xMax) {
                errorMessages.add("x range: Ensure min < max");
            }
        }

        double yMin = Double.POSITIVE_INFINITY;
        double yMax = Double.NEGATIVE_INFINITY;
        if (!model.getAutoYRange()) {
            yMin = validateConstantExpression("y min", model.getYMinExpression(), errorMessages);
            yMax = validateConstantExpression("y max", model.getYMaxExpression(), errorMessages);
            if (isFinite(yMin) && isFinite(yMax) && yMin >= yMax) {
                errorMessages.add("y range: Ensure min < max");
            }
        }

        double zMin = Double.POSITIVE_INFINITY;
        double zMax = Double.NEGATIVE_INFINITY;
        if (!model.getAutoZRange()) {
            zMin = validateConstantExpression("z min", model.getZMinExpression(), errorMessages);
            zMax = validateConstantExpression("z max", model.getZMaxExpression(), errorMessages);
            if (isFinite(zMin) && isFinite(zMax) && zMax <= zMin) {
                errorMessages.add("z range: Ensure min < max");
            }
        }

        // From here the plot methods send their own errors and data to the watcher; this list can
        // gain only the out-of-memory message.
        if (errorMessages.isEmpty()) {
            try {
                switch (model.getFunctionType()) {
                    case F_OF_XY:
                        plotFunctionOfXY(xMin, xMax, yMin, yMax, zMin, zMax);
                        break;
                    case F_OF_W:
                        plotFunctionOfW(xMin, xMax, yMin, yMax, zMin, zMax);
                        break;
                    case P_OF_UV:
                        plotParametricOfUV(uMin, uMax, vMin, vMax, xMin, xMax, yMin, yMax, zMin, zMax);
                        break;
                    case F_OF_XYZ:
                    case F_OF_RTP:
                        plotFunctionOfXYZOrRTP(xMin, xMax, yMin, yMax, zMin, zMax);
                        break;
                    // This type has no validation branch; it uses only the seed and the z range.
                    case FRACTAL_LANDSCAPE:
                        plotFractalLandscape(zMin, zMax);
                        break;
                }
            } catch (OutOfMemoryError e) {
                // The grids hold 129 x 129 point objects and the vertex lists can reach hundreds
                // of thousands of boxed floats, so allocation failure becomes a user message.
                errorMessages.add("Out of memory");
            }
        }

        if (!errorMessages.isEmpty()) {
            watcher.controllerErrors(errorMessages);
        }
    }

    /**
     * The file layout is: int version, int float count, the floats, then xMin, xMax, yMin, yMax,
     * zMin, zMax as doubles. Only the app's own version code is parsed. Any other version leaves
     * data null and every bound at 0.
     */
    public void loadPlotData(Context context) {
        int version = 0;
        float[] data = null;
        double xMin = 0;
        double xMax = 0;
        double yMin = 0;
        double yMax = 0;
        double zMin = 0;
        double zMax = 0;
        try (FileInputStream inputStream = new FileInputStream(getPlotDataFilename(context));
             FileChannel channel = inputStream.getChannel()) {
            version = FileHelper.readInt(channel);
            if (version == BuildConfig.VERSION_CODE) {
                int dataLength = FileHelper.readInt(channel);
                // A zero or negative count leaves data null, but the six bounds are still read
                // after it.
                if (dataLength > 0) {
                    data = FileHelper.readFloatArray(channel, dataLength);
                }
                xMin = FileHelper.readDouble(channel);
                xMax = FileHelper.readDouble(channel);
                yMin = FileHelper.readDouble(channel);
                yMax = FileHelper.readDouble(channel);
                zMin = FileHelper.readDouble(channel);
                zMax = FileHelper.readDouble(channel);
            }
        } catch (Exception e) { // also catches FileNotFoundException
            // keep whatever was read before the failure
        }
        // Called whether or not reading succeeded, with false as the last argument where every
        // plot method passes true.
        watcher.plotDataUpdated(data, xMin, xMax, yMin, yMax, zMin, zMax, false);
    }

    /**
     * Builds the full path inside the app's private files directory; loadPlotData opens this same
     * path.
     */
    public String getPlotDataFilename(Context context) {
        return context.getFilesDir() + "/" + PLOT_DATA_FILENAME;
    }

    /**
     * One grid sample for height-map plots. zDouble is the raw value; zFloat, x and y are filled
     * only by createVertexArray, holding the scaled height and grid position, all in -1..1.
     * zFinite marks the point as usable and is cleared there if narrowing to float overflows.
     */
    private class SurfacePoint {
        public double zDouble;
        public float zFloat;
        public boolean zFinite;
        public float x;
        public float y;
    }

    /**
     * One sample of a parametric surface: raw coordinates, their scaled float copies, and a flag
     * that is true only when all three are finite, so a point with any bad coordinate drops every
     * triangle touching it.
     */
    private class SurfacePointParametric {
        public double xDouble;
        public double yDouble;
        public double zDouble;
        public float xFloat;
        public float yFloat;
        public float zFloat;
        public boolean xyzFinite;
    }

    /**
     * Samples f(x,y) on the 129 by 129 grid: row i is x = xMin + i*xIncr and column j is y = yMin
     * + j*yIncr, so for x from -2 to 2 the step is 4/128 = 0.03125. The expression is parsed once
     * and evaluated per sample. Non-finite results stay in the grid as holes. With auto z, the z
     * bounds widen to the finite samples, and the watcher receives the final bounds.
     */
    private void plotFunctionOfXY(double xMin, double xMax, double yMin, double yMax, double zMin, double zMax) {
        List<String> errorMessages = new ArrayList<>();

        float[] vertices = null;

        try {
            RealExpression expression = new RealExpression(model.getFunctionExpression1(), xyVariableMap);

            SurfacePoint[][] surfacePoints = new SurfacePoint[NUM_AXIS_POINTS][NUM_AXIS_POINTS];
            boolean autoZRange = model.getAutoZRange();
            double xIncr = (xMax - xMin) / (NUM_AXIS_POINTS - 1);
            double yIncr = (yMax - yMin) / (NUM_AXIS_POINTS - 1);
            double x = xMin;
            for (int i = 0 ; i < NUM_AXIS_POINTS ; ++i, x += xIncr) {
                SurfacePoint[] row = surfacePoints[i];
                // Set once per row while y changes in the inner loop, so both variables hold this
                // sample's coordinates when value() runs.
                xVar.setValue(new Real(x));
                double y = yMin;
                for (int j = 0 ; j < NUM_AXIS_POINTS ; ++j, y += yIncr) {
                    SurfacePoint pt = new SurfacePoint();
                    yVar.setValue(new Real(y));
                    pt.zDouble = expression.value().value();
                    if (isFinite(pt.zDouble)) {
                        pt.zFinite = true;
                        if (autoZRange) {
                            zMin = Math.min(pt.zDouble, zMin);
                            zMax = Math.max(pt.zDouble, zMax);
                        }
                    } // else leave zFinite as false
                    row[j] = pt;
                }
            } // end for

            // With auto z, both bounds stay infinite only when every sample was NaN or infinite;
            // manual bounds were already checked finite in plot().
            if (isFinite(zMin) && isFinite(zMax)) {
                vertices = createVertexArray(surfacePoints, zMin, zMax);
                // An empty array means no triangle had all three corners finite after scaling.
                if (vertices.length == 0) {
                    errorMessages.add("Plot error: Insufficient z values in range");
                } // else success
            } else {
                errorMessages.add("Plot error: No z values in range");
            }

        } catch (ExpressionExecutionException e) {
            errorMessages.add("Plot error: " + e.getMessage());
        } catch (ExpressionParserException e) {
            // Parse errors also name the token at which parsing failed.
            errorMessages.add("Plot error: " + e.getMessage() + ": " + e.token.text);
        }

        if (!errorMessages.isEmpty()) {
            watcher.controllerErrors(errorMessages);
        }
        // Runs after errors too, so the watcher is given null vertices together with the bounds.
        watcher.plotDataUpdated(vertices, xMin, xMax, yMin, yMax, zMin, zMax, true);
    }

    /**
     * Plots one real quantity of a complex function over the plane w = x + iy. The chosen view
     * wraps the user's text in Re, Im, Mod or Arg before parsing, so the real part of the result
     * is that quantity. For a type outside those four cases, the text is parsed unchanged and its
     * real part is plotted. Sampling, auto z and vertex building then follow plotFunctionOfXY.
     */
    private void plotFunctionOfW(double xMin, double xMax, double yMin, double yMax, double zMin, double zMax) {
        List<String> errorMessages = new ArrayList<>();

        float[] vertices = null;

        try {
            String expressionString = model.getFunctionExpression1();
            switch(model.getComplexFunctionType()) {
                case RE:
                    expressionString = "Re(" + expressionString + ")";
                    break;
                case IM:
                    expressionString = "Im(" + expressionString + ")";
                    break;
                case MOD:
                    expressionString = "Mod(" + expressionString + ")";
                    break;
                case ARG:
                    expressionString = "Arg(" + expressionString + ")";
                    break;
            }
            ComplexExpression expression = new ComplexExpression(expressionString, wVariableMap);

            SurfacePoint[][] surfacePoints = new SurfacePoint[NUM_AXIS_POINTS][NUM_AXIS_POINTS];
            boolean autoZRange = model.getAutoZRange();
            double xIncr = (xMax - xMin) / (NUM_AXIS_POINTS - 1);
            double yIncr = (yMax - yMin) / (NUM_AXIS_POINTS - 1);
            double x = xMin;
            for (int i = 0 ; i < NUM_AXIS_POINTS ; ++i, x += xIncr) {
                SurfacePoint[] row = surfacePoints[i];
                double y = yMin;
                for (int j = 0 ; j < NUM_AXIS_POINTS ; ++j, y += yIncr) {
                    SurfacePoint pt = new SurfacePoint();
                    // Each grid point becomes one complex input: x = 1, y = -2 sets w = 1 - 2i.
                    wVar.setValue(new Complex(x, y));
                    // Only the real part is read; the wrapper chosen above decides what that real
                    // part means.
                    pt.zDouble = expression.value().re();
                    if (isFinite(pt.zDouble)) {
                        pt.zFinite = true;
                        if (autoZRange) {
                            zMin = Math.min(pt.zDouble, zMin);
                            zMax = Math.max(pt.zDouble, zMax);
                        }
                    } // else leave zFinite as false
                    row[j] = pt;
                }
            } // end for

            if (isFinite(zMin) && isFinite(zMax)) {
                vertices = createVertexArray(surfacePoints, zMin, zMax);
                if (vertices.length == 0) {
                    errorMessages.add("Plot error: Insufficient z values in range");
                } // else success
            } else {
                errorMessages.add("Plot error: No z values in range");
            }

        } catch (ExpressionExecutionException e) {
            errorMessages.add("Plot error: " + e.getMessage());
        } catch (ExpressionParserException e) {
            errorMessages.add("Plot error: " + e.getMessage() + ": " + e.token.text);
        }

        if (!errorMessages.isEmpty()) {
            watcher.controllerErrors(errorMessages);
        }
        watcher.plotDataUpdated(vertices, xMin, xMax, yMin, yMax, zMin, zMax, true);
    }

    /**
     * Samples three functions of (u, v) on a 129 by 129 grid to get x, y and z for each point, so
     * the surface can fold over itself, unlike a height map. Each axis can be auto-ranged on its
     * own. The six bounds then scale the coordinates into -1..1, and all six must end finite
     * before any vertices are built.
     */
    private void plotParametricOfUV(double uMin, double uMax, double vMin, double vMax, double xMin, double xMax, double yMin, double yMax, double zMin, double zMax) {
        List<String> errorMessages = new ArrayList<>();

        float[] vertices = null;

        try {
            RealExpression expression1 = new RealExpression(model.getFunctionExpression1(), uvVariableMap);
            RealExpression expression2 = new RealExpression(model.getFunctionExpression2(), uvVariableMap);
            RealExpression expression3 = new RealExpression(model.getFunctionExpression3(), uvVariableMap);

            SurfacePointParametric[][] surfacePoints = new SurfacePointParametric[NUM_AXIS_POINTS][NUM_AXIS_POINTS];
            boolean autoXRange = model.getAutoXRange();
            boolean autoYRange = model.getAutoYRange();
            boolean autoZRange = model.getAutoZRange();
            // u and v bounds were validated as finite with min < max in plot(); for u from 0 to
            // 2*pi the step is 2*pi/128, about 0.0491.
            double uIncr = (uMax - uMin) / (NUM_AXIS_POINTS - 1);
            double vIncr = (vMax - vMin) / (NUM_AXIS_POINTS - 1);
            double u = uMin;
            for (int i = 0 ; i < NUM_AXIS_POINTS ; ++i, u += uIncr) {
                SurfacePointParametric[] row = surfacePoints[i];
                uVar.setValue(new Real(u));
                double v = vMin;
                for (int j = 0 ; j < NUM_AXIS_POINTS ; ++j, v += vIncr) {
                    SurfacePointParametric pt = new SurfacePointParametric();
                    vVar.setValue(new Real(v));

                    pt.xDouble = expression1.value().value();
                    // Each coordinate is tested separately, so a NaN in y does not keep a finite x
                    // out of the auto x range, although the point itself is later dropped.
                    boolean xFinite = isFinite(pt.xDouble);
                    if (xFinite && autoXRange) {
                        xMin = Math.min(pt.xDouble, xMin);
                        xMax = Math.max(pt.xDouble, xMax);
                    }

                    pt.yDouble = expression2.value().value();
                    boolean yFinite = isFinite(pt.yDouble);
                    if (yFinite && autoYRange) {
                        yMin = Math.min(pt.yDouble, yMin);
                        yMax = Math.max(pt.yDouble, yMax);
                    }

                    pt.zDouble = expression3.value().value();
                    boolean zFinite = isFinite(pt.zDouble);
                    if (zFinite && autoZRange) {
                        zMin = Math.min(pt.zDouble, zMin);
                        zMax = Math.max(pt.zDouble, zMax);
                    }

                    pt.xyzFinite = xFinite && yFinite && zFinite;

                    row[j] = pt;
                }
            } // end for

            if (isFinite(xMin) && isFinite(xMax) && isFinite(yMin) && isFinite(yMax)
                    && isFinite(zMin) && isFinite(zMax)) {
                vertices = createVertexArray(surfacePoints, xMin, xMax, yMin, yMax, zMin, zMax);
                if (vertices.length == 0) {
                    errorMessages.add("Plot error: Insufficient values in range");
                } // else success
            } else {
                errorMessages.add("Plot error: No values in range");
            }

        } catch (ExpressionExecutionException e) {
            errorMessages.add("Plot error: " + e.getMessage());
        } catch (ExpressionParserException e) {
            errorMessages.add("Plot error: " + e.getMessage() + ": " + e.token.text);
        }

        if (!errorMessages.isEmpty()) {
            watcher.controllerErrors(errorMessages);
        }
        watcher.plotDataUpdated(vertices, xMin, xMax, yMin, yMax, zMin, zMax, true);
    }

    /**
     * Plots the surface where f equals the constant k, in Cartesian or spherical form. The
     * expression becomes f - (k), and the box is halved on each axis into eight octants. Each
     * octant runs on its own pool thread with its own calculator. Once all finish, their vertex
     * lists are concatenated in octant order and their distinct error strings are reported.
     */
    private void plotFunctionOfXYZOrRTP(double xMin, double xMax, double yMin, double yMax, double zMin, double zMax) {
        // Guards createFieldValueCalculator, which yields null for any other type; this early
        // return skips the watcher entirely.
        if (model.getFunctionType() != Model.FunctionType.F_OF_XYZ
                && model.getFunctionType() != Model.FunctionType.F_OF_RTP) {
            return;
        }

        List<String> errorMessages = new ArrayList<>();

        float[] vertices = null;

        try {
            // The parentheses keep k intact: with k = 2+1 the text becomes f-(2+1), which is f
            // minus 3, not f-2+1, which would be f minus 1.
            String expressionString = model.getFunctionExpression1() + "-(" + model.getConstantExpression() + ")";
            FieldValueCalculator fvc;
            // Midpoints split each axis: for x from -1 to 3, xMid = -1 + 4/2 = 1.
            double xMid = xMin + (xMax - xMin) / 2;
            double yMid = yMin + (yMax - yMin) / 2;
            double zMid = zMin + (zMax - zMin) / 2;

            // In the index, bit 0 selects the upper x half, bit 1 the upper y half and bit 2 the
            // upper z half. Each -1/0 or 0/1 pair beside a range matches the lower or upper half
            // of that axis.
            FieldVertexListRunnable[] runnables = new FieldVertexListRunnable[8];

            // each octant covers half of each axis range
            fvc = createFieldValueCalculator(expressionString);
            // Each octant receives 65 / 2 + 1 = 33 as its point count and a calculator built just
            // for it.
            runnables[0] = new FieldVertexListRunnable(xMin, xMid, yMin, yMid, zMin, zMid,
                    -1,    0, -1,    0, -1,    0,
                    FIELD_NUM_AXIS_POINTS / 2 + 1, fvc);

            // A fresh calculator per octant means no two threads evaluate through one instance.
            fvc = createFieldValueCalculator(expressionString);
            runnables[1] = new FieldVertexListRunnable(xMid, xMax, yMin, yMid, zMin, zMid,
                     0,    1, -1,    0, -1,    0,
                    FIELD_NUM_AXIS_POINTS / 2 + 1, fvc);

            fvc = createFieldValueCalculator(expressionString);
            runnables[2] = new FieldVertexListRunnable(xMin, xMid, yMid, yMax, zMin, zMid,
                    -1,    0,  0,    1, -1,    0,
                    FIELD_NUM_AXIS_POINTS / 2 + 1, fvc);

            fvc = createFieldValueCalculator(expressionString);
            runnables[3] = new FieldVertexListRunnable(xMid, xMax, yMid, yMax, zMin, zMid,
                     0,    1,  0,    1, -1,    0,
                    FIELD_NUM_AXIS_POINTS / 2 + 1, fvc);

            fvc = createFieldValueCalculator(expressionString);
            runnables[4] = new FieldVertexListRunnable(xMin, xMid, yMin, yMid, zMid, zMax,
                    -1,    0, -1,    0,  0,    1,
                    FIELD_NUM_AXIS_POINTS / 2 + 1, fvc);

            fvc = createFieldValueCalculator(expressionString);
            runnables[5] = new FieldVertexListRunnable(xMid, xMax, yMin, yMid, zMid, zMax,
                     0,    1, -1,    0,  0,    1,
                    FIELD_NUM_AXIS_POINTS / 2 + 1, fvc);

            fvc = createFieldValueCalculator(expressionString);
            runnables[6] = new FieldVertexListRunnable(xMin, xMid, yMid, yMax, zMid, zMax,
                    -1,    0,  0,    1,  0,    1,
                    FIELD_NUM_AXIS_POINTS / 2 + 1, fvc);

            fvc = createFieldValueCalculator(expressionString);
            runnables[7] = new FieldVertexListRunnable(xMid, xMax, yMid, yMax, zMid, zMax,
                     0,    1,  0,    1,  0,    1,
                    FIELD_NUM_AXIS_POINTS / 2 + 1, fvc);

            // There is one thread per octant. shutdown() stops new submissions, and
            // awaitTermination() waits up to 60 seconds; past that the workers still append, so
            // the vertex lists are not read and the plot fails.
            ExecutorService executor = Executors.newFixedThreadPool(8);
            // The fixed pool has eight threads for the eight tasks, so every octant can run at the
            // same time.
            for (Runnable r : runnables) {
                executor.submit(r);
            }
            try {
                executor.shutdown();
                if (!executor.awaitTermination(60, TimeUnit.SECONDS)) {
                    // Turned into InterruptedException so the timeout and a real interrupt share
                    // the handler below, which yields Plot error: Timed out.
                    throw new InterruptedException("Timed out");
                }

                // Sizes are summed first so the result array is allocated once before copying.
                int total = 0;
                for (FieldVertexListRunnable r : runnables) {
                    total += r.getVertexList().size();
                }
                vertices = new float[total];
                int index = 0;
                // index carries on across lists, so octant 0's floats come first and octant 7's
                // last.
                for (FieldVertexListRunnable r : runnables) {
                    List<Float> vertexList = r.getVertexList();
                    for (Iterator<Float> it = vertexList.listIterator(); it.hasNext(); ++index) {
                        vertices[index] = it.next();
                    }
                }

                // An empty string means that octant had no error; an identical message from
                // several octants is reported once.
                for (FieldVertexListRunnable r : runnables) {
                    String err = r.getError();
                    if (err.length() != 0 && !errorMessages.contains(err)) {
                        errorMessages.add(err);
                    }
                }

                // Zero floats across all octants means no part of the surface was found; any
                // octant errors collected above are reported with this message.
                if (total == 0) {
                    errorMessages.add("Plot error: Insufficient values equal to constant");
                }

            } catch (InterruptedException e) {
                errorMessages.add("Plot error: " + e.getMessage());
            }

        } catch (ExpressionParserException e) {
            // A parse failure while building any calculator lands here and stops the remaining
            // octants from being set up.
            errorMessages.add("Plot error: " + e.getMessage() + ": " + e.token.text);
        }

        if (!errorMessages.isEmpty()) {
            watcher.controllerErrors(errorMessages);
        }
        watcher.plotDataUpdated(vertices, xMin, xMax, yMin, yMax, zMin, zMax, true);
    }

    /**
     * Builds a random landscape by midpoint displacement on the 129 by 129 grid and plots it over
     * x and y in -1..1. Each pass visits squares of side size. The centre gets the mean of the
     * four corners plus a random offset. Each edge midpoint then gets the mean of the centre and
     * that edge's two corners plus its own offset. A seeded Random means the same seed always
     * gives the same landscape.
     */
    private void plotFractalLandscape(double zMin, double zMax) {
        List<String> errorMessages = new ArrayList<>();

        int half = (NUM_AXIS_POINTS / 2);
        int size = NUM_AXIS_POINTS - 1;
        SurfacePoint[][] surfacePoints = new SurfacePoint[NUM_AXIS_POINTS][NUM_AXIS_POINTS];
        boolean autoZRange = model.getAutoZRange();
        // The draw order is fixed by the loops, so changing the loop order or the number of
        // nextDouble calls changes the landscape produced for a given seed.
        Random random = new Random(model.getRandomSeed());

        // 4 corners
        surfacePoints[0][0] = new SurfacePoint();
        surfacePoints[size][0] = new SurfacePoint();
        surfacePoints[size][size] = new SurfacePoint();
        surfacePoints[0][size] = new SurfacePoint();
        // Corners keep the default height 0, so the first centre is 0 plus its offset.
        surfacePoints[0][0].zFinite = surfacePoints[size][0].zFinite = surfacePoints[size][size].zFinite = surfacePoints[0][size].zFinite = true;
        double amplitude = 1;

        // Passes use half = 64, 32, ..., 1 and size = 128, 64, ..., 2, seven passes in all.
        // amplitude halves each pass, so finer detail gets smaller offsets.
        while (half > 0) {
            // x and y are square centres, and x1/x2 and y1/y2 are that square's edges. First pass:
            // x = y = 64, x1 = y1 = 0, x2 = y2 = 128, one square.
            for (int x = half, x1 = 0, x2 = size; x < NUM_AXIS_POINTS; x1 += size, x += size, x2 += size) {
                for (int y = half, y1 = 0, y2 = size; y < NUM_AXIS_POINTS; y1 += size, y += size, y2 += size) {
                    // SquareStep
                    SurfacePoint pt = new SurfacePoint();
                    // 1 - nextDouble()*2 lies in (-1, 1], so the offset stays within plus or minus
                    // amplitude; with amplitude 0.5 it falls in (-0.5, 0.5].
                    pt.zDouble = (surfacePoints[x1][y1].zDouble + surfacePoints[x2][y1].zDouble
                                    + surfacePoints[x2][y2].zDouble + surfacePoints[x1][y2].zDouble) / 4
                                + amplitude * (1 - random.nextDouble() * 2);
                    if (isFinite(pt.zDouble)) {
                        pt.zFinite = true;
                        if (autoZRange) {
                            zMin = Math.min(pt.zDouble, zMin);
                            zMax = Math.max(pt.zDouble, zMax);
                        }
                    } // else leave zFinite as false
                    surfacePoints[x][y] = pt;

                    // DiamondStep for each side of the square
                    pt = new SurfacePoint();
                    // Edge midpoint at (x, y1): mean of the new centre and corners (x1,y1) and
                    // (x2,y1). A midpoint shared with a neighbouring square is computed again when
                    // that square is visited, and the later value stands.
                    pt.zDouble = (surfacePoints[x][y].zDouble + surfacePoints[x1][y1].zDouble
                                    + surfacePoints[x2][y1].zDouble) / 3
                                + amplitude * (1 - random.nextDouble() * 2);
                    if (isFinite(pt.zDouble)) {
                        pt.zFinite = true;
                        if (autoZRange) {
                            zMin = Math.min(pt.zDouble, zMin);
                            zMax = Math.max(pt.zDouble, zMax);
                        }
                    } // else leave zFinite as false
                    surfacePoints[x][y1] = pt;

                    pt = new SurfacePoint();
                    pt.zDouble = (surfacePoints[x][y].zDouble + surfacePoints[x2][y1].zDouble
                                    + surfacePoints[x2][y2].zDouble) / 3
                                + amplitude * (1 - random.nextDouble() * 2);
                    if (isFinite(pt.zDouble)) {
                        pt.zFinite = true;
                        if (autoZRange) {
                            zMin = Math.min(pt.zDouble, zMin);
                            zMax = Math.max(pt.zDouble, zMax);
                        }
                    } // else leave zFinite as false
                    surfacePoints[x2][y] = pt;

                    pt = new SurfacePoint();
                    pt.zDouble = (surfacePoints[x][y].zDouble + surfacePoints[x1][y2].zDouble
                                    + surfacePoints[x2][y2].zDouble) / 3
                                + amplitude * (1 - random.nextDouble() * 2);
                    if (isFinite(pt.zDouble)) {
                        pt.zFinite = true;
                        if (autoZRange) {
                            zMin = Math.min(pt.zDouble, zMin);
                            zMax = Math.max(pt.zDouble, zMax);
                        }
                    } // else leave zFinite as false
                    surfacePoints[x][y2] = pt;

                    pt = new SurfacePoint();
                    pt.zDouble = (surfacePoints[x][y].zDouble + surfacePoints[x1][y1].zDouble
                                    + surfacePoints[x1][y2].zDouble) / 3
                                + amplitude * (1 - random.nextDouble() * 2);
                    if (isFinite(pt.zDouble)) {
                        pt.zFinite = true;
                        if (autoZRange) {
                            zMin = Math.min(pt.zDouble, zMin);
                            zMax = Math.max(pt.zDouble, zMax);
                        }
                    } // else leave zFinite as false
                    surfacePoints[x1][y] = pt;
                }
            }
            half /= 2;
            amplitude /= 2;
            size /= 2;
        } // end algorithm

        float[] vertices = null;
        if (isFinite(zMin) && isFinite(zMax)) {
            vertices = createVertexArray(surfacePoints, zMin, zMax);
            if (vertices.length == 0) {
                errorMessages.add("Plot error: Insufficient z values in range");
            } // else success
        } else {
            errorMessages.add("Plot error: No z values in range");
        }

        if (!errorMessages.isEmpty()) {
            watcher.controllerErrors(errorMessages);
        }
        // x and y are fixed at -1..1 to match the grid positions createVertexArray assigns.
        watcher.plotDataUpdated(vertices, -1, 1, -1, 1, zMin, zMax, true);
    }

    /**
     * Scales each finite height into -1..1, lays the grid over -1..1 in x and y, then emits two
     * triangles per grid cell. Output is flat: six floats per vertex (x, y, z, then the triangle's
     * normal) and 18 per triangle, so a fully finite grid gives 128*128*2*18 = 589,824 floats. A
     * point left non-finite, or one whose scaled value overflows a float, drops every triangle
     * that uses it.
     */
    private float[] createVertexArray(SurfacePoint[][] surfacePoints, double zMin, double zMax) {
        // avoid division by zero
        if (zMax == zMin) {
            // A flat surface at height 3 becomes the range 2..4, so it draws at scaled z 0 instead
            // of dividing by zero.
            --zMin;
            ++zMax;
        }
        // Maps zMin to -1 and zMax to 1: for 0..10 the offset is -5 and the scale is 0.2, so z =
        // 10 gives (10-5)*0.2 = 1.
        double zOffset = - (zMax + zMin) / 2;
        double zScaleFactor = 2 / (zMax - zMin);

        float x = -1;
        // 2/128 = 0.015625, so 129 points starting at -1 end at 1, up to float rounding.
        float xIncr = 2.0f / (NUM_AXIS_POINTS - 1);
        // Row index i runs along x and column j along y, matching how the plot methods fill the
        // grid.
        for (SurfacePoint[] row : surfacePoints) {
            float y = -1;
            for (SurfacePoint pt : row) {
                if (pt.zFinite) {
                    pt.x = x;
                    pt.y = y;
                    pt.zFloat = (float) ((pt.zDouble + zOffset) * zScaleFactor);
                    // Checked again because a finite double can overflow float; 1e39, for example,
                    // becomes infinity.
                    pt.zFinite = isFinite(pt.zFloat);
                } // else leave zFinite as false
                y += xIncr; // yIncr is same as xIncr
            }
            x += xIncr;
        }

        List<Float> vertexList = new ArrayList<>();

        for (int i = 0 ; i < NUM_AXIS_POINTS - 1 ; ++i) {
            for (int j = 0 ; j < NUM_AXIS_POINTS - 1 ; ++j) {
                // If indices are both even or both odd, quad diagonal runs
                // from bottom-left to top-right, and vice versa.

                SurfacePoint val1;
                SurfacePoint val2;
                SurfacePoint val3;
                SurfacePoint val4;
                // Both branches order the corners so that val1 and val3 are the ends of the
                // diagonal, which keeps the two triangles (1,2,3) and (1,3,4) wound the same way
                // around the cell.
                if ((i + j) % 2 == 0) {
                    val1 = surfacePoints[i][j];
                    val2 = surfacePoints[i + 1][j];
                    val3 = surfacePoints[i + 1][j + 1];
                    val4 = surfacePoints[i][j + 1];
                } else {
                    val1 = surfacePoints[i + 1][j];
                    val2 = surfacePoints[i + 1][j + 1];
                    val3 = surfacePoints[i][j + 1];
                    val4 = surfacePoints[i][j];
                }

                // Instead of a quad with 4 vertices, implementation uses two
                // triangles, each with three vertices, sharing the diagonal of the quad.
                // A triangle is only drawn if all its vertices are finite.

                float[] normal;

                // val1 and val3 lie on both triangles, so one check covers the shared diagonal; a
                // non-finite val2 or val4 drops only its own triangle.
                if (val1.zFinite && val3.zFinite) {
                    if (val2.zFinite) {
                        // The normal is the cross product of edges val1->val2 and val1->val3,
                        // repeated on every vertex of the triangle for flat shading; its direction
                        // follows the corner order chosen above.
                        normal = Vector.crossProduct(
                                Vector.createFromAtoB(
                                        val1.x, val1.y, val1.zFloat,
                                        val2.x, val2.y, val2.zFloat),
                                Vector.createFromAtoB(
                                        val1.x, val1.y, val1.zFloat,
                                        val3.x, val3.y, val3.zFloat));

                        vertexList.add(val1.x);
                        vertexList.add(val1.y);
                        vertexList.add(val1.zFloat);
                        vertexList.add(normal[0]);
                        vertexList.add(normal[1]);
                        vertexList.add(normal[2]);

                        vertexList.add(val2.x);
                        vertexList.add(val2.y);
                        vertexList.add(val2.zFloat);
                        vertexList.add(normal[0]);
                        vertexList.add(normal[1]);
                        vertexList.add(normal[2]);

                        vertexList.add(val3.x);
                        vertexList.add(val3.y);
                        vertexList.add(val3.zFloat);
                        vertexList.add(normal[0]);
                        vertexList.add(normal[1]);
                        vertexList.add(normal[2]);
                    }

                    if (val4.zFinite) {
                        normal = Vector.crossProduct(
                                Vector.createFromAtoB(
                                        val1.x, val1.y, val1.zFloat,
                                        val3.x, val3.y, val3.zFloat),
                                Vector.createFromAtoB(
                                        val1.x, val1.y, val1.zFloat,
                                        val4.x, val4.y, val4.zFloat));

                        vertexList.add(val1.x);
                        vertexList.add(val1.y);
                        vertexList.add(val1.zFloat);
                        vertexList.add(normal[0]);
                        vertexList.add(normal[1]);
                        vertexList.add(normal[2]);

                        vertexList.add(val3.x);
                        vertexList.add(val3.y);
                        vertexList.add(val3.zFloat);
                        vertexList.add(normal[0]);
                        vertexList.add(normal[1]);
                        vertexList.add(normal[2]);

                        vertexList.add(val4.x);
                        vertexList.add(val4.y);
                        vertexList.add(val4.zFloat);
                        vertexList.add(normal[0]);
                        vertexList.add(normal[1]);
                        vertexList.add(normal[2]);
                    }
                }
            }
        }

        // Unboxes into a primitive array, walking the list once with an iterator.
        float[] vertexArray = new float[vertexList.size()];
        Iterator<Float> it = vertexList.listIterator();
        for (int i = 0, n = vertexArray.length ; i < n ; ++i) {
            vertexArray[i] = it.next();
        }

        return vertexArray;
    }

    /**
     * Uses the same triangle scheme as the height-map version, but all three coordinates come from
     * the samples, and each is scaled into -1..1 with its own bounds, so x, y and z are stretched
     * independently. Cells are formed from neighbouring (u, v) samples, not from screen positions.
     */
    private float[] createVertexArray(SurfacePointParametric[][] surfacePoints, double xMin, double xMax, double yMin, double yMax, double zMin, double zMax) {
        // avoid division by zero
        if (xMax == xMin) {
            --xMin;
            ++xMax;
        }
        if (yMax == yMin) {
            --yMin;
            ++yMax;
        }
        if (zMax == zMin) {
            --zMin;
            ++zMax;
        }
        double xOffset = - (xMax + xMin) / 2;
        double yOffset = - (yMax + yMin) / 2;
        double zOffset = - (zMax + zMin) / 2;
        double xScaleFactor = 2 / (xMax - xMin);
        double yScaleFactor = 2 / (yMax - yMin);
        double zScaleFactor = 2 / (zMax - zMin);

        for (SurfacePointParametric[] row : surfacePoints) {
            for (SurfacePointParametric pt : row) {
                if (pt.xyzFinite) {
                    pt.xFloat = (float) ((pt.xDouble + xOffset) * xScaleFactor);
                    pt.yFloat = (float) ((pt.yDouble + yOffset) * yScaleFactor);
                    pt.zFloat = (float) ((pt.zDouble + zOffset) * zScaleFactor);
                    // A point stays usable only if all three scaled values fit in a float.
                    pt.xyzFinite = isFinite(pt.xFloat) && isFinite(pt.yFloat) && isFinite(pt.zFloat);
                } // else leave xyzFinite as false
            }
        }

        List<Float> vertexList = new ArrayList<>();

        for (int i = 0 ; i < NUM_AXIS_POINTS - 1 ; ++i) {
            for (int j = 0 ; j < NUM_AXIS_POINTS - 1 ; ++j) {
                // If indices are both even or both odd, quad diagonal runs
                // from bottom-left to top-right, and vice versa.

                SurfacePointParametric val1;
                SurfacePointParametric val2;
                SurfacePointParametric val3;
                SurfacePointParametric val4;
                if ((i + j) % 2 == 0) {
                    val1 = surfacePoints[i][j];
                    val2 = surfacePoints[i + 1][j];
                    val3 = surfacePoints[i + 1][j + 1];
                    val4 = surfacePoints[i][j + 1];
                } else {
                    val1 = surfacePoints[i + 1][j];
                    val2 = surfacePoints[i + 1][j + 1];
                    val3 = surfacePoints[i][j + 1];
                    val4 = surfacePoints[i][j];
                }

                float[] normal;

                // Same corner and normal rules as the height-map version, using the scaled x and y
                // instead of grid positions.
                if (val1.xyzFinite && val3.xyzFinite) {
                    if (val2.xyzFinite) {
                        normal = Vector.crossProduct(
                                Vector.createFromAtoB(
                                        val1.xFloat, val1.yFloat, val1.zFloat,
                                        val2.xFloat, val2.yFloat, val2.zFloat),
                                Vector.createFromAtoB(
                                        val1.xFloat, val1.yFloat, val1.zFloat,
                                        val3.xFloat, val3.yFloat, val3.zFloat));

                        vertexList.add(val1.xFloat);
                        vertexList.add(val1.yFloat);
                        vertexList.add(val1.zFloat);
                        vertexList.add(normal[0]);
                        vertexList.add(normal[1]);
                        vertexList.add(normal[2]);

                        vertexList.add(val2.xFloat);
                        vertexList.add(val2.yFloat);
                        vertexList.add(val2.zFloat);
                        vertexList.add(normal[0]);
                        vertexList.add(normal[1]);
                        vertexList.add(normal[2]);

                        vertexList.add(val3.xFloat);
                        vertexList.add(val3.yFloat);
                        vertexList.add(val3.zFloat);
                        vertexList.add(normal[0]);
                        vertexList.add(normal[1]);
                        vertexList.add(normal[2]);
                    }

                    if (val4.xyzFinite) {
                        normal = Vector.crossProduct(
                                Vector.createFromAtoB(
                                        val1.xFloat, val1.yFloat, val1.zFloat,
                                        val3.xFloat, val3.yFloat, val3.zFloat),
                                Vector.createFromAtoB(
                                        val1.xFloat, val1.yFloat, val1.zFloat,
                                        val4.xFloat, val4.yFloat, val4.zFloat));

                        vertexList.add(val1.xFloat);
                        vertexList.add(val1.yFloat);
                        vertexList.add(val1.zFloat);
                        vertexList.add(normal[0]);
                        vertexList.add(normal[1]);
                        vertexList.add(normal[2]);

                        vertexList.add(val3.xFloat);
                        vertexList.add(val3.yFloat);
                        vertexList.add(val3.zFloat);
                        vertexList.add(normal[0]);
                        vertexList.add(normal[1]);
                        vertexList.add(normal[2]);

                        vertexList.add(val4.xFloat);
                        vertexList.add(val4.yFloat);
                        vertexList.add(val4.zFloat);
                        vertexList.add(normal[0]);
                        vertexList.add(normal[1]);
                        vertexList.add(normal[2]);
                    }
                }
            }
        }

        float[] vertexArray = new float[vertexList.size()];
        Iterator<Float> it = vertexList.listIterator();
        for (int i = 0, n = vertexArray.length; i < n; ++i) {
            vertexArray[i] = it.next();
        }

        return vertexArray;
    }

    /**
     * Picks the calculator for the current function type and yields null for any other type, which
     * plotFunctionOfXYZOrRTP rules out before calling. Each call builds from the text, so a parse
     * error propagates as ExpressionParserException.
     */
    private FieldValueCalculator createFieldValueCalculator(String expressionString) throws ExpressionParserException {
        FieldValueCalculator fvc = null;
        switch (model.getFunctionType()) {
            case F_OF_XYZ:
                fvc = new CartesianFieldValueCalculator(expressionString);
                break;
            case F_OF_RTP:
                fvc = new SphericalFieldValueCalculator(expressionString);
                break;
        }
        return fvc;
    }

    /**
     * Parses only to surface errors and discards the result; a blank or whitespace-only string
     * gets its own message without reaching the parser.
     */
    private void validateRealExpression(String expressionName, String expressionString, Map<String, Variable<Real>> variableMap, List<String> errorMessages) {
        if (expressionString.trim().isEmpty()) {
            errorMessages.add(expressionName + ": Blank not allowed");
        } else {
            try {
                new RealExpression(expressionString, variableMap);
            } catch (ExpressionParserException e) {
                errorMessages.add(expressionName + ": " + e.getMessage() + ": "  + e.token.text);
            }
        }
    }

    /**
     * Same checks as validateRealExpression, parsed against the complex variable map.
     */
    private void validateComplexExpression(String expressionName, String expressionString, Map<String, Variable<Complex>> variableMap, List<String> errorMessages) {
        if (expressionString.trim().isEmpty()) {
            errorMessages.add(expressionName + ": Blank not allowed");
        } else {
            try {
                new ComplexExpression(expressionString, variableMap);
            } catch (ExpressionParserException e) {
                errorMessages.add(expressionName + ": " + e.getMessage() + ": "  + e.token.text);
            }
        }
    }

    /**
     * Parses with an empty variable map, so the text must be constant, then evaluates it. Returns
     * NaN after a blank input or a parse failure. An infinite or NaN result is returned unchanged
     * but flagged, so callers compare values only after checking isFinite.
     */
    private double validateConstantExpression(String expressionName, String expressionString, List<String> errorMessages) {
        // return value doesn't matter unless error message list is empty
        double valDouble = Double.NaN;
        if (expressionString.trim().isEmpty()) {
            errorMessages.add(expressionName + ": Blank not allowed");
        } else {
            try {
                RealExpression expression = new RealExpression(expressionString, new HashMap<>());
                try {
                    valDouble = expression.value().value();
                    if (Double.isInfinite(valDouble)) {
                        errorMessages.add(expressionName + ": Out of range");
                    } else if (Double.isNaN(valDouble)) {
                        errorMessages.add(expressionName + ": Undefined");
                    }
                } catch (ExpressionExecutionException e) {
                    errorMessages.add(expressionName + ": " + e.getMessage());
                }
            } catch (ExpressionParserException e) {
                errorMessages.add(expressionName + ": " + e.getMessage() + ": "  + e.token.text);
            }
        }
        return valDouble;
    }

    /**
     * Used after narrowing to float, where a finite double may have overflowed.
     */
    private boolean isFinite(float f) {
        return !Float.isInfinite(f) && !Float.isNaN(f);
    }

    /**
     * NaN, +infinity and -infinity all give false; used both for auto-range sentinels and for
     * sample values.
     */
    private boolean isFinite(double d) {
        return !Double.isInfinite(d) && !Double.isNaN(d);
    }
}
