/*
 * Alerts the user with the default notification ringtone and the vibrator. notifyUser picks the
 * path. If the app process is in the background, it only prepares a PendingIntent. Otherwise it
 * sounds and vibrates unless the named activity is on top. The static sound and vibrate switches
 * are shared by every instance and read at alert time. Android calls are wrapped so a failure is
 * printed and a default result returned.
 */
package com.cymetro.mondeerscale.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;

import com.cymetro.mondeerscale.App;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Notifier {
    private static boolean soundEnabled = true;
    private static boolean vibrateEnabled = true;
    /**
     * 1200 ms, the length notifyUser vibrates for.
     */
    private final int vibrateDurationMs = 600 * 2;
    public static Notifier instance;

    public static Notifier getInstance() {
        if (instance == null) {
            instance = new Notifier();
        }
        return instance;
    }

    public static void setSoundEnabled(boolean soundEnabled) {
        Notifier.soundEnabled = soundEnabled;
    }

    public static void setVibrateEnabled(boolean vibrateEnabled) {
        Notifier.vibrateEnabled = vibrateEnabled;
    }

    /**
     * The default notification sound, resolved once in the constructor and reused by playRingtone.
     */
    private Ringtone ringtone = null;

    private Context context;

    public Notifier(){
        // Needs App to be initialized; only the application context is kept, so no activity is
        // held.
        this.context = App.getInstance().getApplicationContext();
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); //默认通知铃声
        ringtone = RingtoneManager.getRingtone(context.getApplicationContext(),uri);
    }

    /**
     * True while a vibration started here runs; set in vibrate and cleared by its timer.
     */
    private boolean vibrating = false;

    public synchronized void vibrate(int durationMs) {
        try {
            if (vibrateEnabled) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // A call made while an earlier vibration is still running is ignored rather than
                // restarting it.
                if (vibrator.hasVibrator() && !vibrating) {
                    vibrating = true;
                    vibrator.vibrate(durationMs);
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            vibrating = false;
                        }
                    };
                    // A daemon timer, so it does not keep the process alive; it clears the flag
                    // after durationMs.
                    Timer timer = new Timer(true);
                    timer.schedule(task, durationMs);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 只创建 PendingIntent 并计算提醒标志，不发出通知
     */
    public void notifyWithIntent(String title, String content, Intent intent) {
        // FLAG_UPDATE_CURRENT with the fixed request code makes each call replace the extras of an
        // existing PendingIntent for a matching intent.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0x123456, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        int flag = 0;
        if (soundEnabled) flag = Notification.DEFAULT_SOUND;
        if (vibrateEnabled) flag |= Notification.DEFAULT_VIBRATE;
    }

    public void notifyUser(String topActivityClassName, String title, String content, Intent intent) {
        try {
            // When isAppInBackground() is true, only the PendingIntent is built. Otherwise sound
            // and vibration run unless topActivityClassName is on top.
            if (isAppInBackground()) {
                notifyWithIntent(title, content, intent);
            } else if (!isTopActivity(topActivityClassName)) {
                playRingtone();
                vibrate(vibrateDurationMs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断指定名称的activity是否在最前端
     */
    public boolean isTopActivity(String activityName) {
        boolean isTop = false;
        try {
            ActivityManager am = (ActivityManager) App.getInstance().getSystemService(
                    Context.ACTIVITY_SERVICE);
            // Only the first task is read, and its top activity is matched by prefix; an empty
            // list or any other exception yields false. Since API 21 getRunningTasks may report
            // only the caller's own tasks.
            List<ActivityManager.RunningTaskInfo> infoList = am.getRunningTasks(1);
            String info = infoList.get(0).topActivity.getClassName();
            isTop = info.startsWith(activityName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTop;
    }

    public void playRingtone() {
        try {
            // A sound already playing is not restarted.
            if (soundEnabled && !ringtone.isPlaying()) {
                ringtone.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 本应用进程的 importance 为后台时返回 true
     */
    public boolean isAppInBackground() {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Only exact IMPORTANCE_BACKGROUND counts. Other non-foreground levels such as
                // IMPORTANCE_SERVICE give false, as do a missing process entry and a null list.
                if (appProcess.processName.equals(context.getPackageName())) {
                    return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isScreenOn() {
        boolean result = false;
        try {
            PowerManager pm = (PowerManager) App.getInstance().getSystemService(Context.POWER_SERVICE);
            // False when the PowerManager call fails.
            result = pm.isScreenOn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
