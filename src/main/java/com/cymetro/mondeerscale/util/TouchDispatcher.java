/*
 * Turns raw MotionEvents into two listener callbacks: down, and up for both lift and cancel. Every
 * other action returns false without calling the listener.
 */
package com.cymetro.mondeerscale.util;

import android.view.MotionEvent;

public class TouchDispatcher {
    private boolean pressed = false;
    private TouchListener listener;

    public interface TouchListener {
        boolean onDown(MotionEvent event);

        /**
         * @param lastX 抬起或取消时的x坐标
         * @param lastY 抬起或取消时的y坐标
         */
        boolean onUp(MotionEvent event, float lastX, float lastY);
    }

    public TouchDispatcher(TouchListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                result = listener.onDown(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                pressed = false;
                // lastX and lastY are the coordinates of this up or cancel event itself; the
                // listener's return value becomes the result.
                result = listener.onUp(event, event.getX(), event.getY());
                break;
        }
        return result;
    }
}
