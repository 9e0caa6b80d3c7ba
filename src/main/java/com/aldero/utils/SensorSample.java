package com.aldero.utils;

/**
 * One sensor reading as FileUtil writes it: time in ms and the three axes, one line each.
 */
public class SensorSample {
    private final long time;
    private final float x;
    private final float y;
    private final float z;

    public SensorSample(long time, float x, float y, float z) {
        this.time = time;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return time + "," + x + "," + y + "," + z + "\n";
    }
}
