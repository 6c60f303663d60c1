/*
 * Runs FieldVertexListRunnable on the current thread, with bounds of -1 and 1 throughout and a
 * chosen number of axis points, then reads its error text and vertex list. An exception from the
 * FieldValueCalculator ends the run: its message becomes the error with a "Plot error: " prefix,
 * and no vertices are produced. A saddle that stays ambiguous gives the holes error, yet some
 * triangles are still produced.
 */
package me.dravino.surfaceplotter3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import me.dravino.expressionlib.ExpressionExecutionException;

public class FieldVertexListRunnableTest {
    private static FieldVertexListRunnable run(FieldValueCalculator calculator, int numAxisPoints) {
        FieldVertexListRunnable runnable = new FieldVertexListRunnable(-1, 1, -1, 1, -1, 1,
                -1, 1, -1, 1, -1, 1, numAxisPoints, calculator);
        runnable.run();
        return runnable;
    }

    @Test
    public void evaluationErrorEndsTheRunWithItsMessage() {
        // The lambda stands in for the field calculator; throwing mimics an expression whose
        // variable is unset.
        FieldVertexListRunnable runnable = run((x, y, z) -> {
            throw new ExpressionExecutionException("Variable not set: x");
        }, 3);
        assertEquals("Plot error: Variable not set: x", runnable.getError());
        assertTrue(runnable.getVertexList().isEmpty());
    }

    @Test
    public void cubeStillAmbiguousAtTheDeepestSubdivisionIsReportedAsAHole() {
        // Two opposite edges of the cube inside, the other two outside: the crossing at 0.1 never
        // lands on a grid point of the thirds that each subdivision makes.
        FieldVertexListRunnable runnable = run((x, y, z) -> (x - 0.1) * (y - 0.1), 2);
        assertEquals("Plot error: Surface gradient too steep in places resulting in holes in plot",
                runnable.getError());
        assertFalse(runnable.getVertexList().isEmpty());
    }
}
