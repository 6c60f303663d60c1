/*
 * Evaluates one parsed real expression as a field over x, y and z. The string is parsed once in
 * the constructor against the variable map of its own CartesianFieldVariables. Each call to value
 * writes the point into those variables before evaluating.
 */
package me.dravino.surfaceplotter3d;

import me.dravino.expressionlib.ExpressionExecutionException;
import me.dravino.expressionlib.ExpressionParserException;
import me.dravino.expressionlib.Real;
import me.dravino.expressionlib.RealExpression;

public class CartesianFieldValueCalculator implements FieldValueCalculator {

    private final RealExpression expression;
    /**
     * vars is initialised before the constructor body runs, which matters because the parse step
     * reads vars.variableMap.
     */
    private CartesianFieldVariables vars = new CartesianFieldVariables();

    public CartesianFieldValueCalculator(String expressionStr) throws ExpressionParserException {
        expression = new RealExpression(expressionStr, vars.variableMap);
    }

    @Override
    public double value(double x, double y, double z) throws ExpressionExecutionException {
        // The three variables belong to this instance and are overwritten on every call, so one
        // instance evaluates one point at a time.
        vars.xVar.setValue(new Real(x));
        vars.yVar.setValue(new Real(y));
        vars.zVar.setValue(new Real(z));
        return expression.value().value();
    }
}
