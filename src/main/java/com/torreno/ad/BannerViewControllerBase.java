/*
 * Logging helpers for banner controllers. Each event is printed with the channel name as its tag.
 * bannerHide adds how long the banner was shown, measured from the time last passed to
 * setShowBeginTime.
 */
package com.torreno.ad;

import com.brilano.zensdk.ZenLog;

/**
 * Banner events of a controller, logged under the channel's name.
 */
public class BannerViewControllerBase {
    /**
     * Epoch milliseconds; a value of 0 logs a duration of 0.
     */
    private long m_showBeginTime = 0;

    protected void bannerLoadSucceeded(String adChannelName, String unitId) {
        ZenLog.print(adChannelName, "banner [" + unitId + "] loaded.");
    }

    protected void bannerClicked(String adChannelName, String unitId) {
        ZenLog.print(adChannelName, "banner [" + unitId + "] clicked.");
    }

    protected void bannerShow(String adChannelName, String unitId) {
        ZenLog.print(adChannelName, "banner [" + unitId + "] show.");
    }

    protected void bannerShowSucceeded(String adChannelName, String unitId) {
        ZenLog.print(adChannelName, "banner [" + unitId + "] shown.");
    }

    protected void bannerHide(String adChannelName, String unitId) {
        // For example, a start of 5000 and a current time of 8000 log 3000 ms. The start time is
        // not reset here.
        ZenLog.print(adChannelName, "banner [" + unitId + "] hidden, shown for " + (m_showBeginTime == 0 ? 0 : System.currentTimeMillis() - m_showBeginTime) + " ms.");
    }

    /**
     * 0 while the banner is not on screen.
     */
    public void setShowBeginTime(long showBeginTime) {
        m_showBeginTime = showBeginTime;
    }
}
