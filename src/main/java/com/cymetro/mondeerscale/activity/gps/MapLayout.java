/*
 * Map container that watches touch gestures without consuming them. Each event seen by
 * onInterceptTouchEvent is fed to a GestureDetector, and scroll gestures are passed to the
 * registered TouchMoveListener as distance deltas. The decision to intercept is left to
 * RelativeLayout, so children such as the map still receive their touches.
 */
package com.cymetro.mondeerscale.activity.gps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**We detect our touch
 */

public class MapLayout extends RelativeLayout
{
    private TouchMoveListener touchMoveListener;
    private GestureDetector gestureDetector;
    public MapLayout(Context context) {
        super(context);
        initGestureDetector();
    }

    public MapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }

    public MapLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGestureDetector();
    }
    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the deltas since the last scroll callback, positive
                // when the finger moves left or up.
                if (touchMoveListener != null)
                    touchMoveListener.onMove(distanceX, distanceY);
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Fed here rather than in onTouchEvent because this hook sees events headed for children.
        gestureDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    public void setOnTouchMoveListener(TouchMoveListener listener) {
        touchMoveListener = listener;
    }

    public interface TouchMoveListener {
        void onMove(float distanceX, float distanceY);
    }

}
