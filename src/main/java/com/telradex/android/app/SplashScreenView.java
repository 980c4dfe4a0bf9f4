/*
 * An ImageView that picks a portrait or landscape image from the first sensor event it receives
 * and reports the choice to an optional listener. Only the first onSensorChanged call acts: it
 * unregisters the listener, sets initialized, and later events are ignored. The resource ids and
 * listener should be set before that event arrives.
 */
package com.telradex.android.app;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SplashScreenView extends ImageView implements SensorEventListener {
    int portraitResourceId;
    int landscapeResourceId;
    private boolean initialized = false;
    private boolean listening = false;
    private SensorManager sensorManager;
    private Sensor sensor;
    private boolean landscape;
    private OnStartedListener onStartedListener;

    public SplashScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SplashScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStartedListener(OnStartedListener onStartedListener) {
        this.onStartedListener = onStartedListener;
    }

    public void setPortraitResourceId(int portraitResourceId) {
        this.portraitResourceId = portraitResourceId;
    }

    public void setLandscapeResourceId(int landscapeResourceId) {
        this.landscapeResourceId = landscapeResourceId;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onSensorChanged(SensorEvent event) {
        if(!initialized) {
            unregisterSensor();
            initialized = true;
            // Landscape is chosen when the second value's magnitude is below the third's. For
            // example, values 0, 2.0 and 9.5 give 2.0 < 9.5, so the landscape image is used.
            landscape = Math.abs(event.values[1]) < Math.abs(event.values[2]);
            setImageResource(landscape ? landscapeResourceId : portraitResourceId);
            if(onStartedListener != null) {
                onStartedListener.onStarted(this, landscape);
            }
        }
    }

    private void unregisterSensor() {
        if(sensor != null) {
            sensorManager.unregisterListener(this, sensor);
            sensor = null;
        }
    }

    public static interface OnStartedListener {
        void onStarted(SplashScreenView view, boolean landscape);
    }
}
