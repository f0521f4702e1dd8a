// Stand-in for the WindMill ad SDK (ToBid), not served: only members ToBidCordova calls.
// Tests: setCreative.
package com.windmill.sdk.natives;

import android.content.Context;

import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillError;

import java.util.ArrayList;
import java.util.List;

public class WMNativeAd {
    private static WMNativeAdData sCreative;

    private final String mPlacementId;
    private final List<WMNativeAdData> mAdDataList = new ArrayList<>();

    public WMNativeAd(Context context, WMNativeAdRequest request) {
        mPlacementId = request.getPlacementId();
    }

    // Test control: the creative that the next loads serve (none: no fill).
    public static void setCreative(WMNativeAdData creative) {
        sCreative = creative;
    }

    public void loadAd(NativeAdLoadListener listener) {
        // Nothing is fetched over the network here: a successful load serves a copy of the
        // creative set by setCreative, carrying this load's AdInfo, whereas the real SDK loads
        // native ads from its ad networks.
        WindMillAd.sharedAds().request(mPlacementId, (info, error) -> {
            mAdDataList.clear();
            if (error == null && sCreative == null)
                error = new WindMillError(WindMillError.NO_FILL, "no fill");
            if (error != null) {
                listener.onError(error, mPlacementId);
                return;
            }
            mAdDataList.add(sCreative.servedAs(info));
            listener.onFeedAdLoad(mPlacementId);
        });
    }

    public List<WMNativeAdData> getNativeADDataList() {
        return mAdDataList;
    }

    public interface NativeAdLoadListener {
        void onError(WindMillError error, String placementId);

        void onFeedAdLoad(String placementId);
    }
}
