package com.brilano.ad;

/**
 * One entry of ZenAdManager's eCPM list: which partner bids what for which unit.
 */
public class EcpmDataAdpter {
    private String mPartner;
    private String mUnitId;
    private double mEcpmValue;

    public EcpmDataAdpter(String partner, String unitId, double ecpmValue) {
        mPartner = partner;
        mUnitId = unitId;
        mEcpmValue = ecpmValue;
    }

    public String getmPartner() {
        return mPartner;
    }

    public String getmUnitId() {
        return mUnitId;
    }

    public double getmEcpmValue() {
        return mEcpmValue;
    }
}
