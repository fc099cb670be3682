package com.cymetro.mondeerscale.activity.gps;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.SettingsFlow;
import com.cymetro.mondeerscale.activity.MainActivity;
import com.cymetro.mondeerscale.common.GpsSportService;
import com.cymetro.mondeerscale.util.SettingsStore;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Drives a GPS run the way the user does: MainActivity on its GPS tab, the start button slid
 * right, fixes from Android's GPS provider every 5 s, the pause/stop slider slid left or right.
 * MainActivity is reached the app's way: launcher, scale home, settings hub, home mode.
 */
public final class GpsRun {
    public final MainActivity main;
    public ServiceController<GpsSportService> service;
    private final Application app = App.getInstance();
    public double lat = 22.5400, lng = 113.9500;
    private static int runs;

    private GpsRun(MainActivity main) {
        this.main = main;
    }

    /** A logged-in 60 kg user with a GPS goal, opening the main screen in GPS mode. */
    public static GpsRun openGpsTab(int goalMetres) {
        return openMain(1, goalMetres);
    }

    /** The same, choosing the given home mode (1 phone: GPS tab, 2 wristband: device tab). */
    public static GpsRun openMain(int mode, int goalMetres) {
        SettingsStore store = SettingsStore.getInstance();
        // The database outlives each test (DatabaseHelper keeps the first test's context), so
        // every run is a user of its own (an id the app reads as an int, as the server's are).
        store.setLoginUserId(String.valueOf(300000 + ++runs));
        store.setGpsGoal(goalMetres);
        App.getInstance().clearUserProfile();
        App.getInstance().getUserProfile().setWeight(60);
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GpsRun run = new GpsRun(SettingsFlow.openMain(SettingsFlow.startLoggedIn(), mode == 1
                ? R.id.ll_phone_mode_setting_main_activity : R.id.ll_wristband_mode_setting_main_activity).get());
        idle(0);
        return run;
    }

    public static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public View view(int id) {
        return main.findViewById(id);
    }

    /** Slides the start button right and lets the service the app starts come up and bind. */
    public GpsSportService slideStart() {
        service = Robolectric.buildService(GpsSportService.class);
        GpsSportService svc = service.get();
        ComponentName name = new ComponentName(app, GpsSportService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, GpsSportService.class), name, svc.onBind(null));
        View start = view(R.id.gps_sport_start);
        drag(start, 10, start.getWidth() * 0.8f, start.getHeight() / 2f);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the slide starts the GPS service", started);
        service.withIntent(started).create().startCommand(0, 1);
        idle(0);
        return svc;
    }

    /** Slides the pause/stop slider to the right (stop) or left (pause / continue). */
    public void slideStop(boolean right) {
        View slider = view(R.id.lrsv_slider);
        View bar = (View) slider.getParent();
        float x = slider.getLeft() + slider.getWidth() / 2f;
        drag(bar, x, right ? bar.getWidth() - 5 : 5, slider.getTop() + slider.getHeight() / 2f);
        idle(1); // the slider springs back after a second
    }

    /**
     * One fix of the GPS provider, moved north by dLat degrees (0.0002 is 22.2 m), 5 s after the last one
     * by the looper clock and a little over a second by the wall clock, which the service and its
     * stopwatch read.
     */
    public void fix(double dLat, float accuracy) {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle(5);
        lat += dLat;
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
        idle(0);
    }

    /** A quick drag of the finger across the view, in ten moves. */
    public static void drag(View v, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
