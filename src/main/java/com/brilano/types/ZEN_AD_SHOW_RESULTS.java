/*
 * Show outcome. Its ordinal is what reaches native code, so order matters.
 */
package com.brilano.types;

public enum ZEN_AD_SHOW_RESULTS {
    ZEN_AD_SHOW_SUCCEEDED,
    ZEN_AD_NOT_READY
}
