/*
 * Connects a Cordova page to ad adapters that a concrete subclass supplies. execute turns "load"
 * and "show" calls into creating, loading and displaying adapters on the UI thread. Every adapter
 * event goes back to the page through one listener callback that stays open. Adapters live in a
 * map keyed by type and placement id, so a show finds what an earlier load created. The base also
 * adds the views some types need to the activity content: a bottom banner, a full-screen splash
 * container or a native interstitial overlay. When an adapter reports a close or a failure, the
 * base removes that view, disposes the adapter and may drop it from the map.
 */
package cordova.plugins.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply one factory per ad type and the banner mode. A factory may return null, which
 * the base reports to the page as load failure -4 for an unsupported type.
 */
public abstract class ADPluginBase extends CordovaPlugin {

    private static final String TAG = "ADPluginBase";
    /**
     * The only type strings execute accepts. Any other type gets an error callback before anything
     * is posted to the UI thread.
     */
    private static final List<String> TYPES = Arrays.asList(
            "banner", "video", "interstitial", "native", "nativeInterstitial", "splash");
    private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
    private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;

    // The application whose SDK start was claimed: one ad plugin per app starts its SDK.
    private static Context sInitApp;

    /**
     * Set by setEventListener and cleared by onReset. While it is null, raiseJSEvent drops every
     * event, so events raised before a listener exists are lost, except onInitSuccess, which is
     * replayed.
     */
    private CallbackContext m_eventCallbackContext = null;
    /**
     * Becomes true in OnInitSuccess and is never reset here, so every later setEventListener call
     * hears onInitSuccess again.
     */
    private boolean mInitialized;
    // Adapters by "type/placementId": loaded ones, and kept ones of instance type 2.
    private final Map<String, ADBase> mAds = new HashMap<>();

    public enum ADN_ID {
        MINTEGRAL, VUNGLE, APPLOVIN, UNITYADS, IRONSOURCE, SIGMOB, ADMOB, TAPJOY, CSJ, TENCENT,
        KUAISHOU, KLEVIN, BAIDU, ADSCOPE, QUMENG, TAPTAP, PANGLE, OPPO, ADMATE, INMOBI, GROMORE,
        UNKNOWN, TOBID
    }

    /**
     * Runs from pluginInitialize, which Cordova calls after it has set the cordova and webView
     * fields of the plugin.
     */
    protected abstract void adsPluginInitialize();

    /**
     * Each factory returns a new adapter or null. create fills in cordova, plugin, type, placement
     * id and callback only after the factory returns, so adapter constructors see those fields as
     * null.
     */
    protected abstract BannerADBase createBanner();

    protected abstract RewardedVideoADBase createVideo();

    protected abstract InterstitialADBase createInterstitial();

    protected abstract NativeADBase createNative();

    protected abstract NativeInterstitialADBase createNativeInterstitial();

    protected abstract SplashADBase createSplash();

    // 1: the adapter shows the banner itself (Show()); 2: the base attaches getBannerView().
    protected abstract int getBannerADType();

    protected abstract String getPluginName();

    @Override
    protected void pluginInitialize() {
        adsPluginInitialize();
    }

    /**
     * Returns true for the first caller per application context and false for every later caller.
     * Because the check and the write share one class-wide lock, two plugins cannot both claim the
     * same app. Nothing in this class clears the claim.
     */
    protected boolean canInitializeExclusively() {
        Context app = cordova.getContext().getApplicationContext();
        synchronized (ADPluginBase.class) {
            if (sInitApp == app) {
                Log.i(TAG, getPluginName() + ": another ad plugin started its SDK");
                return false;
            }
            sInitApp = app;
            return true;
        }
    }

    /**
     * Looks the name up in the web view's Cordova preferences and returns null when it is absent.
     */
    protected String getPluginPreference(String name) {
        return webView.getPreferences().getString(name, null);
    }

    /**
     * The flag is set before the event is raised, so a listener that registers later still gets
     * onInitSuccess through execute.
     */
    protected void OnInitSuccess() {
        mInitialized = true;
        raiseJSEvent("onInitSuccess", null);
    }

