/*
 * Runnable that calls getBitmap on the given PlotRenderer when it runs and discards any result; it
 * has the form that queueEvent accepts.
 */
package me.dravino.surfaceplotter3d;

public class GetBitmapRunnable implements Runnable {
    private final PlotRenderer renderer;

    public GetBitmapRunnable(PlotRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        renderer.getBitmap();
    }
}
