// Stand-in for the Google Mobile Ads SDK (not served here): an ad request carrying network extras
// per adapter class.
package com.google.android.gms.ads;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdapter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * Only network extras are kept; other options of the real AdRequest.Builder, such as keywords or a
 * content URL, do not exist here.
 */
public class AdRequest {
    private final Map<Class<? extends MediationAdapter>, Bundle> networkExtras;

    private AdRequest(Map<Class<? extends MediationAdapter>, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("AdRequest{");
        boolean firstAdapter = true;
        for (Map.Entry<Class<? extends MediationAdapter>, Bundle> e : networkExtras.entrySet()) {
            if (!firstAdapter) {
                sb.append(", ");
            }
            firstAdapter = false;
            sb.append(e.getKey().getSimpleName()).append('{');
            Bundle bundle = e.getValue();
            if (bundle != null) {
                boolean firstKey = true;
                for (String key : new TreeSet<String>(bundle.keySet())) {
                    if (!firstKey) {
                        sb.append(", ");
                    }
                    firstKey = false;
                    sb.append(key).append('=').append(bundle.get(key));
                }
            }
            sb.append('}');
        }
        return sb.append('}').toString();
    }

    public static class Builder {
        private final Map<Class<? extends MediationAdapter>, Bundle> networkExtras =
                new LinkedHashMap<Class<? extends MediationAdapter>, Bundle>();

        public Builder addNetworkExtrasBundle(Class<? extends MediationAdapter> adapterClass, Bundle networkExtras) {
            this.networkExtras.put(adapterClass, networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new LinkedHashMap<Class<? extends MediationAdapter>, Bundle>(networkExtras));
        }
    }
}
