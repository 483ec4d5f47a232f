/*
 * Decides from gravity or accelerometer readings whether the device is lying flat, using
 * hysteresis so the state does not flicker. The constructor picks the gravity sensor if one is
 * present, otherwise the accelerometer. Callers register their listener and pass each event to
 * isFlipEvent, which computes a tilt angle from the three axes and updates the shared flipped
 * flag.
 */
package com.bratera.silentmodetimer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.ui.AppLog;

class FlipDownHelper {
    private SensorManager sensorManager;
    private Sensor sensor;
    private int sensorType;
    private boolean flipped = false;
    private float gravity[] = new float[3];

    FlipDownHelper(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        initSensor();

        gravity[0] = 0;
        gravity[1] = 0;
        gravity[2] = 0;
    }

    /**
     * Enters the flipped state below 10 degrees and leaves it only above 20 degrees. At 15 degrees
     * the previous state is kept.
     */
    private boolean updateFlipState(double tiltAngle){
        if (flipped) {
            if (tiltAngle > 20.0) flipped = false;
        } else {
            if (tiltAngle < 10.0) flipped = true;
        }

        return flipped;
    }

    private double computeTiltAngle(float values[]) {
        double magnitude = Math.sqrt(
                values[0] * values[0] + values[1] * values[1] + values[2] * values[2]);

        // This is the angle between the measured vector and the device z axis. The absolute value
        // makes screen up and screen down both read 0 degrees. If all three values are 0 the
        // result is NaN, both comparisons in updateFlipState fail, and the state stays unchanged.
        double tiltAngle = Math.toDegrees(Math.acos(Math.abs(values[2]) / magnitude));

        return tiltAngle;
    }

    private void initSensor() {
        String sensorTypeMessage;

        if (sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null) {
            sensorType = Sensor.TYPE_GRAVITY;
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            sensorTypeMessage = "Sensor Type: TYPE_GRAVITY";
        } else if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            sensorType = Sensor.TYPE_ACCELEROMETER;
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorTypeMessage = "Sensor Type: TYPE_ACCELEROMETER";
        } else {
            sensorType = -1;
            sensorTypeMessage = "Sensor Type: no sensor";
        }

        AppLog.log("FlipDownHelper", sensorTypeMessage);
    }

    private boolean handleAccelerometer(SensorEvent event) {
        // Low-pass filter factor; 0 means the raw values are used unfiltered.
        final float alpha = 0.0f;

        gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
        gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
        gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];

        return updateFlipState(computeTiltAngle(gravity));
    }

    private boolean handleGravity(SensorEvent event) {
        return updateFlipState(computeTiltAngle(event.values));
    }

    int getSensorType() {
        return sensorType;
    }

    boolean hasSensor() {
        // sensorType is -1 when neither sensor exists, which makes this return false.
        return sensorType > 0;
    }

    boolean isFlipEvent(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                return handleAccelerometer(event);
            case Sensor.TYPE_GRAVITY:
                return handleGravity(event);
        }
        // Events from any other sensor type report true without touching the flip state.
        return true;
    }

    public void register(SensorEventListener listener) {
        // 100000 microseconds requests a sample about every 100 ms.
        sensorManager.registerListener(listener, sensor, 100000);
    }

    void unregister(SensorEventListener listener) {
        sensorManager.unregisterListener(listener);
    }
}
