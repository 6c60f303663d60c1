/*
 * Callbacks for objects that observe the Model, one method per setting, each carrying that
 * setting's new value. Text settings arrive as expression strings: the function expressions, the
 * x, y, z, u and v min/max bounds, and a constant. Booleans report whether the x, y or z range is
 * automatic. Two overloads of modelViewChanged report the view, one with a Z translation and one
 * with a fly-through position and orientation. flyThroughMotionChanged reports roll, pitch and yaw
 * rates and a speed.
 */
package me.dravino.surfaceplotter3d;

public interface ModelWatcher {
    void functionTypeChanged(Model.FunctionType functionType);

    void complexFunctionTypeChanged(
            Model.ComplexFunctionType complexFunctionType);

    void xMinExpressionChanged(String xMinExpression);

    void xMaxExpressionChanged(String xMaxExpression);

    void yMinExpressionChanged(String yMinExpression);

    void yMaxExpressionChanged(String yMaxExpression);

    /**
     * Carries the rotations plus a single Z translation for the view.
     */
    void modelViewChanged(float modelXRotation, float modelZRotation,
                          float viewZTranslation);

    void functionExpression1Changed(String functionExpression1);

    void autoXRangeChanged(boolean autoXRange);

    void autoYRangeChanged(boolean autoYRange);

    /**
     * Takes no argument, so an implementer must read whatever it needs from the Model itself.
     */
    void functionChanged();

    void constantExpressionChanged(String constantExpression);

    void zMinExpressionChanged(String zMinExpression);

    void zMaxExpressionChanged(String zMaxExpression);

    void autoZRangeChanged(boolean autoZRange);

    /**
     * Carries the same two rotations as the earlier overload, then a fly-through position and
     * roll, pitch and yaw angles instead of a Z translation.
     */
    void modelViewChanged(float modelXRotation, float modelZRotation,
                          float flyThroughXPosition, float flyThroughYPosition,
                          float flyThroughZPosition, float flyThroughRoll, float flyThroughPitch,
                          float flyThroughYaw);

    void flyThroughMotionChanged(float rollRate, float pitchRate,
                                 float yawRate, float speed);

    void uMinExpressionChanged(String uMinExpression);

    void uMaxExpressionChanged(String uMaxExpression);

    void vMinExpressionChanged(String vMinExpression);

    void vMaxExpressionChanged(String vMaxExpression);

    void functionExpression2Changed(String functionExpression2);

    void functionExpression3Changed(String functionExpression3);
}
