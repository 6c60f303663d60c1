/*
 * Interface for anything that returns a double for a point (x, y, z) and may fail with
 * ExpressionExecutionException.
 */
package me.dravino.surfaceplotter3d;

import me.dravino.expressionlib.ExpressionExecutionException;

public interface FieldValueCalculator {
    double value(double x, double y, double z) throws ExpressionExecutionException;
}
