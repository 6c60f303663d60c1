/*
 * Creates three Real variables and registers them under the names x, y and z in variableMap;
 * CartesianFieldValueCalculator parses against this map, then sets the point through xVar, yVar
 * and zVar.
 */
package me.dravino.surfaceplotter3d;

import java.util.HashMap;
import java.util.Map;

import me.dravino.expressionlib.Real;
import me.dravino.expressionlib.Variable;

public class CartesianFieldVariables {
    public Variable<Real> xVar;
    public Variable<Real> yVar;
    public Variable<Real> zVar;
    public Map<String, Variable<Real>> variableMap;

    public CartesianFieldVariables() {
        xVar = new Variable<Real>();
        yVar = new Variable<Real>();
        zVar = new Variable<Real>();
        variableMap = new HashMap<String, Variable<Real>>();
        variableMap.put("x", xVar);
        variableMap.put("y", yVar);
        variableMap.put("z", zVar);
    }
}
