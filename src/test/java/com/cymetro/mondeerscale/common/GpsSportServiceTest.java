package com.cymetro.mondeerscale.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppTestRunner;
import com.cymetro.mondeerscale.sql.DatabaseHelper;
import com.cymetro.mondeerscale.util.SettingsStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(AppTestRunner.class)
public class GpsSportServiceTest {
    private ServiceController<GpsSportService> controller;
    private GpsSportService service;
    private final List<Location> accepted = new ArrayList<>();
    private final List<Location> rejected = new ArrayList<>();
    private Sensor accelerometer;

    @Before
    public void setUp() {
        SettingsStore.getInstance().setLoginUserId("20001");
        SettingsStore.getInstance().setGpsGoal(100000);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) App.getInstance().getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
    }

    @After
    public void tearDown() {
        controller.destroy();
        DatabaseHelper.close();
    }

    private void startService() {
        shadowOf(App.getInstance()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildService(GpsSportService.class).create().startCommand(0, 1);
        service = controller.get();
        service.setLocationListener(new GpsSportService.LocationListener() {
            @Override
            public void onLocationUpdate(Location location) {
                accepted.add(location);
            }

            @Override
            public void onLocationRejected(Location location) {
                rejected.add(location);
            }
        });
    }

    /** A fix of the GPS provider, 5 s after the last one (the provider's scan span). */
    private void fix(double lat, float accuracy) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(113.95);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void accelerate(float z, int samples) {
        SensorManager sm = (SensorManager) App.getInstance().getSystemService(Context.SENSOR_SERVICE);
        for (int i = 0; i < samples; i++) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0, 0, z}).build());
        }
    }

    /**
     * Fixes the run keeps or drops: a first fix must be within 1000 m, later ones within 75 m; a
     * repeated point is dropped; while the phone lies still (32 calm accelerometer samples) slow
     * fixes are dropped and add no distance, and one shake lets them through again.
     */
    @Test
    public void fixFilter() {
        startService();
        fix(22.5400, 1500);
        fix(22.5400, 500);          // first point
        fix(22.5400, 20);           // same point
        fix(22.5402, 100);          // 22 m, not precise enough
        fix(22.5402, 20);
        assertEquals(2, accepted.size());
        assertEquals(3, rejected.size());
        assertEquals(22.2, service.getTotalDistance(), 0.5);

        accelerate(SensorManager.STANDARD_GRAVITY, 32);
        fix(22.5403, 20);           // 11 m of drift while lying still
        assertEquals(2, accepted.size());
        assertEquals(22.2, service.getTotalDistance(), 0.5);

        accelerate(SensorManager.STANDARD_GRAVITY + 3, 1);
        fix(22.5404, 20);
        assertEquals(3, accepted.size());
        assertEquals(44.5, service.getTotalDistance(), 0.5);
    }

    /**
     * With Google Play services installed the fixes come through Google's fused provider; a fix
     * counts as GPS when it is within 20 m or satellites are used in the fix.
     */
    @Test
    public void googleLocationWhenPlayServicesInstalled() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(App.getInstance().getPackageManager()).installPackage(gms);
        startService();
        fix(22.5400, 10);
        fix(22.5401, 40);           // no satellite in use: not a GPS fix
        assertEquals(1, accepted.size());
        assertEquals(1, rejected.size());

        shadowOf((LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE)).simulateGnssStatus(
                new GnssStatus.Builder().addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 30, 45, 90, true, true, true, false, 0, false, 0).build());
        fix(22.5402, 40);
        assertEquals(2, accepted.size());
        assertEquals(22.2, service.getTotalDistance(), 0.5);
    }
}
