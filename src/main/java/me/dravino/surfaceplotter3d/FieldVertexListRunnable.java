/*
 * Turns a scalar field into a triangle mesh of the surface where its value crosses zero. The field
 * is sampled on a cubic grid, and a polygon is emitted for every grid cube whose corners are
 * neither all positive nor all non-positive. run resets the shared state and calls
 * createVertexList on the whole box. That method samples the grid through fieldValueCalculator,
 * encodes each cube's eight corners as a bit mask, and passes the matching pattern to triangle,
 * quadrilateral, pentagon or hexagon, which place vertices with interpolate and append fan
 * triangles to vertexList through addTriangle and add. Cubes with no listed pattern are resampled
 * more finely by recursion, up to MAX_RECURSIONS levels, and any left over set
 * cubeProcessingError; getError and getVertexList return null until run has been called.
 */
package me.dravino.surfaceplotter3d;

import java.util.ArrayList;
import java.util.List;

import me.dravino.expressionlib.ExpressionExecutionException;

/**
 * Each instance plots one box. The double bounds locate the samples given to the field, and the
 * float bounds place the output vertices. Both are stepped together, so grid point i has matching
 * coordinates in each space.
 */
public class FieldVertexListRunnable implements Runnable {
    /**
     * Deepest subdivision level for a cube with no listed pattern. Each level halves a cube's
     * edges, so a cube at level 8 has edges 1/256 as long as a top-level grid cube; an unlisted
     * cube at that depth gets no polygon.
     */
    private static final int MAX_RECURSIONS = 8;

    /**
     * Bounds of the box in the coordinates passed to fieldValueCalculator; only these double
     * values reach the field evaluation.
     */
    private final double xDoubleMin;
    private final double xDoubleMax;

    private final double yDoubleMin;
    private final double yDoubleMax;

    private final double zDoubleMin;
    private final double zDoubleMax;

    /**
     * Bounds of the same box in output coordinates. Vertex positions written to vertexList are
     * built only from these float values, so the two ranges may differ in scale or origin.
     */
    private final float xFloatMin;
    private final float xFloatMax;

    private final float yFloatMin;
    private final float yFloatMax;

    private final float zFloatMin;
    private final float zFloatMax;

    /**
     * Sample points per axis for the top-level grid, giving numAxisPoints cubed evaluations and
     * (numAxisPoints - 1) cubed cubes; 50 gives 125,000 samples and 117,649 cubes. With fewer than
     * two points no cube is formed.
     */
    private final int numAxisPoints;
    /**
     * Called once per grid point, including all 27 points of every subdivided cube. Its
     * ExpressionExecutionException ends the whole run.
     */
    private final FieldValueCalculator fieldValueCalculator;

    /**
     * Flat output buffer with six floats per vertex and three vertices per triangle. It is
     * replaced by a new list at the start of each run.
     */
    private List<Float> vertexList;
    /**
     * Empty after a successful run, otherwise a message starting with "Plot error: ".
     */
    private String error;

    /**
     * Set when any cube still has no listed pattern at the depth limit. It does not stop
     * processing; it only changes the final error message.
     */
    private boolean cubeProcessingError;

    /**
     * Only stores the bounds and the calculator; no sampling happens until run, so the same box
     * can be run again.
     */
    public FieldVertexListRunnable(double xDoubleMin, double xDoubleMax, double yDoubleMin, double yDoubleMax, double zDoubleMin, double zDoubleMax, float xFloatMin, float xFloatMax, float yFloatMin, float yFloatMax, float zFloatMin, float zFloatMax, int numAxisPoints, FieldValueCalculator fieldValueCalculator) {
        this.xDoubleMin = xDoubleMin;
        this.xDoubleMax = xDoubleMax;

        this.yDoubleMin = yDoubleMin;
        this.yDoubleMax = yDoubleMax;

        this.zDoubleMin = zDoubleMin;
        this.zDoubleMax = zDoubleMax;

        this.xFloatMin = xFloatMin;
        this.xFloatMax = xFloatMax;

        this.yFloatMin = yFloatMin;
        this.yFloatMax = yFloatMax;

        this.zFloatMin = zFloatMin;
        this.zFloatMax = zFloatMax;

        this.numAxisPoints = numAxisPoints;
        this.fieldValueCalculator = fieldValueCalculator;
    }

    @Override
    public void run() {
        // State is reset here rather than in the constructor, so every run starts from an empty
        // list and no error, even when the instance is run again.
        error = "";
        cubeProcessingError = false;
        vertexList = new ArrayList<>();
        try {
            // Starts at recursion level 0 with the full box. All output, including output from
            // subdivided cubes, goes into the list just created.
            createVertexList(xDoubleMin, xDoubleMax, yDoubleMin, yDoubleMax, zDoubleMin, zDoubleMax, xFloatMin, xFloatMax, yFloatMin, yFloatMax, zFloatMin, zFloatMax, numAxisPoints, 0);
        } catch (ExpressionExecutionException ex) {
            // The exception aborts all sampling at once, so vertexList keeps whatever triangles
            // were added before the failing evaluation.
            error = "Plot error: " + ex.getMessage();
        }
        // An evaluation failure takes precedence: the holes message is stored only when no
        // exception message was set.
        if (error.length() == 0 && cubeProcessingError) {
            error = "Plot error: Surface gradient too steep in places resulting in holes in plot";
        }
    }

