/*
 * Draws a ring whose filled arc runs clockwise from the top over value / target of the circle,
 * with the rest of the ring in the same colour at a lower alpha. A repeating animator varies that
 * alpha and redraws; it is started and stopped explicitly, paused on detach and resumed on attach.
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
 * The home dial: a ring filled to value / target in its colour. The remain animation makes the
 * unfilled part of the ring pulse while data is being synchronised.
 */
public class Home_Circle_View extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int color = Color.WHITE;
    private float ratio;
    private float remainAlpha = 0.3f;
    private ValueAnimator remainAnimator;

    public Home_Circle_View(Context context) {
        super(context);
    }

    public Home_Circle_View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** colour text such as "#3FC1F2" */
    public void setColor(String color) {
        // Color.parseColor throws IllegalArgumentException for text it cannot parse.
        this.color = Color.parseColor(color);
        invalidate();
    }

    public void setProgress(int value, int target) {
        // A target of 0 or less gives an empty ring, and a value past the target gives a full one:
        // 3000 of 10000 gives 0.3, and 12000 of 10000 gives 1.
        ratio = target <= 0 ? 0 : Math.min(1f, value / (float) target);
        invalidate();
    }

    public void startRemainAnimation() {
        // Already running: a second start is ignored.
        if (remainAnimator != null) {
            return;
        }
        remainAnimator = ValueAnimator.ofFloat(0.1f, 0.6f);
        remainAnimator.setDuration(800);
        remainAnimator.setRepeatMode(ValueAnimator.REVERSE);
        remainAnimator.setRepeatCount(ValueAnimator.INFINITE);
        remainAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                remainAlpha = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        remainAnimator.start();
    }

    public void stopRemainAnimation() {
        if (remainAnimator != null) {
            remainAnimator.cancel();
            remainAnimator = null;
        }
        remainAlpha = 0.3f;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow cancels but keeps the animator, so a view that was pulsing resumes
        // when reattached.
        if (remainAnimator != null && !remainAnimator.isStarted()) {
            remainAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (remainAnimator != null) {
            remainAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        // The stroke is centred on the circle, so insetting by a whole stroke leaves half a stroke
        // of margin: a 240 px view gets stroke 20 and radius 100.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        oval.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(color);
        // setColor also sets the paint's alpha, so the alpha has to be set after it.
        paint.setAlpha((int) (remainAlpha * 255));
        canvas.drawArc(oval, -90 + 360 * ratio, 360 * (1 - ratio), false, paint);
        paint.setAlpha(255);
        canvas.drawArc(oval, -90, 360 * ratio, false, paint);
    }
}
