/*
 * Keeps a list of non-empty letters, draws them in equal rows down the view and maps a touch's y
 * position to one row. chosen holds the row under the finger and is highlighted in onDraw. A
 * change of row triggers the listener and the text view. Lifting or cancelling clears it and hides
 * the text view.
 */
package com.cymetro.mondeerscale.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical letter index. Touching a letter reports it and shows it large in the given text view
 * until the finger is lifted. Empty entries of the letter array are not shown.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> letters = new ArrayList<>();
    private TextView textView;
    private OnTouchingLetterChangedListener listener;
    /**
     * Index of the touched letter, or -1 when none is touched.
     */
    private int chosen = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setLetterArray(String[] array) {
        letters.clear();
        for (String letter : array) {
            // Null and empty strings are dropped, so indices refer to the filtered list.
            if (!TextUtils.isEmpty(letter)) {
                letters.add(letter);
            }
        }
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letters.isEmpty()) {
            return;
        }
        // Each letter gets an equal slice of the height. The text is 80% of the slice or of the
        // width, whichever is smaller, and sits on a baseline 80% of the way down its slice.
        float cell = getHeight() / (float) letters.size();
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == chosen ? Color.BLUE : Color.DKGRAY);
            canvas.drawText(letters.get(i), getWidth() / 2f, cell * i + cell * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (textView != null) {
                textView.setVisibility(INVISIBLE);
            }
        } else if (!letters.isEmpty()) {
            // E.g. height 520 with 26 letters and y 130: 130/520*26 = 6.5, truncated to row 6.
            // Touches above or below the view are clamped to the first or last row.
            int index = (int) (event.getY() / getHeight() * letters.size());
            index = Math.max(0, Math.min(letters.size() - 1, index));
            // Reports only when the finger moves into a different row, not on every move.
            if (index != chosen) {
                chosen = index;
                if (listener != null) {
                    listener.onTouchingLetterChanged(letters.get(index));
                }
                if (textView != null) {
                    textView.setText(letters.get(index));
                    textView.setVisibility(VISIBLE);
                }
            }
        }
        invalidate();
        // Claiming every event keeps the whole gesture coming here, including moves outside the
        // view.
        return true;
    }
}
