/*
 * Watches the accelerometer from construction onward and calls the registered OnShakeListener when
 * the reading changes fast enough. Samples closer than 70 ms to the last accepted one are skipped.
 * stop unregisters the listener from the sensor.
 */
package com.zenlaro.TV_Chaser.shaker;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports a shake of the device: the accelerometer reading changing fast enough between two samples.
 */
public class ShakeListener implements SensorEventListener {
	private static final int SPEED_THRESHOLD = 3000;
	private static final int UPDATE_INTERVAL_TIME = 70;
	private SensorManager m_sensor_manager;
	private OnShakeListener m_listener;
	private float m_last_x, m_last_y, m_last_z;
	private long m_last_time;

	public ShakeListener(Context c) {
		m_sensor_manager = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = m_sensor_manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Without an accelerometer nothing is registered, and no shake is ever reported.
		if (sensor != null)
			m_sensor_manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		m_sensor_manager.unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		m_listener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		long dt = now - m_last_time;
		if (dt < UPDATE_INTERVAL_TIME)
			return;
		// Only accepted samples move the time and the reference values, so skipped samples do not
		// shrink dt.
		m_last_time = now;
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float dx = x - m_last_x, dy = y - m_last_y, dz = z - m_last_z;
		m_last_x = x;
		m_last_y = y;
		m_last_z = z;
		// Divides the length of the change by dt in ms, then multiplies by 10000. A change of 25
		// over 80 ms gives 3125, which is at or over 3000, so it counts as a shake.
		double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / dt * 10000;
		if (speed >= SPEED_THRESHOLD && m_listener != null)
			m_listener.onShake();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
