/*
 * Captures two model rotations and a view Z translation, and applies them to the renderer with the
 * three-argument setModelView when run.
 */
package me.dravino.surfaceplotter3d;

public class SetModelViewRunnable implements Runnable {
    private final PlotRenderer renderer;
    private final float modelXRotation;
    private final float modelZRotation;
    private final float viewZTranslation;

    public SetModelViewRunnable(PlotRenderer plotRenderer,
                                float modelXRotation, float modelZRotation,
                                float viewZTranslation) {
        renderer = plotRenderer;
        this.modelXRotation = modelXRotation;
        this.modelZRotation = modelZRotation;
        this.viewZTranslation = viewZTranslation;
    }

    @Override
    public void run() {
        // Passes the values captured in the constructor, not values read at run time.
        renderer.setModelView(modelXRotation, modelZRotation,
                viewZTranslation);
    }
}
