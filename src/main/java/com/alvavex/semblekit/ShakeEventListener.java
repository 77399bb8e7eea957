/*
 * Each reading is divided by gravity, so a phone at rest measures about 1 on the combined axes. A
 * reading whose length exceeds 2.5 fires the listener. Further strong readings are ignored until
 * more than a second has passed since the last one fired. The time is recorded even when no
 * listener is set.
 */
package com.alvavex.semblekit;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer and reports a shake: an acceleration above SHAKE_THRESHOLD times
 * gravity, at most once per SHAKE_INTERVAL_MS.
 */
public class ShakeEventListener implements SensorEventListener {

    private static final float SHAKE_THRESHOLD = 2.5f;
    private static final long SHAKE_INTERVAL_MS = 1000;

    private OnShakeListener mShakeListener;
    private long mLastShake;

    public interface OnShakeListener {
        void onShake();
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        final float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        final float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        final float z = event.values[2] / SensorManager.GRAVITY_EARTH;

        // Example: x=2, y=1.5, z=1 gives sqrt(4+2.25+1) ≈ 2.69, which is above 2.5.
        if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD) {
            final long now = System.currentTimeMillis();

            // mLastShake starts at 0, so the first strong reading fires at once.
            if (now - mLastShake > SHAKE_INTERVAL_MS) {
                mLastShake = now;

                if (mShakeListener != null) {
                    mShakeListener.onShake();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
