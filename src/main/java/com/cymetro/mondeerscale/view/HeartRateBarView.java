/*
 * Draws one day's per-minute step records as vertical bars scaled to the largest step count, and
 * shades each bar in one of three tiers by its count. The constructor fixes the size, the
 * inclusive minute span from the day's start to its end time, and the maximum count. onDraw lays
 * out the bars and stores each record's drawn x range on the record itself. findValueAt reads
 * those ranges back, so it can only find a bar after at least one draw. Spans under an hour get
 * one slot per minute; longer spans use fixed thin bars placed by minute offset.
 */
package com.cymetro.mondeerscale.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.cymetro.mondeerscale.AppConfig;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.model.DayData;
import com.cymetro.mondeerscale.model.SportRecord;
import com.cymetro.mondeerscale.util.ByteUtil;

import java.util.List;

public class HeartRateBarView extends View 
{
	List<SportRecord> points;
    private int totalMinutes;
    private int viewWidth;
    private int viewHeight;
    private int maxValue;
    private float padding;
    /**
     * With scale 1.0 the bars take the whole width, so gapTotal is 0 and every gap computed in
     * onDraw is 0.
     */
    private float scale = 1.0f;
    private float gapTotal;
    private float barWidthTotal;
    public HeartRateBarView(Context context,DayData dayData, int height, int width) 
    {
        super(context);
        if(width > 0)
        {
        	viewWidth = width;
        }
        else
        {
        	// Falls back to 90% of the screen width when no positive width is given; for example,
        	// a 1080 px screen gives 972.
        	viewWidth = (int) (context.getResources().getDisplayMetrics().widthPixels*0.9);
        }
        padding = AppConfig.dpToPx(context, 5);
        viewHeight = height;
        
        barWidthTotal = viewWidth * scale;
        gapTotal = viewWidth - barWidthTotal;
        
        int startMinute = dayData.getStartHour()*60+dayData.getStartMinute() ;
    	int endMinute= dayData.getEndHour()*60+dayData.getEndMinute();
    	// Inclusive count: 08:00 to 08:29 is minute 480 to 509, giving 30 minutes.
    	totalMinutes = endMinute-startMinute+1;
    	points = ByteUtil.toSportRecords(dayData);
    	for (int i = 0 ; i < points.size() ; i ++)
    	{
    		// maxValue stays 0 for empty or all-zero records, and it is the divisor for every bar
    		// height.
    		maxValue = maxValue<points.get(i).getSteps()?points.get(i).getSteps():maxValue;
    	}
    }

    public int findValueAt(float x) 
    {
    	// Returns 0 when x lies in no stored range, which is also the result before the first
    	// draw.
    	int step = 0;
    	for(SportRecord item : points)
    	{
    		if(item.isInRange(x))
    		{
    			step = item.getSteps();
    			break;
    		}
    	}
        return step;
    }	
    
    @Override
    protected void onDraw(Canvas canvas) 
    {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.white));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(5);
        if(totalMinutes < 60)
        {
        	// One slot per minute: 300 px over 30 minutes gives 10 px slots.
        	float barWidth = barWidthTotal / totalMinutes;
        	float gap;
        	if(totalMinutes == 1)
        		gap = gapTotal / 1.0f;
        	else
        		gap = gapTotal / (totalMinutes - 1);
        	float currentX = 0.0f + barWidth;
        	int startGap = 0;
        	float currentGap = 0.0f;

        	for(int i = 0; i < points.size(); i++) 
        	{
        		if(i != 0)
        		{
        			int previousMinute = points.get(i-1).getHour()*60+points.get(i-1).getMinute();
        			int minute  =  points.get(i).getHour()*60+points.get(i).getMinute();
        			// Minutes since the previous record. Positions accumulate from there, so the
        			// first record sits at x 0 whatever its minute is.
        			startGap = minute - previousMinute;
        		}
        		if(i != 0)
        		{
        			
        			currentGap += startGap*(barWidth + gap);
        			currentX = currentGap + barWidth;
        			
        		}
        		int value = points.get(i).getSteps();
        		float realHeight = (float)value / maxValue * viewHeight;
        		// Thresholds use integer division: with maxValue 100, values above 66 get 80%
        		// white, values above 33 get 60%, and the rest get 30%.
        		if(value > maxValue/3*2)
        		{
        			paint.setColor(getResources().getColor(R.color.white_80percent));
        		}
        		else if(value > maxValue/3)
        		{
        			paint.setColor(getResources().getColor(R.color.white_60percent));
        		}
        		else
        		{
        			paint.setColor(getResources().getColor(R.color.white_30percent));
        		}
        		// The bar covers 90% of its slot. With 10 px slots, a record 3 minutes after the
        		// first spans 30 to 39 px and rises from the bottom edge by value / maxValue of
        		// the height.
        		canvas.drawRect(currentGap, viewHeight - realHeight, (float)(currentGap + 0.9*(currentX -currentGap)), viewHeight, paint);
        		points.get(i).setRangeMin(currentGap);
        		points.get(i).setRangeMax((float) (currentGap + 0.9*(currentX -currentGap)));
        		
        		paint.setColor(Color.TRANSPARENT);
        		canvas.drawRect(currentX, 0, currentX+gap, viewHeight, paint);
        	}
        }
        else
        {
        	// Here barWidth is pixels per minute and sets only the position; the drawn bar is a
        	// fixed 1/120 of the total width.
        	float barWidth = barWidthTotal / totalMinutes;
        	float gap = gapTotal / 60.0f;
        	float drawnBarWidth = barWidthTotal / 120.0f;
        	int startGap = 0;

        	for(int i = 0; i < points.size(); i++) 
        	{
        		if(i != 0)
        		{
        			int firstMinute = points.get(0).getHour()*60+points.get(0).getMinute();
        			int minute  =  points.get(i).getHour()*60+points.get(i).getMinute();
        			// The offset is measured from the first record, not the previous one. With 720
        			// px over 240 minutes (3 px per minute), a record 10 minutes after the first
        			// starts at 30 px and is 6 px wide.
        			startGap = minute - firstMinute;
        		}
        		int value = points.get(i).getSteps();
        		float percent = (float)value / maxValue;
        		float realHeight = viewHeight * percent;
        		if(value > maxValue/3*2)
        		{
        			paint.setColor(getResources().getColor(R.color.white_80percent));
        		}
        		else if(value > maxValue/3)
        		{
        			paint.setColor(getResources().getColor(R.color.white_60percent));
        		}
        		else
        		{
        			paint.setColor(getResources().getColor(R.color.white_30percent));
        		}
        		float currentGap = startGap * barWidth;
        		float currentX = currentGap+drawnBarWidth + gap;
        		canvas.drawRect(currentGap, viewHeight - realHeight, currentGap+drawnBarWidth, viewHeight, paint);
        		points.get(i).setRangeMin(currentGap);
        		points.get(i).setRangeMax(currentGap+drawnBarWidth);
        		
        		paint.setColor(Color.TRANSPARENT);
        		canvas.drawRect(currentGap+drawnBarWidth, 0, currentX, viewHeight, paint);
        	}
        }
    }
}
