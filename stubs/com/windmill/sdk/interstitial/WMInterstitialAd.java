// Stand-in for the WindMill ad SDK (ToBid), not served: only members ToBidCordova calls.
// Tests: showing(), click(), close().
package com.windmill.sdk.interstitial;

import android.app.Activity;

import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.models.AdInfo;

import java.util.Map;

public class WMInterstitialAd {
    private static WMInterstitialAd sShowing;

    private final String mPlacementId;
    private WMInterstitialAdListener mListener;
    private AdInfo mAdInfo;
    private boolean mReady;

    public WMInterstitialAd(Activity activity, WMInterstitialAdRequest request) {
        mPlacementId = request.getPlacementId();
    }

    public void setInterstitialAdListener(WMInterstitialAdListener listener) {
        mListener = listener;
    }

    public boolean isReady() {
        return mReady;
    }

    public void loadAd() {
        WindMillAd.sharedAds().request(mPlacementId, (info, error) -> {
            if (error != null) {
                mListener.onInterstitialAdLoadError(error, mPlacementId);
                return;
            }
            mAdInfo = info;
            mReady = true;
            mListener.onInterstitialAdLoadSuccess(mPlacementId);
        });
    }

    // Plays the ad to its end; the user closes it with close().
    public void show(Activity activity, Map<String, Object> options) {
        if (!mReady)
            return;
        final AdInfo info = mAdInfo;
        mReady = false;
        WindMillAd.post(() -> {
            sShowing = this;
            mListener.onInterstitialAdPlayStart(info);
            mListener.onInterstitialAdPlayEnd(info);
        });
    }

    // Test handle: the ad on screen, until its close().
    public static WMInterstitialAd showing() {
        return sShowing;
    }

    public void click() {
        mListener.onInterstitialAdClicked(mAdInfo);
    }

    public void close() {
        sShowing = null;
        mListener.onInterstitialAdClosed(mAdInfo);
    }
}
