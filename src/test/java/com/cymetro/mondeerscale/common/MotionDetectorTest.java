package com.cymetro.mondeerscale.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(AppTestRunner.class)
public class MotionDetectorTest {

    private static void sample(Sensor sensor, float x, float y, float z) {
        SensorManager sm = (SensorManager) App.getInstance().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[]{x, y, z}).build());
    }

    /**
     * Still only after 32 samples in a row within 1 m/s² of gravity, whichever way the phone
     * lies; one shake starts the count again; no samples, no accelerometer or a closed detector
     * never report stillness.
     */
    @Test
    public void stillAfterThirtyTwoCalmSamples() {
        assertFalse(new MotionDetector(App.getInstance()).isMotionless());   // no accelerometer

        SensorManager sm = (SensorManager) App.getInstance().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
        MotionDetector detector = new MotionDetector(App.getInstance());
        assertFalse(detector.isMotionless());                                  // no sample yet

        sample(accelerometer, 0, 0, 12f);                                       // a shake
        for (int i = 0; i < 31; i++) sample(accelerometer, 6f, 0, 7.7f);        // |g| = 9.76, tilted
        assertFalse(detector.isMotionless());
        sample(accelerometer, 0, 9.5f, 0);
        assertTrue(detector.isMotionless());

        sample(accelerometer, 0, 0, 8.5f);                                      // 1.3 off gravity
        assertFalse(detector.isMotionless());

        detector.close();
        assertFalse(shadowOf(sm).hasListener(detector));
    }
}
