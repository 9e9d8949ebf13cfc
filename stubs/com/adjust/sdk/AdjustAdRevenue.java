// Stand-in for the Adjust SDK (not served here): ad revenue from one source.
package com.adjust.sdk;

public class AdjustAdRevenue {
    private final String source;
    private Double revenue;
    private String currency;

    public AdjustAdRevenue(String source) {
        this.source = source;
    }

    public void setRevenue(Double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    @Override
    public String toString() {
        return "source=" + source + " revenue=" + revenue + " currency=" + currency;
    }
}
