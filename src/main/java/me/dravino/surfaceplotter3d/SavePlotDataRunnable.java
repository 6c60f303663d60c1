package me.dravino.surfaceplotter3d;

import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class SavePlotDataRunnable implements Runnable {
    private final MainActivity mainActivity;
    private final String filename;
    private final PlotRenderer renderer;

    public SavePlotDataRunnable(MainActivity mainActivity, String filename, PlotRenderer renderer) {
        this.mainActivity = mainActivity;
        this.filename = filename;
        this.renderer = renderer;
    }

    @Override
    public void run() {
        try {
            FileOutputStream s = new FileOutputStream(filename);

            try {
                FileChannel ch = s.getChannel();

                try {
                    // The file layout is the int version code, then the vertex count, then that
                    // many floats, then six doubles: x, y and z min/max. Readers depend on this
                    // order.
                    FileHelper.writeInt(ch, BuildConfig.VERSION_CODE);

                    float[] surfaceVertexArray = renderer
                            .getSurfaceVertexArray();

                    if ((surfaceVertexArray != null)
                            && (surfaceVertexArray.length > 0)) {
                        FileHelper.writeInt(ch, surfaceVertexArray.length);
                        FileHelper.writeFloatArray(ch, surfaceVertexArray);
                    } else {
                        // A null or empty array still writes a count of 0, so the six doubles
                        // always follow the count.
                        FileHelper.writeInt(ch, 0);
                    }

                    FileHelper.writeDouble(ch, renderer.getXMin());
                    FileHelper.writeDouble(ch, renderer.getXMax());
                    FileHelper.writeDouble(ch, renderer.getYMin());
                    FileHelper.writeDouble(ch, renderer.getYMax());
                    FileHelper.writeDouble(ch, renderer.getZMin());
                    FileHelper.writeDouble(ch, renderer.getZMax());
                } finally {
                    ch.close();
                }
            } finally {
                s.close();
            }
        } catch(IOException e) {
            // A partial file would load as a wrong plot, so it is removed and the user is told.
            new File(filename).delete();
            mainActivity.runOnUiThread(() -> Toast.makeText(mainActivity, "Failed to save plot data", Toast.LENGTH_LONG).show());
        }
    }
}