    /**
     * Sends onImpression with the network, placement and mediation fields from clickData plus
     * adType and ecpm. All values travel as strings: an ecpm of 2.5 arrives as "2.5".
     */
    protected void NotifyImpression(ADN_ID network, String networkPlacementId, ADN_ID mediation,
                                    String placementId, String adType, double ecpm) {
        Map<String, String> params = clickData(network, networkPlacementId, mediation, placementId);
        params.put("adType", adType);
        params.put("ecpm", Double.toString(ecpm));
        raiseJSEvent("onImpression", params);
    }

    protected void NotifyClick(ADN_ID network, String networkPlacementId, ADN_ID mediation,
                               String placementId) {
        raiseJSEvent("onADClick", clickData(network, networkPlacementId, mediation, placementId));
    }

    /**
     * Enum values are sent by name(), for example TOBID as "TOBID", so both ADN_ID arguments must
     * be non-null.
     */
    private static Map<String, String> clickData(ADN_ID network, String networkPlacementId,
                                                 ADN_ID mediation, String placementId) {
        Map<String, String> params = new HashMap<>();
        params.put("network", network.name());
        params.put("networkPlacementId", networkPlacementId);
        params.put("mediation", mediation.name());
        params.put("placementId", placementId);
        return params;
    }

    /**
     * Cordova calls this when the page navigates or reloads. The old listener belonged to the page
     * that went away, so events stop until the new page calls setEventListener.
     */
    @Override
    public void onReset() {
        super.onReset();
        m_eventCallbackContext = null;
    }

