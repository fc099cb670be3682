// Stand-in for the handmark pull-to-refresh library (com.handmark.pulltorefresh), which is not served.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Stand-in for the handmark pull-to-refresh library's base view: a layout around one refreshable
 * view. Dragging from the start of the content (or its end) by more than a few touch slops starts
 * a refresh in that direction, if the mode allows it; the listener is told, and j() ends it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /**
     * Which pulls start a refresh; f is a pull from the start.
     */
    public enum Mode {
        DISABLED, f, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == f || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * a is called on a pull from the start, b on a pull from the end.
     */
    public interface OnRefreshListener2<V extends View> {
        void a(PullToRefreshBase<V> refreshView);

        void b(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T refreshableView;
    private final int pullDistance;
    private Mode mode = Mode.f;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private boolean refreshing;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refreshableView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downY = event.getY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP && !refreshing) {
                    float dy = event.getY() - downY;
                    if (dy > pullDistance && mode.allowsStart() && isAtStart()) {
                        startRefresh(true);
                    } else if (-dy > pullDistance && mode.allowsEnd() && isAtEnd()) {
                        startRefresh(false);
                    }
                }
                return false;
            }
        });
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isAtStart();

    protected abstract boolean isAtEnd();

    /**
     * Shows or hides the refreshing indicator at the start or the end.
     */
    protected abstract void showRefreshing(boolean fromStart, boolean show);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    /**
     * Ends the refresh (onRefreshComplete).
     */
    public void j() {
        refreshing = false;
        showRefreshing(true, false);
        showRefreshing(false, false);
    }

    /**
     * Starts a refresh from the start as a pull would (setRefreshing).
     */
    public void k() {
        if (!refreshing) {
            startRefresh(true);
        }
    }

    private void startRefresh(boolean fromStart) {
        refreshing = true;
        showRefreshing(fromStart, true);
        if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.a(this);
            } else {
                onRefreshListener2.b(this);
            }
        } else if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }
}
