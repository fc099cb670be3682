/*
 * A pull-to-refresh container that stacks a header group directly above a content group and lets
 * the user drag the content down with ViewDragHelper. While dragging, onViewPositionChanged turns
 * the content's top into a progress value that fades the header's two layouts and steps a
 * RefreshState through pull-down and release-to-load, reporting each step to a PtrCallback. A
 * HeaderMode, set by showZero, showLoading and showError, decides whether the content rests at 0
 * or just below the measured header. showComplete shows a result, then slides the header away
 * after a delay. onFinishInflate must have found the child views by id before any show method or
 * layout pass runs.
 */
package com.cymetro.mondeerscale.activity.devsport;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.ViewDragHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.util.FloatRange;
import com.cymetro.mondeerscale.util.Logger;
import com.cymetro.mondeerscale.util.SpanTextUtils;
import com.cymetro.mondeerscale.util.TouchDispatcher;

/**
 * 下拉刷新
 */

public class PtrLayout extends FrameLayout implements View.OnClickListener{

    //常规设备模式 ZERO
    //正在更新的模式 LOADING
    //提示错误的模式 TOPING， 也可以转成LOADING
    enum HeaderMode {
        ZERO,
        LOADING,
        TOPING
    }

    /**
     * Only changes to FIXED, PULL_DOWN_TO_REFRESH and COMPLETE decide behaviour; the enter methods
     * use them to keep a load from starting twice and to block new pulls while a result is
     * showing.
     */
    enum RefreshState {
        INIT,
        FIXED,         //上方状态条完全显示, 内容在第二位置
        PULL_DOWN_TO_REFRESH,       //从zero状态， 变换到上方状态条显示初期
        RELEASE_TO_LOAD,             //从上方状态条显示
        COMPLETE,            //完成
    }

    //top
    private ViewGroup topLayout;
    private FloatRange stateCurve = new FloatRange();
    private FloatRange msgCurve = new FloatRange();
    private ViewGroup contentLayout;
    private ViewGroup msgLayout;
    private ViewGroup stateLayout;
    private TextView msgText;
    private TextView stateText;
    private ImageView stateIcon;
    private ProgressBar progressBar;
    private ViewDragHelper dragHelper;
    private TouchDispatcher touchDetector;

    private PtrCallback callback;
    //拖动阻尼系数
    private float dragRatio = 2f;
    //content的顶部滑动到多远， 进入释放加载
    private int maxDragY;
    private RefreshState refreshState = RefreshState.FIXED;
    private HeaderMode headerMode = HeaderMode.ZERO;
    private int errorTextRes = R.string.ptr_dev_unbind;
    private int loadingTextRes = R.string.ptr_connecting;
    private int pullDownTextRes = R.string.ptr_empty;
    private int releaseTextRes = R.string.ptr_empty;
    private int completeCode;
    private boolean completeFlag;
    private Handler handler = new Handler();
    private boolean showProgress = false;
    private int iconRes;
    private boolean errorFlag;
    private boolean firstLayout = true;

    public PtrLayout(Context context) {
        super(context);
        initDrag();
    }

