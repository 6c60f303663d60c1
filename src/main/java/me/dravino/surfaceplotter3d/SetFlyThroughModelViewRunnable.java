/*
 * Captures a full fly-through view state when it is built: the model rotations, a position, and
 * roll, pitch and yaw each with a vector. When run, it applies that state to the renderer in one
 * setModelView call. The float values are fixed at construction. The three arrays are kept by
 * reference, so changes made to them before run are the ones applied.
 */
package me.dravino.surfaceplotter3d;

public class SetFlyThroughModelViewRunnable implements Runnable {
    private final PlotRenderer renderer;
    private final float modelXRotation;
    private final float modelZRotation;
    private final float flyThroughXPosition;
    private final float flyThroughYPosition;
    private final float flyThroughZPosition;
    private final float flyThroughRoll;
    /**
     * Each angle travels with a vector of its own, and both go to setModelView beside each other.
     */
    private final float[] flyThroughRollVector;
    private final float flyThroughPitch;
    private final float[] flyThroughPitchVector;
    private final float flyThroughYaw;
    private final float[] flyThroughYawVector;

    public SetFlyThroughModelViewRunnable(PlotRenderer plotRenderer,
                                          float modelXRotation, float modelZRotation,
                                          float flyThroughXPosition, float flyThroughYPosition,
                                          float flyThroughZPosition,
                                          float flyThroughRoll, float[] flyThroughRollVector,
                                          float flyThroughPitch, float[] flyThroughPitchVector,
                                          float flyThroughYaw, float[] flyThroughYawVector) {
        renderer = plotRenderer;
        this.modelXRotation = modelXRotation;
        this.modelZRotation = modelZRotation;
        this.flyThroughXPosition = flyThroughXPosition;
        this.flyThroughYPosition = flyThroughYPosition;
        this.flyThroughZPosition = flyThroughZPosition;
        this.flyThroughRoll = flyThroughRoll;
        // Assigned directly, not copied, so this object and its caller share the array.
        this.flyThroughRollVector = flyThroughRollVector;
        this.flyThroughPitch = flyThroughPitch;
        this.flyThroughPitchVector = flyThroughPitchVector;
        this.flyThroughYaw = flyThroughYaw;
        this.flyThroughYawVector = flyThroughYawVector;
    }

    @Override
    public void run() {
        // The arguments follow setModelView's parameter order. Swapping two adjacent floats would
        // still compile but would set the wrong quantity.
        renderer.setModelView(modelXRotation, modelZRotation,
                flyThroughXPosition, flyThroughYPosition,
                flyThroughZPosition, flyThroughRoll, flyThroughRollVector,
                flyThroughPitch, flyThroughPitchVector,
                flyThroughYaw, flyThroughYawVector);
    }
}
