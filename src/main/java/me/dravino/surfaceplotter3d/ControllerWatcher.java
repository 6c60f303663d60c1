package me.dravino.surfaceplotter3d;

import java.util.List;

public interface ControllerWatcher {
    /**
     * Both activities here ignore savePlotData and the controllerErrors list.
     */
    void plotDataUpdated(float[] plotData, double xRangeMin, double xRangeMax, double yRangeMin, double yRangeMax,
                         double zRangeMin, double zRangeMax, boolean savePlotData);
    void controllerErrors(List<String> errors);
}
