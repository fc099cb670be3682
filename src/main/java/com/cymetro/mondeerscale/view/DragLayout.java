/*
 * Lets the user drag the last child vertically between 0 and range(), a share of the layout height
 * set by xianshibi, with a ViewDragHelper handling capture, clamping and settling. Both drags and
 * the open, close and toggle calls end in helper animations that computeScroll keeps running frame
 * by frame. The offset lives in contentTop, which onLayout reapplies, and the listener gets start,
 * 0-1 progress and end events.
 */
package com.cymetro.mondeerscale.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A pull-down menu: the first child is the menu, the second the main content, which the user drags
 * (or open/close/toggle slides) down to uncover the menu.
 */
public class DragLayout extends FrameLayout {

    public interface DragListener {
        void onDragStart();

        void onDragProgress(float progress);

        void onDragEnd();
    }

    private final ViewDragHelper dragHelper;
    private DragListener dragListener;
    /** twice the share of this layout's height that the open menu uncovers */
    private float xianshibi = 1f;
    private int contentTop;

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the content child can be grabbed; touches on the menu beneath are not
                // captured.
                return child == content();
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return range();
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Keeps the content between fully closed (0) and fully open (range()).
                return Math.max(0, Math.min(range(), top));
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                if (dragListener != null) {
                    dragListener.onDragStart();
                }
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                contentTop = top;
                // range() is 0 before the layout has a height; the check avoids dividing by it.
                if (dragListener != null && range() > 0) {
                    dragListener.onDragProgress(top / (float) range());
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // A downward fling opens and an upward one closes; with no velocity the halfway
                // point decides. Height 1000 and xianshibi 1 give range 500, so a release at 300
                // opens and one at 200 closes.
                boolean open = yvel > 0 || (yvel == 0 && contentTop > range() / 2);
                dragHelper.settleCapturedViewAt(0, open ? range() : 0);
                invalidate();
                if (dragListener != null) {
                    // Called at release, before the settle animation has finished.
                    dragListener.onDragEnd();
                }
            }
        });
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setXianshibi(float xianshibi) {
        this.xianshibi = xianshibi;
    }

    public void open() {
        slideTo(range());
    }

    public void close() {
        slideTo(0);
    }

    public void toggle() {
        // Any offset above 0, even a partial one, counts as open, so the content closes.
        slideTo(contentTop > 0 ? 0 : range());
    }

    /** Shows the descendant with this id, if it is there yet. */
    public void showView(int id) {
        setVisibility(id, VISIBLE);
    }

    /** Hides the descendant with this id, if it is there yet. */
    public void hideView(int id) {
        setVisibility(id, GONE);
    }

    private void setVisibility(int id, int visibility) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private View content() {
        return getChildAt(getChildCount() - 1);
    }

    private int range() {
        return (int) (getHeight() * xianshibi / 2);
    }

    private void slideTo(int top) {
        // smoothSlideViewTo returns true only when there is distance to cover; the posted
        // invalidate then drives computeScroll.
        if (getChildCount() > 0 && dragHelper.smoothSlideViewTo(content(), 0, top)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // keep the content where the user left it across layouts
        if (getChildCount() > 0) {
            // FrameLayout puts the content back at its layout top; offsetting by the difference
            // restores the stored position, for instance after showView or hideView cause a new
            // layout.
            content().offsetTopAndBottom(contentTop - content().getTop());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here so the helper can follow it.
        return true;
    }
}
