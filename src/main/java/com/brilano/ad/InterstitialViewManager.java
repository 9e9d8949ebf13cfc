/*
 * Groups the interstitial unit controllers of one network under a channel name. Each controller
 * adds itself here from its constructor. Readiness, loading and the loaded-unit map are each
 * answered by walking m_controllers in the order the units were added.
 */
package com.brilano.ad;

import com.torreno.ad.InterstitialViewControllerBase;
import com.torreno.ad.ZenShowAdProtocal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One interstitial channel ("channel_admob", "channel_facebook" ...) and the unit controllers in it.
 */
public class InterstitialViewManager extends ZenSDKAdChannel {
    private String m_channelName;
    private List<InterstitialViewControllerBase> m_controllers = new ArrayList<>();

    public InterstitialViewManager(String channelName) {
        m_channelName = channelName;
    }

    public void addInterstitialViewController(InterstitialViewControllerBase controller) {
        m_controllers.add(controller);
    }

    @Override
    public String getChannelName() {
        return m_channelName;
    }

    @Override
    public boolean isAdReady() {
        // True as soon as any one unit is ready, so an empty channel is never ready.
        for (InterstitialViewControllerBase controller : m_controllers) {
            if (controller.isReady()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void loadAd() {
        for (InterstitialViewControllerBase controller : m_controllers) {
            controller.cacheInterstitial();
        }
    }

    /**
     * Loads again every unit holding no ready ad.
     */
    @Override
    public void reloadOutOfDateAds(int group_cnt) {
        // Units still caching are also not ready, but cacheInterstitial returns at once for them,
        // so no second load starts.
        for (InterstitialViewControllerBase controller : m_controllers) {
            if (!controller.isReady()) {
                controller.cacheInterstitial();
            }
        }
    }

    @Override
    public Map<String, ZenShowAdProtocal> getLoadedAdUnits() {
        // The map is built fresh on each call. Two ready units with the same id would leave only
        // the later one.
        Map<String, ZenShowAdProtocal> loaded = new HashMap<>();
        for (InterstitialViewControllerBase controller : m_controllers) {
            if (controller.isReady()) {
                loaded.put(controller.getAdUnitId(), controller);
            }
        }
        return loaded;
    }
}
