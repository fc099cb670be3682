/*
 * Draws a night's sleep record as a row of adjacent blocks. Each block's width is proportional to
 * the time until the next segment starts, and its height depends on the sleep type. onDraw also
 * stores every segment's x range on the segment, and findTypeAt searches those ranges, so lookups
 * work only after a draw. Types 0 to 3 have fixed heights. Type 4 is drawn only when it is short
 * and has few steps in the step database. Any other type leaves an empty space of its width.
 */
package com.cymetro.mondeerscale.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.model.SleepInfo;
import com.cymetro.mondeerscale.model.SleepRecord;
import com.cymetro.mondeerscale.sql.dao.SportInfoDao;

import java.util.ArrayList;
import java.util.List;

public class SleepBarView extends View 
{
    List<SleepInfo> segments;
    private long totalDuration;
    private int barWidth;
    private int barHeight;
    private int fixedWidth;
    List<Object> items = new ArrayList<>();
    
    public SleepBarView(Context context,SleepRecord record, int height, int width) 
    {
        super(context);
        fixedWidth = width;
        if(width > 0)
        {
        	
        	barWidth = width;
        }
        else
        {
        	barWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
        barHeight = height;
        int start = record.getStartTimestamp();
        // This is the total span of the record; every segment's width is its share of this span.
        totalDuration = record.getEndTimestamp() -start;
        segments = record.getItems();
    }

    public int findTypeAt(float x) {
    	// -1 means x falls in no segment; this is also the result before the first draw.
    	int type = -1;
    	for (SleepInfo sleepInfo : segments) 
    	{
    		if(sleepInfo.isWithinX(x))
    		{
    			type = sleepInfo.getSleepType();
    			break;
    		}
			
		}
        return type;
    }

    @Override
    protected void onDraw(Canvas canvas) 
    {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(5);

        float currentX = 0;

        for(int i = 0; i < segments.size(); i++) 
        {
        	// The last segment only marks where the previous one ends, so it gets no width and no
        	// x range.
        	if(i < segments.size() -1)
        	{
        		SleepInfo start = segments.get(i);
                SleepInfo end = segments.get(i+1);
                long st = start.getEpochSeconds();
                long et = end.getEpochSeconds();
                long durationSeconds = et-st;   
                // Float division: with a total of 28800, a 720 px bar and a 3600 second segment,
                // the block is 90 px wide.
                float segmentWidth = (float) (durationSeconds) / totalDuration * barWidth;

                // The x range is stored even when the type below draws nothing, so findTypeAt
                // still reports that type over the empty space.
                segments.get(i).setMinX(currentX);
                segments.get(i).setMaxX(currentX+segmentWidth);
                
                // Blocks for deeper types start nearer the top: type 3 fills from 20% of the
                // height, types 2 and 0 from 40%, and the awake style from 59.5%.
                if(start.getSleepType() == 3)
                {
                	paint.setColor(getResources().getColor(R.color.white_80percent));
                	canvas.drawRect(
                            currentX,
                            barHeight*0.2f,
                            currentX + segmentWidth,
                            barHeight,
                            paint
                        );
                }
                else if(start.getSleepType() == 2 || start.getSleepType() == 0)
                {
                	paint.setColor(getResources().getColor(R.color.white_60percent));
                	canvas.drawRect(
                            currentX,
                            barHeight*0.4f,
                            currentX + segmentWidth,
                            barHeight,
                            paint
                        );
                }
                else if(start.getSleepType() == 1 ||
                        (start.getSleepType() == 4 && durationSeconds<3600
                            && SportInfoDao.sumStepsBetween(st, et)<100))
                {
                	// Type 4 is drawn in the awake style only if it lasts under an hour and
                	// sumStepsBetween returns under 100. The step query runs only after both
                	// earlier checks pass, and it runs again on every draw.
                	paint.setColor(getResources().getColor(R.color.sleep_wakeup_color));
                	canvas.drawRect(
                            currentX,
                            barHeight*0.595f,
                            currentX + segmentWidth,
                            barHeight,
                            paint
                        );
                }
                // Advances even for undrawn types, so later blocks keep their position in time.
                currentX += segmentWidth;

        	}
        }
    }
}
