/*
 * Checks the expression library by parsing text into RealExpression or ComplexExpression objects,
 * each bound to a map of named Variable holders, and calling value() to evaluate them. The helpers
 * build that map, evaluate a real expression that has no variables, or evaluate a complex one with
 * w preset. The tests cover operator precedence and signs, and show that variables are read when
 * value() runs, not when the text is parsed. They also cover the real and complex function sets
 * with their NaN and infinite results, the parser's error messages and offending token, and that
 * every preset string parses with its own variable names.
 */
package me.dravino.expressionlib;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

public class ExpressionTest {
    /**
     * Tolerance for results that go through library functions; exact arithmetic cases use a delta
     * of zero.
     */
    private static final double EPS = 1e-12;

    /**
     * Creates one unset Variable per name. A repeated name leaves a single entry, because a
     * HashMap put replaces the earlier value.
     */
    private static <T> Map<String, Variable<T>> map(String... names) {
        Map<String, Variable<T>> map = new HashMap<>();
        for (String name : names) {
            map.put(name, new Variable<T>());
        }
        return map;
    }

    /**
     * The variable map is empty, so any name other than a built-in constant or function fails at
     * parse time; the outer value() gives a Real, and the inner one gives its double.
     */
    private static double real(String text) throws Exception {
        return new RealExpression(text, new HashMap<String, Variable<Real>>()).value().value();
    }

    /**
     * Always binds w and sets it before evaluating, so the text may use w or only constants.
     */
    private static Complex complex(String text, double re, double im) throws Exception {
        Map<String, Variable<Complex>> map = map("w");
        map.get("w").setValue(new Complex(re, im));
        return new ComplexExpression(text, map).value();
    }

    private static void assertComplex(double re, double im, Complex z) {
        assertEquals(re, z.re(), EPS);
        assertEquals(im, z.im(), EPS);
    }

    @Test
    public void precedenceAndSigns() throws Exception {
        assertEquals(7, real("1+2*3"), 0);
        assertEquals(9, real("(1+2)*3"), 0);
        // -2^2 = -4 shows that unary minus binds looser than ^. 2^3^2 = 512 = 2^9 shows that ^
        // groups right to left; left grouping would give 64.
        assertEquals(-4, real("-2^2"), 0);
        assertEquals(512, real("2^3^2"), 0);
        // A sign is accepted straight after a binary operator, as in 2^-1 and 2*-3.
        assertEquals(0.5, real("2^-1"), 0);
        assertEquals(-6, real("2*-3"), 0);
        // / groups left: 8/2/2 = 2, then 2-2+3-4 = -1.
        assertEquals(-1, real("8/2/2-2+3-4"), 0);
        assertEquals(3, real("+1 - -2"), 0);
        // A leading or trailing point still reads as a number: 0.5 + 0.25*2 = 1.
        assertEquals(1, real(".5+0.25*2."), 0);
        assertEquals(Math.PI * Math.E, real("pi*e"), 0);
    }

    @Test
    public void variablesAreReadOnEveryEvaluation() throws Exception {
        Map<String, Variable<Real>> map = map("x", "y");
        // Parsing succeeds although x and y are unset; the failure only comes from value(), and it
        // names y because x is already set.
        RealExpression expression = new RealExpression("-x^2 + y", map);
        map.get("x").setValue(new Real(3));
        try {
            expression.value();
            fail();
        } catch (ExpressionExecutionException e) {
            assertEquals("Variable not set: y", e.getMessage());
        }
        map.get("y").setValue(new Real(1));
        // With x = 3 and y = 1, -(3^2)+1 = -8. After x becomes -2, -4+1 = -3 from the same parsed
        // expression.
        assertEquals(-8, expression.value().value(), 0);
        map.get("x").setValue(new Real(-2));
        assertEquals(-3, expression.value().value(), 0);
    }

    @Test
    public void realFunctions() throws Exception {
        // Function names match whatever their case.
        assertEquals(Math.sin(0.3) + Math.cos(0.3) + Math.tan(0.3), real("sin(0.3)+COS(0.3)+Tan(0.3)"), EPS);
        assertEquals(Math.asin(0.3) + Math.acos(0.3) + Math.atan(3), real("arcsin(0.3)+arccos(0.3)+arctan(3)"), EPS);
        assertEquals(Math.sinh(2) + Math.cosh(2) + Math.tanh(2), real("sinh(2)+cosh(2)+tanh(2)"), EPS);
        assertEquals(-Math.log(5 + Math.sqrt(26)), real("arcsinh(-5)"), EPS);
        assertEquals(Math.log(2 + Math.sqrt(3)), real("arccosh(2)"), EPS);
        assertEquals(0.5 * Math.log(3), real("arctanh(0.5)"), EPS);
        // On a real value Mod is the absolute value: Mod(-4) = 4.
        assertEquals(Math.exp(1.5) + Math.log(7) + Math.sqrt(2) + 4, real("exp(1.5)+log(7)+sqrt(2)+Mod(-4)"), EPS);
        // Real domain errors give NaN, and poles give a signed infinity instead of an exception.
        assertTrue(Double.isNaN(real("sqrt(-1)")));
        assertTrue(Double.isNaN(real("arccosh(0.5)")));
        assertEquals(Double.POSITIVE_INFINITY, real("arctanh(1)"), 0);
        assertEquals(Double.POSITIVE_INFINITY, real("1/0"), 0);
        assertEquals(Double.NEGATIVE_INFINITY, real("log(0)"), 0);
    }

