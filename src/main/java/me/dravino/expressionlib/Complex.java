package me.dravino.expressionlib;

/**
 * Immutable complex number re + i*im, the value type of ComplexExpression.
 */
public class Complex {
    private final double re;
    private final double im;

    public Complex(double re, double im) {
        this.re = re;
        this.im = im;
    }

    public double re() {
        return re;
    }

    public double im() {
        return im;
    }
}
