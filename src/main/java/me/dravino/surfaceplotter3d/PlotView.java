/*
 * Turns one-finger drags on the GL surface into changes to the Model's X and Z rotations, read and
 * written through the Model's getters and setters. Nothing happens until setModel supplies a
 * Model.
 */
package me.dravino.surfaceplotter3d;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PlotView extends GLSurfaceView {
    private Model model;
    private float xPrev;					// touch x when down or last moved
    private float yPrev;					// touch y when down or last moved

    public PlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setModel(Model model) {
        this.model = model;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e){
        super.onTouchEvent(e);

        // Returning false on the down event means Android sends no further events for that
        // gesture, so the drag is ignored as a whole.
        if ((model == null) || (e == null)) {
            return false;
        }

        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            xPrev = e.getX();
            yPrev = e.getY();
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            float x = e.getX();
            float y = e.getY();

            float dx = x - xPrev;
            float dy = y - yPrev;

            // A drag across the full view height adds 90; e.g. dy = 100 on a 1000-pixel view adds
            // 9.
            float modelXRotation = model.getModelXRotation()
                    + (dy / getHeight()) * 90.0f;
            model.setModelXRotation(modelXRotation);

            float modelZRotation = model.getModelZRotation()
                    + (dx / getWidth()) * 90.0f;
            model.setModelZRotation(modelZRotation);

            // The touch point is saved so that each move adds only the distance since the previous
            // event.
            xPrev = x;
            yPrev = y;
        }

        return true;
    }
}
