// Stand-in for the Google Mobile Ads SDK (not served here): marker type for mediation adapters.
package com.google.android.gms.ads.mediation;

public interface MediationAdapter {
}
