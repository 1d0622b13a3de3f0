/*
 * Turns accelerometer samples into steps: a magnitude under LOW arms the detector, the next one
 * over HIGH counts a step and disarms it, and a swing within MIN_STEP_NS of the last counted step
 * is dropped. CURRENT_SETP is static, so every instance adds to one total.
 */
package com.oblarel.NewCloudApp.stepcounter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Counts a step each time the acceleration's magnitude swings from below LOW to above HIGH, and
 * stores the count as "CURRENT_SETP" in "setp_shared_preferences", where the service reads it.
 */
public class StepDetector implements SensorEventListener {
    public static int CURRENT_SETP = 0;
    // m/s²: a phone lying still reads about 9.8, walking swings between about 7 and 14.
    private static final float LOW = 8.5f, HIGH = 11.5f;
    // Swings closer together than this are one step: nobody walks faster.
    private static final long MIN_STEP_NS = 200000000L;
    private final Context context;
    private boolean wasLow = false;
    /**
     * Starting one gap back lets a first step at timestamp 0 pass: 0 − (−200 ms) = 200 ms.
     */
    private long lastStepTime = -MIN_STEP_NS;

    public StepDetector(Context context) {
        this.context = context;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        double magnitude = Math.sqrt(x * x + y * y + z * z);
        if (magnitude < LOW) {
            wasLow = true;
        } else if (magnitude > HIGH && wasLow) {
            wasLow = false;
            // Peaks 100 ms apart count once, while peaks 500 ms apart each count; a dropped swing
            // is still disarmed, so the magnitude must dip under LOW again before the next step.
            if (event.timestamp - lastStepTime >= MIN_STEP_NS) {
                lastStepTime = event.timestamp;
                CURRENT_SETP++;
                context.getSharedPreferences("setp_shared_preferences", Context.MODE_PRIVATE)
                        .edit().putInt("CURRENT_SETP", CURRENT_SETP).commit();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
