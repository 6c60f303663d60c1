/*
 * Backs Expression with double arithmetic wrapped in Real and follows Math and IEEE rules, so the
 * arithmetic never throws: 1/0 is Infinity and 0/0 is NaN. Functions are stored as
 * DoubleUnaryOperator and wrapped when looked up. The table has no re, im or arg, and there is no
 * constant i, so those names fail to parse here.
 */
package me.dravino.expressionlib;

import java.util.HashMap;
import java.util.Map;
import java.util.function.DoubleUnaryOperator;
import java.util.function.UnaryOperator;

/**
 * Real expression; results outside a function's domain are NaN or infinite, as in Math.
 */
public class RealExpression extends Expression<Real> {
    private static final Map<String, DoubleUnaryOperator> FUNCTIONS = new HashMap<>();

    static {
        FUNCTIONS.put("sin", Math::sin);
        FUNCTIONS.put("cos", Math::cos);
        FUNCTIONS.put("tan", Math::tan);
        FUNCTIONS.put("arcsin", Math::asin);
        FUNCTIONS.put("arccos", Math::acos);
        FUNCTIONS.put("arctan", Math::atan);
        FUNCTIONS.put("sinh", Math::sinh);
        FUNCTIONS.put("cosh", Math::cosh);
        FUNCTIONS.put("tanh", Math::tanh);
        // Works on |x| and restores the sign with copySign, so the argument of log is always at
        // least 1. arcsinh(-1) is -log(1 + √2) = -0.8814, and -0.0 gives -0.0.
        FUNCTIONS.put("arcsinh", x -> Math.copySign(Math.log(Math.abs(x) + Math.sqrt(x * x + 1)), x));
        // For x < 1 the square root is NaN, so the result is NaN; arccosh(1) is log 1 = 0.
        FUNCTIONS.put("arccosh", x -> Math.log(x + Math.sqrt(x * x - 1)));
        // arctanh(1) is log(2/0) = Infinity. For |x| > 1 the quotient is negative and log returns
        // NaN; x = 2 gives log(-3).
        FUNCTIONS.put("arctanh", x -> 0.5 * Math.log((1 + x) / (1 - x)));
        FUNCTIONS.put("exp", Math::exp);
        FUNCTIONS.put("log", Math::log);
        FUNCTIONS.put("sqrt", Math::sqrt);
        // mod is the absolute value, which equals the complex modulus for real input.
        FUNCTIONS.put("mod", Math::abs);
    }

    public RealExpression(String text, Map<String, Variable<Real>> variables) throws ExpressionParserException {
        super(text, variables);
    }

    @Override
    Real number(double value) {
        return new Real(value);
    }

    @Override
    Real constant(String name) {
        if (name.equals("pi")) {
            return new Real(Math.PI);
        } else if (name.equals("e")) {
            return new Real(Math.E);
        }
        return null;
    }

    @Override
    UnaryOperator<Real> function(String name) {
        final DoubleUnaryOperator f = FUNCTIONS.get(name);
        if (f == null) {
            return null;
        }
        // Returns a new wrapper on each lookup; the parser calls this once for each function call
        // in the text.
        return a -> new Real(f.applyAsDouble(a.value()));
    }

    @Override
    Real add(Real a, Real b) {
        return new Real(a.value() + b.value());
    }

    @Override
    Real subtract(Real a, Real b) {
        return new Real(a.value() - b.value());
    }

    @Override
    Real multiply(Real a, Real b) {
        return new Real(a.value() * b.value());
    }

    @Override
    Real divide(Real a, Real b) {
        return new Real(a.value() / b.value());
    }

    @Override
    Real power(Real a, Real b) {
        // Math.pow rules apply: 0^0 is 1, and a negative base with a non-integer exponent is NaN,
        // as in (-8)^(1/3).
        return new Real(Math.pow(a.value(), b.value()));
    }

    @Override
    Real negate(Real a) {
        return new Real(-a.value());
    }
}
