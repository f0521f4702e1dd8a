/*
 * Connects the WindMill ad SDK to the plugin's ad base class. adsPluginInitialize starts the
 * shared SDK once, and the create methods then return one adapter per ad format. Each adapter
 * builds its WindMill ad from mPlacementID, turns SDK listener calls into calls on mCallback, and
 * sends impressions back through the enclosing plugin, which converts the network id and eCPM
 * before reporting. Rewarded video, interstitial and native interstitial keep their SDK object
 * across Dispose and reuse it on the next Load, while splash loads and shows in a single call.
 */
package cordova.plugins.ads.tobid;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import com.nowheregames.sdanalytics.ACRAApplication;
import com.nowheregames.sdanalytics.CordovaAnalytics;
import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.banner.WMBannerAdListener;
import com.windmill.sdk.banner.WMBannerAdRequest;
import com.windmill.sdk.banner.WMBannerView;
import com.windmill.sdk.interstitial.WMInterstitialAd;
import com.windmill.sdk.interstitial.WMInterstitialAdListener;
import com.windmill.sdk.interstitial.WMInterstitialAdRequest;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.natives.WMImage;
import com.windmill.sdk.natives.WMNativeAd;
import com.windmill.sdk.natives.WMNativeAdContainer;
import com.windmill.sdk.natives.WMNativeAdData;
import com.windmill.sdk.natives.WMNativeAdRender;
import com.windmill.sdk.natives.WMNativeAdRequest;
import com.windmill.sdk.natives.WMViewBinder;
import com.windmill.sdk.reward.WMRewardAd;
import com.windmill.sdk.reward.WMRewardAdListener;
import com.windmill.sdk.reward.WMRewardAdRequest;
import com.windmill.sdk.reward.WMRewardInfo;
import com.windmill.sdk.splash.IWMSplashEyeAd;
import com.windmill.sdk.splash.WMSplashAd;
import com.windmill.sdk.splash.WMSplashAdListener;
import com.windmill.sdk.splash.WMSplashAdRequest;

import cordova.plugins.ads.ADPluginBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapters reach this class through their plugin field, cast to ToBidCordova, to call
 * NotifyImpression and NotifyClick, so they only work when this plugin created them.
 */
public class ToBidCordova extends ADPluginBase {

    public static final String ADNetworkName = "tobid";
    private static final String TAG = "ToBidCordova";

    @Override
    protected void adsPluginInitialize() {
        // When canInitializeExclusively reports false, all SDK setup is skipped and OnInitSuccess
        // is not called on that path.
        if (!canInitializeExclusively())
            return;
        // The app id comes from the plugin preference "tobid_app_id" and is only handed to the SDK
        // in startWithAppId, after the custom map and the WeChat id are set.
        String appID = getPluginPreference("tobid_app_id");
        WindMillAd ad = WindMillAd.sharedAds();
        ad.setDebugEnable(false);

        // The one channel name is sent under both the "user_source" and "channel" keys, so both
        // headers always carry the same value.
        String user_source = ACRAApplication.getChannelName(cordova.getContext());
        Map<String, String> headMaps = new HashMap<>();
        headMaps.put("user_source", user_source);
        headMaps.put("channel", user_source);
        ad.initCustomMap(headMaps);

        // The WeChat open app id is read from the Cordova preference "wechatappid" and is passed
        // on only when that preference exists.
        String wechatAppID = webView.getPreferences().getString("wechatappid", null);
        if (wechatAppID != null)
            ad.setWxOpenAppId(wechatAppID);
        // OnInitSuccess follows startWithAppId right away, with no wait for an SDK completion
        // callback, so adapters may be created while the SDK is still starting.
        ad.startWithAppId(cordova.getContext(), appID);
        OnInitSuccess();
    }

    @Override
    protected BannerADBase createBanner() {
        return new ToBidBannerAdapter();
    }

    @Override
    protected RewardedVideoADBase createVideo() {
        return new ToBidRewardedVideoAdapter();
    }

    @Override
    protected InterstitialADBase createInterstitial() {
        return new ToBidInterstitialAdapter();
    }

    @Override
    protected NativeADBase createNative() {
        // No plain native adapter is offered; native creatives are served only through the native
        // interstitial adapter below.
        return null;
    }