    public PtrLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrag();
    }

    public PtrLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrag();
    }

    /**
     * Slides the content to the current mode's rest position; if the helper reports no slide is
     * needed, it resets the alphas at once.
     */
    private Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            if(dragHelper.smoothSlideViewTo(contentLayout, 0, getContentSettleY())) {
                ViewCompat.postInvalidateOnAnimation(PtrLayout.this);
            } else {
                updateAlpha(0);
            }
        }
    };

    /**
     * Reads the two FloatRange curves that setFixedType chose at this progress; a layout whose
     * alpha comes out exactly 0 is also set GONE so it takes no clicks.
     */
    private void updateAlpha(float progress) {
        float curMsgAlpha = msgCurve.lerp(progress);
        float curStateAlpha = stateCurve.lerp(progress);
        msgLayout.setAlpha(curMsgAlpha);
        stateLayout.setAlpha(curStateAlpha);
        msgLayout.setVisibility(curMsgAlpha == 0 ? GONE : VISIBLE);
        stateLayout.setVisibility(curStateAlpha == 0 ? GONE : VISIBLE);
    }

    /**
     * Puts the child at the given top with its measured size and a left of 0, so children must be
     * measured before this runs.
     */
    private void layoutChild(View child, int top) {
        child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    //进入全部显示在上方的状态
    private void settleFixed(boolean force) {
        // When not forced, it only acts on entering FIXED, so the message is not rebuilt on every
        // drag frame at or above the rest position; ZERO mode changes the state and shows nothing.
        if(force || refreshState != RefreshState.FIXED) {
            refreshState = RefreshState.FIXED;
            switch (headerMode) {
                case LOADING:
                    showMessage(loadingTextRes, showProgress, false, iconRes);
                    break;
                case TOPING:
                    showTopMessage(errorTextRes, errorFlag);
                    break;
            }
        }
    }

    private void enterPullDown() {
        // Skipped while a load is already fixed in LOADING mode, or while a result is showing, so
        // dragging at those times starts no refresh.
        if(refreshState != RefreshState.PULL_DOWN_TO_REFRESH
                && !(refreshState == RefreshState.FIXED && headerMode == HeaderMode.LOADING)
                && refreshState != RefreshState.COMPLETE) {
            refreshState = RefreshState.PULL_DOWN_TO_REFRESH;
            // The default pull-down text is shown only when a callback exists and returns false.
            if(callback != null && !callback.onPullDown(this)) {
                showMessage(pullDownTextRes, false, false, 0);
            }
        }
    }

    private void showTopMessage(int id, boolean dev) {
        msgText.setText(SpanTextUtils.fromHtmlFormat(id));
        msgText.setCompoundDrawablesWithIntrinsicBounds(dev ? R.drawable.ptr_dev_error_ico : R.drawable.ptr_dev_warn_ico, 0, 0, 0);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        stateLayout.setPadding(0, padding, 0, padding);
        msgLayout.setPadding(0, padding, 0, padding);
        // Measures the header again at once so getContentSettleY uses the new text and padding
        // before the next layout.
        topLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), 0);
    }

    private void enterReleaseToLoad() {
        if(refreshState != RefreshState.RELEASE_TO_LOAD
                && !(refreshState == RefreshState.FIXED && headerMode == HeaderMode.LOADING)
                && refreshState != RefreshState.COMPLETE) {
            refreshState = RefreshState.RELEASE_TO_LOAD;
            if(callback != null && !callback.onReleaseToLoad(this)) {
                showMessage(releaseTextRes, false, false, 0);
            }
        }
    }

    /**
     * onLoadStart fires unless the view is already fixed in LOADING mode, which keeps a second
     * release from starting a second load.
     */
    private void enterFixed() {
        if(refreshState != RefreshState.FIXED || headerMode != HeaderMode.LOADING) {
            refreshState = RefreshState.FIXED;
            if(callback != null) {
                callback.onLoadStart(this);
            }
        }
    }

    private void initDrag() {

        // In the layout editor the header shows in loading mode so it can be seen.
        if(isInEditMode()) {
            headerMode = HeaderMode.LOADING;
        }

        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == contentLayout;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                //返回移动后的top
                return child == contentLayout ? Math.max(0, (int)(dy / dragRatio + (top - dy))): top;
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                if(changedView == contentLayout) {
                    // With a 100 px header, maxDragY is 160; in ZERO mode a top of 80 gives 80/160
                    // = 0.5 (pull down), while in LOADING mode a top of 130 gives
                    // (130-100)/(160-100) = 0.5.
                    float progress = (top - getContentSettleY()) * 1f / (maxDragY - getContentSettleY());
                    updateAlpha(progress);
                    if(progress <= 0) { //完全没有刷新的时候
                        settleFixed(false);
                    } else if(progress < 1) {
                        enterPullDown();
                    } else {
                        enterReleaseToLoad();
                    }

                    // Moves the header by the same dy so it stays directly above the content.
                    layoutChild(topLayout, topLayout.getTop() + dy);
                }
            }

            @Override
            public void onViewReleased(View view, float xvel, float yvel) {
                if(view == contentLayout) {
                    // Only a release past maxDragY starts a load; in every case the content then
                    // slides back to the mode's rest position, which may now be below the header.
                    if(refreshState == RefreshState.RELEASE_TO_LOAD) {
                        enterFixed();
                    }
                    if(dragHelper.settleCapturedViewAt(0, getContentSettleY())) {
                        ViewCompat.postInvalidateOnAnimation(PtrLayout.this);
                    }
                }
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {

            }

            @Override
            public int getViewVerticalDragRange(View child) {
                // A positive range lets the helper capture vertical drags that begin over the
                // clickable children; the amount itself is not used for clamping.
                return 1;
            }
        });
        touchDetector = new TouchDispatcher(new TouchDispatcher.TouchListener() {
            @Override
            public boolean onUp(MotionEvent e, float totalDx, float totalDy) {
                // Ends the request that onTouchEvent made on each move, so the parent can
                // intercept touches again after the finger lifts.
                getParent().requestDisallowInterceptTouchEvent(false);

                return false;
            }
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }
        });
    }

    /**
     * ZERO rests the content at 0, hiding the header; LOADING and TOPING rest it just below the
     * header's measured height.
     */
    private int getContentSettleY() {
        switch (headerMode) {
            case ZERO: return 0;
            case LOADING: return topLayout.getMeasuredHeight();
            case TOPING: return topLayout.getMeasuredHeight();
            default: return 0;
        }
    }

    /**
     * Changes only the mode and its fade curves; callers must settle or lay out again for the
     * content to move.
     */
    private void setFixedType(HeaderMode t) {
        headerMode = t;
        switch (headerMode) {
            case ZERO:
                stateCurve.setRange(1, 1);
                msgCurve.setRange(0, 0);
                break;
            case LOADING:
                stateCurve.setRange(1, 1);
                msgCurve.setRange(0, 0);
                break;
            case TOPING:
                stateCurve.setRange(0, 1);
                msgCurve.setRange(1, 0);
                break;
        }
    }

    //完成
    public void settleHeader() {
        // A result in a non-ZERO mode is first turned into FIXED with that mode's message, then
        // the content slides to its rest position.
        if(refreshState == RefreshState.COMPLETE && headerMode != HeaderMode.ZERO) {
            settleFixed(true);
        }
        settleRunnable.run();
    }

    //完成
    public void showComplete(int id, boolean dev) {
        // Calls made while a result is already showing are ignored.
        if(refreshState != RefreshState.COMPLETE) {
            refreshState = RefreshState.COMPLETE;
            Logger.printAlways("显示, 完成");
            completeCode = id;
            completeFlag = dev;
            showMessage(id, dev, true, 0);
            // LOADING mode is set only long enough for the settle to slide the content below the
            // header so the result is seen; the mode then becomes ZERO for the later slide-back.
            setFixedType(HeaderMode.LOADING);
            // A value of 1 is ViewDragHelper.STATE_DRAGGING, so the content is not moved out from
            // under the user's finger.
            if(dragHelper.getViewDragState() != 1) {
                settleRunnable.run();
            }
            setFixedType(HeaderMode.ZERO);
            updateAlpha(0);
            // Cancels any slide-back still pending from an earlier result before the new 1.5
            // second one is posted.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(dragHelper.getViewDragState() != 1) {
                        if(dragHelper.smoothSlideViewTo(contentLayout, 0, getContentSettleY())) {
                            ViewCompat.postInvalidateOnAnimation(PtrLayout.this);
                        } else {
                            // If the content is already at 0, state goes straight to FIXED;
                            // otherwise the slide reaches progress 0 and onViewPositionChanged
                            // makes that change.
                            settleFixed(true);
                            settleRunnable.run();
                        }
                    }
                }
            }, 1500);
        }
    }

    //LoadingTxt
    public void showLoading(int id, boolean progress, int iconRes) {
        loadingTextRes = id;
        showProgress = progress;
        this.iconRes = iconRes;
        setFixedType(HeaderMode.LOADING);
        if(refreshState == RefreshState.FIXED) {
            settleFixed(true);
            settleRunnable.run();
        }
    }

    //信息， 成功和失败
    public void showMessage(int id, boolean progress, boolean dev, int iconRes) {
        stateText.setTextSize(12);
        stateText.setText(SpanTextUtils.fromHtmlFormat(id));
        Log.e("devuser", ""+SpanTextUtils.fromHtmlFormat(id));
        progressBar.setVisibility(progress?VISIBLE:GONE);
        // Only a positive resource id shows the icon.
        if(iconRes > 0) {
            stateIcon.setVisibility(VISIBLE);
            this.stateIcon.setImageResource(iconRes);
        } else {
            stateIcon.setVisibility(GONE);
        }
        stateLayout.setBackgroundColor(getResources().getColor(dev?R.color.green:android.R.color.transparent));
        stateText.setTextColor(getResources().getColor(dev?R.color.white:R.color.gray_92));
        // The header gets 5 dp of vertical padding for the green result style and 14 dp otherwise,
        // which changes its measured height and so the content's rest position.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dev?5:14, getResources().getDisplayMetrics());
        stateLayout.setPadding(0, padding, 0, padding);
        msgLayout.setPadding(0, padding, 0, padding);
        topLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), 0);
    }


    public void showZero() {
        Logger.printAlways("显示，Zero");
        setFixedType(HeaderMode.ZERO);
        if(refreshState == RefreshState.FIXED) {
            settleFixed(true);
            settleRunnable.run();
        }
    }

    public void setPtrCallback(PtrCallback callback) {
        this.callback = callback;
    }

    //错误
    public void showError(int id, boolean dev) {
        Logger.printAlways("显示, 错误");
        errorTextRes = id;
        errorFlag = dev;
        setFixedType(HeaderMode.TOPING);
        if(refreshState == RefreshState.FIXED) {
            settleFixed(true);
            settleRunnable.run();
        }
    }

    @Override
    public void computeScroll() {
        // Drives the helper's slide one frame at a time, asking for another frame until the slide
        // ends.
        if(dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(PtrLayout.this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event passes through the detector before any child sees it, so an up is noticed
        // even when a child consumes it.
        touchDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        Logger.printAlways("点击", v);
        // Header clicks are forwarded only when the view is at rest, not while dragging or showing
        // a result.
        if(callback != null && refreshState == RefreshState.FIXED) {
            callback.onClick(v);
        }
    }

    @Override
    protected void onFinishInflate() {
        topLayout = (ViewGroup) findViewById(R.id.ptr_top_layout);
        contentLayout = (ViewGroup) findViewById(R.id.ptr_content_layout);
        msgLayout = (ViewGroup) findViewById(R.id.ptr_msg_layout);
        stateLayout = (ViewGroup) findViewById(R.id.ptr_state_layout);
        msgText = (TextView) findViewById(R.id.ptr_tv_msg);
        stateText = (TextView) findViewById(R.id.ptr_tv_state);
        stateIcon = (ImageView) findViewById(R.id.ptr_iv_state);
        progressBar = (ProgressBar) findViewById(R.id.ptr_progress);
        // Clickable children take the down event, so the drag only starts once
        // onInterceptTouchEvent lets the helper take over.
        topLayout.setClickable(true);
        contentLayout.setClickable(true);
        msgLayout.setOnClickListener(this);
        stateLayout.setOnClickListener(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        try {
            intercept = dragHelper.shouldInterceptTouchEvent(ev);
        } catch (Exception e) {

        }
        return intercept;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Recalculated on each layout because the header's height changes with its text and
        // padding.
        maxDragY = (int) (topLayout.getMeasuredHeight() * 1.6f);
        int targetY ;
        // Only the first pass places the content at the mode's rest position; later passes keep
        // its current top so a layout during a drag or slide does not make it jump.
        if(firstLayout) {
            firstLayout = false;
            refreshState = RefreshState.FIXED;
            setFixedType(headerMode);
            updateAlpha(0);
            targetY = getContentSettleY();
        } else {
            targetY = contentLayout.getTop();
        }

        int topY = targetY - topLayout.getMeasuredHeight();
        layoutChild(contentLayout, targetY);
        layoutChild(topLayout, topY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            dragHelper.processTouchEvent(event);
        } catch (Exception e) {

        }

        if(event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Once a move is seen, the parent is asked not to intercept, so a scrolling ancestor
            // cannot take over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Returning true keeps the rest of the gesture coming to this view and its drag helper.
        return true;
    }

    /**
     * onReleaseToLoad and onPullDown return false to have the layout show its default text for
     * that step.
     */
    public interface PtrCallback {
        void onClick(View v);
        void onLoadStart(PtrLayout refreshLayout);
        boolean onReleaseToLoad(PtrLayout refreshLayout);       //如果返回true添加样式
        boolean onPullDown(PtrLayout refreshLayout);
    }

}
