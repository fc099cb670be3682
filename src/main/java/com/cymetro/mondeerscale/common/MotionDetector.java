/*
 * Decides whether the phone is lying still by using the accelerometer. Each reading shifts one bit
 * into motionBits: 1 when the acceleration magnitude is more than 1 m/s² away from standard
 * gravity, otherwise 0. isMotionless is true only when all bits are zero, a reading came within 10
 * s, and registration succeeded. close unregisters the listener.
 */
package com.cymetro.mondeerscale.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.cymetro.mondeerscale.util.DataFormatUtils;
import com.cymetro.mondeerscale.util.Logger;

import java.io.Closeable;

public class MotionDetector implements SensorEventListener, Closeable {
	private final SensorManager sensorManager;
	private final Sensor accelerometer;
	private float accelX;
	private float accelY;
	private float accelZ;
	private boolean registered = false;
	/**
	 * -1 until the first reading arrives.
	 */
	private long lastChangeTime = -1;
	/**
	 * Holds the last 32 samples with the newest in the lowest bit; before 32 readings, the initial
	 * zero bits count as still.
	 */
	private int motionBits = 0;
	
	public MotionDetector(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if(accelerometer != null){
            registered = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
	}
	
	public boolean isMotionless() {
		//超过10秒没有新的传感器数据时不判断为静止
		if (lastChangeTime == -1 || System.currentTimeMillis() - lastChangeTime > 10000 ){
			Logger.wSensor("上次值改变时长大于10秒，sensor可能被关闭了~，直接返回false");
			return false;
		}
		
		// Masking with ~0 keeps every bit, so this is simply motionBits == 0.
		boolean zero = ((motionBits & ~0) == 0);
		
		Logger.wSensor(DataFormatUtils.toGroupedBinary(motionBits),"is Motionless："+zero); 
		// If registration failed, this never reports stillness.
		return zero && registered;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) { 
            accelX = event.values[SensorManager.DATA_X];
            accelY = event.values[SensorManager.DATA_Y];
            accelZ = event.values[SensorManager.DATA_Z];
            double g = SensorManager.STANDARD_GRAVITY;
            double magnitude = Math.sqrt(accelX*accelX+accelY*accelY+accelZ*accelZ);
            // E.g. a resting phone reads about 9.81, giving a delta near 0 and a 0 bit; a reading
            // of 11.2 gives about 1.39 and a 1 bit.
            double delta = Math.abs(magnitude - g);
            final double DELTA_LIMIT = 1;
            //超出阈值认为是运动，否则就是静止
            motionBits <<= 1;
            if (delta > DELTA_LIMIT){
            	motionBits |= 1;
            }
            lastChangeTime = System.currentTimeMillis();
        }
	}

	@Override
	public void close() {
		sensorManager.unregisterListener(this);
	}
}