    @Override
    protected NativeInterstitialADBase createNativeInterstitial() {
        return new ToBidNativeInterstitialAdapter();
    }

    @Override
    protected SplashADBase createSplash() {
        return new ToBidSplash();
    }

    @Override
    protected int getBannerADType() {
        return 2;
    }

    @Override
    protected String getPluginName() {
        return ADNetworkName;
    }

    /**
     * Folds SDK error codes into the plugin's three failure codes. 700000 gives -1, 700680 gives
     * -2, and any other code, for example 700650, gives -3.
     */
    static int TranslateErrorCode(WindMillError error) {
        int code = error.getErrorCode();
        switch (code) {
            case 700000:
                return -1;
            case 700680:
                return -2;
            default:
                return -3;
        }
    }

    /**
     * Maps the numeric network id from AdInfo.getNetworkId to the plugin's ADN_ID values. Ids that
     * are not listed fall through to the name check in convertADNID.
     */
    private static final Map<Integer, ADN_ID> ADN_ID_MAP;

    static {
        Map<Integer, ADN_ID> map = new ArrayMap<>();
        map.put(1, ADN_ID.MINTEGRAL);
        map.put(4, ADN_ID.VUNGLE);
        map.put(5, ADN_ID.APPLOVIN);
        map.put(6, ADN_ID.UNITYADS);
        map.put(7, ADN_ID.IRONSOURCE);
        map.put(9, ADN_ID.SIGMOB);
        map.put(11, ADN_ID.ADMOB);
        map.put(12, ADN_ID.TAPJOY);
        map.put(13, ADN_ID.CSJ);
        map.put(16, ADN_ID.TENCENT);
        map.put(19, ADN_ID.KUAISHOU);
        map.put(20, ADN_ID.KLEVIN);
        map.put(21, ADN_ID.BAIDU);
        map.put(27, ADN_ID.ADSCOPE);
        map.put(28, ADN_ID.QUMENG);
        map.put(29, ADN_ID.TAPTAP);
        map.put(30, ADN_ID.PANGLE);
        map.put(34, ADN_ID.OPPO);
        map.put(35, ADN_ID.ADMATE);
        map.put(37, ADN_ID.INMOBI);
        // The map is wrapped read-only once, in this static block, so every adapter shares the
        // same lookup table.
        ADN_ID_MAP = Collections.unmodifiableMap(map);
    }

    /**
     * Reports one impression twice: once to the base class, with the serving network as source and
     * TOBID as the mediation layer, and once to CordovaAnalytics with the currency. The eCPM
     * string is divided by 100, so "1250" becomes 12.5. A non-numeric string makes parseDouble
     * throw NumberFormatException before either report is sent.
     */
    void NotifyImpression(final AdInfo adInfo, String ADTypeStr) {
        ADN_ID id = convertADNID(adInfo);
        final double ecpm = Double.parseDouble(adInfo.geteCPM()) / 100;
        NotifyImpression(
                id,
                adInfo.getNetworkPlacementId(),
                ADN_ID.TOBID,
                adInfo.getPlacementId(),
                ADTypeStr,
                ecpm);
        CordovaAnalytics.ReportADImpressionWithAccurateEcpm(
                cordova.getContext(),
                ADTypeStr,
                adInfo.getNetworkName(),
                adInfo.getNetworkPlacementId(),
                ADNetworkName,
                adInfo.getPlacementId(),
                null,
                adInfo.getCurrency(),
                ecpm);
    }

    /**
     * Sends only the base-class click report, not an analytics event. In this file it is called
     * only from the native interstitial adapter's onADClicked.
     */
    void NotifyClick(final AdInfo adInfo) {
        ADN_ID id = convertADNID(adInfo);
        NotifyClick(
                id,
                adInfo.getNetworkPlacementId(),
                ADN_ID.TOBID,
                adInfo.getPlacementId());
    }

