/*
 * Two-way slide control: a slider image centred between a left and a right label can be dragged
 * sideways, growing and fading as it nears either label, and releasing it on a label reports
 * onLeftSlideDone or onRightSlideDone to the callback. Centre, top, travel range and target scale
 * are measured once on the first layout, so the drag maths depends on onLayout having run.
 * ViewDragHelper does the dragging: touches reach it through onInterceptTouchEvent and
 * onTouchEvent, and computeScroll drives its settle animation. A finished left slide snaps the
 * slider back to centre after one second.
 */
package com.cymetro.mondeerscale.activity.gps;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.util.Logger;

/**左右滑动
 */

public class LeftRightSlideView extends RelativeLayout
{

    /**
     * Ratio of right-label width to slider width, set on first layout; the slider scales from 1 up
     * to this at full travel.
     */
    private float scale;
    private Handler handler = new Handler();
    private TextView leftLabel, rightLabel;
    private ImageView slider, line;
    private ViewDragHelper dragHelper;
    /**
     * centerX and top are the slider's resting position, and range is its maximum horizontal
     * travel to either side; all three are fixed on first layout.
     */
    private int centerX, top, range;
    /**
     * Default callback that only logs; setCallback replaces it.
     */
    private SlideCallback callback = new SlideCallback() {
        @Override
        public void onRightSlideDone() {
            Logger.printAlways("右边>>>>>完成");
        }

        @Override
        public void onLeftSlideDone() {
            Logger.printAlways("左边>>>xxx");
        }
    };

    public LeftRightSlideView(Context context) {
        super(context);
        initViews();
    }

    public LeftRightSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LeftRightSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.left_right_slide_view, this);

        leftLabel = (TextView) findViewById(R.id.lrsv_left);
        slider = (ImageView) findViewById(R.id.lrsv_slider);
        rightLabel = (TextView) findViewById(R.id.lrsv_right);
        line = (ImageView) findViewById(R.id.lrsv_line);

        rightLabel.setText(Html.fromHtml(getContext().getString(R.string.wanka_75)));

        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            // True when a grab began with a label already selected; releasing such a grab does not
            // fire the callback a second time.
            private boolean dragging = false;

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getWidth() / 2;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the slider's left edge within centerX ± range, so centerX 200 with range
                // 150 allows positions 50 to 350.
                return Math.min(Math.max(centerX - range, left),
                        centerX + range);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                if (!dragging) {
                    if (rightLabel.isSelected()) {
                        if (callback != null) callback.onRightSlideDone();
                    } else if (leftLabel.isSelected()) {
                        if (callback != null) callback.onLeftSlideDone();
                    }
                }

                boolean settle;
                // A completed left slide parks the slider at the left end; anything else,
                // including a completed right slide, returns it to centre.
                if (leftLabel.isSelected()) {
                    settle = dragHelper.settleCapturedViewAt(centerX - range, top);
                } else {
                    settle = dragHelper.settleCapturedViewAt(centerX, top);
                }

                // One second later the slider is laid out again at centre at full size and faded
                // in, and only the left selection is cleared here.
                if (leftLabel.isSelected()) {
                    //handle left slide success
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            slider.layout(centerX, top, centerX + slider.getWidth(), top + slider.getHeight());
                            leftLabel.setSelected(false);
                            slider.setScaleX(1);
                            slider.setScaleY(1);
                            ObjectAnimator.ofFloat(slider, "alpha", 0, 1).start();
                        }
                    }, 1000);
                }

                // settleCapturedViewAt returns true while movement remains, and the invalidate
                // starts the computeScroll frames that carry it out.
                if (settle) {
                    ViewCompat.postInvalidateOnAnimation(LeftRightSlideView.this);
                }
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                // Cancels a pending recentre so that a new grab is not snapped away mid-drag.
                handler.removeCallbacksAndMessages(null);
                dragging = leftLabel.isSelected() || rightLabel.isSelected();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                // Scale grows linearly with distance from centre: at half of range with a target
                // scale of 2, the slider is 1.5 times its size.
                float diff = Math.abs(left - centerX) * 1F / range;
                float scale = diff * (LeftRightSlideView.this.scale - 1) + 1;
                slider.setScaleX(scale);
                slider.setScaleY(scale);
                // Selection and fading begin only past startAlpha: with range 150, label 100 and
                // slider 50, startAlpha is 75, so at distance 120 diff is 45/75 = 0.6, alpha 0.4
                // and the label selected.
                int startAlpha = range - (rightLabel.getWidth() + slider.getWidth()) / 2;
                diff = (Math.abs(left - centerX) - startAlpha) * 1F / (range - startAlpha);
                // Only the label on the side being dragged toward is updated: it is selected while
                // diff > 0 and deselected otherwise.
                if (left > centerX) {
                    rightLabel.setSelected(true && diff > 0);
                } else {
                    leftLabel.setSelected(true && diff > 0);
                }

                if (diff > 0) {
                    slider.setAlpha(1 - diff);
                } else {
                    slider.setAlpha(1F);
                }

            }

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the slider can be dragged; no other child is captured.
                return child == slider;
            }
        });
    }

    public void setPauseState() {
        // Only the left label's background and text change; the drag behaviour stays the same.
        leftLabel.setBackgroundResource(R.drawable.lrsv_left_pause_select_selector);
        leftLabel.setText(getContext().getString(R.string.wanka_82));
    }

    public void setContinueState() {
        leftLabel.setBackgroundResource(R.drawable.lrsv_left_continue_select_selector);
        leftLabel.setText(Html.fromHtml(getContext().getString(R.string.wanka_276)));
    }

    @Override
    public void computeScroll() {
        // Advances the settle animation one frame and asks for another frame while the view is
        // still moving.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    private boolean firstLayout = true;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed only on the first pass; later layout passes would move the dragged
        // slider back, and the measured centre and range stay valid because they are never redone.
        if (firstLayout) {
            super.onLayout(changed, l, t, r, b);
            centerX = slider.getLeft();
            top = slider.getTop();
            // Travel is half the width not taken by the right label: width 400 and label 100 give
            // a range of 150.
            range = (getWidth() - rightLabel.getWidth()) / 2;
            scale = rightLabel.getWidth() * 1F / slider.getWidth();
            firstLayout = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Exceptions from the helper are swallowed, and returning true keeps the rest of the
        // gesture coming to this view.
        try {
            dragHelper.processTouchEvent(event);
        } catch (Exception e) {}
        return true;
    }

    public void setCallback(SlideCallback callback) {
        this.callback = callback;
    }

    public interface SlideCallback {
        void onRightSlideDone();
        void onLeftSlideDone();
    }
}
