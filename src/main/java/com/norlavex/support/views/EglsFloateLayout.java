/*
 * Drags the layout by adding each move's finger delta, in raw screen coordinates, to its X and Y,
 * keeping the last raw point between events. isMoving turns true on the first move of an enabled
 * drag and false on up or cancel, so callers can tell a drag from a tap. When moving is disabled,
 * touches go to FrameLayout's default handling.
 */
package com.norlavex.support.views;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A FrameLayout that floats over the game and, when moving is enabled, can be dragged with a
 * finger.
 */
public class EglsFloateLayout extends FrameLayout {

    /**
     * Defaults to true, so a new layout can be dragged until setEnableMove(false) is called.
     */
    private boolean enableMove = true;
    private boolean isMoving = false;
    private float lastRawX = 0.0f;
    private float lastRawY = 0.0f;

    public EglsFloateLayout(Context context) {
        super(context);
    }

    public void setEnableMove(boolean enableMove) {
        this.enableMove = enableMove;
    }

    /**
     * True while an enabled drag is under way.
     */
    public boolean isMoving() {
        return isMoving;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are relative to the screen, so the delta is unaffected by the
                // view moving under the finger.
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                if (enableMove) {
                    // Example: with lastRawX 100, a new raw X of 130 and getX 20, setX gets 50.
                    // lastRawX then becomes 130, so the next delta starts from there.
                    setX(getX() + event.getRawX() - lastRawX);
                    setY(getY() + event.getRawY() - lastRawY);
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    isMoving = true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isMoving = false;
                break;
        }

        // Returning true while moving is enabled claims the gesture at ACTION_DOWN, which is what
        // delivers the MOVE events that follow.
        return enableMove || super.onTouchEvent(event);
    }
}
