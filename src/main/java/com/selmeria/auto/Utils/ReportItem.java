package com.selmeria.auto.Utils;

/**
 * Text and count pair; text defaults to an empty string, count to 0.
 */
public class ReportItem {
    private String text = "";

    private int count = 0;

    public String getText() {
        return text;
    }

    public int getCount() {
        return count;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
