package bll;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Calls its OnShakeListener when the accelerometer reads more than SHAKE_THRESHOLD times gravity.
 * At rest the reading is gravity alone, one time.
 */
public class ShakeEventListener implements SensorEventListener {
    private static final double SHAKE_THRESHOLD = 2.5;
    private OnShakeListener mShakeListener;

    public void setOnShakeListener(OnShakeListener listener) {
        mShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        if (gForce > SHAKE_THRESHOLD) {
            mShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
