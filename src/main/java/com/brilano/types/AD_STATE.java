/*
 * Load state of one interstitial unit, kept by its controller.
 */
package com.brilano.types;

public enum AD_STATE {
    AD_STATE_INITIAL,
    AD_STATE_CACHING,
    AD_STATE_READY
}
