// Stand-in for the WindMill ad SDK (ToBid), not served: only members ToBidCordova calls.
package com.windmill.sdk.models;

public class AdInfo {
    private final String mPlacementId;
    private final int mNetworkId;
    private final String mNetworkName;
    private final String mNetworkPlacementId;
    private final String mECPM;
    private final String mCurrency;

    public AdInfo(String placementId, int networkId, String networkName,
                  String networkPlacementId, String eCPM, String currency) {
        mPlacementId = placementId;
        mNetworkId = networkId;
        mNetworkName = networkName;
        mNetworkPlacementId = networkPlacementId;
        mECPM = eCPM;
        mCurrency = currency;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public int getNetworkId() {
        return mNetworkId;
    }

    public String getNetworkName() {
        return mNetworkName;
    }

    public String getNetworkPlacementId() {
        return mNetworkPlacementId;
    }

    public String geteCPM() {
        return mECPM;
    }

    public String getCurrency() {
        return mCurrency;
    }
}
