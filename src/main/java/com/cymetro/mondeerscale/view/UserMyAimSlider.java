/*
 * A seek bar with a listener hookup and a custom track. init sends a message only when tracking
 * stops, so values passed through while dragging are not reported. The track is rebuilt whenever
 * one of its two images is set, once both are there.
 */
package com.cymetro.mondeerscale.view;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.SeekBar;

import com.cymetro.mondeerscale.bluetooth.BluetoothListener;

/**
 * The goal slider. The value where the user lets go reaches the listener given to init as a Message
 * whose what is the slider's id and whose obj is the Integer progress.
 */
public class UserMyAimSlider extends SeekBar {

    /**
     * Track images; applyTrack waits for both, so they can be set in either order.
     */
    private Drawable background;
    private Drawable progress;

    public UserMyAimSlider(Context context) {
        super(context);
    }

    public UserMyAimSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(final BluetoothListener listener, final int id) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Taken from the system message pool; what carries the id given to init and obj
                // the boxed progress.
                Message msg = Message.obtain();
                msg.what = id;
                msg.obj = seekBar.getProgress();
                // Delivered by a direct call on the current thread, not posted to a handler queue.
                listener.handleMessage(msg);
            }
        });
    }

    /** the largest progress */
    public void setMaxValue(int max) {
        setMax(max);
    }

    public void setIv_item(int res) {
        // The drawable resource becomes the thumb.
        setThumb(getResources().getDrawable(res));
    }

    public void setIv_progress(int res) {
        progress = getResources().getDrawable(res);
        applyTrack();
    }

    public void setIv_background(int res) {
        background = getResources().getDrawable(res);
        applyTrack();
    }

    private void applyTrack() {
        if (background == null || progress == null) {
            return;
        }
        // ClipDrawable shows a share of the progress image, from the start edge, by level:
        // progress 30 of max 100 shows 30% of it.
        LayerDrawable track = new LayerDrawable(new Drawable[]{background, new ClipDrawable(progress, Gravity.START, ClipDrawable.HORIZONTAL)});
        // These ids tell SeekBar which layer is the background and which one to clip by progress.
        track.setId(0, android.R.id.background);
        track.setId(1, android.R.id.progress);
        setProgressDrawable(track);
    }
}
