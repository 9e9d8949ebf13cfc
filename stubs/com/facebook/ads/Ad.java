// Stand-in for the Meta Audience Network SDK (not served here): a loadable ad.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void destroy();
}
