package me.dravino.surfaceplotter3d;

/**
 * Carries a triangle list and its six range values to the renderer, applied when run. The array
 * is kept by reference, not copied.
 */
public class SetPlotDataRunnable implements Runnable {
    private final PlotRenderer renderer;
    private final float[] data;
    private final double xMin;
    private final double xMax;
    private final double yMin;
    private final double yMax;
    private final double zMin;
    private final double zMax;

    public SetPlotDataRunnable(PlotRenderer plotRenderer, float[] data,
                               double xMin, double xMax, double yMin, double yMax,
                               double zMin, double zMax) {
        renderer = plotRenderer;
        this.data = data;
        this.xMin = xMin;
        this.xMax = xMax;
        this.yMin = yMin;
        this.yMax = yMax;
        this.zMin = zMin;
        this.zMax = zMax;
    }

    @Override
    public void run() {
        renderer.setPlotData(data, xMin, xMax, yMin, yMax, zMin, zMax);
    }
}
