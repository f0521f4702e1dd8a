package cordova.plugins.ads.tobid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.banner.WMBannerView;
import com.windmill.sdk.interstitial.WMInterstitialAd;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.reward.WMRewardAd;
import com.windmill.sdk.splash.WMSplashAd;

import cordova.plugins.CordovaHost;
import cordova.plugins.ads.ADPluginBase.ADN_ID;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ToBidCordovaTest {
    private CordovaHost mHost;
    private String mListener;

    @Before
    public void setUp() throws Exception {
        // sharedAds() is one static instance whose fields outlive a test, so the app id, the Wx
        // open app id and any pending failure are cleared before the host rebuilds the plugin.
        WindMillAd sdk = WindMillAd.sharedAds();
        sdk.startWithAppId(null, null);
        sdk.setWxOpenAppId(null);
        sdk.failNextLoad(0);
        // Network id 13 is the id convertADNID maps to CSJ (see errorCodesAndNetworkIds), and the
        // eCPM string 250 is expected back in onImpression as 2.5.
        sdk.serveAs(13, "csj", "csj-1", "250", "CNY");
        mHost = new CordovaHost();
        // The returned callback id is what events() uses to pick the listener's calls out of the
        // page. It is registered after the host is built, so init events must still reach a late
        // listener.
        mListener = mHost.exec("ToBidCordova", "setEventListener", "[]");
    }

    /**
     * Values go into the JSON array unescaped, so types and placement ids must not contain quotes
     * or backslashes.
     */
    private void exec(String action, String type, String placementId) {
        mHost.exec("ToBidCordova", action, "[\"" + type + "\",\"" + placementId + "\"]");
    }

    // The listener's events of that name whose text holds every one of parts.
    private List<String> events(String name, String... parts) {
        List<String> found = new ArrayList<>();
        // Splitting the joined page on the call prefix leaves one piece per call, starting with
        // its arguments, e.g. 'id',true,1,["onShow",... so a part may match anywhere up to the
        // next call.
        for (String call : String.join("", mHost.page()).split("cordova\\.callbackFromNative\\(")) {
            // Only successful calls (status 1) on the listener's id whose first argument is the
            // event name are counted.
            boolean match = call.startsWith("'" + mListener + "',true,1,[\"" + name + "\"");
            for (String part : parts)
                match &= call.contains(part);
            if (match)
                found.add(call);
        }
        return found;
    }

    private void count(int expected, String name, String... parts) {
        // On failure the whole page is printed, to show which events did arrive.
        assertEquals(String.join("\n", mHost.page()), expected, events(name, parts).size());
    }

    /**
     * Steps one second at a time and lets the host run after each step, so delayed work such as a
     * load retry fires and its callbacks reach the page.
     */
    private void idle(int seconds) {
        for (int i = 0; i < seconds; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            mHost.idle();
        }
    }

    private ViewGroup content() {
        return mHost.activity.findViewById(android.R.id.content);
    }

    @Test
    public void initStartsSdkAndLateListenerHearsIt() {
        count(1, "onInitSuccess");
        assertEquals("tobid-app-1", WindMillAd.sharedAds().getAppId());
        assertEquals("wx0123456789", WindMillAd.sharedAds().getWxOpenAppId());
        // A null custom map would throw here, so the plugin is expected to set a map, and that map
        // must have no channel entry.
        assertNull(WindMillAd.sharedAds().getCustomMap().get("channel"));
    }

    @Test
    public void bannerLoadsShowsAtBottomClicksAndCloses() {
        exec("load", "banner", "b1");
        count(1, "onLoadSuccess", "\"b1\"");
        exec("show", "banner", "b1");
        WMBannerView banner = WMBannerView.showing();
        // Child 0 is what the host already placed in the content view; the banner is expected as
        // the next child, centred at the bottom.
        assertSame(banner, content().getChildAt(1));
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        count(1, "onShow", "\"b1\"");
        // Network and mediation names come upper-cased, and the eCPM is scaled from the 250 set in
        // setUp to 2.5.
        count(1, "onImpression", "\"network\":\"CSJ\"", "\"ecpm\":\"2.5\"", "\"mediation\":\"TOBID\"");
        banner.click();
        mHost.idle();
        count(1, "onClick", "\"b1\"");
        banner.close();
        mHost.idle();
        count(1, "onClose", "\"b1\"");
        assertNull(banner.getParent());
    }

    @Test
    public void videoRewardsOnCloseAndReloadsThroughKeptAdapter() {
        exec("load", "video", "v1");
        exec("show", "video", "v1");
        WMRewardAd video = WMRewardAd.showing();
        count(1, "onShow", "\"v1\"");
        count(1, "onImpression", "\"v1\"");
        video.close();
        mHost.idle();
        count(1, "onClose", "\"rewarded\":\"true\"", "\"v1\"");
        exec("load", "video", "v1");
        count(2, "onLoadSuccess", "\"v1\"");
        exec("show", "video", "v1");
        // The same ad object is shown again, so the plugin is expected to keep one ad per
        // placement and reload it rather than build a new one.
        assertSame(video, WMRewardAd.showing());
    }

    @Test
    public void interstitialShowsClosesThenExpires() {
        exec("load", "interstitial", "i1");
        count(1, "onLoadSuccess", "\"i1\"");
        exec("show", "interstitial", "i1");
        count(1, "onShow", "\"i1\"");
        WMInterstitialAd.showing().close();
        mHost.idle();
        count(1, "onClose", "\"i1\"");
        exec("show", "interstitial", "i1");
        // An interstitial serves one show: showing it again without a load fails with -5 and
        // expired.
        count(1, "onShowFailed", "\"errCode\":\"-5\"", "\"errMessage\":\"expired\"", "\"i1\"");
    }

    @Test
    public void splashShowsInContainerRemovedOnClose() {
        // A splash needs no load action; show alone is expected to load it and then raise load
        // success, show and impression.
        exec("show", "splash", "s1");
        count(1, "onLoadSuccess", "\"s1\"");
        count(1, "onShow", "\"s1\"");
        count(1, "onImpression", "\"s1\"");
        // The splash sits in a container added after child 0; closing must remove that container
        // and leave one child.
        View container = content().getChildAt(1);
        WMSplashAd.showing().close();
        mHost.idle();
        count(1, "onClose", "\"s1\"");
        assertNull(container.getParent());
        assertEquals(1, content().getChildCount());
    }

    @Test
    public void nativeLoadFails() {
        exec("load", "native", "n1");
        count(1, "onLoadFailed", "\"n1\"");
    }

    @Test
    public void errorCodesAndNetworkIds() {
        // Raw SDK codes map to the plugin's negative codes: 700000 to -1, 700680 to -2, 700650 to
        // -3.
        assertEquals(-1, ToBidCordova.TranslateErrorCode(new WindMillError(700000, "")));
        assertEquals(-2, ToBidCordova.TranslateErrorCode(new WindMillError(700680, "")));
        assertEquals(-3, ToBidCordova.TranslateErrorCode(new WindMillError(700650, "")));
        // Id 13 gives CSJ whatever the name; an unknown id falls back to the name, where gromore
        // gives GROMORE and anything else gives UNKNOWN.
        assertEquals(ADN_ID.CSJ, ToBidCordova.convertADNID(new AdInfo("p", 13, "gromore", "", "0", "")));
        assertEquals(ADN_ID.GROMORE, ToBidCordova.convertADNID(new AdInfo("p", 99, "gromore", "", "0", "")));
        assertEquals(ADN_ID.UNKNOWN, ToBidCordova.convertADNID(new AdInfo("p", 99, "other", "", "0", "")));
    }

    @Test
    public void loadErrorRetriesUnless700650() {
        for (String type : new String[] {"video", "interstitial"}) {
            WindMillAd.sharedAds().failNextLoad(700650);
            exec("load", type, type + "-stop");
            // After 700650 no retry follows, so a second of idling brings no success; only a new
            // load action does.
            idle(1);
            count(0, "onLoadSuccess", "\"" + type + "-stop\"");
            exec("load", type, type + "-stop");
            count(1, "onLoadSuccess", "\"" + type + "-stop\"");
            WindMillAd.sharedAds().failNextLoad(700001);
            // Any other code, here 700001, is retried, and the retry succeeds within one second.
            exec("load", type, type + "-retry");
            count(0, "onLoadSuccess", "\"" + type + "-retry\"");
            idle(1);
            count(1, "onLoadSuccess", "\"" + type + "-retry\"");
        }
    }

    @Test
    public void interstitialReportsOneLoadSuccessPerLoad() {
        exec("load", "interstitial", "i1");
        // Three idle seconds give any stray extra success time to arrive; each load must still
        // give exactly one.
        idle(3);
        count(1, "onLoadSuccess", "\"i1\"");
        exec("load", "interstitial", "i1");
        idle(3);
        count(2, "onLoadSuccess", "\"i1\"");
    }
}