    /**
     * Samples numAxisPoints per axis over the given box and emits polygons for every cube of that
     * grid. To refine one cube it calls itself with 3 points per axis. The bound parameters belong
     * to this call, so the running changes to xDoubleMin and xFloatMin below stay local.
     */
    private void createVertexList(double xDoubleMin, double xDoubleMax, double yDoubleMin, double yDoubleMax, double zDoubleMin, double zDoubleMax, float xFloatMin, float xFloatMax, float yFloatMin, float yFloatMax, float zFloatMin, float zFloatMax, int numAxisPoints, int recursionLevel) throws ExpressionExecutionException {
        // Indexed [x][y][z]: the outer loop steps x, each slice restarts y at its minimum, and
        // each line restarts z.
        FieldPoint[][][] points = new FieldPoint[numAxisPoints][numAxisPoints][numAxisPoints];
        // Steps are taken from the original mins, so they must be computed before the loop below
        // advances xDoubleMin and xFloatMin. With 3 points from 0 to 1 the step is 0.5, giving
        // samples at 0, 0.5 and 1.
        double xDoubleStep = (xDoubleMax - xDoubleMin) / (numAxisPoints - 1);
        double yDoubleStep = (yDoubleMax - yDoubleMin) / (numAxisPoints - 1);
        double zDoubleStep = (zDoubleMax - zDoubleMin) / (numAxisPoints - 1);
        float xFloatStep = (xFloatMax - xFloatMin) / (numAxisPoints - 1);
        float yFloatStep = (yFloatMax - yFloatMin) / (numAxisPoints - 1);
        float zFloatStep = (zFloatMax - zFloatMin) / (numAxisPoints - 1);
        for (FieldPoint[][] squarePoints : points) {
            double yDouble = yDoubleMin;
            float yFloat = yFloatMin;
            for (FieldPoint[] linePoints : squarePoints) {
                double zDouble = zDoubleMin;
                float zFloat = zFloatMin;
                for (int index = 0; index < numAxisPoints; ++index) {
                    FieldPoint point = new FieldPoint();
                    // At this point xDoubleMin and xFloatMin hold the current slice's x, not the
                    // box minimum.
                    point.xDouble = xDoubleMin;
                    point.xFloat = xFloatMin;
                    point.yDouble = yDouble;
                    point.yFloat = yFloat;
                    point.zDouble = zDouble;
                    point.zFloat = zFloat;
                    // Only the double coordinates reach the field. A thrown
                    // ExpressionExecutionException propagates out through every recursion level to
                    // run.
                    point.value = fieldValueCalculator.value(xDoubleMin, yDouble, zDouble);
                    linePoints[index] = point;
                    zDouble += zDoubleStep;
                    zFloat += zFloatStep;
                }
                yDouble += yDoubleStep;
                yFloat += yFloatStep;
            }
            // Advances the x parameters themselves to the next slice, which is why the steps were
            // computed first.
            xDoubleMin += xDoubleStep;
            xFloatMin += xFloatStep;
        }
        // One corner array is reused for every cube of this call. A recursive call allocates its
        // own array, so refining a cube does not overwrite these corners.
        FieldPoint[] cubeCorners = new FieldPoint[8];
        // Cubes start at indices 0 to numAxisPoints - 2 on each axis, because each cube also uses
        // the point one step further on.
        int maxIndex = numAxisPoints - 1;
        for (int i = 0; i < maxIndex; ++i) {
            for (int j = 0; j < maxIndex; ++j) {
                for (int k = 0; k < maxIndex; ++k) {
                    // Corner numbering is 4*dx + 2*dy + dz, where dx, dy and dz are 0 or 1 offsets
                    // along x, y and z. Corners that differ in one bit share a cube edge; corner 0
                    // touches 1 along z, 2 along y and 4 along x.
                    cubeCorners[0] = points[i][j][k];
                    cubeCorners[1] = points[i][j][k + 1];
                    cubeCorners[2] = points[i][j + 1][k];
                    cubeCorners[3] = points[i][j + 1][k + 1];
                    cubeCorners[4] = points[i + 1][j][k];
                    cubeCorners[5] = points[i + 1][j][k + 1];
                    cubeCorners[6] = points[i + 1][j + 1][k];
                    cubeCorners[7] = points[i + 1][j + 1][k + 1];

                    // mask: corners with a positive value; status: corners lying exactly on the surface
                    short mask = 0;
                    short status = 0;
                    // Corner n sets bit 1 << n. Positive corners 0, 1 and 2, for example, give
                    // mask 0x07 = 7.
                    short bitValue = 0x0001;
                    for (int index = 0; index < 8; ++index) {
                        // A value that is neither positive nor zero, whether negative or NaN, sets
                        // no bit and counts as non-positive in mask.
                        if (cubeCorners[index].value > 0) {
                            mask |= bitValue;
                        } else if (cubeCorners[index].value == 0) {
                            status |= bitValue;
                        }
                        bitValue <<= 1;
                    }
                    // No sign change: either all eight corners are positive (0xff) or none is,
                    // which includes cubes whose corners are all zero or negative. No polygon is
                    // drawn.
                    if ((mask == 0xff) || (mask == 0)) {
                        continue;
                    }
                    // In the checked cases the cube is skipped when all non-positive corners lie on the surface
                    switch (mask) {
                        // Each case lists the corners of the polygon for one pattern. A mask and
                        // its complement (1 and 254, 7 and 248) use the same corners. The
                        // complement passes forwardWinding false, which reverses the winding so
                        // the normal stays on the same side of the surface.
                        case 1:
                            // Only corner 0 is positive, so the triangle cuts off corner 0 through
                            // its edges to 1, 2 and 4. With corner 0 at 1 and corner 1 at -3, the
                            // crossing on that edge lies a quarter of the way from corner 0.
                            triangle(cubeCorners[0], cubeCorners[1], cubeCorners[2], cubeCorners[4], true);
                            break;
                        case 2:
                            // Corner 1 alone is positive, so it takes the p0 place and its
                            // neighbours 0 (z), 5 (x) and 3 (y) give the three edges.
                            triangle(cubeCorners[1], cubeCorners[0], cubeCorners[5], cubeCorners[3], true);
                            break;
                        case 3:
                            // Corners 0 and 1 share a z edge. The quadrilateral passes through the
                            // four edges leaving them: 0-2, 0-4, 1-5 and 1-3.
                            quadrilateral(cubeCorners[0], cubeCorners[2], cubeCorners[0], cubeCorners[4], cubeCorners[1], cubeCorners[5], cubeCorners[1], cubeCorners[3], true);
                            break;
                        case 4:
                            triangle(cubeCorners[2], cubeCorners[0], cubeCorners[3], cubeCorners[6], true);
                            break;
                        case 5:
                            quadrilateral(cubeCorners[0], cubeCorners[4], cubeCorners[0], cubeCorners[1], cubeCorners[2], cubeCorners[3], cubeCorners[2], cubeCorners[6], true);
                            break;
                        case 7:
                            // Corners 0, 1 and 2 are positive on the x-minimum face. p0 is that
                            // face's fourth corner, 3, and bit 0x08 tells pentagon whether corner
                            // 3 is exactly zero.
                            pentagon(cubeCorners[3], cubeCorners[2], cubeCorners[0], cubeCorners[1], cubeCorners[6], cubeCorners[4], cubeCorners[5], true, 0 != (status & 0x08));
                            break;
                        case 8:
                            triangle(cubeCorners[3], cubeCorners[1], cubeCorners[7], cubeCorners[2], true);
                            break;
                        case 10:
                            quadrilateral(cubeCorners[1], cubeCorners[0], cubeCorners[1], cubeCorners[5], cubeCorners[3], cubeCorners[7], cubeCorners[3], cubeCorners[2], true);
                            break;
                        case 11:
                            pentagon(cubeCorners[2], cubeCorners[0], cubeCorners[1], cubeCorners[3], cubeCorners[4], cubeCorners[5], cubeCorners[7], true, 0 != (status & 0x04));
                            break;
                        case 12:
                            quadrilateral(cubeCorners[2], cubeCorners[6], cubeCorners[2], cubeCorners[0], cubeCorners[3], cubeCorners[1], cubeCorners[3], cubeCorners[7], true);
                            break;
                        case 13:
                            pentagon(cubeCorners[1], cubeCorners[3], cubeCorners[2], cubeCorners[0], cubeCorners[7], cubeCorners[6], cubeCorners[4], true, 0 != (status & 0x02));
                            break;
                        case 14:
                            pentagon(cubeCorners[0], cubeCorners[1], cubeCorners[3], cubeCorners[2], cubeCorners[5], cubeCorners[7], cubeCorners[6], true, 0 != (status & 0x01));
                            break;
                        case 15:
                            // The whole x-minimum face (corners 0 to 3) is positive, so the
                            // quadrilateral crosses the four x edges 0-4, 1-5, 3-7 and 2-6.
                            quadrilateral(cubeCorners[0], cubeCorners[4], cubeCorners[1], cubeCorners[5], cubeCorners[3], cubeCorners[7], cubeCorners[2], cubeCorners[6], true);
                            break;
                        case 16:
                            triangle(cubeCorners[4], cubeCorners[0], cubeCorners[6], cubeCorners[5], true);
                            break;
                        case 17:
                            quadrilateral(cubeCorners[0], cubeCorners[1], cubeCorners[0], cubeCorners[2], cubeCorners[4], cubeCorners[6], cubeCorners[4], cubeCorners[5], true);
                            break;
                        case 19:
                            pentagon(cubeCorners[5], cubeCorners[1], cubeCorners[0], cubeCorners[4], cubeCorners[3], cubeCorners[2], cubeCorners[6], true, 0 != (status & 0x20));
                            break;
                        case 21:
                            pentagon(cubeCorners[6], cubeCorners[4], cubeCorners[0], cubeCorners[2], cubeCorners[5], cubeCorners[1], cubeCorners[3], true, 0 != (status & 0x40));
                            break;
                        case 23:
                            // Corner 0 and its three neighbours 1, 2 and 4 are positive. hexagon
                            // gets the non-positive corners 3, 5 and 6 plus the neighbours 1, 4
                            // and 2, and each p corner shares edges with two of the q corners.
                            hexagon(cubeCorners[3], cubeCorners[5], cubeCorners[6], cubeCorners[1], cubeCorners[4], cubeCorners[2], false);
                            break;
                        case 31:
                            pentagon(cubeCorners[4], cubeCorners[6], cubeCorners[7], cubeCorners[5], cubeCorners[2], cubeCorners[3], cubeCorners[1], false, 0 != (status & 0x10));
                            break;
                        case 32:
                            triangle(cubeCorners[5], cubeCorners[1], cubeCorners[4], cubeCorners[7], true);
                            break;
                        case 34:
                            quadrilateral(cubeCorners[1], cubeCorners[3], cubeCorners[1], cubeCorners[0], cubeCorners[5], cubeCorners[4], cubeCorners[5], cubeCorners[7], true);
                            break;
                        case 35:
                            pentagon(cubeCorners[4], cubeCorners[5], cubeCorners[1], cubeCorners[0], cubeCorners[7], cubeCorners[3], cubeCorners[2], true, 0 != (status & 0x10));
                            break;
                        case 42:
                            pentagon(cubeCorners[7], cubeCorners[3], cubeCorners[1], cubeCorners[5], cubeCorners[2], cubeCorners[0], cubeCorners[4], true, 0 != (status & 0x80));
                            break;
                        case 43:
                            // Corner 1 and its neighbours 0, 3 and 5 are positive, so this hexagon
                            // surrounds corner 1 instead of corner 0.
                            hexagon(cubeCorners[0], cubeCorners[5], cubeCorners[3], cubeCorners[4], cubeCorners[7], cubeCorners[2], true);
                            break;
                        case 47:
                            pentagon(cubeCorners[5], cubeCorners[4], cubeCorners[6], cubeCorners[7], cubeCorners[0], cubeCorners[2], cubeCorners[3], false, 0 != (status & 0x20));
                            break;
                        case 48:
                            quadrilateral(cubeCorners[4], cubeCorners[0], cubeCorners[4], cubeCorners[6], cubeCorners[5], cubeCorners[7], cubeCorners[5], cubeCorners[1], true);
                            break;
                        case 49:
                            pentagon(cubeCorners[1], cubeCorners[0], cubeCorners[4], cubeCorners[5], cubeCorners[2], cubeCorners[6], cubeCorners[7], true, 0 != (status & 0x02));
                            break;
                        case 50:
                            pentagon(cubeCorners[0], cubeCorners[4], cubeCorners[5], cubeCorners[1], cubeCorners[6], cubeCorners[7], cubeCorners[3], true, 0 != (status & 0x01));
                            break;
                        case 51:
                            // Corners 0, 1, 4 and 5 form the y-minimum face, so the crossings lie
                            // on the four y edges 0-2, 4-6, 5-7 and 1-3.
                            quadrilateral(cubeCorners[0], cubeCorners[2], cubeCorners[4], cubeCorners[6], cubeCorners[5], cubeCorners[7], cubeCorners[1], cubeCorners[3], true);
                            break;
                        case 55:
                            pentagon(cubeCorners[2], cubeCorners[3], cubeCorners[7], cubeCorners[6], cubeCorners[1], cubeCorners[5], cubeCorners[4], false, 0 != (status & 0x04));
                            break;
                        case 59:
                            pentagon(cubeCorners[3], cubeCorners[7], cubeCorners[6], cubeCorners[2], cubeCorners[5], cubeCorners[4], cubeCorners[0], false, 0 != (status & 0x08));
                            break;
                        case 63:
                            // Corners 6 and 7 are the only non-positive ones. If both are exactly
                            // zero, every crossing lands on one of them: 6-4 and 6-2 at corner 6,
                            // 7-3 and 7-5 at corner 7. The quadrilateral would then have no area,
                            // so the cube is skipped.
                            if ((mask ^ 0xff) == status) {
                                continue;
                            }
                            quadrilateral(cubeCorners[6], cubeCorners[4], cubeCorners[6], cubeCorners[2], cubeCorners[7], cubeCorners[3], cubeCorners[7], cubeCorners[5], false);
                            break;
                        case 64:
                            triangle(cubeCorners[6], cubeCorners[2], cubeCorners[7], cubeCorners[4], true);
                            break;
                        case 68:
                            quadrilateral(cubeCorners[2], cubeCorners[0], cubeCorners[2], cubeCorners[3], cubeCorners[6], cubeCorners[7], cubeCorners[6], cubeCorners[4], true);
                            break;
                        case 69:
                            pentagon(cubeCorners[4], cubeCorners[0], cubeCorners[2], cubeCorners[6], cubeCorners[1], cubeCorners[3], cubeCorners[7], true, 0 != (status & 0x10));
                            break;
                        case 76:
                            pentagon(cubeCorners[7], cubeCorners[6], cubeCorners[2], cubeCorners[3], cubeCorners[4], cubeCorners[0], cubeCorners[1], true, 0 != (status & 0x80));
                            break;
                        case 77:
                            hexagon(cubeCorners[0], cubeCorners[3], cubeCorners[6], cubeCorners[1], cubeCorners[7], cubeCorners[4], true);
                            break;
                        case 79:
                            pentagon(cubeCorners[6], cubeCorners[7], cubeCorners[5], cubeCorners[4], cubeCorners[3], cubeCorners[1], cubeCorners[0], false, 0 != (status & 0x40));
                            break;
                        case 80:
                            quadrilateral(cubeCorners[4], cubeCorners[5], cubeCorners[4], cubeCorners[0], cubeCorners[6], cubeCorners[2], cubeCorners[6], cubeCorners[7], true);
                            break;
                        case 81:
                            pentagon(cubeCorners[2], cubeCorners[6], cubeCorners[4], cubeCorners[0], cubeCorners[7], cubeCorners[5], cubeCorners[1], true, 0 != (status & 0x04));
                            break;
                        case 84:
                            pentagon(cubeCorners[0], cubeCorners[2], cubeCorners[6], cubeCorners[4], cubeCorners[3], cubeCorners[7], cubeCorners[5], true, 0 != (status & 0x01));
                            break;
                        case 85:
                            quadrilateral(cubeCorners[1], cubeCorners[0], cubeCorners[5], cubeCorners[4], cubeCorners[7], cubeCorners[6], cubeCorners[3], cubeCorners[2], false);
                            break;
                        case 87:
                            pentagon(cubeCorners[1], cubeCorners[5], cubeCorners[7], cubeCorners[3], cubeCorners[4], cubeCorners[6], cubeCorners[2], false, 0 != (status & 0x02));
                            break;
                        case 93:
                            pentagon(cubeCorners[3], cubeCorners[1], cubeCorners[5], cubeCorners[7], cubeCorners[0], cubeCorners[4], cubeCorners[6], false, 0 != (status & 0x08));
                            break;
                        case 95:
                            if ((mask ^ 0xff) == status) {
                                continue;
                            }
                            quadrilateral(cubeCorners[5], cubeCorners[1], cubeCorners[5], cubeCorners[4], cubeCorners[7], cubeCorners[6], cubeCorners[7], cubeCorners[3], false);
                            break;
                        case 112:
                            pentagon(cubeCorners[7], cubeCorners[5], cubeCorners[4], cubeCorners[6], cubeCorners[1], cubeCorners[0], cubeCorners[2], true, 0 != (status & 0x80));
                            break;
                        case 113:
                            hexagon(cubeCorners[1], cubeCorners[7], cubeCorners[2], cubeCorners[5], cubeCorners[6], cubeCorners[0], false);
                            break;
                        case 115:
                            pentagon(cubeCorners[6], cubeCorners[2], cubeCorners[3], cubeCorners[7], cubeCorners[0], cubeCorners[1], cubeCorners[5], false, 0 != (status & 0x40));
                            break;
                        case 117:
                            pentagon(cubeCorners[5], cubeCorners[7], cubeCorners[3], cubeCorners[1], cubeCorners[6], cubeCorners[2], cubeCorners[0], false, 0 != (status & 0x20));
                            break;
                        case 119:
                            if ((mask ^ 0xff) == status) {
                                continue;
                            }
                            quadrilateral(cubeCorners[3], cubeCorners[2], cubeCorners[3], cubeCorners[1], cubeCorners[7], cubeCorners[5], cubeCorners[7], cubeCorners[6], false);
                            break;
                        case 127:
                            // mask ^ 0xff is 0x80 here, so this holds only when corner 7 is
                            // exactly zero. Interpolation from corner 7 would then put all three
                            // triangle vertices on corner 7.
                            if ((mask ^ 0xff) == status) {
                                continue;
                            }
                            triangle(cubeCorners[7], cubeCorners[3], cubeCorners[5], cubeCorners[6], false);
                            break;
                        case 128:
                            triangle(cubeCorners[7], cubeCorners[3], cubeCorners[5], cubeCorners[6], true);
                            break;
                        case 136:
                            quadrilateral(cubeCorners[3], cubeCorners[2], cubeCorners[3], cubeCorners[1], cubeCorners[7], cubeCorners[5], cubeCorners[7], cubeCorners[6], true);
                            break;
                        case 138:
                            pentagon(cubeCorners[5], cubeCorners[7], cubeCorners[3], cubeCorners[1], cubeCorners[6], cubeCorners[2], cubeCorners[0], true, 0 != (status & 0x20));
                            break;
                        case 140:
                            pentagon(cubeCorners[6], cubeCorners[2], cubeCorners[3], cubeCorners[7], cubeCorners[0], cubeCorners[1], cubeCorners[5], true, 0 != (status & 0x40));
                            break;
                        case 142:
                            hexagon(cubeCorners[1], cubeCorners[7], cubeCorners[2], cubeCorners[5], cubeCorners[6], cubeCorners[0], true);
                            break;
                        case 143:
                            pentagon(cubeCorners[7], cubeCorners[5], cubeCorners[4], cubeCorners[6], cubeCorners[1], cubeCorners[0], cubeCorners[2], false, 0 != (status & 0x80));
                            break;
                        case 160:
                            quadrilateral(cubeCorners[5], cubeCorners[1], cubeCorners[5], cubeCorners[4], cubeCorners[7], cubeCorners[6], cubeCorners[7], cubeCorners[3], true);
                            break;
                        case 162:
                            pentagon(cubeCorners[3], cubeCorners[1], cubeCorners[5], cubeCorners[7], cubeCorners[0], cubeCorners[4], cubeCorners[6], true, 0 != (status & 0x08));
                            break;
                        case 168:
                            pentagon(cubeCorners[1], cubeCorners[5], cubeCorners[7], cubeCorners[3], cubeCorners[4], cubeCorners[6], cubeCorners[2], true, 0 != (status & 0x02));
                            break;
                        case 170:
                            quadrilateral(cubeCorners[1], cubeCorners[0], cubeCorners[5], cubeCorners[4], cubeCorners[7], cubeCorners[6], cubeCorners[3], cubeCorners[2], true);
                            break;
                        case 171:
                            pentagon(cubeCorners[0], cubeCorners[2], cubeCorners[6], cubeCorners[4], cubeCorners[3], cubeCorners[7], cubeCorners[5], false, 0 != (status & 0x01));
                            break;
                        case 174:
                            pentagon(cubeCorners[2], cubeCorners[6], cubeCorners[4], cubeCorners[0], cubeCorners[7], cubeCorners[5], cubeCorners[1], false, 0 != (status & 0x04));
                            break;
                        case 175:
                            if ((mask ^ 0xff) == status) {
                                continue;
                            }
                            quadrilateral(cubeCorners[4], cubeCorners[5], cubeCorners[4], cubeCorners[0], cubeCorners[6], cubeCorners[2], cubeCorners[6], cubeCorners[7], false);
                            break;
                        case 176:
                            pentagon(cubeCorners[6], cubeCorners[7], cubeCorners[5], cubeCorners[4], cubeCorners[3], cubeCorners[1], cubeCorners[0], true, 0 != (status & 0x40));
                            break;
                        case 178:
                            hexagon(cubeCorners[0], cubeCorners[3], cubeCorners[6], cubeCorners[1], cubeCorners[7], cubeCorners[4], false);
                            break;
                        case 179:
                            pentagon(cubeCorners[7], cubeCorners[6], cubeCorners[2], cubeCorners[3], cubeCorners[4], cubeCorners[0], cubeCorners[1], false, 0 != (status & 0x80));
                            break;
                        case 186:
                            pentagon(cubeCorners[4], cubeCorners[0], cubeCorners[2], cubeCorners[6], cubeCorners[1], cubeCorners[3], cubeCorners[7], false, 0 != (status & 0x10));
                            break;
                        case 187:
                            if ((mask ^ 0xff) == status) {
                                continue;
                            }
                            quadrilateral(cubeCorners[2], cubeCorners[0], cubeCorners[2], cubeCorners[3], cubeCorners[6], cubeCorners[7], cubeCorners[6], cubeCorners[4], false);
                            break;
                        case 191:
                            if ((mask ^ 0xff) == status) {
                                continue;
                            }
                            triangle(cubeCorners[6], cubeCorners[2], cubeCorners[7], cubeCorners[4], false);
                            break;
                        case 192:
                            quadrilateral(cubeCorners[6], cubeCorners[4], cubeCorners[6], cubeCorners[2], cubeCorners[7], cubeCorners[3], cubeCorners[7], cubeCorners[5], true);
                            break;
                        case 196:
                            pentagon(cubeCorners[3], cubeCorners[7], cubeCorners[6], cubeCorners[2], cubeCorners[5], cubeCorners[4], cubeCorners[0], true, 0 != (status & 0x08));
                            break;
                        case 200:
                            pentagon(cubeCorners[2], cubeCorners[3], cubeCorners[7], cubeCorners[6], cubeCorners[1], cubeCorners[5], cubeCorners[4], true, 0 != (status & 0x04));
                            break;
                        case 204:
                            quadrilateral(cubeCorners[0], cubeCorners[2], cubeCorners[4], cubeCorners[6], cubeCorners[5], cubeCorners[7], cubeCorners[1], cubeCorners[3], false);
                            break;
                        case 205:
                            pentagon(cubeCorners[0], cubeCorners[4], cubeCorners[5], cubeCorners[1], cubeCorners[6], cubeCorners[7], cubeCorners[3], false, 0 != (status & 0x01));
                            break;
                        case 206:
                            pentagon(cubeCorners[1], cubeCorners[0], cubeCorners[4], cubeCorners[5], cubeCorners[2], cubeCorners[6], cubeCorners[7], false, 0 != (status & 0x02));
                            break;
                        case 207:
                            if ((mask ^ 0xff) == status) {
                                continue;
                            }
                            quadrilateral(cubeCorners[4], cubeCorners[0], cubeCorners[4], cubeCorners[6], cubeCorners[5], cubeCorners[7], cubeCorners[5], cubeCorners[1], false);
                            break;
                        case 208:
                            pentagon(cubeCorners[5], cubeCorners[4], cubeCorners[6], cubeCorners[7], cubeCorners[0], cubeCorners[2], cubeCorners[3], true, 0 != (status & 0x20));
                            break;
                        case 212:
                            hexagon(cubeCorners[0], cubeCorners[5], cubeCorners[3], cubeCorners[4], cubeCorners[7], cubeCorners[2], false);
                            break;
                        case 213:
                            pentagon(cubeCorners[7], cubeCorners[3], cubeCorners[1], cubeCorners[5], cubeCorners[2], cubeCorners[0], cubeCorners[4], false, 0 != (status & 0x80));
                            break;
                        case 220:
                            pentagon(cubeCorners[4], cubeCorners[5], cubeCorners[1], cubeCorners[0], cubeCorners[7], cubeCorners[3], cubeCorners[2], false, 0 != (status & 0x10));
                            break;
                        case 221:
                            if ((mask ^ 0xff) == status) {
                                continue;
                            }
                            quadrilateral(cubeCorners[1], cubeCorners[3], cubeCorners[1], cubeCorners[0], cubeCorners[5], cubeCorners[4], cubeCorners[5], cubeCorners[7], false);
                            break;
                        case 223:
                            if ((mask ^ 0xff) == status) {
                                continue;
                            }
                            triangle(cubeCorners[5], cubeCorners[1], cubeCorners[4], cubeCorners[7], false);
                            break;
                        case 224:
                            pentagon(cubeCorners[4], cubeCorners[6], cubeCorners[7], cubeCorners[5], cubeCorners[2], cubeCorners[3], cubeCorners[1], true, 0 != (status & 0x10));
                            break;
                        case 232:
                            hexagon(cubeCorners[3], cubeCorners[5], cubeCorners[6], cubeCorners[1], cubeCorners[4], cubeCorners[2], true);
                            break;
                        case 234:
                            pentagon(cubeCorners[6], cubeCorners[4], cubeCorners[0], cubeCorners[2], cubeCorners[5], cubeCorners[1], cubeCorners[3], false, 0 != (status & 0x40));
                            break;
                        case 236:
                            pentagon(cubeCorners[5], cubeCorners[1], cubeCorners[0], cubeCorners[4], cubeCorners[3], cubeCorners[2], cubeCorners[6], false, 0 != (status & 0x20));
                            break;
                        case 238:
                            if ((mask ^ 0xff) == status) {
                                continue;
                            }
                            quadrilateral(cubeCorners[0], cubeCorners[1], cubeCorners[0], cubeCorners[2], cubeCorners[4], cubeCorners[6], cubeCorners[4], cubeCorners[5], false);
                            break;
                        case 239:
                            if ((mask ^ 0xff) == status) {
                                continue;
                            }
                            triangle(cubeCorners[4], cubeCorners[0], cubeCorners[6], cubeCorners[5], false);
                            break;
                        case 240:
                            quadrilateral(cubeCorners[0], cubeCorners[4], cubeCorners[1], cubeCorners[5], cubeCorners[3], cubeCorners[7], cubeCorners[2], cubeCorners[6], false);
                            break;
                        case 241:
                            pentagon(cubeCorners[0], cubeCorners[1], cubeCorners[3], cubeCorners[2], cubeCorners[5], cubeCorners[7], cubeCorners[6], false, 0 != (status & 0x01));
                            break;
                        case 242:
                            pentagon(cubeCorners[1], cubeCorners[3], cubeCorners[2], cubeCorners[0], cubeCorners[7], cubeCorners[6], cubeCorners[4], false, 0 != (status & 0x02));
                            break;
                        case 243:
                            if ((mask ^ 0xff) == status) {
                                continue;
                            }
                            quadrilateral(cubeCorners[2], cubeCorners[6], cubeCorners[2], cubeCorners[0], cubeCorners[3], cubeCorners[1], cubeCorners[3], cubeCorners[7], false);
                            break;
                        case 244:
                            pentagon(cubeCorners[2], cubeCorners[0], cubeCorners[1], cubeCorners[3], cubeCorners[4], cubeCorners[5], cubeCorners[7], false, 0 != (status & 0x04));
                            break;
                        case 245:
                            if ((mask ^ 0xff) == status) {
                                continue;
                            }
                            quadrilateral(cubeCorners[1], cubeCorners[0], cubeCorners[1], cubeCorners[5], cubeCorners[3], cubeCorners[7], cubeCorners[3], cubeCorners[2], false);
                            break;
                        case 247:
                            if ((mask ^ 0xff) == status) {
                                continue;
                            }
                            triangle(cubeCorners[3], cubeCorners[1], cubeCorners[7], cubeCorners[2], false);
                            break;
                        case 248:
                            pentagon(cubeCorners[3], cubeCorners[2], cubeCorners[0], cubeCorners[1], cubeCorners[6], cubeCorners[4], cubeCorners[5], false, 0 != (status & 0x08));
                            break;
                        case 250:
                            if ((mask ^ 0xff) == status) {
                                continue;
                            }
                            quadrilateral(cubeCorners[0], cubeCorners[4], cubeCorners[0], cubeCorners[1], cubeCorners[2], cubeCorners[3], cubeCorners[2], cubeCorners[6], false);
                            break;
                        case 251:
                            if ((mask ^ 0xff) == status) {
                                continue;
                            }
                            triangle(cubeCorners[2], cubeCorners[0], cubeCorners[3], cubeCorners[6], false);
                            break;
                        case 252:
                            if ((mask ^ 0xff) == status) {
                                continue;
                            }
                            quadrilateral(cubeCorners[0], cubeCorners[2], cubeCorners[0], cubeCorners[4], cubeCorners[1], cubeCorners[5], cubeCorners[1], cubeCorners[3], false);
                            break;
                        case 253:
                            if ((mask ^ 0xff) == status) {
                                continue;
                            }
                            triangle(cubeCorners[1], cubeCorners[0], cubeCorners[5], cubeCorners[3], false);
                            break;
                        case 254:
                            if ((mask ^ 0xff) == status) {
                                continue;
                            }
                            triangle(cubeCorners[0], cubeCorners[1], cubeCorners[2], cubeCorners[4], false);
                            break;
                        default:
                            // Ambiguous cube: subdivide it into a 3x3x3 grid
                            if (recursionLevel < MAX_RECURSIONS) {
                                // The child grid spans exactly this cube: corner 0 gives the mins,
                                // and corners 4, 2 and 1 give the x, y and z maxes. With 3 points
                                // per axis it takes 27 samples and checks 8 half-size cubes, and
                                // each of those may recurse again. Mask 6, with corners 1 and 2
                                // diagonal on one face, is one pattern that lands here.
                                createVertexList(cubeCorners[0].xDouble, cubeCorners[4].xDouble, cubeCorners[0].yDouble, cubeCorners[2].yDouble, cubeCorners[0].zDouble, cubeCorners[1].zDouble, cubeCorners[0].xFloat, cubeCorners[4].xFloat, cubeCorners[0].yFloat, cubeCorners[2].yFloat, cubeCorners[0].zFloat, cubeCorners[1].zFloat, 3, recursionLevel + 1);
                                // Leaves the switch without setting the flag; any holes inside the
                                // child grid are flagged by the deeper call.
                                break;
                            }
                            // At the depth limit the cube gets no polygon, leaving a gap, and
                            // processing continues; run turns this flag into the holes message.
                            cubeProcessingError = true;
                    }
                }
            }
        }
    }

