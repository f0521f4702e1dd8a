// Small working replacement for the maker's analytics library (not fetched): only the members
// that ToBidCordova calls.
package com.nowheregames.sdanalytics;

import android.content.Context;
import android.util.Log;

public class CordovaAnalytics {
    private static final String TAG = "CordovaAnalytics";

    public static final String ADType_Banner = "banner";
    public static final String ADType_RewardedVideo = "rewarded_video";
    public static final String ADType_Interstitial = "interstitial";
    public static final String ADType_Splash = "splash";

    public static void ReportADImpressionWithAccurateEcpm(Context context, String adType,
            String networkName, String networkPlacementId, String mediation, String placementId,
            String extra, String currency, double ecpm) {
        Log.i(TAG, "ad impression: adType=" + adType + " network=" + networkName
                + " networkPlacementId=" + networkPlacementId + " mediation=" + mediation
                + " placementId=" + placementId + " extra=" + extra + " currency=" + currency
                + " ecpm=" + ecpm);
    }
}
