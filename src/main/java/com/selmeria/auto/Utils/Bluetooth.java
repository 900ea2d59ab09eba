/*
 * Holds shared static Bluetooth state: the connection address (which starts as the text "null"),
 * the equipment kind and a connected flag.
 */
package com.selmeria.auto.Utils;

public class Bluetooth {
    public enum Equipment {
        NONE,
        KANE9506,
        Auto600
    }

    /**
     * 蓝牙连接地址
     */
    public static String address = "null";

    public static Equipment equipment = Equipment.NONE;
    /**
     * 蓝牙是否连接
     */
    public static boolean connected = false;
}
