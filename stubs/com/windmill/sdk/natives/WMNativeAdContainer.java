// Stand-in for the WindMill ad SDK (ToBid), not served: only members ToBidCordova calls.
package com.windmill.sdk.natives;

import android.content.Context;
import android.widget.FrameLayout;

public class WMNativeAdContainer extends FrameLayout {
    private WMNativeAdData mAdData;

    public WMNativeAdContainer(Context context) {
        super(context);
    }

    void setAdData(WMNativeAdData adData) {
        mAdData = adData;
        if (isAttachedToWindow())
            adData.expose();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAdData != null)
            mAdData.expose();
    }
}
