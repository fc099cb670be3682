/*
 * Not a view itself: it holds the chart built by buildChart so that the overlay from buildOverlay
 * can ask it for values. The overlay records the x of the current touch. It draws nothing when
 * there is no touch or no chart has been built; otherwise it draws a vertical line at x with the
 * chart's value at that x near its top.
 */
package com.cymetro.mondeerscale.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.cymetro.mondeerscale.model.DayData;

/**
 * Builds a day's step chart (HeartRateBarView) and the overlay above it that, while touched, marks
 * the touched minute with a line and the steps of the bar under the finger.
 */
public class SportChartView {

    private HeartRateBarView chart;

    public View buildChart(Context context, DayData dayData, int paddingTop, int height, int width) {
        chart = new HeartRateBarView(context, dayData, height, width);
        chart.setPadding(0, paddingTop, 0, 0);
        return chart;
    }

    public View buildOverlay(Context context, RequestDisallowInterceptAbsoluteLayout layout) {
        return new View(context) {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // x of the finger, or -1 once the finger is lifted or the gesture is cancelled.
            private float touchX = -1;

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                int action = event.getActionMasked();
                touchX = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ? -1 : event.getX();
                invalidate();
                // Returning true keeps all of the gesture's events coming to this overlay.
                return true;
            }

            @Override
            protected void onDraw(Canvas canvas) {
                if (touchX < 0 || chart == null) {
                    return;
                }
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(2);
                canvas.drawLine(touchX, 0, touchX, getHeight(), paint);
                paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 14);
                // The value comes from findValueAt with the overlay's own x coordinate.
                String steps = String.valueOf(chart.findValueAt(touchX));
                // The text starts 8 px right of the line but is pulled back to fit: with width
                // 300, touch at 290 and text 30 px wide, it starts at 270.
                float textX = Math.min(touchX + 8, getWidth() - paint.measureText(steps));
                // The baseline sits 4 px below one text height from the top.
                canvas.drawText(steps, textX, paint.getTextSize() + 4, paint);
            }
        };
    }
}
