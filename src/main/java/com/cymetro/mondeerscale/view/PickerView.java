/*
 * Keeps an item list, the selected index and a pixel offset for the drag; onDraw places each
 * nearby item by its distance from the centre, and onTouchEvent moves the offset and steps the
 * selection whenever it passes half an item spacing. On release the offset snaps back to 0 without
 * animation and onSelected reports the item, which subclasses may extend. Text sizes are in sp,
 * converted with the display's scaledDensity.
 */
package com.cymetro.mondeerscale.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items, vertical or horizontal. The middle item is the selection: it is drawn
 * largest, the others shrink toward the edges. Dragging turns the wheel; on release it settles on
 * the nearest item and reports it.
 */
public class PickerView extends View {

    public interface OnChangeListener {
        void onChange(String key);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final List<String> items = new ArrayList<>();
    protected int selected;
    private boolean horizontal;
    private float offset;
    private float lastTouch;
    private float minTextSize = 14;
    private float maxTextSize = 24;
    private boolean edgeFade = true;
    private String unit;
    private OnChangeListener changeListener;

    public PickerView(Context context) {
        super(context);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<String> data, int selectedIndex) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        // Clamps the index to the list; an empty list leaves selected at 0.
        selected = Math.max(0, Math.min(items.size() - 1, selectedIndex));
        offset = 0;
        invalidate();
    }

    public void setIshorizontal(boolean horizontal) {
        this.horizontal = horizontal;
        invalidate();
    }

    public void setOnChangeListener(OnChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /** in sp */
    public void setMinTextSize(int minTextSize) {
        this.minTextSize = minTextSize;
    }

    /** in sp */
    public void setMaxTextSize(int maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    public void setEdgeFade(boolean edgeFade) {
        this.edgeFade = edgeFade;
    }

    /** a unit drawn after the selected item */
    public void setUnitStr(String unit) {
        this.unit = unit;
        invalidate();
    }

    public String getCurrentSelectedStr() {
        // An empty list gives an empty string instead of failing on index 0.
        return items.isEmpty() ? "" : items.get(selected);
    }

    /** Called when the wheel settles on an item. */
    protected void onSelected(String item) {
        if (changeListener != null) {
            changeListener.onChange(item);
        }
    }

    private float itemSpace() {
        // Spacing in pixels between item centres, wider when horizontal: 24 sp at scaledDensity 2
        // gives 48 * 1.8 = 86.4 px vertically.
        return maxTextSize * getResources().getDisplayMetrics().scaledDensity * (horizontal ? 2.5f : 1.8f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        float center = (horizontal ? getWidth() : getHeight()) / 2f;
        float space = itemSpace();
        // Enough items on either side to reach the edge with a margin: a 300 px tall view with
        // spacing 86.4 has centre 150 and draws up to 3 on each side.
        int visible = (int) (center / space) + 2;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = Math.max(0, selected - visible); i <= Math.min(items.size() - 1, selected + visible); i++) {
            float distance = (i - selected) * space + offset;
            float share = Math.min(1f, Math.abs(distance) / center);
            // Size, and alpha with edgeFade, fall linearly with distance and reach the minimum at
            // the edge: halfway out, 24 and 14 sp give 19 sp and alpha 255 * 0.6 = 153.
            paint.setTextSize((maxTextSize - (maxTextSize - minTextSize) * share) * scaled);
            paint.setColor(i == selected ? Color.BLACK : Color.GRAY);
            paint.setAlpha(edgeFade ? (int) (255 * (1 - share * 0.8f)) : 255);
            String text = items.get(i);
            float x = horizontal ? center + distance : getWidth() / 2f;
            // Subtracting the mean of ascent and descent centres the glyphs on the position rather
            // than putting the baseline there.
            float y = (horizontal ? getHeight() / 2f : center + distance) - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, x, y, paint);
            if (i == selected && unit != null) {
                paint.setTextSize(minTextSize * scaled);
                paint.setTextAlign(Paint.Align.LEFT);
                // The text was measured at the unit's size, so the unit starts 1.5 times that
                // width plus 8 px right of the item's centre.
                canvas.drawText(unit, x + paint.measureText(text) * 1.5f + 8, y, paint);
                paint.setTextAlign(Paint.Align.CENTER);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float position = horizontal ? event.getX() : event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch = position;
                break;
            case MotionEvent.ACTION_MOVE:
                offset += position - lastTouch;
                lastTouch = position;
                float space = itemSpace();
                // Dragging down (or right) by more than half a spacing selects the previous item
                // and takes one spacing off the offset; at either end the loop stops, so the
                // offset keeps growing.
                while (offset > space / 2 && selected > 0) {
                    selected--;
                    offset -= space;
                }
                while (offset < -space / 2 && selected < items.size() - 1) {
                    selected++;
                    offset += space;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                if (!items.isEmpty()) {
                    onSelected(items.get(selected));
                }
                break;
        }
        // Always consuming the event keeps the move and up events of the gesture coming here.
        return true;
    }
}
