/*
 * Holds an index, initially 0, and a text value; only setters expose them.
 */
package com.selmeria.auto.Utils;

public class LabelHolder {

    public void setIndex(int index) {

        this.index = index;

    }

    public void setText(String text) {

        this.text = text;

    }



    private int index = 0;

    private String text;

}
