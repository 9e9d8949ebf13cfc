// Stand-in for the Google Mobile Ads SDK (not served here): the value of one paid impression,
// plus a setting for runs and tests that says how much each impression is worth.
package com.google.android.gms.ads;

public class AdValue {
    private static volatile long sImpressionValueMicros = 0;

    private final int precisionType;
    private final String currencyCode;
    private final long valueMicros;

    public AdValue(int precisionType, String currencyCode, long valueMicros) {
        this.precisionType = precisionType;
        this.currencyCode = currencyCode;
        this.valueMicros = valueMicros;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    public int getPrecisionType() {
        return precisionType;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    /** 0 (the default) means impressions fire no paid events. */
    public static void setImpressionValueMicros(long micros) {
        sImpressionValueMicros = micros;
    }

    public static long getImpressionValueMicros() {
        return sImpressionValueMicros;
    }
}
