/*
 * Holds one parsed row of the vehicle table as five immutable strings, set once in the constructor
 * and read only through getters.
 */
package com.selmeria.auto.data;

/**
 * One row of the vehicle-limit table: type (重型/轻型), vehicle model, engine model, maximum
 * power and the smoke limit (m-1). SelectActivity and its adapter read it.
 */
public class VehicleRecord {
    private final String type;
    private final String vehicleModel;
    private final String engineModel;
    private final String maxPower;
    /**
     * Kept as the text read from the table; no numeric parsing happens here.
     */
    private final String limitValue;

    public VehicleRecord(String type, String vehicleModel, String engineModel, String maxPower, String limitValue) {
        this.type = type;
        this.vehicleModel = vehicleModel;
        this.engineModel = engineModel;
        this.maxPower = maxPower;
        this.limitValue = limitValue;
    }

    /**
     * VehicleQuery.search compares this with equals, so case and spacing must match exactly.
     */
    public String getType() {
        return type;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public String getEngineModel() {
        return engineModel;
    }

    public String getMaxPower() {
        return maxPower;
    }

    public String getLimitValue() {
        return limitValue;
    }
}
