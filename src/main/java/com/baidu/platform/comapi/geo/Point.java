package com.baidu.platform.comapi.geo;

import java.io.Serializable;

/**
 * Exact class match below, so subclasses never compare equal even with the same x and y.
 */
public class Point implements Serializable {
    public int x;
    public int y;

    public Point() {

    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * 获取 x 坐标
     *
     * @return {int} X坐标
     */
    public int getX() {
        return x;
    }

    /**
     * 设置 x 坐标
     *
     * @param x X坐标
     */
    public void setX(int x) {
        this.x = x;
    }

    /**
     * 获取 y 坐标
     *
     * @return {int} Y坐标
     */
    public int getY() {
        return y;
    }

    /**
     * 设置 y 坐标
     *
     * @param y Y坐标
     */
    public void setY(int y) {
        this.y = y;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        if (Point.class != obj.getClass())
            return false;

        Point other = (Point) obj;
        if (x != other.x)
            return false;
        else if (y != other.y)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals. For example, x=1, y=2 gives 31*32+2 = 994, and
        // overflow wraps silently.
        return 31 * (31 + x) + y;
    }

    @Override
    public String toString() {
        return "Point [x=" + x + ", y=" + y + "]";
    }

}