    @Test
    public void complexFunctions() throws Exception {
        // i is known only to complex expressions; parseErrors shows it is an unknown name in a
        // real one.
        assertComplex(-1, 0, complex("i*i", 0, 0));
        assertComplex(0, 0, complex("w^2", 0, 0));
        // (2+3i)^2 = 4 - 9 + 12i = -5+12i. At w = 0, w^2 gives exactly 0.
        assertComplex(-5, 12, complex("w^2", 2, 3));
        // Where the real side gives NaN, the complex side picks a branch: sqrt(-1) = i and log(-1)
        // = i*pi.
        assertComplex(0, 1, complex("sqrt(-1)", 0, 0));
        assertComplex(0, Math.PI, complex("log(w)", -1, 0));
        assertComplex(-1, 0, complex("exp(i*pi)", 0, 0));
        // Re, Im, Mod and Arg return complex numbers with a zero imaginary part. For example,
        // Mod(3-4i) = 5 and Arg(-2i) = -pi/2.
        assertComplex(2, 0, complex("Re(w)", 2, 3));
        assertComplex(3, 0, complex("Im(w)", 2, 3));
        assertComplex(5, 0, complex("Mod(w)", 3, -4));
        assertComplex(-Math.PI / 2, 0, complex("Arg(w)", 0, -2));
        // log(z + sqrt(z^2 + 1)) at z = -3+2i: z^2 + 1 = 6-12i, sqrt(6-12i) = 3.1565...-1.9008...i
        double sr = Math.sqrt((Math.hypot(6, 12) + 6) / 2);
        // Principal square root of a+bi: the real part is sqrt((|z|+a)/2) and the imaginary part
        // is b/(2*re). Here a = 6, b = -12 and |z| = sqrt(180).
        double si = -12 / (2 * sr);
        // The expected log is split into the log of the modulus and the atan2 argument of z +
        // sqrt(z^2+1).
        assertComplex(Math.log(Math.hypot(-3 + sr, 2 + si)), Math.atan2(2 + si, -3 + sr), complex("arcsinh(w)", -3, 2));
        assertComplex(0, Math.PI / 2, complex("arcsinh(i)", 0, 0));
        // arccosh(-1) = i*pi, where the real version gives NaN for any input below 1.
        assertComplex(0, Math.PI, complex("arccosh(-1)", 0, 0));
        assertComplex(0.5 * Math.log(3), 0, complex("arctanh(0.5)", 0, 0));
        assertComplex(Math.asin(0.5), 0, complex("arcsin(0.5)", 0, 0));
        assertComplex(Math.acos(0.5), 0, complex("arccos(0.5)", 0, 0));
        assertComplex(Math.atan(2), 0, complex("arctan(2)", 0, 0));
        assertComplex(Math.sin(1) * Math.cosh(2), Math.cos(1) * Math.sinh(2), complex("sin(w)", 1, 2));
        // Division by zero only needs one part to come out non-finite, whether infinite or NaN.
        Complex z = complex("1/w", 0, 0);
        assertFalse(Double.isFinite(z.re()) && Double.isFinite(z.im()));
    }

    /**
     * Parse errors are thrown from the constructor. The token's text names the offending token, or
     * "end" when the input ran out; the input is passed as the assertion message.
     */
    private static void assertParseError(String text, String message, String token) {
        try {
            new RealExpression(text, map("x"));
            fail(text);
        } catch (ExpressionParserException e) {
            assertEquals(text, message, e.getMessage());
            assertEquals(text, token, e.token.text);
        }
    }

    @Test
    public void parseErrors() {
        // Only x is bound, so q, X and i are unknown: variable names are case-sensitive, while
        // function names are not.
        assertParseError("q*x", "Unknown name", "q");
        assertParseError("i", "Unknown name", "i");
        assertParseError("X", "Unknown name", "X");
        assertParseError("foo(x)", "Unknown function", "foo");
        assertParseError("x # 2", "Unexpected character", "#");
        assertParseError("x+", "Missing operand", "end");
        assertParseError("()", "Missing operand", ")");
        assertParseError("", "Missing operand", "end");
        assertParseError("(x", "Missing )", "end");
        // A missing ) is reported at the token found in its place, here 2.
        assertParseError("sin(x 2", "Missing )", "2");
        assertParseError("sin(x))", "Unexpected token", ")");
        assertParseError("x y", "Unexpected token", "y");
    }

