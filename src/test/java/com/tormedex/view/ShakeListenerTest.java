/*
 * Feeds accelerometer events into ShakeListener through Robolectric's shadow sensor manager and
 * counts its onShake calls. The accelerometer is added to the shadow before the listener is built;
 * after start the events reach the listener, and after stop it must no longer be registered.
 */
package com.tormedex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class ShakeListenerTest {

    int shakes;

    /**
     * Each event is sent 80 ms after the call begins, so the listener sees real time pass between
     * readings; only x changes, y stays 0 and z holds about 9.8.
     */
    void move(ShadowSensorManager sensors, Sensor sensor, float x) throws InterruptedException {
        Thread.sleep(80);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[]{x, 0f, 9.8f}).build());
    }

    @Test
    public void aFastSwingIsAShakeAStillPhoneIsNot() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        ShakeListener shake = new ShakeListener(context);
        shake.setOnShakeListener(new ShakeListener.OnShakeListener() {
            @Override
            public void onShake() {
                shakes++;
            }
        });
        shake.start();
        // Moving x from 0 to 1 is too small to count, while a jump to 80 within one 80 ms step
        // gives exactly one shake.
        move(sensors, accelerometer, 0f);
        move(sensors, accelerometer, 1f);
        assertEquals("a small tilt", 0, shakes);
        move(sensors, accelerometer, 80f);
        assertEquals(1, shakes);

        shake.stop();
        // After stop the sensor manager no longer holds the listener, so later events cannot reach
        // it.
        assertFalse(sensors.hasListener(shake));
    }
}
