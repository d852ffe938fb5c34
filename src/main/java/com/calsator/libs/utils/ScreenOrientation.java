/*
 * Maps an int to an orientation by its position in the declaration order.
 */
package com.calsator.libs.utils;

/**
 * 激励视频方向；UNDEFINED(0)跟随设备
 */
public enum ScreenOrientation {
    UNDEFINED, VERTICAL, HORIZONTAL;

    public static ScreenOrientation getOrientation(int ordinal) {
        // Example: -1 or 3 gives UNDEFINED; reordering the constants would change what stored
        // numbers mean.
        if (ordinal < 0 || ordinal >= values().length) {
            return UNDEFINED;
        }
        return values()[ordinal];
    }
}
