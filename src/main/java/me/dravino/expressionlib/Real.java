package me.dravino.expressionlib;

/**
 * Immutable real number, the value type of RealExpression.
 */
public class Real {
    private final double value;

    public Real(double value) {
        this.value = value;
    }

    public double value() {
        return value;
    }
}
