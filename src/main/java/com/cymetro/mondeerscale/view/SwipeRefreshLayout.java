/*
 * Wraps the support library's swipe-to-refresh touch handling and turns its gestures into start
 * and end notifications. A move while not refreshing reports a start, and lifting without a
 * refresh running reports an end. When a refresh is running, finishRefresh reports the end
 * instead. notifyPull passes on only changes of the pulling flag, so repeated moves give one
 * start.
 */
package com.cymetro.mondeerscale.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The support library's pull-to-refresh layout that also tells an OnTouchRefreshListener when a
 * pull starts (true) and when it ends without or after a refresh (false).
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    /**
     * Adds nothing to the support library's listener.
     */
    public interface OnRefreshListener extends android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
    }

    public interface OnTouchRefreshListener {
        void onTouchRefresh(boolean start);
    }

    private OnTouchRefreshListener touchRefreshListener;
    private boolean pulling;

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchRefreshListener(OnTouchRefreshListener listener) {
        this.touchRefreshListener = listener;
    }

    /** Stops the spinner and ends the pull. */
    public void finishRefresh() {
        setRefreshing(false);
        notifyPull(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Runs first, so the refreshing check below sees any change this event made.
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && !isRefreshing()) {
            notifyPull(true);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !isRefreshing()) {
            notifyPull(false);
        }
        return handled;
    }

    private void notifyPull(boolean start) {
        // Drops repeats: true followed by true again is reported once.
        if (pulling != start) {
            pulling = start;
            if (touchRefreshListener != null) {
                touchRefreshListener.onTouchRefresh(start);
            }
        }
    }
}
