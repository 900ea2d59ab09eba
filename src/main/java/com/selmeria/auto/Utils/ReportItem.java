package com.selmeria.auto.Utils;

/**
 * A photo file: its path and its size in bytes; the path defaults to an empty string, the size to 0.
 */
public class ReportItem {
    private String path = "";

    private int size = 0;

    public String getPath() {
        return path;
    }

    public int getSize() {
        return size;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
