// Stand-in for the WindMill ad SDK (ToBid), not served: only members ToBidCordova calls.
// Tests: showing(), click(), close().
package com.windmill.sdk.reward;

import android.app.Activity;

import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.models.AdInfo;

import java.util.Map;

public class WMRewardAd {
    private static WMRewardAd sShowing;

    private final String mPlacementId;
    private WMRewardAdListener mListener;
    private AdInfo mAdInfo;
    private boolean mReady;

    public WMRewardAd(Activity activity, WMRewardAdRequest request) {
        mPlacementId = request.getPlacementId();
    }

    public void setRewardedAdListener(WMRewardAdListener listener) {
        mListener = listener;
    }

    public boolean isReady() {
        return mReady;
    }

    public void loadAd() {
        WindMillAd.sharedAds().request(mPlacementId, (info, error) -> {
            if (error != null) {
                mListener.onVideoAdLoadError(error, mPlacementId);
                return;
            }
            mAdInfo = info;
            mReady = true;
            mListener.onVideoAdLoadSuccess(mPlacementId);
        });
    }

    // Plays the video to its end; the user closes it with close().
    public void show(Activity activity, Map<String, Object> options) {
        if (!mReady)
            return;
        final AdInfo info = mAdInfo;
        mReady = false;
        WindMillAd.post(() -> {
            sShowing = this;
            mListener.onVideoAdPlayStart(info);
            mListener.onVideoAdPlayEnd(info);
            mListener.onVideoRewarded(info, new WMRewardInfo(true));
        });
    }

    // Test handle: the ad on screen, until its close().
    public static WMRewardAd showing() {
        return sShowing;
    }

    public void click() {
        mListener.onVideoAdClicked(mAdInfo);
    }

    public void close() {
        sShowing = null;
        mListener.onVideoAdClosed(mAdInfo);
    }
}
