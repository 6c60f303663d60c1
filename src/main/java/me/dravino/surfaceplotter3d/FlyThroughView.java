/*
 * GLSurfaceView that steers the fly-through by touch. While the model's speed is above 0, each
 * drag step adds to the model's pitch and yaw rates in proportion to how far the finger moved
 * across the view, clamped to ±18. There is no handling for a lifted finger, so the rates stay as
 * set after it lifts.
 */
package me.dravino.surfaceplotter3d;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FlyThroughView extends GLSurfaceView {

    private Model model;
    private float xPrev;
    private float yPrev;
    /**
     * A drag across the full width or height changes a rate by 18; e.g. on a view 1000 px tall,
     * dragging up 250 px raises the pitch rate by 4.5.
     */
    private static final float MAX_RATE = 18;

    public FlyThroughView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setModel(Model model) {
        this.model = model;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // Returning false for a down event means the rest of that gesture is not delivered, so
        // drags are ignored while paused or before setModel.
        if (model == null || event == null || model.getFlyThroughSpeed() <= 0) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            xPrev = event.getX();
            yPrev = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float xNew = event.getX();
            float yNew = event.getY();
            float xDelta = xNew - xPrev;
            float yDelta = yNew - yPrev;

            // Screen y grows downward, so the minus sign makes an upward drag raise the pitch
            // rate.
            float pitchRate = model.getFlyThroughPitchRate() - ((yDelta / getHeight()) * MAX_RATE);
            float yawRate = model.getFlyThroughYawRate() + ((xDelta / getWidth()) * MAX_RATE);
            if (pitchRate > MAX_RATE) {
                pitchRate = MAX_RATE;
            } else if (pitchRate < -MAX_RATE) {
                pitchRate = -MAX_RATE;
            }
            if (yawRate > MAX_RATE) {
                yawRate = MAX_RATE;
            } else if (yawRate < -MAX_RATE) {
                yawRate = -MAX_RATE;
            }
            model.setFlyThroughPitchRate(pitchRate);
            model.setFlyThroughYawRate(yawRate);

            // Each move is measured from the last event, so the deltas add up to the whole drag.
            xPrev = xNew;
            yPrev = yNew;
        }

        return true;
    }
}