    /**
     * Meaningful once run has returned: an empty string on success, null before the first run.
     */
    public String getError() {
        return error;
    }

    /**
     * Returns the list that the last run filled. A later run assigns a new list, so a list
     * obtained earlier is not changed by it.
     */
    public List<Float> getVertexList() {
        return vertexList;
    }

    // Quadrilateral through the surface crossings on the edges (from0,to0) .. (from3,to3)
    private void quadrilateral(FieldPoint from0, FieldPoint to0, FieldPoint from1, FieldPoint to1, FieldPoint from2, FieldPoint to2, FieldPoint from3, FieldPoint to3, boolean forwardWinding) {
        // Each from/to pair is one cube edge whose ends differ in sign. The four crossings arrive
        // in order around the polygon, and reversing them flips the winding.
        float[] edge0 = interpolate(from0, to0);
        float[] edge1 = interpolate(from1, to1);
        float[] edge2 = interpolate(from2, to2);
        float[] edge3 = interpolate(from3, to3);
        if (forwardWinding) {
            addQuadrilateral(edge0, edge1, edge2, edge3);
        } else {
            addQuadrilateral(edge3, edge2, edge1, edge0);
        }
    }

    // Pentagon around three corners; a quadrilateral when p0 itself lies on the surface
    private void pentagon(FieldPoint p0, FieldPoint p1, FieldPoint p2, FieldPoint p3, FieldPoint p4, FieldPoint p5, FieldPoint p6, boolean forwardWinding, boolean cornerOnSurface) {
        // When p0 is exactly zero, interpolate(p0, p1) and interpolate(p0, p3) would both return
        // p0's own position, so two pentagon vertices would coincide. Using p0 directly as one
        // vertex of a quadrilateral avoids the repeated point.
        if (cornerOnSurface) {
            float[] edge0 = { p0.xFloat, p0.yFloat, p0.zFloat };
            float[] edge1 = interpolate(p1, p4);
            float[] edge2 = interpolate(p2, p5);
            float[] edge3 = interpolate(p3, p6);
            if (forwardWinding) {
                addQuadrilateral(edge0, edge1, edge2, edge3);
            } else {
                addQuadrilateral(edge3, edge2, edge1, edge0);
            }
        } else {
            // p0 shares a face with p1, p2 and p3. Edges p0-p1 and p0-p3 cross on that face, while
            // p1-p4, p2-p5 and p3-p6 are the edges from that face to the opposite one.
            float[] edge0 = interpolate(p0, p1);
            float[] edge1 = interpolate(p1, p4);
            float[] edge2 = interpolate(p2, p5);
            float[] edge3 = interpolate(p3, p6);
            // edge4 closes the loop next to edge0, so the five points run in order around the
            // pentagon.
            float[] edge4 = interpolate(p0, p3);
            if (forwardWinding) {
                addPentagon(edge0, edge1, edge2, edge3, edge4);
            } else {
                addPentagon(edge4, edge3, edge2, edge1, edge0);
            }
        }
    }

