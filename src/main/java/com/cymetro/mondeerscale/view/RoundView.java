/*
 * Draws a ring and a one-decimal number centred in the view. setConnected and setDisconnected only
 * change the ring's brightness. setWeight either sets the shown number at once or runs a
 * one-second animator from 0 that rewrites shownWeight and redraws on each frame. Any running
 * animator is ended before a new weight is taken.
 */
package com.cymetro.mondeerscale.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scale's dial: the weight in its middle inside a ring that is bright while the scale is
 * connected and dim while it is not. With animation the number counts up to the new weight.
 */
public class RoundView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean connected;
    /**
     * The number drawn, which during an animation lags behind the target weight.
     */
    private float shownWeight;
    private ValueAnimator animator;

    public RoundView(Context context) {
        super(context);
    }

    public RoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setConnected() {
        connected = true;
        invalidate();
    }

    public void setDisconnected() {
        connected = false;
        invalidate();
    }

    public void setWeight(float weight, boolean animate) {
        // end() jumps the old animation to its own target and notifies its listener, so that value
        // is shown briefly before being replaced.
        stopAnimation();
        if (!animate) {
            shownWeight = weight;
            invalidate();
            return;
        }
        // Always counts up from 0, not from the previously shown weight.
        animator = ValueAnimator.ofFloat(0, weight);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shownWeight = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.end();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is 1/20 of the shorter side and the ring is inset by it: in a 400x300 view
        // the stroke is 15, the radius 135 and the text size 54.
        float stroke = Math.min(getWidth(), getHeight()) / 20f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        oval.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // Alpha 90 of 255 dims the ring while disconnected.
        paint.setColor(connected ? Color.WHITE : Color.argb(90, 255, 255, 255));
        canvas.drawOval(oval, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius / 2.5f);
        // Subtracting half of descent plus ascent (ascent is negative) moves the baseline so the
        // text is centred vertically; e.g. 72.46 is shown as 72.5.
        canvas.drawText(String.format("%.1f", shownWeight), getWidth() / 2f,
                getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
