// Stand-in for the WindMill ad SDK (ToBid), not served: only members ToBidCordova calls.
package com.windmill.sdk.reward;

public class WMRewardInfo {
    private final boolean mReward;

    public WMRewardInfo(boolean reward) {
        mReward = reward;
    }

    public boolean isReward() {
        return mReward;
    }
}
