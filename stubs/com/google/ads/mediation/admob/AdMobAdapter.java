// Stand-in for the Google Mobile Ads SDK (not served here): the AdMob adapter class, used as the
// key for AdMob network extras.
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationAdapter;

public class AdMobAdapter implements MediationAdapter {
}
