// Stand-in for the WindMill ad SDK (ToBid), not served: only members ToBidCordova calls.
// Tests: showing(), click(), close().
package com.windmill.sdk.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.models.AdInfo;

// Reports onAdShown once per load, when a loaded banner is attached to a window.
public class WMBannerView extends FrameLayout {
    private static WMBannerView sShowing;

    private WMBannerAdListener mListener;
    private boolean mAutoAnimation;
    private AdInfo mAdInfo;
    private boolean mShown;

    public WMBannerView(Context context) {
        super(context);
    }

    public void setAdListener(WMBannerAdListener listener) {
        mListener = listener;
    }

    public void setAutoAnimation(boolean autoAnimation) {
        mAutoAnimation = autoAnimation;
    }

    public void loadAd(WMBannerAdRequest request) {
        final String placementId = request.getPlacementId();
        mAdInfo = null;
        mShown = false;
        // This load makes no network request: WindMillAd.request answers from its own settings on
        // the main thread, whereas the real SDK fetches the banner from its ad networks.
        WindMillAd.sharedAds().request(placementId, (info, error) -> {
            if (mListener == null)
                return;
            if (error != null) {
                mListener.onAdLoadError(error, placementId);
                return;
            }
            mAdInfo = info;
            mListener.onAdLoadSuccess(placementId);
            if (isAttachedToWindow())
                reportShown();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAdInfo != null)
            WindMillAd.post(this::reportShown);
    }

    private void reportShown() {
        if (mShown || mListener == null || mAdInfo == null)
            return;
        mShown = true;
        if (mAutoAnimation) {
            setAlpha(0f);
            animate().alpha(1f);
        }
        sShowing = this;
        mListener.onAdShown(mAdInfo);
    }

    // Test handle: the ad on screen, until its close().
    public static WMBannerView showing() {
        return sShowing;
    }

    public void click() {
        mListener.onAdClicked(mAdInfo);
    }

    public void close() {
        sShowing = null;
        mListener.onAdClosed(mAdInfo);
    }

    public void destroy() {
        mListener = null;
        mAdInfo = null;
    }
}
