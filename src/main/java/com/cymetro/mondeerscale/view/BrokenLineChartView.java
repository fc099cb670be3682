/*
 * Draws the weights of a list of body-fat records as a polyline with a white dot and a formatted
 * label at each point, scaling the vertical axis between the smallest and largest weight. setData
 * copies the list, requests a redraw and optionally animates alpha; onDraw recomputes all geometry
 * from the current size each time.
 */
package com.cymetro.mondeerscale.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.cymetro.mondeerscale.model.BodyFatRecord;
import com.cymetro.mondeerscale.util.WeightDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * Today's weighings as a broken line, oldest on the left, each point labelled with its weight in
 * the chosen unit. It can fade in when new data arrives.
 */
public class BrokenLineChartView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path line = new Path();
    private final List<BodyFatRecord> records = new ArrayList<>();

    public BrokenLineChartView(Context context) {
        super(context);
    }

    public BrokenLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<BodyFatRecord> data, boolean fadeIn) {
        records.clear();
        // A null list leaves the chart empty, and onDraw then draws nothing.
        if (data != null) {
            records.addAll(data);
        }
        invalidate();
        if (fadeIn) {
            ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).setDuration(600).start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (records.isEmpty()) {
            return;
        }
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (BodyFatRecord record : records) {
            min = Math.min(min, record.getWeight());
            max = Math.max(max, record.getWeight());
        }
        float textSize = getResources().getDisplayMetrics().scaledDensity * 12;
        // Two text heights stay free above the highest point for its label, and one below the
        // lowest.
        float top = textSize * 2, bottom = getHeight() - textSize;
        // Points are spaced evenly with one step of margin on each side: width 400 and three
        // records give step 100 and x at 100, 200 and 300.
        float step = getWidth() / (float) (records.size() + 1);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(textSize / 6);
        line.reset();
        for (int i = 0; i < records.size(); i++) {
            double weight = records.get(i).getWeight();
            float x = step * (i + 1);
            // Heavier is higher. With top 48, bottom 288, min 60 and max 70, a weight of 65 lands
            // at 288 - 0.5 * 240 = 168; equal weights would divide by zero, so they sit at
            // mid-height.
            float y = max == min ? (top + bottom) / 2 : (float) (bottom - (weight - min) / (max - min) * (bottom - top));
            if (i == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, textSize / 3, paint);
            canvas.drawText(WeightDisplay.formatWeight(weight), x, y - textSize / 2, paint);
        }
        // The path is stroked after the loop with the same white paint, so the line is drawn over
        // the dots and labels.
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(line, paint);
    }
}
