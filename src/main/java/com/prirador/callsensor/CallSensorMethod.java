/*
 * Tracks the device's compass heading in degrees by combining accelerometer and magnetic-field
 * readings. A caller gets the shared instance from Instance(), calls init with an Activity to look
 * up the sensors, then onResume to start events and onPause or destroy to stop them. Each event
 * stores the latest reading for its sensor and recomputes the heading that getMagneticAngle
 * returns. Until both sensors have given a usable reading the heading keeps the 720 sentinel.
 */
package com.prirador.callsensor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class CallSensorMethod implements SensorEventListener {

	private static CallSensorMethod ms_CallSensorInstance = null;
	private Context unityContext;
	private AlertDialog.Builder alert;
	private Activity unityActivity;

	SensorManager m_sensorMgr = null;
	Sensor m_magnetic = null;
	Sensor m_accelerometer = null;
	
	/**
	 * 720 lies outside the -180..180 degree range that calculateOrientation can produce, so it is
	 * never mistaken for a real heading.
	 */
	public static float MagneticAngleInvalidValue = 720.0f;
	public float m_curMagneticAngle = MagneticAngleInvalidValue;
	private float[] m_accelerometerValues = new float[3];
	private float[] m_magneticFieldValues = new float[3];
	

	public static CallSensorMethod Instance() {
		if (ms_CallSensorInstance == null) {
			ms_CallSensorInstance = new CallSensorMethod();
		}
		Log.i("CallSensorMethod ", "Instance");
		return ms_CallSensorInstance;
	}

	public static void DestroyInstance() {
		if (ms_CallSensorInstance != null) {
			ms_CallSensorInstance = new CallSensorMethod();
		}
		ms_CallSensorInstance = null;
	}

	/**
	 * Looks up the service and sensors only while m_sensorMgr is null, so repeated init calls
	 * reuse them; after destroy clears the field, the next init looks them up again.
	 */
	private boolean initSensor() {
		if (m_sensorMgr == null) {
			m_sensorMgr = (SensorManager) unityContext.getSystemService(Activity.SENSOR_SERVICE);
			m_magnetic = m_sensorMgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			m_accelerometer = m_sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		return true;
	}

	public void destroy() {
		onPause();
		m_sensorMgr = null;
		m_magnetic = null;
		m_accelerometer = null;
	}

	public boolean init(Context context) {
		if (context != null) {
			this.unityContext = context.getApplicationContext();
		} else {
			Log.i("CallSensorMethod ", "context == null");
			return false;
		}
		// The cast throws ClassCastException unless the caller passes an Activity; the application
		// context kept above is what initSensor uses for the service lookup.
		this.unityActivity = (Activity) context;

		initSensor();
		return true;
	}
	
	public float getMagneticAngle(){
		return m_curMagneticAngle;
	}
	
	public boolean isCurMagneticAngelInvalid(){
		if(m_curMagneticAngle == MagneticAngleInvalidValue){
			return true;
		}
		return false;
	}

	private void calculateOrientation() {
		float[] values = new float[3];
		float[] R = new float[9];

		// Until both sensors give a usable reading there is no matrix, and the angle stays as it is.
		if (!SensorManager.getRotationMatrix(R, null, m_accelerometerValues, m_magneticFieldValues)) {
			return;
		}
		SensorManager.getOrientation(R, values);

		// Azimuth arrives in radians from -pi to pi; for example, pi/2 becomes 90 degrees.
		values[0] = (float) Math.toDegrees(values[0]);
		
		m_curMagneticAngle = values[0];
	}

	/**
	 * Needs init first, because m_sensorMgr is null before it and again after destroy.
	 */
	public void onResume() {
		boolean rs = m_sensorMgr.registerListener(this, m_magnetic, SensorManager.SENSOR_DELAY_UI);
		Log.i("CallSensorMethod ", "onResume" + (rs?"true":"false"));
		rs = m_sensorMgr.registerListener(this, m_accelerometer, SensorManager.SENSOR_DELAY_GAME);
		Log.i("CallSensorMethod ", "onResume" + (rs?"true":"false"));
	}

	public void onPause() {
		m_sensorMgr.unregisterListener(this);
	}

	public void Test() {
		Log.i("CallSensorMethod ", "Test");
		Log.i("CallSensorMethod ", (m_sensorMgr == null)?"true":"false");
		Log.i("CallSensorMethod ", (m_accelerometer == null)?"true":"false");
		Log.i("CallSensorMethod ", (m_magnetic == null)?"true":"false");
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			m_magneticFieldValues = event.values.clone();
		}
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			m_accelerometerValues = event.values.clone();
		}

		// Runs on every event from either sensor, pairing the new reading with the other sensor's
		// last stored one.
		calculateOrientation();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
}