    /**
     * Looks up the network id first. For example, 13 gives CSJ. Only when the id is unmapped is
     * the network name checked: an unmapped id named "gromore" gives GROMORE, and any other name
     * gives UNKNOWN.
     */
    static ADN_ID convertADNID(AdInfo adInfo) {
        int adnID = adInfo.getNetworkId();
        ADN_ID id = ADN_ID_MAP.get(adnID);
        if (id == null) {
            final String adnName = adInfo.getNetworkName();
            if (adnName.equals("gromore"))
                id = ADN_ID.GROMORE;
            else
                id = ADN_ID.UNKNOWN;
        }
        return id;
    }

    /**
     * Wraps a WMBannerView. Load creates the view, the base class gets it from getBannerView, and
     * the SDK listener methods drive mCallback.
     */
    private static class ToBidBannerAdapter extends BannerADBase
            implements WMBannerAdListener {
        WMBannerView ad;

        @Override
        protected void Load() {
            // The request size is in density-independent units: 90% of the screen width and 10% of
            // its height, each divided by density and truncated. For example, 1080x2400 px at
            // density 2.75 gives width (int)(972/2.75)=353 and height (int)(240/2.75)=87.
            DisplayMetrics metrics = cordova.getContext().getResources().getDisplayMetrics();
            float scale = metrics.density;
            int width = (int) (0.9 * metrics.widthPixels / scale);
            int height = (int) (0.1 * metrics.heightPixels / scale);
            Map<String, Object> options = new HashMap<>();
            options.put("ad_key_width", width);
            options.put("ad_key_height", height);
            WMBannerAdRequest request = new WMBannerAdRequest(mPlacementID, null, options);
            // Each Load creates a fresh view and stores it in ad, so getBannerView and Dispose act
            // on the view from the latest Load.
            ad = new WMBannerView(cordova.getActivity());
            ad.setAdListener(this);
            ad.setAutoAnimation(true);
            ad.loadAd(request);
        }

        @Override
        protected void Show() {
            // Always throws UnsupportedOperationException; this adapter exposes its banner only as
            // the view from getBannerView.
            throw new UnsupportedOperationException("");
        }

        @Override
        protected View getBannerView() {
            return ad;
        }

        @Override
        protected void Dispose() {
            // Requires a prior Load, because ad stays null until then.
            ad.destroy();
        }

        @Override
        public void onAdLoadSuccess(String s) {
            mCallback.onLoadSuccess();
        }

        @Override
        public void onAdLoadError(WindMillError windMillError, String s) {
            mCallback.onLoadFailed(TranslateErrorCode(windMillError), windMillError.getMessage());
        }

        /**
         * Auto-refresh success and failure are not forwarded to mCallback; only the first load
         * reports through onAdLoadSuccess or onAdLoadError.
         */
        @Override
        public void onAdAutoRefreshed(AdInfo adInfo) {
            //no event
        }

        @Override
        public void onAdAutoRefreshFail(WindMillError windMillError, String s) {
            //no event
        }

        @Override
        public void onAdShown(AdInfo adInfo) {
            // The show event is reported to mCallback before the impression, and the impression is
            // tagged with the banner ad type.
            mCallback.onShow();
            ((ToBidCordova) plugin).NotifyImpression(adInfo, CordovaAnalytics.ADType_Banner);
        }

        @Override
        public void onAdClicked(AdInfo adInfo) {
            mCallback.onClick();
        }

        @Override
        public void onAdClosed(AdInfo adInfo) {
            mCallback.onClose();
        }

        /**
         * Returns true, matching onAdShown's call to mCallback.onShow.
         */
        @Override
        protected boolean hasOnShowEvent() {
            return true;
        }
    }

