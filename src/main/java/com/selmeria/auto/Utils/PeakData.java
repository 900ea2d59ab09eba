/*
 * Mutable holder for one peak: its value, time, drift, low-light flag and engine speed.
 */
package com.selmeria.auto.Utils;

public class PeakData {
    /**
     * Each boxed field starts non-null, so its getter returns null only after a setter is given
     * null.
     */
    private Float peak=0F;
    private Long peakTime=0L;
    private Float drift=0F;
    private Boolean lowLight=false;
    private int engineSpeed=0;
    public Float getDrift() {
        return drift;
    }
    /**
     * Returns the boxed value, so unboxing it throws NullPointerException if setLowLight(null) was
     * called.
     */
    public Boolean isLowLight() {
        return lowLight;
    }

    public Float getPeak() {
        return peak;
    }

    public Long getPeakTime() {
        return peakTime;
    }

    public int getEngineSpeed() {return engineSpeed;}


    public void setDrift(Float drift) {
        this.drift = drift;
    }

    public void setLowLight(Boolean lowLight) {
        this.lowLight = lowLight;
    }

    public void setPeak(Float peak) {
        this.peak = peak;
    }

    public void setPeakTime(Long peakTime) {
        this.peakTime = peakTime;
    }

    public void setEngineSpeed(int engineSpeed) {
        this.engineSpeed = engineSpeed;
    }

    @Override
    public String toString() {
        // engineSpeed is left out of this text.
        return "{" +
                "Peak:" + peak +
                ", peakTime:" + peakTime +
                ", Drift:"+drift+
                ", lowLight:"+lowLight+
                '}';
    }


}
