/*
 * Slide-to-dismiss button implementing SlideContract.Slider: its inflated content can be dragged
 * rightwards and either flies off the right edge or springs back. isOpen tracks whether the
 * content rests at the left. A release past a quarter of the width without leftward velocity
 * closes the button and notifies the SlideStateListener. open and slide animate the same move in
 * code without notifying. computeScroll drives every helper animation, and layout runs only once
 * so content that has slid away is not put back at 0.
 */
package com.cymetro.mondeerscale.activity.gps;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cymetro.mondeerscale.R;

public class RightSlideButton extends FrameLayout implements SlideContract.Slider
{

    private RelativeLayout content;
    private boolean firstLayout = true;
    private ViewDragHelper dragHelper;
    private SlideContract.SlideStateListener listener;
    private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Content may move between 0 and the full width, never to the left of its resting
            // place.
            return Math.min(Math.max(0, left), getWidth());
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // For width 400, a release at left 120 with no leftward fling closes the button; a
            // release at 90, or one with negative xvel, springs back.
            if (releasedChild.getLeft() > getWidth() / 4 && xvel >= 0) {
                isOpen = false;
                dragHelper.flingCapturedView(getWidth(), 0, getWidth(), 0);
                if (listener != null) listener.onSlideChanged(RightSlideButton.this);
            } else {
                isOpen = true;
                dragHelper.settleCapturedViewAt(0, 0);
            }
            // Triggers computeScroll so that the fling or the settle actually animates.
            RightSlideButton.this.postInvalidate();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return true;
        }
    };
    private boolean isOpen = true;

    public RightSlideButton(Context context) {
        super(context);
        initView(context);
    }

    public RightSlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RightSlideButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.right_slide_button, this);
        content = (RelativeLayout) findViewById(R.id.layout);

        dragHelper = ViewDragHelper.create(this, dragCallback);
    }

    @Override
    public void open() {
        if (!isOpen) {
            isOpen = true;
            // Content hidden by hide is made visible again before it slides back.
            if (content.getVisibility() == View.INVISIBLE) {
                content.setVisibility(View.VISIBLE);
            }
            if (dragHelper.smoothSlideViewTo(content, 0, 0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

    @Override
    public void slide(boolean fromTouch) {
        // Does nothing when already closed; fromTouch is not read, and the listener is not called.
        if (isOpen) {
            isOpen = false;
            if (dragHelper.smoothSlideViewTo(content, getWidth(), 0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

    @Override
    public void hide() {
        content.setVisibility(INVISIBLE);
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the first layout places children; later passes would move content that has slid
        // away back to its laid-out position.
        if (firstLayout) {
            super.onLayout(changed, l, t, r, b);
            firstLayout = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            dragHelper.processTouchEvent(event);
        } catch (Exception ignore) {}
        // While closed, touches are not consumed and go on to the parent.
        return isOpen;
    }

    @Override
    public void setCallback(SlideContract.SlideStateListener callback) {
        listener = callback;
    }

}
