// Stand-in for the WindMill ad SDK (ToBid), not served: only members ToBidCordova calls.
// Tests: the getters, failNextLoad, serveAs.
package com.windmill.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.windmill.sdk.models.AdInfo;

import java.util.Map;
import java.util.function.BiConsumer;

public class WindMillAd {
    private static final String TAG = "WindMillAd";
    private static final WindMillAd sInstance = new WindMillAd();

    private boolean mDebug;
    private Map<String, String> mCustomMap;
    private String mWxOpenAppId;
    private String mAppId;
    private int mFailNextLoad;
    private int mNetworkId;
    private String mNetworkName = "";
    private String mNetworkPlacementId = "";
    private String mECPM = "0";
    private String mCurrency = "CNY";

    public static WindMillAd sharedAds() {
        return sInstance;
    }

    public void setDebugEnable(boolean debug) {
        mDebug = debug;
    }

    public void initCustomMap(Map<String, String> customMap) {
        mCustomMap = customMap;
    }

    public void setWxOpenAppId(String wxOpenAppId) {
        mWxOpenAppId = wxOpenAppId;
    }

    public void startWithAppId(Context context, String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    public Map<String, String> getCustomMap() {
        return mCustomMap;
    }

    public String getWxOpenAppId() {
        return mWxOpenAppId;
    }

    // Test control: the next load that would succeed fails with this code instead.
    public void failNextLoad(int errorCode) {
        mFailNextLoad = errorCode;
    }

    // Test control: the network that serves the ads loaded from now on.
    public void serveAs(int networkId, String networkName, String networkPlacementId,
                        String eCPM, String currency) {
        mNetworkId = networkId;
        mNetworkName = networkName;
        mNetworkPlacementId = networkPlacementId;
        mECPM = eCPM;
        mCurrency = currency;
    }

    // One ad request for the stand-in's ad classes: answered on the main thread with an AdInfo or
    // an error.
    public void request(String placementId, BiConsumer<AdInfo, WindMillError> result) {
        WindMillError error = null;
        if (TextUtils.isEmpty(mAppId)) {
            error = new WindMillError(WindMillError.NOT_STARTED, "sdk not started");
        } else if (TextUtils.isEmpty(placementId)) {
            error = new WindMillError(WindMillError.EMPTY_PLACEMENT, "placement id is empty");
        } else if (mFailNextLoad != 0) {
            error = new WindMillError(mFailNextLoad, "load failed");
            mFailNextLoad = 0;
        }
        final AdInfo info = error != null ? null : new AdInfo(placementId, mNetworkId,
                mNetworkName, mNetworkPlacementId, mECPM, mCurrency);
        final WindMillError answer = error;
        if (mDebug)
            Log.d(TAG, "load " + placementId + ": " + (error == null ? "ok" : error.getMessage()));
        post(() -> result.accept(info, answer));
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