    // Hexagon through the edges (p0,q0), (p1,q0), (p1,q1), (p2,q1), (p2,q2), (p0,q2)
    private void hexagon(FieldPoint p0, FieldPoint p1, FieldPoint p2, FieldPoint q0, FieldPoint q1, FieldPoint q2, boolean forwardWinding) {
        // Walking p0-q0, p1-q0, p1-q1, p2-q1, p2-q2 and p0-q2 visits the six crossings in order,
        // because each p corner is adjacent to exactly the two q corners it is paired with.
        float[] edge0 = interpolate(p0, q0);
        float[] edge1 = interpolate(p1, q0);
        float[] edge2 = interpolate(p1, q1);
        float[] edge3 = interpolate(p2, q1);
        float[] edge4 = interpolate(p2, q2);
        float[] edge5 = interpolate(p0, q2);
        if (forwardWinding) {
            addHexagon(edge0, edge1, edge2, edge3, edge4, edge5);
        } else {
            addHexagon(edge5, edge4, edge3, edge2, edge1, edge0);
        }
    }

    // Triangle cutting off corner p0 through its edges to p1, p2 and p3
    private void triangle(FieldPoint p0, FieldPoint p1, FieldPoint p2, FieldPoint p3, boolean forwardWinding) {
        // Every vertex lies on an edge from p0, so p0 must be the corner whose sign differs from
        // p1, p2 and p3.
        float[] edge0 = interpolate(p0, p1);
        float[] edge1 = interpolate(p0, p2);
        float[] edge2 = interpolate(p0, p3);
        if (forwardWinding) {
            addTriangle(edge0, edge1, edge2);
        } else {
            addTriangle(edge2, edge1, edge0);
        }
    }

