/*
 * Holds a mutable latitude and longitude pair and compares points by value. equals and hashCode
 * both read the two coordinates, so a point kept in a hash-based collection must not be changed
 * through its setters while it is stored.
 */
package com.baidu.platform.comapi.geo;

public class GeoPoint {

    private double latitude;
    private double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * 获取纬度坐标
     *
     * @return {double} 纬度坐标
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * 设置纬度坐标
     *
     * @param latitude 纬度坐标
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * 获取经度坐标
     *
     * @return {double} 经度坐标
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * 设置经度坐标
     *
     * @param longitude 经度坐标
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // Requires the exact class, so an instance of any subclass is never equal to a GeoPoint.
        if (!(o.getClass() == GeoPoint.class)) {
            return false;
        }
        // Uses == on the doubles: 0.0 and -0.0 match, while a NaN coordinate makes the point
        // unequal even to itself.
        return this.latitude == ((GeoPoint) o).latitude &&
                this.longitude == ((GeoPoint) o).longitude;
    }

    @Override
    public int hashCode() {
        // Adding 0.0 turns -0.0 into 0.0, which equals() takes as the same coordinate.
        return 31 * Double.valueOf(latitude + 0.0).hashCode() + Double.valueOf(longitude + 0.0).hashCode();
    }

    @Override
    public String toString() {
        return "GeoPoint: Latitude: " + latitude + ", Longitude: " + longitude;
    }
}
