/*
 * Creates the r, theta and phi variables and the name map an expression is parsed against. Theta
 * and phi each have a second key bound to the same Variable, so either name sets one value.
 */
package me.dravino.surfaceplotter3d;

import java.util.HashMap;
import java.util.Map;

import me.dravino.expressionlib.Real;
import me.dravino.expressionlib.Variable;

public class SphericalFieldVariables {
    public Variable<Real> rVar = new Variable<Real>();
    public Variable<Real> thetaVar = new Variable<Real>();
    public Variable<Real> phiVar = new Variable<Real>();
    public Map<String, Variable<Real>> variableMap;

    public SphericalFieldVariables() {
        variableMap = new HashMap<String, Variable<Real>>();
        variableMap.put("r", rVar);
        variableMap.put("theta", thetaVar);
        variableMap.put("\u03B8", thetaVar);
        variableMap.put("phi", phiVar);
        variableMap.put("\u03D5", phiVar);
    }
}
