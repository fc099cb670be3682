/*
 * Turns a pull-down from the list's top into a single refresh request. onTouchEvent tracks where
 * the pull began, fires the listener once the finger has moved down past the threshold, and shows
 * the header spinner. refreshing then blocks further requests until the owner calls
 * onRefreshComplete. The spinner is the list's first, unselectable header, which is why item
 * clicks are re-indexed.
 */
package com.cymetro.mondeerscale.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView that, pulled down from its top by more than a threshold, shows a spinner above its
 * rows and asks its OnRefreshListener to refresh, until onRefreshComplete is called.
 */
public class RefreshableListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh(RefreshableListView view);
    }

    private final ProgressBar header;
    private final float threshold;
    private OnRefreshListener refreshListener;
    private boolean refreshing;
    /**
     * Y where the current pull started, or -1 while no pull is being tracked.
     */
    private float downY = -1;

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new ProgressBar(context);
        header.setVisibility(GONE);
        addHeaderView(header, null, false);
        // 60 dp in pixels, e.g. 120 px at density 2.
        threshold = 60 * getResources().getDisplayMetrics().density;
    }

    /** Reports rows by their adapter position: the spinner header is not counted. */
    @Override
    public void setOnItemClickListener(final OnItemClickListener l) {
        // With the header at position 0, a tap on the first data row arrives as 1 and is reported
        // as 0; a null listener is passed through unwrapped.
        super.setOnItemClickListener(l == null ? null
                : (parent, view, position, id) -> l.onItemClick(parent, view, position - getHeaderViewsCount(), id));
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = atTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A gesture that began mid-list starts being tracked at the first move that finds
                // the list scrolled back to the top.
                if (downY < 0 && atTop()) {
                    downY = ev.getY();
                }
                // Fires at most once per refresh, because refreshing stays true until
                // onRefreshComplete.
                if (downY >= 0 && !refreshing && ev.getY() - downY > threshold) {
                    refreshing = true;
                    header.setVisibility(VISIBLE);
                    if (refreshListener != null) {
                        refreshListener.onRefresh(this);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                break;
        }
        // Always passed on, so the list still scrolls during a pull.
        return super.onTouchEvent(ev);
    }

    private boolean atTop() {
        // An empty list counts as at the top; otherwise the first row must not be scrolled above
        // the top padding.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }
}
