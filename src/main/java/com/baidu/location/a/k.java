/*
 * Tracks the device's pressure and rotation-vector sensors through one shared listener, exposing
 * pressure, altitude derived from it, and a compass azimuth. b() registers listeners according to
 * the rotation and pressure flags, and c() removes them. d() starts pressure sampling by itself,
 * at most once a minute unless averaging is on. onSensorChanged updates the latest values and,
 * when averaging, buckets pressure readings by wall-clock second. e() and f() turn those readings
 * into a single value, with f() emptying the buckets on each call.
 */
package com.baidu.location.a;

import android.annotation.SuppressLint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class k implements SensorEventListener {

    static k instance;

    /**
     * When true, pressure readings are kept per second and e() returns their average.
     */
    boolean averagingEnabled;

    /**
     * Double.MIN_VALUE until the first pressure reading arrives.
     */
    private double altitude;

    private boolean pressureEnabled;

    /**
     * Set only in the constructor, from whether a pressure sensor exists.
     */
    private boolean sensorAvailable;

    private float pressure;

    private long lastScanTime;

    boolean sensorListening;

    private long lastPressureTime;

    SensorManager sensorManager;

    private float azimuth;

    private boolean rotationEnabled;

    private float[] rotationVector;

    private float[] pressureValues;

    /**
     * Keyed by whole seconds of each reading's wall-clock timestamp.
     */
    private Map<Integer, List<Float>> pressureHistory;

    /**
     * Set by b() when it acted and cleared by c(); it keeps each of them from repeating.
     */
    private boolean registered;


    /**
     * Sensor type 6 is Sensor.TYPE_PRESSURE. Any failure while fetching the manager leaves
     * pressure marked unavailable.
     */
    private k() {
        this.altitude = Double.MIN_VALUE;
        this.rotationEnabled = false;
        this.averagingEnabled = false;
        this.pressureEnabled = false;
        this.sensorAvailable = false;
        this.pressure = 0.0f;

        this.lastPressureTime = 0;
        this.pressureHistory = new ConcurrentHashMap<>();
        this.registered = false;
        lastScanTime = 0;
        this.sensorListening = false;
        try {
            if (this.sensorManager == null) {
                this.sensorManager = (SensorManager) com.baidu.location.f.getServiceContext().getSystemService("sensor");
            }
            if (this.sensorManager.getDefaultSensor(6) != null) {
                this.sensorAvailable = true;
            }
        } catch (Exception e) {
            this.sensorAvailable = false;
        }
    }


    /**
     * Registers the singleton for pressure at rate 3, SENSOR_DELAY_NORMAL, unless it is already
     * listening. With averaging off, it also posts an OooO task for this listener 2 s later on the
     * com.baidu.location.c.a handler. After c() the manager is null, so nothing happens until b()
     * fetches it again.
     */
    private void registerPressureListener() {

        if (this.sensorManager != null) {
            Sensor defaultSensor = this.sensorManager.getDefaultSensor(6);
            if (defaultSensor != null && !this.sensorListening) {
                this.sensorManager.registerListener(instance, defaultSensor, 3);
                this.sensorListening = true;
            }

            if (!this.averagingEnabled) {
                com.baidu.location.c.a.a().postDelayed(new OooO(this), 2000L);
            }
        }
    }

    /**
     * Locks on the class, so concurrent first calls create one instance.
     */
    public static synchronized k a() {
        k sensorListener;
        synchronized (k.class) {
            if (instance == null) {
                instance = new k();
            }

            sensorListener = instance;
        }
        return sensorListener;
    }

    public void a(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    /**
     * Does nothing when neither rotation nor pressure is enabled, leaving registered false so that
     * a later call can retry. Type 11 is Sensor.TYPE_ROTATION_VECTOR.
     */
    public synchronized void b() {
        if (this.registered) {
            return;
        }
        if (this.rotationEnabled || this.pressureEnabled) {
            if (this.sensorManager == null) {
                this.sensorManager = (SensorManager) com.baidu.location.f.getServiceContext().getSystemService("sensor");
            }

            if (this.sensorManager != null) {
                Sensor defaultSensor = this.sensorManager.getDefaultSensor(11);
                if (defaultSensor != null && this.rotationEnabled) {
                    this.sensorManager.registerListener(this, defaultSensor, 3);
                }

                Sensor defaultSensor2 = this.sensorManager.getDefaultSensor(6);
                if (defaultSensor2 != null && this.pressureEnabled) {
                    this.sensorManager.registerListener(this, defaultSensor2, 3);
                    this.sensorListening = true;
                }
            }

            this.registered = true;
        }
    }

    public void b(boolean enabled) {
    }

    /**
     * unregisterListener(this) removes every sensor this listener holds, pressure included. The
     * manager is then dropped and the current pressure and buffered readings are reset.
     */
    public synchronized void c() {
        if (!this.registered) {
            return;
        }
        if (this.sensorManager != null) {
            this.sensorManager.unregisterListener(this);
            this.sensorManager = null;
            this.sensorListening = false;
        }
        this.registered = false;
        this.pressure = 0.0F;
        this.pressureHistory.clear();
    }

    /**
     * Rate-limited when averaging is off: a call 30 s after the last one is ignored, and a call 61
     * s after registers again.
     */
    public void d() {
        if (!this.pressureEnabled && this.sensorAvailable && (this.averagingEnabled || System.currentTimeMillis() - this.lastScanTime > 60000L)) {
            this.lastScanTime = System.currentTimeMillis();
            registerPressureListener();
        }
    }

    /**
     * Returns 0 until a reading has arrived. With averaging on, it delegates to f(), which also
     * empties the buffer.
     */
    public float e() {
        if (this.sensorAvailable && this.lastPressureTime > 0L) {
            if (this.averagingEnabled) {
                return f();
            }
            float currentPressure = this.pressure;
            if (currentPressure > 0.0F) {
                return currentPressure;
            }
        }
        return 0.0F;
    }

    // average of the readings collected during the most recent second
    public float f() {
        // Only the highest second key counts, and the whole history is then cleared, so each call
        // consumes the buffer. For example, keys 1000 → [1012.0, 1012.4] and 1001 → [1013.0] give
        // 1013.0. Any exception yields 0.
        float average = 0.0F;
        try {
            synchronized (this) {
                if (this.sensorAvailable && this.lastPressureTime > 0L && this.pressureHistory.size() > 0) {
                    int latestSecond = 0;
                    for (Integer second : this.pressureHistory.keySet()) {
                        if (second.intValue() > latestSecond) {
                            latestSecond = second;
                        }
                    }
                    if (this.pressureHistory.get(latestSecond) != null) {
                        List<Float> readings = this.pressureHistory.get(latestSecond);
                        Iterator<Float> iterator = readings.iterator();
                        float sum = 0.0F;
                        while (iterator.hasNext()) {
                            sum += iterator.next().floatValue();
                        }
                        average = sum / readings.size();
                    }
                }
                this.pressureHistory.clear();
            }
        } catch (Exception e) {
        }
        return average;
    }

    public boolean g() {
        return this.rotationEnabled;
    }

    public boolean h() {
        return this.pressureEnabled;
    }

    public float i() {
        return this.azimuth;
    }

    public double j() {
        return this.altitude;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onSensorChanged(SensorEvent event) {

        int type = event.sensor.getType();
        if (type == 6) {
            try {
                this.pressureValues = event.values.clone();
                this.pressure = this.pressureValues[0];
                this.lastPressureTime = System.currentTimeMillis();
                if (this.averagingEnabled) {
                    // Readings are grouped by whole second; a reading taken at 5,400 ms goes to
                    // key 5.
                    int secTime = (int) (this.lastPressureTime / 1000L);
                    if (this.pressureHistory.get(secTime) == null) {
                        this.pressureHistory.put(secTime, new ArrayList<>());
                    }
                    this.pressureHistory.get(secTime).add(this.pressure);
                }

                // 1013.25 hPa is the standard sea-level pressure, so the altitude is measured
                // relative to it.
                this.altitude = SensorManager.getAltitude(1013.25F, this.pressureValues[0]);
            } catch (Exception exp) {
            }
        } else if (type == 11) {
            this.rotationVector = event.values.clone();
            float[] rotationMatrix = new float[9];
            try {
                SensorManager.getRotationMatrixFromVector(rotationMatrix, this.rotationVector);
                float[] orientationValues = new float[3];
                SensorManager.getOrientation(rotationMatrix, orientationValues);
                // Azimuth in degrees is moved into [0, 360) and floored; for example, -90.4
                // becomes 269.6 and then 269.
                this.azimuth = (float) Math.toDegrees(orientationValues[0]);
                if (this.azimuth < 0.0f) {
                    this.azimuth += 360.0f;
                }
                this.azimuth = (float) Math.floor(this.azimuth);
            } catch (Exception exp) {
                // A failed conversion reports 0 degrees.
                this.azimuth = 0.0f;

            }
        }
    }
}