    /**
     * Handles three actions. setEventListener keeps its callback open for events. load and show
     * take [type, placementId], return at once and report their outcome only through events. Any
     * other action returns false, which Cordova reports to the caller as an invalid action.
     */
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("setEventListener")) {
            m_eventCallbackContext = callbackContext;
            // NO_RESULT with keepCallback leaves the page's callback registered without firing it,
            // so every later event result can reuse the same callback id.
            PluginResult pr = new PluginResult(PluginResult.Status.NO_RESULT);
            pr.setKeepCallback(true);
            callbackContext.sendPluginResult(pr);
            // The plugin starts before the page can listen: a late listener hears it at once.
            if (mInitialized)
                raiseJSEvent("onInitSuccess", null);
            return true;
        }
        final boolean load = action.equals("load");
        if (!load && !action.equals("show"))
            return false;
        // getString throws JSONException when an index is missing, and Cordova turns that into an
        // error for this call.
        final String type = args.getString(0);
        final String placementId = args.getString(1);
        if (!TYPES.contains(type)) {
            callbackContext.error("unknown ad type: " + type);
            return true;
        }
        // Adapter calls and view changes run on the UI thread. The callbackContext of load and
        // show is never answered; their outcome reaches the page only as events.
        cordova.getActivity().runOnUiThread(() -> {
            if (load)
                load(type, placementId);
            else
                show(type, placementId);
        });
        return true;
    }

    /**
     * The default branch handles only "splash", because execute has already rejected strings
     * outside TYPES. A new adapter replaces any earlier entry under the same "type/placementId"
     * key in mAds.
     */
    private ADBase create(String type, String placementId) {
        ADBase ad;
        switch (type) {
            case "banner": ad = createBanner(); break;
            case "video": ad = createVideo(); break;
            case "interstitial": ad = createInterstitial(); break;
            case "native": ad = createNative(); break;
            case "nativeInterstitial": ad = createNativeInterstitial(); break;
            default: ad = createSplash(); break;
        }
        if (ad != null) {
            ad.cordova = cordova;
            ad.plugin = this;
            ad.mType = type;
            ad.mPlacementID = placementId;
            ad.mCallback = new ADCallback(type, placementId, ad);
            mAds.put(type + "/" + placementId, ad);
        }
        return ad;
    }

    /**
     * An existing adapter is reused only when its instance type is 2. Otherwise every load,
     * including a second load of the same placement, creates a new adapter that takes over the map
     * entry.
     */
    private void load(String type, String placementId) {
        ADBase ad = mAds.get(type + "/" + placementId);
        if (ad == null || ad.mInstanceType != 2)
            ad = create(type, placementId);
        if (ad == null) {
            // No adapter exists to own this failure, so a callback with a null adapter reports
            // error -4 and failed skips end.
            new ADCallback(type, placementId, null).onLoadFailed(-4, type + " is not supported");
            return;
        }
        ad.Load();
    }

    /**
     * show needs the entry that load left, except for splash. If there is no entry, the page gets
     * onShowFailed with -4 and "not loaded".
     */
    private void show(String type, String placementId) {
        ADBase ad = mAds.get(type + "/" + placementId);
        // A splash loads and shows in one go, so it needs no load first.
        if (ad == null && type.equals("splash"))
            ad = create(type, placementId);
        if (ad == null) {
            new ADCallback(type, placementId, null).onShowFailed(-4, "not loaded");
            return;
        }
        Activity activity = cordova.getActivity();
        switch (type) {
            case "banner":
                // Any banner mode other than 2 lets the adapter place the banner through Show().
                // Only mode 2 hands the banner view to the base.
                if (getBannerADType() != 2) {
                    ad.Show();
                    break;
                }
                View banner = ad.getBannerView();
                if (banner == null) {
                    ad.mCallback.onShowFailed(-4, "no banner view");
                    break;
                }
                // The banner is docked bottom-centre over the web view and sized to its content.
                attach(ad, banner, new FrameLayout.LayoutParams(WRAP, WRAP,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
                // The base raises onShow only when the adapter says it does not, so the page does
                // not get onShow twice for one attach.
                if (!ad.hasOnShowEvent())
                    ad.mCallback.onShow();
                break;
            case "splash":
                // The container fills the screen and is clickable, so it takes the touches that
                // would otherwise reach the page beneath. The adapter draws into it through
                // Show(container).
                FrameLayout container = new FrameLayout(activity);
                container.setClickable(true);
                attach(ad, container, new FrameLayout.LayoutParams(MATCH, MATCH));
                ad.Show(container);
                break;
            case "nativeInterstitial":
                // The cast holds because a "nativeInterstitial" key is only ever filled by
                // createNativeInterstitial. The overlay is built before Show, so
                // GetNativeViewContainer already returns the new container when the adapter
                // renders.
                attach(ad, ((NativeInterstitialADBase) ad).createOverlay(activity),
                        new FrameLayout.LayoutParams(MATCH, MATCH));
                ad.Show();
                break;
            default:
                ad.Show();
                break;
        }
    }

    /**
     * Detaching the adapter's previous view first means showing the same adapter twice never
     * stacks two views. A view that still has another parent is removed from it, because
     * addContentView rejects a view that already has one.
     */
    private void attach(ADBase ad, View view, FrameLayout.LayoutParams params) {
        detach(ad);
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
        ad.mAttached = view;
        cordova.getActivity().addContentView(view, params);
    }

    /**
     * Clears mAttached before removing the view. It does nothing when nothing was attached or when
     * the view has already left its parent.
     */
    private static void detach(ADBase ad) {
        View view = ad.mAttached;
        ad.mAttached = null;
        if (view != null && view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
    }

    // After a close or a failure: remove what the base added, dispose, forget an instance type 1.
    private void end(ADBase ad) {
        // The work is posted to the UI thread because adapters may report from other threads and
        // views must be removed there. The two-argument remove drops the entry only while it still
        // maps to this adapter, so a newer adapter under the same key survives. An instance type 2
        // stays in the map for its next load.
        cordova.getActivity().runOnUiThread(() -> {
            detach(ad);
            ad.Dispose();
            if (ad.mInstanceType != 2)
                mAds.remove(ad.mType + "/" + ad.mPlacementID, ad);
        });
    }

    /**
     * Does nothing until setEventListener has stored a callback.
     */
    private void raiseJSEvent(String eventName, Map<String, String> params) {
        if (m_eventCallbackContext == null) {
            return;
        }
        // [eventName] or [eventName, params], the callback kept open for the next event.
        PluginResult pr = new PluginResult(PluginResult.Status.OK, eventName);

        List<PluginResult> list = new ArrayList<>(2);
        list.add(pr);

        if (params != null) {
            pr = new PluginResult(PluginResult.Status.OK, new JSONObject(params));
            list.add(pr);
        }

        // Each event is one multipart OK result with keepCallback, so the same page callback
        // receives every later event.
        pr = new PluginResult(PluginResult.Status.OK, list);
        pr.setKeepCallback(true);

        m_eventCallbackContext.sendPluginResult(pr);
    }

    // An adapter's events; each reaches the page with the ad's type and placement id.
    public class ADCallback {
        private final String mType;
        private final String mPlacementID;
        private final ADBase mAD;

        /**
         * mAD is null only for failures raised before any adapter existed. failed checks for that
         * case; onClose does not, so onClose needs a real adapter.
         */
        ADCallback(String type, String placementId, ADBase ad) {
            mType = type;
            mPlacementID = placementId;
            mAD = ad;
        }

        /**
         * Builds a new map for each event, so extra fields added for one event never appear in
         * another.
         */
        private Map<String, String> data() {
            Map<String, String> params = new HashMap<>();
            params.put("type", mType);
            params.put("placementId", mPlacementID);
            return params;
        }

        /**
         * The error code goes as text, for example -4 as "-4". The page receives the event before
         * end tears the adapter down.
         */
        private void failed(String eventName, int errCode, String errMessage) {
            Map<String, String> params = data();
            params.put("errCode", Integer.toString(errCode));
            params.put("errMessage", errMessage);
            raiseJSEvent(eventName, params);
            if (mAD != null)
                end(mAD);
        }

        public void onLoadSuccess() {
            raiseJSEvent("onLoadSuccess", data());
        }

        public void onLoadFailed(int errCode, String errMessage) {
            failed("onLoadFailed", errCode, errMessage);
        }

        public void onShow() {
            raiseJSEvent("onShow", data());
        }

        public void onShowFailed(int errCode, String errMessage) {
            failed("onShowFailed", errCode, errMessage);
        }

        public void onClick() {
            raiseJSEvent("onClick", data());
        }

        public void onClose() {
            raiseJSEvent("onClose", data());
            // After onClose, end removes the attached view and disposes the adapter. An instance
            // type 1 is also forgotten, so the next show needs a new load.
            end(mAD);
        }

        public void onClose(boolean rewarded) {
            Map<String, String> params = data();
            // rewarded is sent as the text "true" or "false" next to type and placementId.
            params.put("rewarded", Boolean.toString(rewarded));
            raiseJSEvent("onClose", params);
            end(mAD);
        }
    }

    /**
     * create fills the protected fields after construction. mType, mInstanceType and mAttached are
     * private to this class and are read and written by the enclosing plugin. Adapters change the
     * instance type only through setInstanceType.
     */
    public abstract static class ADBase {
        protected CordovaInterface cordova;
        protected ADPluginBase plugin;
        protected String mPlacementID;
        protected ADCallback mCallback;
        private String mType;
        /**
         * The default of 1 means a new adapter per load and removal from the map after end, unless
         * the adapter calls setInstanceType(2).
         */
        private int mInstanceType = 1;
        private View mAttached;

        protected abstract void Load();

        protected abstract void Show();

        /**
         * By default the container is ignored and Show() runs instead. SplashADBase makes this
         * form the required entry point.
         */
        protected void Show(ViewGroup container) {
            Show();
        }

        protected abstract void Dispose();

        /**
         * Read only for banners when getBannerADType() returns 2. A null result makes that show
         * fail with -4.
         */
        protected View getBannerView() {
            return null;
        }

        // True when the adapter raises onShow itself for an attached banner.
        protected boolean hasOnShowEvent() {
            return false;
        }

        // 1: a new adapter for each load; 2: one adapter per placement, loaded again after Dispose.
        protected void setInstanceType(int type) {
            mInstanceType = type;
        }
    }

    public abstract static class BannerADBase extends ADBase {
    }

    public abstract static class RewardedVideoADBase extends ADBase {
    }

    public abstract static class InterstitialADBase extends ADBase {
    }

    public abstract static class NativeADBase extends ADBase {
    }

    public abstract static class SplashADBase extends ADBase {
        // The ad loads when shown, into the base's full-screen container.
        @Override
        protected void Load() {
        }

        @Override
        protected void Show() {
        }

        /**
         * Redeclared abstract, so every splash adapter must implement the container form, which
         * show always uses for splash.
         */
        @Override
        protected abstract void Show(ViewGroup container);
    }

    public abstract static class NativeInterstitialADBase extends ADBase {
        /**
         * Both are set by createOverlay. They stay null until the first show, so before then
         * GetNativeViewContainer returns null and setDebugText does nothing.
         */
        private FrameLayout mContainer;
        private TextView mDebugText;

        protected Size getNativeViewContainerMaxSize() {
            // Caps the size at nine tenths of the screen width and seven tenths of its height,
            // using integer division. On a 1080x2400 screen this gives 972x1680.
            DisplayMetrics metrics = cordova.getContext().getResources().getDisplayMetrics();
            return new Size(metrics.widthPixels * 9 / 10, metrics.heightPixels * 7 / 10);
        }

        protected ViewGroup GetNativeViewContainer() {
            return mContainer;
        }

        protected NativeADRenderer GetNativeViewRenderer() {
            return new NativeADRenderer(cordova);
        }

        /**
         * Copies the field into a local so the posted update targets the view that exists at call
         * time, even if a later show replaces mDebugText.
         */
        protected void setDebugText(String text) {
            TextView view = mDebugText;
            if (view != null)
                cordova.getActivity().runOnUiThread(() -> view.setText(text));
        }

        // Full-screen overlay: the native view container, the debug text and a Close button.
        private View createOverlay(Context context) {
            // Only the width of this maximum is applied here; the container's height follows its
            // content.
            Size max = getNativeViewContainerMaxSize();
            FrameLayout overlay = new FrameLayout(context);
            overlay.setBackgroundColor(0x99000000);
            // Clickable, so taps outside the centred box are consumed and never reach the web view
            // below.
            overlay.setClickable(true);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER_HORIZONTAL);
            // Every show builds a new container, which replaces the one GetNativeViewContainer
            // returned before.
            mContainer = new FrameLayout(context);
            box.addView(mContainer, new LinearLayout.LayoutParams(max.getWidth(), WRAP));
            mDebugText = new TextView(context);
            mDebugText.setTextColor(Color.WHITE);
            box.addView(mDebugText);
            Button close = new Button(context);
            close.setText("Close");
            // Close goes through the callback, which raises onClose and then end, and end removes
            // this overlay and disposes the adapter.
            close.setOnClickListener(v -> mCallback.onClose());
            box.addView(close);
            overlay.addView(box, new FrameLayout.LayoutParams(WRAP, WRAP, Gravity.CENTER));
            return overlay;
        }
    }

    // Builds the native ad view in code; layout types: 0 text only, 1 one large image,
    // 2 the video container, 3 the three-image list.
    public static class NativeADRenderer {
        private final CordovaInterface mCordova;
        private TextView mTitle;
        private TextView mDesc;
        private Button mCTAButton;
        private ImageView mAdLogo;
        private ImageView mAppLogo;
        private ImageView mAdImage;
        private FrameLayout mVideoContainer;
        private LinearLayout mImageListContainer;
        private LinearLayout mBannerZone;
        /**
         * Three slots, one per column of layout type 3. getImageListImage and setADImageListURL
         * accept only indexes 0 to 2.
         */
        private final ImageView[] mImageListImages = new ImageView[3];

        public NativeADRenderer(CordovaInterface cordova) {
            mCordova = cordova;
        }

        /**
         * Each view gets a new id from View.generateViewId, which does not collide with other
         * generated ids in the app.
         */
        private static <T extends View> T withId(T view) {
            view.setId(View.generateViewId());
            return view;
        }

        /**
         * adjustViewBounds keeps the image's aspect ratio when the view is scaled.
         */
        private static ImageView image(Context context) {
            ImageView view = withId(new ImageView(context));
            view.setAdjustViewBounds(true);
            return view;
        }

        /**
         * Builds a new tree on every call and rebinds all fields to it, so getters and setters act
         * only on the latest tree. Layout type 0, or any value outside 1 to 3, leaves all three
         * media views hidden.
         */
        public ViewGroup createView(Context context, int layoutType) {
            // Converts 48 dp to pixels and truncates: a density of 2.75 gives 132.
            int dp48 = (int) (48 * context.getResources().getDisplayMetrics().density);
            // Vertical: children take the full width by default.
            LinearLayout root = withId(new LinearLayout(context));
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);

            // Banner zone: app logo, title and description.
            mBannerZone = withId(new LinearLayout(context));
            mAppLogo = image(context);
            mBannerZone.addView(mAppLogo, new LinearLayout.LayoutParams(dp48, dp48));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            mTitle = withId(new TextView(context));
            mTitle.setTypeface(Typeface.DEFAULT_BOLD);
            mDesc = withId(new TextView(context));
            texts.addView(mTitle);
            texts.addView(mDesc);
            // Width 0 with weight 1 lets the text column take all the width left after the 48 dp
            // logo.
            mBannerZone.addView(texts, new LinearLayout.LayoutParams(0, WRAP, 1));
            root.addView(mBannerZone);

            mAdImage = image(context);
            root.addView(mAdImage);
            mVideoContainer = withId(new FrameLayout(context));
            root.addView(mVideoContainer);
            mImageListContainer = withId(new LinearLayout(context));
            for (int i = 0; i < mImageListImages.length; i++) {
                mImageListImages[i] = image(context);
                // Equal weights with zero width split the row into three equal columns.
                mImageListContainer.addView(mImageListImages[i], new LinearLayout.LayoutParams(0, WRAP, 1));
            }
            root.addView(mImageListContainer);
            // All three media views are always added and only the one matching layoutType is
            // visible. Root's children therefore keep fixed positions: banner zone, large image,
            // video container, image list, footer.
            mAdImage.setVisibility(layoutType == 1 ? View.VISIBLE : View.GONE);
            mVideoContainer.setVisibility(layoutType == 2 ? View.VISIBLE : View.GONE);
            mImageListContainer.setVisibility(layoutType == 3 ? View.VISIBLE : View.GONE);

            // Footer: the network's ad logo and the call-to-action button.
            LinearLayout footer = new LinearLayout(context);
            footer.setGravity(Gravity.CENTER_VERTICAL);
            mAdLogo = image(context);
            // Weight 1 makes the logo take the free width, which pushes the button to the right
            // end of the footer.
            footer.addView(mAdLogo, new LinearLayout.LayoutParams(WRAP, WRAP, 1));
            mCTAButton = withId(new Button(context));
            footer.addView(mCTAButton);
            root.addView(footer);
            return root;
        }

        public TextView getTitle() {
            return mTitle;
        }

        public TextView getDesc() {
            return mDesc;
        }

        public Button getCTAButton() {
            return mCTAButton;
        }

        public ImageView getAdLogo() {
            return mAdLogo;
        }

        public ImageView getAdImage() {
            return mAdImage;
        }

        public FrameLayout getVideoContainer() {
            return mVideoContainer;
        }

        public LinearLayout getImageListContainer() {
            return mImageListContainer;
        }

        public ImageView getImageListImage(int index) {
            return mImageListImages[index];
        }

        public LinearLayout getADBannerZone() {
            return mBannerZone;
        }

        public void setTitle(String title) {
            mTitle.setText(title);
        }

        public void setDesc(String desc) {
            mDesc.setText(desc);
        }

        public void setCTAText(String text) {
            mCTAButton.setText(text);
        }

        public void setADLogo(Bitmap logo) {
            mAdLogo.setImageBitmap(logo);
        }

        /**
         * The image is set later, after a background download, or never if the download fails.
         */
        public void setADImageURL(String url) {
            loadImage(mAdImage, url);
        }

        public void setADImageListURL(int index, String url) {
            loadImage(mImageListImages[index], url);
        }

        public void setAppLogoURL(String url) {
            loadImage(mAppLogo, url);
        }

        // Reads the image off the UI thread and sets it on the UI thread.
        private void loadImage(ImageView view, String url) {
            // A null URL leaves the view's current image as it is.
            if (url == null)
                return;
            // Failures are only logged. An unreachable URL, or bytes that decodeStream cannot turn
            // into a bitmap, leave the view's current image untouched.
            mCordova.getThreadPool().execute(() -> {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    Log.w(TAG, "image " + url + ": " + e);
                }
                if (bitmap != null) {
                    final Bitmap result = bitmap;
                    mCordova.getActivity().runOnUiThread(() -> view.setImageBitmap(result));
                }
            });
        }
    }
}
