/*
 * Evaluates a real expression written in spherical coordinates at a Cartesian point. The point is
 * converted to r, theta and phi, which are stored in the variables the expression was parsed
 * against, and the expression is then evaluated.
 */
package me.dravino.surfaceplotter3d;

import me.dravino.expressionlib.ExpressionExecutionException;
import me.dravino.expressionlib.ExpressionParserException;
import me.dravino.expressionlib.Real;
import me.dravino.expressionlib.RealExpression;

public class SphericalFieldValueCalculator implements FieldValueCalculator {
    /**
     * The parsed expression is bound to these Variable objects, so values set here are the ones
     * the expression reads.
     */
    private SphericalFieldVariables vars;
    private final RealExpression expression;

    public SphericalFieldValueCalculator(String expr)
            throws ExpressionParserException {
        vars = new SphericalFieldVariables();
        expression = new RealExpression(expr, vars.variableMap);
    }

    @Override
    public double value(double x, double y, double z)
            throws ExpressionExecutionException {
        double r = Math.sqrt(x * x + y * y + z * z);
        vars.rVar.setValue(new Real(r));

        double theta = Math.atan2(y, x);

        // atan2 returns values in (-π, π]; e.g. x = 0, y = -1 gives -π/2, which becomes 3π/2,
        // keeping theta within [0, 2π).
        if (theta < 0) {
            theta += 2.0 * Math.PI;
        }

        vars.thetaVar.setValue(new Real(theta));

        // acos gives phi in [0, π]. At r = 0, z / r would be NaN.
        double phi = (r != 0.0) ?
                Math.acos(z / r)
                : 0.0;        // phi is arbitrary at the origin
        vars.phiVar.setValue(new Real(phi));
        return expression.value().value();
    }
}
