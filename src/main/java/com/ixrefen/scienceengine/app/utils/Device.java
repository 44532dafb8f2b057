/*
 * Holds the device's id, which is fixed, and its screen size in pixels, which `setDimensions` can
 * change later.
 */
package com.ixrefen.scienceengine.app.utils;

/**
 * The device the game runs on: an id for it and the size of its screen (or window) in pixels.
 */
public class Device {
    private final String deviceId;
    private int width;
    private int height;

    public Device(String deviceId, int width, int height) {
        this.deviceId = deviceId;
        this.width = width;
        this.height = height;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Width and height are replaced together, so a reader never sees a new width with an old
     * height.
     */
    public void setDimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