    private void addTriangle(float[] vertex0, float[] vertex1, float[] vertex2) {
        // One normal is computed per triangle and written with each of its three vertices, so the
        // vertex order given here decides the normal.
        float[] normal = planeNormal(vertex0, vertex1, vertex2);
        add(vertex0, normal);
        add(vertex1, normal);
        add(vertex2, normal);
    }

    private void addQuadrilateral(float[] vertex0, float[] vertex1, float[] vertex2, float[] vertex3) {
        // Split as a fan from vertex0, which requires the four points to be given in order around
        // the polygon. The result is 2 triangles, or 36 floats.
        addTriangle(vertex0, vertex1, vertex2);
        addTriangle(vertex0, vertex2, vertex3);
    }

    private void addPentagon(float[] vertex0, float[] vertex1, float[] vertex2, float[] vertex3, float[] vertex4) {
        // The same fan from vertex0 gives 3 triangles, or 54 floats.
        addTriangle(vertex0, vertex1, vertex2);
        addTriangle(vertex0, vertex2, vertex3);
        addTriangle(vertex0, vertex3, vertex4);
    }

    private void addHexagon(float[] vertex0, float[] vertex1, float[] vertex2, float[] vertex3, float[] vertex4, float[] vertex5) {
        // The same fan from vertex0 gives 4 triangles, or 72 floats.
        addTriangle(vertex0, vertex1, vertex2);
        addTriangle(vertex0, vertex2, vertex3);
        addTriangle(vertex0, vertex3, vertex4);
        addTriangle(vertex0, vertex4, vertex5);
    }