    /**
     * Keeps one WMRewardAd across loads. A load error is retried here instead of being reported,
     * and the reward result is carried from onVideoRewarded to onVideoAdClosed in mRewarded.
     */
    private static class ToBidRewardedVideoAdapter
            extends RewardedVideoADBase
            implements WMRewardAdListener {

        WMRewardAd ad;
        /**
         * Set by onVideoRewarded and read when the video closes. Load does not clear it, so only
         * Dispose resets it between shows.
         */
        boolean mRewarded;

        ToBidRewardedVideoAdapter() {
            setInstanceType(2);
        }

        @Override
        protected void Load() {
            // Only the first Load creates the ad. Later calls report an ad that is still ready and
            // load again otherwise, as after a show or a load that stopped on an error.
            if (ad == null) {
                WMRewardAdRequest request = new WMRewardAdRequest(mPlacementID, null, null);
                ad = new WMRewardAd(cordova.getActivity(), request);
                ad.setRewardedAdListener(this);
                ad.loadAd();
            } else if (ad.isReady()) {
                // The ad is already ready, so pollingForReadyState calls onLoadSuccess at once. It
                // falls back to one-second polling only if readiness lapses in between.
                pollingForReadyState();
            } else {
                ad.loadAd();
            }
        }

        @Override
        protected void Show() {
            // Readiness can lapse after a successful load, so Show checks it again and reports -5
            // with "expired" instead of calling show.
            if (!ad.isReady()) {
                mCallback.onShowFailed(-5, "expired");
                return;
            }
            ad.show(cordova.getActivity(), null);
        }

        @Override
        protected void Dispose() {
            // Clears only the reward flag; the WMRewardAd is kept for the next Load to reuse or
            // reload.
            mRewarded = false;
        }

        @Override
        public void onVideoAdLoadSuccess(String s) {
            mCallback.onLoadSuccess();
        }

        /**
         * Errors are logged and never passed to onLoadFailed. Error code 700650 stops here, and
         * any other code schedules loadAd again after one second. The Handler is built inside
         * runOnUiThread so that it posts to the main thread.
         */
        @Override
        public void onVideoAdLoadError(WindMillError windMillError, String s) {
            Log.e(TAG, windMillError.getMessage());
            if (700650 == windMillError.getErrorCode())
                return;
            cordova.getActivity().runOnUiThread(() -> new Handler().postDelayed(ad::loadAd, 1000));
        }

        @Override
        public void onVideoAdPlayStart(AdInfo adInfo) {
            // The start of playback counts as the show and the impression for this format.
            mCallback.onShow();
            ((ToBidCordova) plugin).NotifyImpression(adInfo, CordovaAnalytics.ADType_RewardedVideo);
        }

        @Override
        public void onVideoAdPlayEnd(AdInfo adInfo) {
            //not in use
        }

        @Override
        public void onVideoAdPlayError(WindMillError windMillError, String s) {
            mCallback.onShowFailed(TranslateErrorCode(windMillError), windMillError.getMessage());
        }

        @Override
        public void onVideoAdClicked(AdInfo adInfo) {
            mCallback.onClick();
        }

        @Override
        public void onVideoAdClosed(AdInfo adInfo) {
            // Passes on whatever onVideoRewarded last stored, so a close without a reward event
            // reports false.
            mCallback.onClose(mRewarded);
        }

        @Override
        public void onVideoRewarded(AdInfo adInfo, WMRewardInfo wmRewardInfo) {
            // Uses isReward from the SDK's info rather than assuming true, and a later reward
            // event overwrites an earlier one.
            mRewarded = wmRewardInfo.isReward();
        }

        /**
         * Reports success as soon as the ad is ready. Otherwise it re-posts itself on the main
         * thread every second, with no limit on the number of tries.
         */
        private void pollingForReadyState() {
            if (ad.isReady()) {
                mCallback.onLoadSuccess();
            } else {
                cordova.getActivity().runOnUiThread(() ->
                        new Handler().postDelayed(this::pollingForReadyState, 1000));
            }
        }
    }

