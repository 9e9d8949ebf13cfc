package com.brilano.zensdk;

public class ZenConstants {
    /**
     * Channel name reported to the game when no channel had an ad to show.
     */
    public static String getAdChannelNameInvalid() {
        return "channel_invalid";
    }

    public static String getAdChannelNameAppLovin() {
        return "channel_applovin";
    }

    /**
     * Share of shows, in percent, whose time metrics are reported.
     */
    public static int getPercentageReportAdTimeMatrics() {
        return 30;
    }
}