    private void add(float[] vertex, float[] normal) {
        // Six floats per vertex in a fixed order: position x, y, z, then the three normal
        // components. Anything reading getVertexList must step through it six floats at a time.
        vertexList.add(vertex[0]);
        vertexList.add(vertex[1]);
        vertexList.add(vertex[2]);
        vertexList.add(normal[0]);
        vertexList.add(normal[1]);
        vertexList.add(normal[2]);
    }

    private float[] planeNormal(float[] vertex0, float[] vertex1, float[] vertex2) {
        // Built from the two edges leaving vertex0, taken as vertex1 then vertex2, so the order
        // the vertices arrive in decides the result. The reversed orders used when forwardWinding
        // is false feed it the other way round.
        float[] vector0 = Vector.createFromAtoB(vertex0, vertex1);
        float[] vector1 = Vector.createFromAtoB(vertex0, vertex2);
        return Vector.crossProduct(Vector.normalize(vector0), Vector.normalize(vector1));
    }

    private float[] interpolate(FieldPoint from, FieldPoint to) {
        float[] fromVector = { from.xFloat, from.yFloat, from.zFloat };
        float[] toVector = { to.xFloat, to.yFloat, to.zFloat };
        // Moves from from toward to by t = from.value / (from.value - to.value), where a straight
        // line between the two values reaches zero; values 2 and -1 give t = 2/3. A from value of
        // 0 gives t = 0, the from corner itself. Only float coordinates are used, so the vertex is
        // in output space.
        return Vector.add(fromVector, Vector.scale(Vector.createFromAtoB(fromVector, toVector), (float) (from.value / (from.value - to.value))));
    }

    /**
     * One grid sample: its field value and its position in both coordinate spaces. The double
     * position lets a refined cube be resampled in field space, and the float position is used for
     * vertex output.
     */
    private class FieldPoint {
        public double value;
        public double xDouble;
        public float xFloat;
        public double yDouble;
        public float yFloat;
        public double zDouble;
        public float zFloat;
    }
}
