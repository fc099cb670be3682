/*
 * Lays out a stack of children whose tops are all driven by one drag percent, with a vertical drag
 * on any child moving the whole stack. onMeasure measures the children and then positionViews
 * gives each child a FloatRange of tops. While dragging, ViewDragHelper moves the touched child,
 * onViewPositionChanged turns its top into a percent, and applyPercent places every other child
 * and sets three alphas from that percent. On release the view settles at one end of its range,
 * and computeScroll animates the settle. onLayout reapplies the stored percent, so a fresh layout
 * keeps the current state.
 */
package com.cymetro.mondeerscale.activity;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.util.FloatRange;
import com.cymetro.mondeerscale.util.MathUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ScalesMainLayout extends ViewGroup {

    /**
     * Gets the percent of the dragged child each time it moves, including every frame of the
     * settle after release.
     */
    public interface PercentCallback {
        void onPercentChanged(float percent);
    }

    private View bgView, dialView, headView, scaleView, lineAddView,
            myXxxView, avatarView,
            usernameView, weightSmallView;

    /**
     * Optional; when it is null, drag updates just skip the call.
     */
    private PercentCallback callback;

    private ViewDragHelper dragHelper;
    private GestureDetector gestureDetector;

    // 子视图对应其位置范围；键 1、2、3 对应表盘、用户名、小体重的透明度范围
    private Map<Object, FloatRange> viewStates = new HashMap<>();

    public ScalesMainLayout(Context context) {
        super(context);
        initGestures();
    }

    public ScalesMainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestures();
    }

    public ScalesMainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGestures();
    }

    /**
     * Converts dp to whole pixels at the screen density; at density 3, 5 dp gives 15 px.
     */
    private int dpToPx(float dp) {
        return MathUtil.roundFloatToInt(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics()));
    }

    /**
     * The last percent from a drag, reused by onLayout; it starts at 0, so the first layout puts
     * every child at the start of its range.
     */
    private float percent = 0;

    private void initGestures() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The scroll counts only when the movement is more vertical than horizontal, for
                // example dy 20 against dx 5; this result is what gates interception.
                return Math.abs(distanceY) > Math.abs(distanceX);
            }
        });

        // The sensitivity of 2.0 makes ViewDragHelper detect a drag after a shorter movement than
        // its default.
        dragHelper = ViewDragHelper.create(this, 2.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Any child can be grabbed, since onFinishInflate gives every child present at
                // inflation a range to be driven by.
                return true;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                final FloatRange range = viewStates.get(releasedChild);

                float percent = range.inverseLerp(releasedChild.getTop());
                boolean showPanel;
                // Flings faster than 800 px/s decide the end by direction, where a negative yvel
                // is upward. Slower releases go to the nearer end by percent: a release at 0.6
                // settles at the max, and one at 0.4 settles at the min.
                if (yvel < -800) {
                    showPanel = true;
                } else if (yvel > 800) {
                    showPanel = false;
                } else if (percent > 0.5) {
                    showPanel = true;
                } else {
                    showPanel = false;
                }

                if (showPanel) {
                    dragHelper.settleCapturedViewAt(0,
                            MathUtil.roundFloatToInt(range.getMax()));
                } else {
                    dragHelper.settleCapturedViewAt(0,
                            MathUtil.roundFloatToInt(range.getMin()));
                }

                // Starts the frame loop that computeScroll keeps going while the settle runs.
                ViewCompat.postInvalidateOnAnimation(ScalesMainLayout.this);
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                final FloatRange range = viewStates.get(child);

                // Taking the middle of three sorted values clamps the top between lerp(0) and
                // lerp(1.10) whichever is larger, and allows a 10% overshoot past the far end. For
                // example, with 800 and 580 as the bounds, a top of 500 sorts to [500, 580, 800]
                // and gives 580.
                int[] inRange = new int[3];
                inRange[0] = MathUtil.roundFloatToInt(range.lerp(0f));
                inRange[1] = top;
                inRange[2] = MathUtil.roundFloatToInt(range.lerp(1.10f));
                Arrays.sort(inRange);

                return inRange[1];
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                // Any non-zero range lets ViewDragHelper start vertical drags; the full height is
                // used as that range.
                return ScalesMainLayout.this.getMeasuredHeight();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int leftDelta, int topDelta) {
                FloatRange state = viewStates.get(changedView);
                // The moving child's own top gives the percent, which then drives the other
                // children, so every view stays in step with the finger.
                float percent = state.inverseLerp(top);

                if (callback != null) {
                    callback.onPercentChanged(percent);
                }

                applyPercent(changedView, percent);
                ScalesMainLayout.this.percent = percent;
            }
        });
    }

    private void measureParts(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(bgView, widthMeasureSpec, heightMeasureSpec);
        measureChild(dialView, widthMeasureSpec, heightMeasureSpec);
        measureChild(headView, widthMeasureSpec, heightMeasureSpec);
        measureChild(myXxxView, widthMeasureSpec, heightMeasureSpec);

        // Space left for the bottom views: half of what the head leaves, less 5 dp. For example,
        // (1920 - 400) / 2 - 15 = 745 px at density 3.
        int restMeasuredHeight = (this.getMeasuredHeight() - headView.getMeasuredHeight()) / 2 - dpToPx(5);

        scaleView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(restMeasuredHeight, MeasureSpec.AT_MOST));

        lineAddView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(restMeasuredHeight, MeasureSpec.AT_MOST));
    }

    /**
     * Needs an entry in viewStates for each child and for keys 1 to 3. The moving child is passed
     * so it is not moved again, because ViewDragHelper has already placed it.
     */
    private void applyPercent(View moving, float percent) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child == moving) continue;

            final FloatRange state = viewStates.get(child);
            int top = MathUtil.roundFloatToInt(state.lerp(percent));
            layoutChildAt(child,
                    top);
        }

        // Dial and username use ranges built from (1, 0), so they fade opposite to the small
        // weight, whose range is built from (0, 1).
        dialView.setAlpha(viewStates.get(1).lerp(percent));
        usernameView.setAlpha(viewStates.get(2).lerp(percent));
        weightSmallView.setAlpha(viewStates.get(3).lerp(percent));
    }

    /**
     * Every child is placed at x = 0 at its measured size, so only its top changes.
     */
    private void layoutChildAt(View child, int top) {
        child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    /**
     * Reads the children's measured heights, so it must run after measureParts. Each range runs
     * from the start top to the end top; for example, lineAddView goes from the bottom edge up by
     * its own height.
     */
    private void positionViews() {
        viewStates.get(bgView).setRange(getMeasuredHeight() - scaleView.getMeasuredHeight() - headView.getMeasuredHeight() + avatarView.getMeasuredHeight() / 2 - bgView.getMeasuredHeight(), getMeasuredHeight() - scaleView.getMeasuredHeight() - lineAddView.getMeasuredHeight() - bgView.getMeasuredHeight());

        viewStates.get(myXxxView).setRange(getMeasuredHeight() - scaleView.getMeasuredHeight() - headView.getMeasuredHeight() + avatarView.getMeasuredHeight() / 2 - myXxxView.getMeasuredHeight(), (getMeasuredHeight() - scaleView.getMeasuredHeight() - lineAddView.getMeasuredHeight() - headView.getMeasuredHeight()) / 2 + (avatarView.getMeasuredHeight() - myXxxView.getMeasuredHeight()) / 2);

        viewStates.get(dialView).setRange((getMeasuredHeight() - scaleView.getMeasuredHeight() - headView.getMeasuredHeight() + avatarView.getMeasuredHeight() / 2 - dialView.getMeasuredHeight()) / 2 - dpToPx(6), (getMeasuredHeight() - scaleView.getMeasuredHeight() - lineAddView.getMeasuredHeight() - headView.getMeasuredHeight()) / 2 - (dpToPx(100) - avatarView.getMeasuredHeight() / 2));

        viewStates.get(headView).setRange(getMeasuredHeight() - scaleView.getMeasuredHeight() - headView.getMeasuredHeight(), (getMeasuredHeight() - scaleView.getMeasuredHeight() - lineAddView.getMeasuredHeight() - headView.getMeasuredHeight()) / 2);

        viewStates.get(scaleView).setRange(getMeasuredHeight() - scaleView.getMeasuredHeight(), getMeasuredHeight() - scaleView.getMeasuredHeight() - lineAddView.getMeasuredHeight());

        viewStates.get(lineAddView).setRange(getMeasuredHeight(), getMeasuredHeight() - lineAddView.getMeasuredHeight());
    }

    @Override
    public void computeScroll() {
        // Moves the settling view one step each frame and asks for another frame until the settle
        // is over.
        if (dragHelper.continueSettling(true))
            ViewCompat.postInvalidateOnAnimation(ScalesMainLayout.this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Errors from the drag helper are printed and treated as no interception, so the touch
        // stays with the child.
        boolean overlay = false;
        try {
            overlay = dragHelper.shouldInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Because of &&, gestureDetector only sees events for which dragHelper.shouldInterceptTouchEvent(ev) returned
        // true.
        overlay = overlay && gestureDetector.onTouchEvent(ev);

        return overlay;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            dragHelper.processTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning true keeps the following events of the gesture coming here, and the drag
        // helper needs them.
        return true;
    }

    @Override
    protected void onFinishInflate() {
        bgView = findViewById(R.id.view_bg);
        dialView = findViewById(R.id.layout_dial);
        headView = findViewById(R.id.layout_head);
        scaleView = findViewById(R.id.mScaleView);
        lineAddView = findViewById(R.id.mLineAddView);
        myXxxView = findViewById(R.id.layout_my_xxx);

        avatarView = findViewById(R.id.civ_user);
        usernameView = findViewById(R.id.tv_username);
        weightSmallView = findViewById(R.id.tv_weight_small);

        // Each direct child gets a range that positionViews fills in later; the Integer keys 1 to
        // 3 below share the same map and hold alpha ranges.
        for (int i = 0; i < getChildCount(); i++) {
            viewStates.put(getChildAt(i), new FloatRange());
        }
        viewStates.put(1, new FloatRange(1, 0));
        viewStates.put(2, new FloatRange(1, 0));
        viewStates.put(3, new FloatRange(0, 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measure sets this layout's own size first, because measureParts and
        // positionViews read getMeasuredHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureParts(widthMeasureSpec, heightMeasureSpec);
        positionViews();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A null moving view means every child is placed from the stored percent.
        applyPercent(null, percent);
    }

    public PercentCallback getCallback() {
        return callback;
    }

    public void setCallback(PercentCallback callback) {
        this.callback = callback;
    }

    public float getPercent() {
        return percent;
    }
}
