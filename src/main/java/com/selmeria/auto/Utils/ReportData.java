package com.selmeria.auto.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain data holder; only the setters and getters below touch its fields.
 */
public class ReportData {
    private int position = 0;
    private int offset = 0;
    private boolean checked = false;
    private boolean selected = false;
    /**
     * level starts at 1 and enabled at true; the other numbers start at 0.
     */
    private int level = 1;
    private int kind = 0;
    private int step = 0;

    private String remark = "";

    private String summary = "";
    private String tag = "";
    private float amount = 0;
    /**
     * getItems and getRecords return the stored lists themselves, and the setters keep the
     * caller's list, so changes on either side are shared.
     */
    private List<ReportItem> items = new ArrayList<>();

    private boolean enabled = true;

    /**
     * Boxed, so setTime(null) is accepted and getTime then returns null.
     */
    private Long time = 0L;
    private float ratio = 0;
    private float weight = 0;
    private int width = 0;
    private int height = 0;
    private int total = 0;

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * The only String field without a default: getName returns null until setName is called.
     */
    private String name;

    private String code = "";

    private List<PeakData> records = new ArrayList<>();

    private String unit = "%";

    public void setUnit(String unit)
    {
        this.unit = unit;
    }

    private String title = "";
    private String detail = "";

    private String note = "";
    private String label = "";
    /**
     * No setter; callers fill this map through getExtras, which returns the map itself.
     */
    private Map<String, String> extras = new HashMap<>();

    public void setNote(String note) {
        this.note = note;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setItems(List<ReportItem> items) {
        this.items = items;
    }

    public void setRecords(List<PeakData> records) {
        this.records = records;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    //get
    public String getNote() {
        return note;
    }

    public String getLabel() {
        return label;
    }

    public String getDetail() {
        return detail;
    }

    public String getRemark() {
        return remark;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getKind() {
        return kind;
    }

    public float getAmount() {
        return amount;
    }

    public int getStep() {
        return step;
    }

    public int getPosition() {
        return position;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getOffset() {
        return offset;
    }

    public String getSummary() {
        return summary;
    }

    public List<ReportItem> getItems() {
        return items;
    }

    public boolean isSelected() {
        return selected;
    }

    public List<PeakData> getRecords() {
        return records;
    }

    public float getRatio() {
        return ratio;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public int getLevel() {
        return level;
    }

    public String getTag() {
        return tag;
    }

    public Long getTime() {
        return time;
    }

    public String getUnit()
    {
        return unit;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }


    public String getCode() {
        return code;
    }

    public int getTotal() {
        return total;
    }

    public boolean isChecked() {
        return checked;
    }
}
