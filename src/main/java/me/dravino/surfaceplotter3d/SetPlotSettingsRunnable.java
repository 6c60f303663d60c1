/*
 * Holds the box and axes visibility flags and passes them to renderer.setPlotSettings when run.
 */
package me.dravino.surfaceplotter3d;

public class SetPlotSettingsRunnable implements Runnable {
    private final PlotRenderer renderer;
    private final boolean showBox;
    private final boolean showAxes;

    public SetPlotSettingsRunnable(PlotRenderer plotRenderer,
                                   boolean showBox, boolean showAxes) {
        renderer = plotRenderer;
        this.showBox = showBox;
        this.showAxes = showAxes;
    }

    @Override
    public void run() {
        renderer.setPlotSettings(showBox, showAxes);
    }
}
