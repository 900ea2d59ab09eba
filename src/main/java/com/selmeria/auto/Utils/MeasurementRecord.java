package com.selmeria.auto.Utils;

/**
 * Holds a reading and the status code of the frame it came from. The reading is 0 until set.
 */
public class MeasurementRecord {
    private float reading = 0;
    private String status;

    public float getReading() {
        return reading;
    }

    public String getStatus() {
        return status;
    }

    public void setReading(float reading) {
        this.reading = reading;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
