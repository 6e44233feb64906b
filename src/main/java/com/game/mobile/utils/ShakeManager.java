/*
 * Listens to the accelerometer; each shake (at most one a second) tells the listener to show or
 * hide, alternately, starting with show.
 */
package com.game.mobile.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeManager implements SensorEventListener {
    /**
     * Compared with the full acceleration magnitude in m/s², gravity included. A phone at rest
     * reads about 9.8, so only a sharp motion passes.
     */
    private static final float SHAKE_THRESHOLD = 25f;
    private static final long SHAKE_INTERVAL = 1000;
    private ShakeListener listener;
    private long lastShakeTime;
    private boolean show;

    /**
     * Registers with the accelerometer right away, so readings arrive before any listener is set.
     */
    public ShakeManager(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void setShakeListener(ShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        long now = System.currentTimeMillis();
        // Example: a reading of (20, 10, 15) gives sqrt(725) ≈ 26.9, which is over 25.
        // lastShakeTime starts at 0, so the first strong reading always passes the one-second
        // gate.
        if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL) {
            lastShakeTime = now;
            // The state flips even when no listener is set, so a shake before setShakeListener
            // shifts the later show/hide order.
            show = !show;
            if (listener != null) {
                listener.onShake(show);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface ShakeListener {
        void onShake(boolean showOrHide);
    }
}
