// Stand-in for the WindMill ad SDK (ToBid), not served: only members ToBidCordova calls.
// Tests: showing(), click(), close().
package com.windmill.sdk.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.models.AdInfo;

public class WMSplashAd {
    private static WMSplashAd sShowing;

    private final Activity mActivity;
    private final String mPlacementId;
    private WMSplashAdListener mListener;
    private AdInfo mAdInfo;
    private View mView;

    public WMSplashAd(Activity activity, WMSplashAdRequest request, WMSplashAdListener listener) {
        mActivity = activity;
        mPlacementId = request.getPlacementId();
        mListener = listener;
    }

    public void loadAdAndShow(ViewGroup container) {
        WindMillAd.sharedAds().request(mPlacementId, (info, error) -> {
            if (mListener == null)
                return;
            if (error != null) {
                mListener.onSplashAdFailToLoad(error, mPlacementId);
                return;
            }
            mAdInfo = info;
            mListener.onSplashAdSuccessLoad(mPlacementId);
            // An empty FrameLayout fills the container, whereas the real SDK shows the loaded
            // splash creative there.
            mView = new FrameLayout(mActivity);
            container.addView(mView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            sShowing = this;
            mListener.onSplashAdSuccessPresent(info);
        });
    }

    // Test handle: the ad on screen, until its close().
    public static WMSplashAd showing() {
        return sShowing;
    }

    public void click() {
        mListener.onSplashAdClicked(mAdInfo);
    }

    public void close() {
        sShowing = null;
        removeView();
        mListener.onSplashClosed(mAdInfo, null);
    }

    public void destroy() {
        removeView();
        mListener = null;
    }

    private void removeView() {
        if (mView != null && mView.getParent() != null)
            ((ViewGroup) mView.getParent()).removeView(mView);
    }
}