    /**
     * Keeps one WMInterstitialAd. Load can report success from three places: the ready check in
     * Load, the polling loop, and the SDK's load callback. mLoadSuccessCalled lets only the first
     * of these through.
     */
    private static class ToBidInterstitialAdapter
            extends InterstitialADBase
            implements WMInterstitialAdListener {

        WMInterstitialAd ad;

        /**
         * Stays true once onLoadSuccess has been called for the current Load. Load and Dispose
         * reset it.
         */
        boolean mLoadSuccessCalled;

        ToBidInterstitialAdapter() {
            setInstanceType(2);
        }

        @Override
        protected void Load() {
            // The SDK ad is created once and then reused. Later Loads go straight to the ready
            // check.
            if (ad == null) {
                WMInterstitialAdRequest adRequest = new WMInterstitialAdRequest(
                        mPlacementID,
                        null,
                        null);
                ad = new WMInterstitialAd(cordova.getActivity(), adRequest);
                ad.setInterstitialAdListener(this);
            }
            if (ad.isReady()) {
                // Prevent calling callback when ad readiness expired between the previous
                // `isReady` and the next `isReady` is false.
                mLoadSuccessCalled = true;
                mCallback.onLoadSuccess();
            } else {
                mLoadSuccessCalled = false;
                // Loading and polling run together. For example, if the SDK reports success after
                // 0.6 s, the listener sets the flag and calls back, and the poll at 1 s returns
                // without calling again.
                ad.loadAd();
                pollingForReadyState();
            }
        }

        /**
         * Load calls this once directly; after that it runs only through the one-second
         * main-thread posts it schedules for itself.
         */
        private void pollingForReadyState() {
            if (mLoadSuccessCalled)
                return;
            if (ad.isReady()) {
                // ad becomes ready soon after the polling is scheduled, call the call back and
                // prevent any further call.
                mLoadSuccessCalled = true;
                mCallback.onLoadSuccess();
            } else {
                // ad has not been loaded completely yet
                // poll with interval to call the `onLoadSuccess` call back.
                cordova.getActivity().runOnUiThread(() ->
                        new Handler().postDelayed(this::pollingForReadyState, 1000));
            }
        }

        @Override
        protected void Show() {
            // Same readiness check as the rewarded adapter: a lapsed ad gives -5 with "expired"
            // instead of a show.
            if (ad.isReady()) {
                ad.show(cordova.getActivity(), null);
            } else {
                mCallback.onShowFailed(-5, "expired");
            }
        }

        @Override
        protected void Dispose() {
            // Resetting the flag here and in Load lets the next load cycle report success again;
            // the ad object is kept.
            mLoadSuccessCalled = false;
        }

        @Override
        public void onInterstitialAdLoadSuccess(String s) {
            // Skips the callback when the ready check or the polling has already reported this
            // load.
            if (!mLoadSuccessCalled) {
                mLoadSuccessCalled = true;
                mCallback.onLoadSuccess();
            }
        }

        @Override
        public void onInterstitialAdLoadError(WindMillError windMillError, String s) {
            Log.e(TAG, windMillError.getMessage());
            if (700650 == windMillError.getErrorCode())
                return;
            cordova.getActivity().runOnUiThread(() -> new Handler().postDelayed(ad::loadAd, 1000));
        }

        @Override
        public void onInterstitialAdPlayStart(AdInfo adInfo) {
            // The start of playback is reported both as the show and as an interstitial
            // impression.
            mCallback.onShow();
            ((ToBidCordova) plugin).NotifyImpression(adInfo, CordovaAnalytics.ADType_Interstitial);
        }

        @Override
        public void onInterstitialAdPlayEnd(AdInfo adInfo) {
            //not in use
        }

        @Override
        public void onInterstitialAdPlayError(WindMillError windMillError, String s) {
            mCallback.onShowFailed(TranslateErrorCode(windMillError), windMillError.getMessage());
        }

        @Override
        public void onInterstitialAdClicked(AdInfo adInfo) {
            mCallback.onClick();
        }

        @Override
        public void onInterstitialAdClosed(AdInfo adInfo) {
            mCallback.onClose();
        }
    }

