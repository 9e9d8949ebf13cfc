package com.torreno.ad;

/**
 * What ZenAdManager needs of a loaded ad unit to show it.
 */
public interface ZenShowAdProtocal {
    /**
     * True when one object serves several placements, so doShowAd must be told the unit id.
     */
    public boolean getSinglePlacement();

    public void doShowAd(int showType);

    public void doShowAd(int showType, String adUnitId);
}
