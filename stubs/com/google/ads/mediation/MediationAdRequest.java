// Stand-in for the legacy Google AdMob mediation SDK (not served here): a mediation request.
package com.google.ads.mediation;

public class MediationAdRequest {
    public MediationAdRequest() {
    }
}
