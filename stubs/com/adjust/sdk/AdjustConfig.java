// Stand-in for the Adjust SDK (not served here): the settings Adjust starts with.
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

public class AdjustConfig {
    private final Context context;
    private final String appToken;
    private final String environment;
    private Long secretId;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    /**
     * Keeps only secretId and ignores the four info values, which the Adjust SDK also uses.
     */
    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        this.secretId = secretId;
        Log.d(Adjust.TAG, "setAppSecret secretId=" + secretId);
    }

    public Context getContext() {
        return context;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getEnvironment() {
        return environment;
    }

    public Long getSecretId() {
        return secretId;
    }
}
