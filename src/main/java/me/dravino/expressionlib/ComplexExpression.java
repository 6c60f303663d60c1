/*
 * Implements the complex arithmetic, constants and functions that the parser in Expression calls
 * while it builds and evaluates a tree. Operators map onto the static helpers plus, minus, times
 * and over. The named functions are stored once in a static table, built from exp, log, sqrt, the
 * circular and hyperbolic helpers, and identities that reuse them. Each inverse function therefore
 * goes through log and takes the branch that arg chooses.
 */
package me.dravino.expressionlib;

import java.util.HashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * Complex expression; functions use principal branches, and re, im, mod and arg return a real
 * result as a complex number with imaginary part 0.
 */
public class ComplexExpression extends Expression<Complex> {
    private static final Complex ONE = new Complex(1, 0);
    /**
     * Keyed by lower-case names, because Expression lowercases a function name before it calls
     * function(). The static block below fills it once, and after that it is only read.
     */
    private static final Map<String, UnaryOperator<Complex>> FUNCTIONS = new HashMap<>();

    static {
        FUNCTIONS.put("sin", ComplexExpression::sin);
        FUNCTIONS.put("cos", ComplexExpression::cos);
        FUNCTIONS.put("tan", z -> over(sin(z), cos(z)));
        FUNCTIONS.put("arcsin", ComplexExpression::asin);
        FUNCTIONS.put("arccos", z -> minus(new Complex(Math.PI / 2, 0), asin(z)));
        // arctan z = -i atanh(iz). For arctan(1): iz = i, atanh(i) = (log(1+i) - log(1-i))/2 = (i
        // pi/2)/2 = i pi/4, and multiplying by -i gives pi/4.
        FUNCTIONS.put("arctan", z -> timesMinusI(atanh(timesI(z))));
        FUNCTIONS.put("sinh", ComplexExpression::sinh);
        FUNCTIONS.put("cosh", ComplexExpression::cosh);
        FUNCTIONS.put("tanh", z -> over(sinh(z), cosh(z)));
        FUNCTIONS.put("arcsinh", ComplexExpression::asinh);
        // This takes the product of two roots, not sqrt(z*z - 1). For z = -2, sqrt(-1)*sqrt(-3) =
        // i * i√3 = -1.732, so the result is log(-3.732) = 1.317 + i pi, with a positive real
        // part.
        FUNCTIONS.put("arccosh", z -> log(plus(z, times(sqrt(plus(z, ONE)), sqrt(minus(z, ONE))))));
        FUNCTIONS.put("arctanh", ComplexExpression::atanh);
        FUNCTIONS.put("exp", ComplexExpression::exp);
        FUNCTIONS.put("log", ComplexExpression::log);
        FUNCTIONS.put("sqrt", ComplexExpression::sqrt);
        FUNCTIONS.put("re", z -> new Complex(z.re(), 0));
        FUNCTIONS.put("im", z -> new Complex(z.im(), 0));
        // Math.hypot has no intermediate overflow from squaring, so mod(1e200) is 1e200, not
        // Infinity.
        FUNCTIONS.put("mod", z -> new Complex(Math.hypot(z.re(), z.im()), 0));
        FUNCTIONS.put("arg", z -> new Complex(arg(z), 0));
    }

    public ComplexExpression(String text, Map<String, Variable<Complex>> variables) throws ExpressionParserException {
        super(text, variables);
    }

    @Override
    Complex number(double value) {
        return new Complex(value, 0);
    }

    @Override
    Complex constant(String name) {
        // Names are compared exactly, not lower-cased as function names are. Expression checks
        // variables before it asks for a constant, so a variable named i hides this one.
        if (name.equals("pi")) {
            return new Complex(Math.PI, 0);
        } else if (name.equals("e")) {
            return new Complex(Math.E, 0);
        } else if (name.equals("i")) {
            // i is reachable only as a name, so 3i must be written 3*i. The text 3i tokenizes as a
            // number followed by a name, and parse() stops at the name.
            return new Complex(0, 1);
        }
        return null;
    }

    @Override
    UnaryOperator<Complex> function(String name) {
        return FUNCTIONS.get(name);
    }

    @Override
    Complex add(Complex a, Complex b) {
        return plus(a, b);
    }

    @Override
    Complex subtract(Complex a, Complex b) {
        return minus(a, b);
    }

    @Override
    Complex multiply(Complex a, Complex b) {
        return times(a, b);
    }

    @Override
    Complex divide(Complex a, Complex b) {
        return over(a, b);
    }

    /** Principal power exp(b log a); 0^b is 0 when b has positive real part. */
    @Override
    Complex power(Complex a, Complex b) {
        // On the general path, log(0) puts -Infinity into times, where 0 * -Infinity makes the
        // result NaN. Example of the general path, i^i: log i = i pi/2, b log a = -pi/2, and the
        // result is e^(-pi/2) ≈ 0.2079 + 0i.
        if (a.re() == 0 && a.im() == 0 && b.re() > 0) {
            return new Complex(0, 0);
        }
        return exp(times(b, log(a)));
    }

