/*
 * Draws a horizontal bar of six coloured segments across the view's width and, when a record is
 * shown, a downward triangle above it. Both positions come from share, which maps a BMI clamped to
 * 12..36 onto 0..1 of the width. showRecord sets pointerShare directly or through a one-second
 * animator from 0, and onDraw reads it; -1 means no pointer.
 */
package com.cymetro.mondeerscale.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.cymetro.mondeerscale.model.BodyFatRecord;

/**
 * The BMI scale: six coloured levels split at levelRanges, with a pointer at the shown record's
 * BMI (none without a record). With animation the pointer slides in from the left.
 */
public class ScaleView extends View {

    /** BMI bounds of the six levels: thin, slim, normal, overweight, obese, very obese */
    public static Double[] levelRanges = {16.0, 18.5, 24.0, 28.0, 32.0};

    /**
     * MIN_BMI and MAX_BMI span the bar's left and right edges; values outside are pinned to the
     * ends.
     */
    private static final double MIN_BMI = 12;
    private static final double MAX_BMI = 36;
    /**
     * One colour per segment: the five levelRanges bounds give six segments, the last running to
     * the right edge.
     */
    private static final int[] LEVEL_COLORS = {
            0xFF8FD3F4, 0xFF4FC3F7, 0xFF66BB6A, 0xFFFFCA28, 0xFFFF9800, 0xFFF44336};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path pointer = new Path();
    /**
     * Fraction of the width where the pointer sits, or -1 for none.
     */
    private float pointerShare = -1;
    private ValueAnimator animator;

    public ScaleView(Context context) {
        super(context);
    }

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showRecord(BodyFatRecord record, boolean animate) {
        if (animator != null) {
            // cancel() leaves the pointer where the old animation stopped until a new value is set
            // below.
            animator.cancel();
            animator = null;
        }
        if (record == null) {
            pointerShare = -1;
            invalidate();
            return;
        }
        float share = share(record.getBmi());
        if (!animate) {
            pointerShare = share;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(0, share);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pointerShare = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private static float share(double bmi) {
        // E.g. BMI 24 gives (24-12)/24 = 0.5, 18.5 gives about 0.27, and 40 is clamped to 36 and
        // gives 1.
        return (float) ((Math.max(MIN_BMI, Math.min(MAX_BMI, bmi)) - MIN_BMI) / (MAX_BMI - MIN_BMI));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar starts at half the height and is a sixth of the height tall, leaving room above
        // it for the pointer.
        float barTop = getHeight() / 2f;
        float barHeight = getHeight() / 6f;
        float start = 0;
        for (int level = 0; level < LEVEL_COLORS.length; level++) {
            float end = level < levelRanges.length ? share(levelRanges[level]) * getWidth() : getWidth();
            paint.setColor(LEVEL_COLORS[level]);
            canvas.drawRect(start, barTop, end, barTop + barHeight, paint);
            // Each segment starts where the previous one ended.
            start = end;
        }
        if (pointerShare >= 0) {
            float x = pointerShare * getWidth();
            pointer.reset();
            // The tip points down just above the bar; the base is one bar-height wide, one
            // bar-height above the bar.
            pointer.moveTo(x, barTop - 2);
            pointer.lineTo(x - barHeight / 2, barTop - barHeight);
            pointer.lineTo(x + barHeight / 2, barTop - barHeight);
            pointer.close();
            paint.setColor(Color.WHITE);
            canvas.drawPath(pointer, paint);
        }
    }
}
