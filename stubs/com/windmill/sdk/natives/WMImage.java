// Stand-in for the WindMill ad SDK (ToBid), not served: only members ToBidCordova calls.
package com.windmill.sdk.natives;

public class WMImage {
    private final String mImageUrl;

    public WMImage(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
}
