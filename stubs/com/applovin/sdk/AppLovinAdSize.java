// Stand-in for the AppLovin SDK (not served here): an ad size in dp.
package com.applovin.sdk;

public class AppLovinAdSize {
    public static final AppLovinAdSize BANNER = new AppLovinAdSize(320, 50);

    private final int width;
    private final int height;

    public AppLovinAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
