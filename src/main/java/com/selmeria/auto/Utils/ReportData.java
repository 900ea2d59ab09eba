/*
 * Holds one report as mutable fields: test settings, the result and remark, vehicle details, the
 * meter serial and code, photos, peaks and a map of extra strings. Each field has a plain getter
 * and, apart from extras, a plain setter; none checks or converts its value, so null or
 * out-of-range values are stored as given. Defaults are set on the fields themselves, so a new
 * instance can be read before any setter is called. extras has no setter, so callers fill it
 * through the map that getExtras returns.
 */
package com.selmeria.auto.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportData {
    /**
     * Stored independently of photos: changing one does not update the other.
     */
    private int photoCount = 0;
    private int resultType = 0;
    private boolean categoryA = false;
    private boolean selected = false;
    /**
     * valueType starts at 1 and lowLight at true; the other numbers start at 0.
     */
    private int valueType = 1;
    private int testMethod = 0;
    private int testMode = 0;

    /**
     * Plate and the other String fields default to empty strings, apart from meterSerial.
     */
    private String plate = "";

    private String result = "";
    private String remark = "";
    private float zeroPoint = 0;
    /**
     * getPhotos and getPeaks return the stored lists themselves, and the setters keep the
     * caller's list, so changes on either side are shared.
     */
    private List<ReportItem> photos = new ArrayList<>();

    private boolean lowLight = true;

    /**
     * Boxed Long: setTime accepts null, and getTime then returns null.
     */
    private Long time = 0L;
    private float meanValue = 0;
    private float weight = 0;
    private int carType = 0;
    private int carClass = 0;
    private int noRegisterDate = 0;

    public void setMeterSerial(String meterSerial) {
        this.meterSerial = meterSerial;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setCategoryA(boolean categoryA) {
        this.categoryA = categoryA;
    }

    public void setNoRegisterDate(int noRegisterDate) {
        this.noRegisterDate = noRegisterDate;
    }

    /**
     * The only String field without a default: getMeterSerial returns null until setMeterSerial is called.
     */
    private String meterSerial;

    private String code = "";

    private List<PeakData> peaks = new ArrayList<>();

    /**
     * Defaults to "%" until setUnit replaces it.
     */
    private String unit = "%";

    public void setUnit(String unit)
    {
        this.unit = unit;
    }

    private String operator = "";
    private String detectionUnit = "";

    private String standard = "";
    private String label = "";
    /**
     * The map is created once and has no setter; entries are added or read through getExtras.
     */
    private Map<String, String> extras = new HashMap<>();

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDetectionUnit(String detectionUnit) {
        this.detectionUnit = detectionUnit;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setCarType(int carType) {
        this.carType = carType;
    }

    public void setCarClass(int carClass) {
        this.carClass = carClass;
    }

    public void setTestMethod(int testMethod) {
        this.testMethod = testMethod;
    }

    public void setZeroPoint(float zeroPoint) {
        this.zeroPoint = zeroPoint;
    }

    public void setTestMode(int testMode) {
        this.testMode = testMode;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setPhotos(List<ReportItem> photos) {
        this.photos = photos;
    }

    public void setPeaks(List<PeakData> peaks) {
        this.peaks = peaks;
    }

    public void setLowLight(boolean lowLight) {
        this.lowLight = lowLight;
    }

    public void setMeanValue(float meanValue) {
        this.meanValue = meanValue;
    }

    public void setValueType(int valueType) {
        this.valueType = valueType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    //get
    public String getStandard() {
        return standard;
    }

    public String getLabel() {
        return label;
    }

    public String getDetectionUnit() {
        return detectionUnit;
    }

    public String getPlate() {
        return plate;
    }

    public int getCarType() {
        return carType;
    }

    public int getCarClass() {
        return carClass;
    }

    public int getTestMethod() {
        return testMethod;
    }

    public float getZeroPoint() {
        return zeroPoint;
    }

    public int getTestMode() {
        return testMode;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public boolean isLowLight() {
        return lowLight;
    }

    public int getResultType() {
        return resultType;
    }

    public String getResult() {
        return result;
    }

    public List<ReportItem> getPhotos() {
        return photos;
    }

    public boolean isSelected() {
        return selected;
    }

    public List<PeakData> getPeaks() {
        return peaks;
    }

    public float getMeanValue() {
        return meanValue;
    }

    /**
     * Returns the stored map itself, so entries a caller adds become part of this report.
     */
    public Map<String, String> getExtras() {
        return extras;
    }

    public int getValueType() {
        return valueType;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * The result may be null if null was set.
     */
    public Long getTime() {
        return time;
    }

    public String getUnit()
    {
        return unit;
    }

    public String getOperator() {
        return operator;
    }

    /**
     * Returns null until setMeterSerial is called.
     */
    public String getMeterSerial() {
        return meterSerial;
    }


    public String getCode() {
        return code;
    }

    /**
     * Returned as the int it was set to; no conversion is made.
     */
    public int getNoRegisterDate() {
        return noRegisterDate;
    }

    public boolean isCategoryA() {
        return categoryA;
    }
}