    /**
     * Preset strings grouped by the variables they use; each one is parsed with exactly those
     * names bound.
     */
    private static final String[] XY = {"sin(sqrt(x^2+y^2))/sqrt(x^2+y^2)", "(sin(x)/x)*(sin(y)/y)",
            "sin(x)*sin(y)", "sin(x*y)", "sin(x^2+y*2)-log(mod(x))", "sin(x)-sin(y)",
            "sqrt(0.4^2-(0.6-sqrt(x^2+y^2))^2)", "(1-x^2)*(1-y^2)", "(x-y)/(1+x^2+y^2)"};
    private static final String[] W = {"arcsinh(w)", "arccosh(w)", "arctanh(w)", "arcsinh(w)/w"};
    private static final String[] UV = {"u*cos(u)*(4+cos(u+v))", "u*sin(u)*(4+cos(u+v))", "u*sin(u+v)",
            "sin(u)/v", "cos(u)/v", "sqrt(u^2+v^2)", "cos(u)", "sin(u)+cos(v)", "sin(v)",
            "cos(u)*(4*sqrt(1-v^2)*sin(mod(u))^mod(u))", "sin(u)*(4*sqrt(1-v^2)*sin(mod(u))^mod(u))", "v",
            "10*sin(u)*cos(v)", "10*sin(u)*sin(v)", "10*cos(4*v)", "(4*(1+0.25*sin(3*v))+cos(u))*cos(2*v)",
            "(4*(1+0.25*sin(3*v))+cos(u))*sin(2*v)", "sin(u)+2*cos(3*v)", "(10+4*cos(u))*cos(v)",
            "(10+4*cos(u))*sin(v)", "4*sin(u)", "cos(u)*sin(v)", "sin(u)*sin(v)", "cos(v)", "sin(u)"};
    private static final String[] XYZ = {"sqrt(x^2+y^2+z^2)", "(0.65-sqrt(x^2+y^2))^2+z^2", "sqrt(y^2+z^2)",
            "z-(sin(sqrt(x^2+y^2))/sqrt(x^2+y^2))", "x", "y", "z"};
    private static final String[] RTP = {"r", "r-(1+sin(4*theta)/4)", "r-(1+sin(3*theta)/3)",
            "r-(4*cos(phi)^2-1)", "r-mod(3*cos(phi)^2-1)", "r-mod(3*cos(phi)^3-1)", "r-mod(4*cos(phi)^3-1)",
            "phi", "r-\u03B8*\u03D5"}; // last one: the Greek aliases
    /**
     * Space-separated constant inputs, each of which must evaluate to a finite number, not only
     * parse.
     */
    private static final String CONSTANTS = "-6*pi 6*pi -1 0.5 -2*pi 2*pi -0.1 -3*pi 3*pi -3 1 0 -5 2 -4 4"
            + " -2.4 8 -4*pi 4*pi -8 0.2 0.4 -1.25 1.25 0.3 -0.5 5 -2 -2.5 2.5 1.75 3.5 -1.3 1.3 1.8 -pi pi"
            + " 0.75 -100 100 -54 38 -60 12.6 10*pi -50 50 -30 30 10 -0.75 -1.5 3 -3.5 -0.9 0.9 -7 7 -9 9"
            + " -10 -12.5 12.5 -13.5 13.5 -12 12 -3.8 3.8 -13 13 -0.95 -0.8 0.975 20 1.2 0.35^2 -0.3 -0.22"
            + " 1.5 pi/4 3*pi/4 -0.25 0.15";

    @Test
    public void presetsParse() throws Exception {
        for (String s : XY) {
            new RealExpression(s, map("x", "y"));
        }
        for (String s : W) {
            // Each W expression is wrapped in Re(, Im(, Mod(, Arg( or a bare (, and the closing )
            // is appended.
            for (String f : new String[] {"Re(", "Im(", "Mod(", "Arg(", "("}) {
                new ComplexExpression(f + s + ")", ExpressionTest.<Complex>map("w"));
            }
        }
        for (String s : UV) {
            new RealExpression(s, map("u", "v"));
        }
        for (String s : XYZ) {
            // Each preset is parsed with a subtracted constant appended, in the form f - (c).
            new RealExpression(s + "-(1)", map("x", "y", "z"));
        }
        for (String s : RTP) {
            // Greek spellings of theta and phi are bound as separate variables alongside the Latin
            // names.
            new RealExpression(s + "-(0)", map("r", "theta", "\u03B8", "phi", "\u03D5"));
        }
        for (String s : CONSTANTS.split(" ")) {
            double value = real(s);
            assertFalse(s, Double.isNaN(value) || Double.isInfinite(value));
        }
        assertEquals(0.35 * 0.35, real("0.35^2"), EPS);
        assertEquals(-6 * Math.PI, real("-6*pi"), EPS);
    }
}
