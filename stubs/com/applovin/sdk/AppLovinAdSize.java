// Stand-in for the AppLovin SDK (not served here): an ad size in dp with a label.
package com.applovin.sdk;

public class AppLovinAdSize {
    public static final AppLovinAdSize BANNER = new AppLovinAdSize(320, 50, "BANNER");

    private final int width;
    private final int height;
    private final String label;

    public AppLovinAdSize(int width, int height, String label) {
        this.width = width;
        this.height = height;
        this.label = label;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getLabel() {
        return label;
    }
}
