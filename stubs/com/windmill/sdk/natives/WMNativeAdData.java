// Stand-in for the WindMill ad SDK (ToBid), not served: only members ToBidCordova calls.
// Tests: the public constructor (a creative for WMNativeAd.setCreative), isDestroyed().
package com.windmill.sdk.natives;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

import java.util.ArrayList;
import java.util.List;

// A self-render creative; each load serves a copy that carries the load's AdInfo.
public class WMNativeAdData {
    private final String mTitle;
    private final String mDesc;
    private final String mCTAText;
    private final String mIconUrl;
    private final int mPatternType;
    private final Bitmap mAdLogo;
    private final List<WMImage> mImageList = new ArrayList<>();
    private AdInfo mAdInfo;
    private NativeAdInteractionListener mListener;
    private NativeADMediaListener mMediaListener;
    private WMViewBinder mViewBinder;
    private boolean mExposed;
    private boolean mDestroyed;

    public WMNativeAdData(String title, String desc, String ctaText, String iconUrl,
                          int patternType, Bitmap adLogo, String... imageUrls) {
        mTitle = title;
        mDesc = desc;
        mCTAText = ctaText;
        mIconUrl = iconUrl;
        mPatternType = patternType;
        mAdLogo = adLogo;
        for (String url : imageUrls)
            mImageList.add(new WMImage(url));
    }

    WMNativeAdData servedAs(AdInfo adInfo) {
        WMNativeAdData data = new WMNativeAdData(mTitle, mDesc, mCTAText, mIconUrl, mPatternType,
                mAdLogo);
        data.mImageList.addAll(mImageList);
        data.mAdInfo = adInfo;
        return data;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getCTAText() {
        return mCTAText;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public Bitmap getAdLogo() {
        return mAdLogo;
    }

    public List<WMImage> getImageList() {
        return mImageList;
    }

    public int getNetworkId() {
        return mAdInfo.getNetworkId();
    }

    // Self-render creatives only: no express view.
    public boolean isExpressAd() {
        return false;
    }

    public void render() {
    }

    public View getExpressAdView() {
        return null;
    }

    public void setInteractionListener(NativeAdInteractionListener listener) {
        mListener = listener;
    }

    // No dislike dialog in the stand-in.
    public void setDislikeInteractionCallback(Activity activity,
                                              DislikeInteractionCallback callback) {
    }

    public void setMediaListener(NativeADMediaListener listener) {
        mMediaListener = listener;
    }

    public void registerViewBidder(WMViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    public void connectAdToView(Activity activity, WMNativeAdContainer container,
                                WMNativeAdRender<WMNativeAdData> render) {
        View view = render.createView(activity, mPatternType);
        container.addView(view);
        render.renderAdView(view, this);
        container.setAdData(this);
    }

    // A click on any of the given views reaches onADClicked.
    public void bindViewForInteraction(Context context, View view, List<View> clickViews,
                                       List<View> creativeViews, View dislikeView) {
        List<View> views = new ArrayList<>(clickViews);
        views.addAll(creativeViews);
        for (View v : views) {
            if (v != null)
                v.setOnClickListener(clicked -> {
                    if (!mDestroyed && mListener != null)
                        mListener.onADClicked(mAdInfo);
                });
        }
    }

    public void bindMediaView(Context context, ViewGroup mediaContainer) {
        // The media container only gets a blank View with no video player, unlike the real SDK,
        // which plays the ad's video there; onVideoLoad fires at once and no other media callback
        // is ever called.
        mediaContainer.addView(new View(context), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mMediaListener != null)
            mMediaListener.onVideoLoad();
    }

    // Exposure: once, on the main thread, when the connected container is on a window.
    void expose() {
        WindMillAd.post(() -> {
            if (mExposed || mDestroyed || mListener == null)
                return;
            mExposed = true;
            mListener.onADExposed(mAdInfo);
        });
    }

    public void destroy() {
        mDestroyed = true;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public interface NativeAdInteractionListener {
        void onADExposed(AdInfo adInfo);
        void onADClicked(AdInfo adInfo);
        void onADError(AdInfo adInfo, WindMillError error);
        void onADRenderSuccess(AdInfo adInfo, View view, float width, float height);
    }

    public interface DislikeInteractionCallback {
        void onShow();
        void onCancel();
        void onSelected(int position, String value, boolean enforce);
    }

    public interface NativeADMediaListener {
        void onVideoLoad();
        void onVideoError(WindMillError error);
        void onVideoStart();
        void onVideoPause();
        void onVideoResume();
        void onVideoCompleted();
    }
}
