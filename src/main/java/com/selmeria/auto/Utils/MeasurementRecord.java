package com.selmeria.auto.Utils;

/**
 * Holds a named reading. The reading is 0 until set.
 */
public class MeasurementRecord {
    private float reading = 0;
    private String name;

    public float getReading() {
        return reading;
    }

    public String getName() {
        return name;
    }

    public void setReading(float reading) {
        this.reading = reading;
    }

    public void setName(String name) {
        this.name = name;
    }

}
