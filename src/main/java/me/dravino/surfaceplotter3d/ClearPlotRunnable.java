/*
 * Runnable that calls the renderer's setPlotData with null data and every range bound set to zero.
 */
package me.dravino.surfaceplotter3d;

public class ClearPlotRunnable implements Runnable {
    private final PlotRenderer renderer;

    public ClearPlotRunnable(PlotRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        renderer.setPlotData(null, 0, 0, 0, 0, 0, 0);
    }
}
