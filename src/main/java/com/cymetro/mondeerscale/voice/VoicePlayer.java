/*
 * Plays a queue of VoiceClips from the app's assets one after another through a single shared
 * instance. play stops any current playback and replaces the queue; playCurrent releases the
 * previous MediaPlayer and asynchronously prepares one for the clip at index; onPrepared starts it
 * and records its start time and duration; onCompletion advances index and, through the handler,
 * schedules playCurrent again or stops at the end. init must run before the first play so the
 * assets are available.
 */
package com.cymetro.mondeerscale.voice;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class VoicePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private static VoicePlayer instance = null;

    private List<VoiceClip> clips = new ArrayList<VoiceClip>();
    private Context context;
    private MediaPlayer player = null;
    private int index = 0;
    private AssetManager assets = null;
    private int duration = 0;
    private long startTime = 0;

    /**
     * new Handler() binds to the looper of the thread that first calls getInstance, and playNext
     * runs there.
     */
    private Handler handler = new Handler();
    private Runnable playNext = new Runnable() {
        @Override
        public void run() {
            playCurrent();
        }
    };

    public static VoicePlayer getInstance() {
        if (instance == null) {
            instance = new VoicePlayer();
        }
        return instance;
    }

    private void playCurrent() {
        // Cancels a pending delayed start so a clip is never started twice.
        handler.removeCallbacks(playNext);

        // stop
        if (player != null) {
            player.reset();
            player.release();
            player = null;
            duration = 0;
            startTime = 0;
        }

        VoiceClip clip = null;
        // An index past the end leaves clip null, so only the old player is released and nothing
        // new starts.
        if (index < clips.size()) {
            clip = clips.get(index);
        }

        // start
        if (clip != null) {
            player = new MediaPlayer();
            player.setOnCompletionListener(this);
            player.setOnPreparedListener(this);

            String fileName = clip.getFileName();

            try {
                // If init has not run, assets is null; that and a missing asset file are caught
                // below, leaving the clip unplayed and the queue not advancing until the next play
                // or stop.
                AssetFileDescriptor afd = assets.openFd(fileName);
                try {
                    player.setDataSource(
                            afd.getFileDescriptor(),
                            afd.getStartOffset(),
                            afd.getDeclaredLength());
                } finally {
                    // The descriptor is closed right after setDataSource returns, whether or not
                    // it succeeded.
                    afd.close();
                }
                player.prepareAsync();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void playActivityStarted(int gender, int language) {
        List<VoiceClip> clips = new ArrayList<VoiceClip>();
        clips.add(VoiceClip.createClip("activity_started", gender, language));
        play(clips);
    }

    public void playActivityPaused(int gender, int language) {
        List<VoiceClip> clips = new ArrayList<VoiceClip>();
        clips.add(VoiceClip.createClip("activity_paused", gender, language));
        play(clips);
    }

    public void playActivityResumed(int gender, int language) {
        List<VoiceClip> clips = new ArrayList<VoiceClip>();
        clips.add(VoiceClip.createClip("activity_resumed", gender, language));
        play(clips);
    }

    public void playSummary(int gender, int language, double distance, int totalSeconds, double averageSpeed, double calories) {
        List<VoiceClip> clips = new ArrayList<VoiceClip>();

        clips.add(VoiceClip.createClip("you_have_completed", gender, language));
        clips.addAll(VoiceClip.speakNumber(distance, gender, language));
        clips.add(VoiceClip.createClip("kilometer", gender, language));

        clips.add(VoiceClip.createClip("total_time", gender, language));

        // Splits seconds into hours, minutes and seconds: 3725 gives 1, 2, 5. Hours and minutes
        // are spoken only when non-zero, seconds always, so 120 is read 2 minute 0 second.
        int h = totalSeconds / 60 / 60;
        int m = (totalSeconds - h * 60 * 60) / 60;
        int s = totalSeconds - m * 60 - h * 60 * 60;
        if (h > 0) {
            clips.addAll(VoiceClip.speakNumber(h, gender, language));
            clips.add(VoiceClip.createClip("hour", gender, language));
        }
        if (m > 0) {
            clips.addAll(VoiceClip.speakNumber(m, gender, language));
            clips.add(VoiceClip.createClip("minute", gender, language));
        }
        clips.addAll(VoiceClip.speakNumber(s, gender, language));
        clips.add(VoiceClip.createClip("second", gender, language));

        clips.add(VoiceClip.createClip("average_speed", gender, language));
        clips.addAll(VoiceClip.speakNumber(averageSpeed, gender, language));
        clips.add(VoiceClip.createClip("kilometers_per_hour", gender, language));

        clips.add(VoiceClip.createClip("calories_burned", gender, language));
        clips.addAll(VoiceClip.speakNumber(calories, gender, language));
        clips.add(VoiceClip.createClip("kcal", gender, language));

        play(clips);
    }

    public void init(Context context) {
        this.context = context;
        this.assets = context.getAssets();
    }

    public void play(List<VoiceClip> clips) {
        // Clears the old queue and index first, then copies the given clips into the player's own
        // list.
        stop();
        this.clips.addAll(clips);
        playCurrent();
    }

    public void stop() {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
        handler.removeCallbacks(playNext);
        this.duration = 0;
        this.startTime = 0;
        this.clips.clear();
        this.index = 0;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Example: a clip reporting 800 ms that completes 650 ms after onPrepared waits 150 ms
        // more before the next clip starts; if it ran longer, the next starts at once.
        if (index < clips.size() - 1) {
            long playedTime = System.currentTimeMillis() - startTime;
            long remainingTime = (playedTime < duration) ? (duration - playedTime) : 0;
            if (remainingTime < 0)
                remainingTime = 0;

            ++index;

            // wait out the rest of the clip's reported duration
            handler.postDelayed(playNext, remainingTime);
        } else {
            // After the last clip, stop releases the player and empties the queue.
            stop();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Ignores a prepare callback from a player that has since been replaced.
        if (mp != player) {
            return;
        }

        startTime = System.currentTimeMillis();
        duration = player.getDuration();

        player.start();
    }
}
