// Stand-in for the Adjust SDK (not served here): an event with callback parameters and revenue.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    private final String eventToken;
    private final Map<String, String> callbackParameters = new LinkedHashMap<String, String>();
    private Double revenue;
    private String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    /**
     * No check on a null or empty key or value, which the Adjust SDK rejects.
     */
    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    @Override
    public String toString() {
        return "token=" + eventToken + " params=" + callbackParameters + " revenue=" + revenue
                + " currency=" + currency;
    }
}
