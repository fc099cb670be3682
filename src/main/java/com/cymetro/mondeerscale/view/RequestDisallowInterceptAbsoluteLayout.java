package com.cymetro.mondeerscale.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

/**
 * An AbsoluteLayout that keeps its scrolling parent (the intercept view) from taking the touches
 * that start on it, so a chart inside a scroll view can be dragged across.
 */
public class RequestDisallowInterceptAbsoluteLayout extends AbsoluteLayout {

    private ViewGroup interceptView;

    public RequestDisallowInterceptAbsoluteLayout(Context context) {
        super(context);
    }

    public RequestDisallowInterceptAbsoluteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptView(ViewGroup interceptView) {
        this.interceptView = interceptView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (interceptView != null) {
            int action = ev.getActionMasked();
            interceptView.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }
}
