/*
 * Lays out a seek bar that fills the row, with a text of the current level at its end. The seek
 * bar itself runs from 0 to max-min, and min is added back on every read, so configure must run
 * first to set the range. The text follows every change, while the callback only hears changes
 * made by the user.
 */
package com.cymetro.mondeerscale.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A vibration strength row: a seek bar from min to max with the chosen level beside it.
 */
public class ShakeLayout extends LinearLayout {

    public interface ShakeCallback {
        void onProgressChanged(SeekBar seekBar, int progress);
    }

    private final SeekBar seekBar;
    private final TextView levelText;
    /**
     * Offset between the seek bar's 0-based progress and the level shown.
     */
    private int min;
    private ShakeCallback callback;

    public ShakeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        seekBar = new SeekBar(context);
        levelText = new TextView(context);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(levelText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Refreshed for programmatic changes too, such as the setProgress in configure.
                levelText.setText(String.valueOf(getProgress()));
                if (fromUser && callback != null) {
                    callback.onProgressChanged(bar, getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    /** A value outside min..max takes the default level. */
    public void configure(int min, int max, int defaultValue, int value) {
        this.min = min;
        seekBar.setMax(max - min);
        // E.g. min 1, max 10, value 12, default 5: the level is 5, so the bar's progress is 4 of
        // 9.
        int level = value < min || value > max ? defaultValue : value;
        seekBar.setProgress(level - min);
        levelText.setText(String.valueOf(level));
    }

    public int getProgress() {
        // Adds min back: progress 4 with min 1 reads as 5.
        return min + seekBar.getProgress();
    }

    public void setShow(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }

    public void setCallback(ShakeCallback callback) {
        this.callback = callback;
    }
}