    @Override
    Complex negate(Complex a) {
        return new Complex(-a.re(), -a.im());
    }

    private static Complex plus(Complex a, Complex b) {
        return new Complex(a.re() + b.re(), a.im() + b.im());
    }

    private static Complex minus(Complex a, Complex b) {
        return new Complex(a.re() - b.re(), a.im() - b.im());
    }

    private static Complex times(Complex a, Complex b) {
        return new Complex(a.re() * b.re() - a.im() * b.im(), a.re() * b.im() + a.im() * b.re());
    }

    private static Complex over(Complex a, Complex b) {
        // d is |b|^2, so the quotient is a times the conjugate of b, divided by d. For
        // (1+2i)/(3+4i): d = 25, re = (3+8)/25 = 0.44, im = (6-4)/25 = 0.08. When b is 0, each
        // part is divided by 0 and becomes NaN or infinite.
        double d = b.re() * b.re() + b.im() * b.im();
        return new Complex((a.re() * b.re() + a.im() * b.im()) / d,
                (a.im() * b.re() - a.re() * b.im()) / d);
    }

    private static Complex timesI(Complex z) {
        return new Complex(-z.im(), z.re());
    }

    private static Complex timesMinusI(Complex z) {
        return new Complex(z.im(), -z.re());
    }

    private static Complex exp(Complex z) {
        // e^(x+iy) = e^x (cos y + i sin y), and m is e^x.
        double m = Math.exp(z.re());
        return new Complex(m * Math.cos(z.im()), m * Math.sin(z.im()));
    }

    /** Principal argument in (-pi, pi]; adding 0.0 turns -0.0 into 0.0, so arg(-1) is pi. */
    private static double arg(Complex z) {
        return Math.atan2(z.im() + 0.0, z.re() + 0.0);
    }

    /** ln|z| + i arg z */
    private static Complex log(Complex z) {
        return new Complex(Math.log(Math.hypot(z.re(), z.im())), arg(z));
    }

    /** Principal square root, same branch as log: sqrt(-1) is i. */
    private static Complex sqrt(Complex z) {
        // t adds |re| to |z| and subtracts nothing, so it avoids cancellation. t is 0 for z = 0,
        // and that branch returns 0 instead of dividing by 2t.
        double t = Math.sqrt((Math.hypot(z.re(), z.im()) + Math.abs(z.re())) / 2);
        if (t == 0) {
            return new Complex(0, 0);
        } else if (z.re() >= 0) {
            // Here t is the real part. For 3+4i: t = sqrt((5+3)/2) = 2 and im = 4/(2*2) = 1, so
            // the root is 2+i.
            return new Complex(t, z.im() / (2 * t));
        }
        // Here t is the size of the imaginary part. Because -0.0 < 0 is false, this agrees with
        // arg, and sqrt(-4) and sqrt(-4 - 0i) are both 2i.
        return new Complex(Math.abs(z.im()) / (2 * t), z.im() < 0 ? -t : t);
    }

    private static Complex sin(Complex z) {
        return new Complex(Math.sin(z.re()) * Math.cosh(z.im()), Math.cos(z.re()) * Math.sinh(z.im()));
    }

    private static Complex cos(Complex z) {
        return new Complex(Math.cos(z.re()) * Math.cosh(z.im()), -Math.sin(z.re()) * Math.sinh(z.im()));
    }

    private static Complex sinh(Complex z) {
        return new Complex(Math.sinh(z.re()) * Math.cos(z.im()), Math.cosh(z.re()) * Math.sin(z.im()));
    }

    private static Complex cosh(Complex z) {
        return new Complex(Math.cosh(z.re()) * Math.cos(z.im()), Math.sinh(z.re()) * Math.sin(z.im()));
    }

    /** log(z + sqrt(z^2 + 1)) */
    private static Complex asinh(Complex z) {
        return log(plus(z, sqrt(plus(times(z, z), ONE))));
    }

    /** (log(1 + z) - log(1 - z)) / 2 */
    private static Complex atanh(Complex z) {
        // For z = 1, log(1 - z) is log 0 with real part -Infinity, so atanh(1) comes out as
        // +Infinity.
        Complex d = minus(log(plus(ONE, z)), log(minus(ONE, z)));
        return new Complex(d.re() / 2, d.im() / 2);
    }

    /** -i asinh(iz) */
    private static Complex asin(Complex z) {
        // For asin(2): iz = 2i, z*z + 1 = -3, sqrt(-3) = 1.732i, log(3.732i) = 1.317 + i pi/2, and
        // multiplying by -i gives 1.5708 - 1.317i.
        return timesMinusI(asinh(timesI(z)));
    }
}
