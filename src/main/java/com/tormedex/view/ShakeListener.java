/*
 * Listens to accelerometer events between start and stop and turns each pair of readings into a
 * rough speed. When that speed reaches the threshold, the OnShakeListener is called. Samples
 * closer than 70 ms apart are dropped, and the first reading after start only sets the baseline.
 */
package com.tormedex.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇：监听加速度传感器，晃动够快时通知 OnShakeListener
 */
public class ShakeListener implements SensorEventListener {

    /** 速度阈值（加速度变化量 / 时间） */
    private static final int SPEED_SHRESHOLD = 3000;
    /** 两次检测的最小间隔（毫秒） */
    private static final int UPTATE_INTERVAL_TIME = 70;

    public interface OnShakeListener {
        void onShake();
    }

    private final SensorManager sensorManager;
    private OnShakeListener onShakeListener;
    private float lastX, lastY, lastZ;
    private long lastUpdateTime;

    public ShakeListener(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    public void start() {
        // With no sensor service or no accelerometer, start does nothing.
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            // Resetting the time marks the next sample as the first one, so a position left over
            // from before stop cannot trigger a shake.
            lastUpdateTime = 0;
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = System.currentTimeMillis();
        long interval = now - lastUpdateTime;
        // While lastUpdateTime is 0 the interval is the whole clock value, so the first sample
        // always passes this check.
        if (interval < UPTATE_INTERVAL_TIME) {
            return;
        }
        float x = event.values[0], y = event.values[1], z = event.values[2];
        boolean first = lastUpdateTime == 0;
        float dx = x - lastX, dy = y - lastY, dz = z - lastZ;
        lastUpdateTime = now;
        lastX = x;
        lastY = y;
        lastZ = z;
        // The distance between readings is divided by the elapsed milliseconds and scaled by
        // 10000. A change of 2.5 over 80 ms gives 312.5, below 3000; reaching the threshold needs
        // a change of about 24 over 80 ms.
        double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000;
        if (!first && speed >= SPEED_SHRESHOLD && onShakeListener != null) {
            onShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
