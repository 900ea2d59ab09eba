/*
 * Plain mutable holder for an elapsed time in milliseconds and an int index, both starting at
 * zero.
 */
package com.selmeria.auto.Utils;

public class SampleHolder {
    private Long elapsedMillis;
    private int index;

    public SampleHolder(){
        // Stored as a boxed Long, so setElapsedMillis accepts null and the getter then returns it.
        this.elapsedMillis = 0L;
        this.index = 0;

    }

    public Long getElapsedMillis() {
        return elapsedMillis;
    }

    public int getIndex() {
        return index;
    }

    public void setElapsedMillis(Long elapsedMillis) {
        this.elapsedMillis = elapsedMillis;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
