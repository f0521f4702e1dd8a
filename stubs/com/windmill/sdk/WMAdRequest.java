// Stand-in for the WindMill ad SDK (ToBid), not served: only members ToBidCordova calls.
package com.windmill.sdk;

public class WMAdRequest {
    private final String mPlacementId;

    public WMAdRequest(String placementId) {
        mPlacementId = placementId;
    }

    public String getPlacementId() {
        return mPlacementId;
    }
}