    /**
     * Loads one native ad and shows it inside the base class's native container. Express ads are
     * added as the SDK-rendered view, and self-render ads are drawn by ToBidRenderer into the base
     * class's renderer layout.
     */
    private static class ToBidNativeInterstitialAdapter
            extends NativeInterstitialADBase
            implements WMNativeAd.NativeAdLoadListener,
            WMNativeAdData.NativeAdInteractionListener,
            WMNativeAdData.DislikeInteractionCallback {

        /**
         * mAD is created on the first Load and reused. nativeAdData holds the item last passed to
         * Show and is cleared in Dispose.
         */
        WMNativeAd mAD;
        WMNativeAdData nativeAdData;

        ToBidNativeInterstitialAdapter() {
            setInstanceType(2);
        }

        @Override
        protected void Load() {
            if (mAD == null) {
                // Only the width limit comes from the container. The height is sent as 0, and the
                // request asks for one ad.
                Size containerSize = getNativeViewContainerMaxSize();
                Map<String, Object> options = new HashMap<>();
                options.put("ad_key_width", containerSize.getWidth());
                options.put("ad_key_height", 0);
                WMNativeAdRequest adRequest = new WMNativeAdRequest(
                        mPlacementID,
                        /* user id */ null,
                        /* ad count */ 1,
                        options);
                mAD = new WMNativeAd(cordova.getContext(), adRequest);
            }
            // Called on every Load, including the first, with this adapter as the load listener,
            // so each load reports through onError or onFeedAdLoad.
            mAD.loadAd(this);
        }

        private void showExpressAD(WMNativeAdData adData) {
            ViewGroup container = GetNativeViewContainer();
            // render is called before the express view is taken and added to the container.
            adData.render();
            container.addView(adData.getExpressAdView());
        }

        /**
         * Wraps the ad in a WMNativeAdContainer that fills the width and wraps the height.
         * connectAdToView hands ToBidRenderer to the SDK, which then calls its createView and
         * renderAdView, and the wrapper is then added to the base class's container.
         */
        private void showSelfRenderAD(WMNativeAdData adData) {
            NativeADRenderer renderer = GetNativeViewRenderer();
            WMNativeAdContainer container = new WMNativeAdContainer(cordova.getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(params);
            ToBidRenderer adapter = new ToBidRenderer(renderer);
            adData.connectAdToView(cordova.getActivity(), container, adapter);
            ViewGroup adParentContainer = GetNativeViewContainer();
            adParentContainer.addView(container);
        }

        /**
         * Shows only the first item in the loaded list. An empty or null list gives -5 with "ad
         * list is empty".
         */
        @Override
        protected void Show() {
            List<WMNativeAdData> adDataList = mAD.getNativeADDataList();
            if (adDataList == null || adDataList.isEmpty()) {
                mCallback.onShowFailed(-5, "ad list is empty");
                return;
            }
            WMNativeAdData adData = adDataList.get(0);
            nativeAdData = adData;
            // The interaction and dislike listeners are attached before rendering, so exposure and
            // click events from the rendered view reach this adapter.
            adData.setInteractionListener(this);
            adData.setDislikeInteractionCallback(cordova.getActivity(), this);
            if (adData.isExpressAd()) {
                showExpressAD(adData);
            } else {
                showSelfRenderAD(adData);
            }
        }

        @Override
        protected void Dispose() {
            // Destroys every non-null item the SDK still lists, but keeps mAD so the next Load
            // reuses it. The debug text set in onADExposed is also cleared.
            if (mAD != null) {
                List<WMNativeAdData> adDataList = mAD.getNativeADDataList();
                if (adDataList != null) {
                    for (WMNativeAdData data : adDataList) {
                        if (data == null)
                            continue;
                        data.destroy();
                    }
                }
            }
            nativeAdData = null;
            setDebugText("");
        }

        @Override
        public void onError(WindMillError windMillError, String s) {
            // Unlike the other adapters, this passes the listener's string argument as the
            // message, not the error's own message.
            mCallback.onLoadFailed(TranslateErrorCode(windMillError), s);
        }

        @Override
        public void onFeedAdLoad(String s) {
            mCallback.onLoadSuccess();
        }

        @Override
        public void onShow() {
            //the dislike dialog, not the ad: onADExposed reports the show
        }

        /**
         * Dislike events are not forwarded, so choosing a dislike option leaves the view in place
         * and mCallback gets no close.
         */
        @Override
        public void onCancel() {

        }

        @Override
        public void onSelected(int i, String s, boolean b) {

        }

        /**
         * Exposure counts as the show and is reported as an interstitial impression. The debug
         * text names both layers; for example, placement "p1" served by network "x" as "np" gives
         * "[tobid]p1\n[x]np".
         */
        @Override
        public void onADExposed(AdInfo adInfo) {
            mCallback.onShow();
            ((ToBidCordova) plugin).NotifyImpression(adInfo, CordovaAnalytics.ADType_Interstitial);
            setDebugText("[tobid]" + mPlacementID + "\n[" +
                    adInfo.getNetworkName() + "]" +
                    adInfo.getNetworkPlacementId());
        }

        @Override
        public void onADClicked(AdInfo adInfo) {
            // The only adapter in this file that also sends the base-class click report through
            // NotifyClick.
            mCallback.onClick();
            ((ToBidCordova) plugin).NotifyClick(adInfo);
        }

        @Override
        public void onADError(AdInfo adInfo, WindMillError windMillError) {
            // Errors raised after loading are reported as show failures, with the translated code.
            mCallback.onShowFailed(TranslateErrorCode(windMillError), windMillError.getMessage());
        }

        @Override
        public void onADRenderSuccess(AdInfo adInfo, View view, float v, float v1) {

        }

        /**
         * Bridges WindMill's self-render callbacks to the base class's NativeADRenderer:
         * createView picks the renderer layout, and renderAdView fills it and registers clickable
         * views.
         */
        private static class ToBidRenderer implements WMNativeAdRender<WMNativeAdData>,
                WMNativeAdData.NativeADMediaListener {

            NativeADRenderer mGameADSRenderer;
            ViewGroup mADView;
            /**
             * Saved by createView and read by renderAdView to decide which images or media to
             * fill, so createView must run first.
             */
            int mPatternType;

            ToBidRenderer(NativeADRenderer glueRenderer) {
                mGameADSRenderer = glueRenderer;
            }

            @Override
            public View createView(Context context, int patternType) {
                mPatternType = patternType;
                // map the WindMill pattern type to the renderer's layout type
                int layoutType;
                // Maps the pattern type to the renderer's layout type. Patterns 1 and 2 give
                // layout 1, 3 gives 3, 4 gives 2, and any other value gives layout 0.
                switch (patternType) {
                    default: {
                        layoutType = 0;
                        break;
                    }
                    case 1:
                    case 2: {
                        layoutType = 1;
                        break;
                    }
                    case 3: {
                        layoutType = 3;
                        break;
                    }
                    case 4: {
                        layoutType = 2;
                        break;
                    }
                }
                mADView = mGameADSRenderer.createView(context, layoutType);
                return mADView;
            }


            @Override
            public void renderAdView(View view, WMNativeAdData wmNativeAdData) {
                int networkID = wmNativeAdData.getNetworkId();
                // The view binder, built from the renderer's view ids, is registered only when the
                // network id is 22. Every network goes through bindViewForInteraction below.
                if (networkID == 22) {
                    WMViewBinder binder = new WMViewBinder.Builder(view.getId())
                            .titleId(mGameADSRenderer.getTitle().getId())
                            .descriptionTextId(mGameADSRenderer.getDesc().getId())
                            .callToActionId(mGameADSRenderer.getCTAButton().getId())
                            .iconImageId(mGameADSRenderer.getAdLogo().getId())
                            .mainImageId(mGameADSRenderer.getAdImage().getId())
                            .mediaViewIdId(mGameADSRenderer.getVideoContainer().getId())
                            .groupImage1Id(mGameADSRenderer.getImageListImage(0).getId())
                            .groupImage2Id(mGameADSRenderer.getImageListImage(1).getId())
                            .groupImage3Id(mGameADSRenderer.getImageListImage(2).getId())
                            .build();
                    wmNativeAdData.registerViewBidder(binder);
                }
                // Clicks on the image, video container, image list or banner zone are bound as
                // clickable views, and the CTA button as the creative view.
                List<View> clickableViews = new ArrayList<>();
                List<View> creativeViews = new ArrayList<>();
                clickableViews.add(mGameADSRenderer.getAdImage());
                clickableViews.add(mGameADSRenderer.getVideoContainer());
                clickableViews.add(mGameADSRenderer.getImageListContainer());
                clickableViews.add(mGameADSRenderer.getADBannerZone());
                creativeViews.add(mGameADSRenderer.getCTAButton());
                wmNativeAdData.bindViewForInteraction(view.getContext(),
                        view, clickableViews, creativeViews, null);

                String actionText = wmNativeAdData.getCTAText();
                // An empty CTA text from the ad is replaced with "Download", so the button always
                // gets a label.
                if (TextUtils.isEmpty(actionText))
                    actionText = "Download";
                mGameADSRenderer.setCTAText(actionText);
                // only if not null and not empty
                if (!TextUtils.isEmpty(wmNativeAdData.getIconUrl()))
                    mGameADSRenderer.setAppLogoURL(wmNativeAdData.getIconUrl());
                else
                    Log.d(TAG, "renderAdView: icon is empty");

                // Title and description are set only when non-empty, leaving the renderer's
                // current text otherwise. The ad logo is set only when non-null.
                if (!TextUtils.isEmpty(wmNativeAdData.getTitle()))
                    mGameADSRenderer.setTitle(wmNativeAdData.getTitle());
                if (!TextUtils.isEmpty(wmNativeAdData.getDesc()))
                    mGameADSRenderer.setDesc(wmNativeAdData.getDesc());
                if (wmNativeAdData.getAdLogo() != null) {
                    mGameADSRenderer.setADLogo(wmNativeAdData.getAdLogo());
                }
                List<WMImage> imageList = wmNativeAdData.getImageList();
                // Pattern 3 fills up to three image slots and skips null URLs; with five images,
                // only indices 0, 1 and 2 are used.
                if (3 == mPatternType) {
                    if (imageList != null) {
                        for (int nCount = 0; nCount < imageList.size() && nCount < 3; nCount++) {
                            String url = imageList.get(nCount).getImageUrl();
                            if (url != null)
                                mGameADSRenderer.setADImageListURL(nCount, url);
                        }
                    }
                } else if ((2 == mPatternType)
                        || (1 == mPatternType)) {
                    // Patterns 1 and 2 use only the first image's URL.
                    if (imageList != null && !imageList.isEmpty()) {
                        String url = imageList.get(0).getImageUrl();
                        mGameADSRenderer.setADImageURL(url);
                    }
                } else if (4 == mPatternType) {
                    // Pattern 4 binds the SDK media view into the renderer's video container, with
                    // this renderer as the media listener. Other patterns set no image or media.
                    wmNativeAdData.setMediaListener(this);
                    wmNativeAdData.bindMediaView(view.getContext(),
                            mGameADSRenderer.getVideoContainer());
                }
            }

            /**
             * The media listener methods below are required by the interface and do nothing.
             */
            @Override
            public void onVideoLoad() {
                // not in use
            }

            @Override
            public void onVideoError(WindMillError windMillError) {
                // not in use
            }

            @Override
            public void onVideoStart() {
                // not in use
            }

            @Override
            public void onVideoPause() {
                // not in use
            }

            @Override
            public void onVideoResume() {
                // not in use
            }

            @Override
            public void onVideoCompleted() {
                // not in use
            }
        }

    }

    /**
     * Loads and shows the splash in one step inside the container given to Show; no separate Load
     * is used for this format.
     */
    private static class ToBidSplash
            extends SplashADBase
            implements WMSplashAdListener {

        WMSplashAd ad;

        @Override
        protected void Show(ViewGroup container) {
            WMSplashAdRequest adRequest = new WMSplashAdRequest(mPlacementID, null, null);
            // A new WMSplashAd is built on every Show, and Dispose destroys the latest one, so
            // Dispose requires a prior Show.
            ad = new WMSplashAd(cordova.getActivity(), adRequest, this);
            ad.loadAdAndShow(container);
        }

        @Override
        protected void Dispose() {
            ad.destroy();
        }

        @Override
        public void onSplashAdSuccessPresent(AdInfo adInfo) {
            mCallback.onShow();
            ((ToBidCordova) plugin).NotifyImpression(adInfo, CordovaAnalytics.ADType_Splash);
        }

        @Override
        public void onSplashAdSuccessLoad(String s) {
            mCallback.onLoadSuccess();
        }

        /**
         * Failures to present are not forwarded, so only load failures reach mCallback, through
         * onLoadFailed.
         */
        @Override
        public void onSplashAdFailToPresent(WindMillError windMillError, String s) {
            // not in use
        }

        @Override
        public void onSplashAdFailToLoad(WindMillError windMillError, String s) {
            mCallback.onLoadFailed(TranslateErrorCode(windMillError), windMillError.getMessage());
        }

        @Override
        public void onSplashAdClicked(AdInfo adInfo) {
            mCallback.onClick();
        }

        @Override
        public void onSplashClosed(AdInfo adInfo, IWMSplashEyeAd iwmSplashEyeAd) {
            // The splash-eye object is ignored; closing reports only onClose.
            mCallback.onClose();
        }

    }
}
