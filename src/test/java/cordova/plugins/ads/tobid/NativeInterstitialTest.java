/*
 * Runs the native interstitial path end to end through the harness. A stub SDK creative is set,
 * load and show go through execute, and the tests inspect the overlay attached to the activity
 * content and the event scripts sent to the page. Each test starts a new host with the listener
 * registered, so every event is recorded. The helpers walk the overlay depth-first, which fixes
 * view indexes: the renderer's title, description and button come before the base's debug text and
 * Close button.
 */
package cordova.plugins.ads.tobid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.natives.WMNativeAd;
import com.windmill.sdk.natives.WMNativeAdContainer;
import com.windmill.sdk.natives.WMNativeAdData;

import cordova.plugins.CordovaHost;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeInterstitialTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();
    private CordovaHost mHost;
    private String mImage;

    @Before
    public void setUp() throws Exception {
        File png = mTmp.newFile("ad.png");
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        // A file URI to a 4x3 PNG. loaded() recognises a decoded image by its width of 4.
        mImage = png.toURI().toString();
        WindMillAd.sharedAds().failNextLoad(0);
        WindMillAd.sharedAds().serveAs(22, "gromore", "np-1", "250", "CNY");
        mHost = new CordovaHost();
        mHost.exec("ToBidCordova", "setEventListener", "[]");
    }

    private String page() {
        return String.join("\n", mHost.page());
    }

    private ViewGroup content() {
        return mHost.activity.findViewById(android.R.id.content);
    }

    // Loads and shows a creative; returns the base's overlay.
    private ViewGroup show(String id, WMNativeAdData creative) {
        WMNativeAd.setCreative(creative);
        String args = "[\"nativeInterstitial\",\"" + id + "\"]";
        mHost.exec("ToBidCordova", "load", args);
        mHost.exec("ToBidCordova", "show", args);
        // The overlay is the content view's last child, because attach appends it through
        // addContentView after the web view.
        return (ViewGroup) content().getChildAt(content().getChildCount() - 1);
    }

    // The views of a type in the overlay, in drawing order.
    private static <T extends View> List<T> find(View view, Class<T> type) {
        // Pre-order walk: a parent comes before its children, and children go left to right. The
        // tests index into this order.
        List<T> found = new ArrayList<>();
        if (type.isInstance(view))
            found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        return found;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView text : find(view, TextView.class))
            texts.add(text.getText().toString());
        return texts;
    }

    /**
     * True only for a visible view that shows the 4-pixel-wide test image, which loadImage sets
     * after the pool and the looper have run.
     */
    private static boolean loaded(ImageView view) {
        return view.getVisibility() == View.VISIBLE && view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 4;
    }

    private void assertEvent(String name, String id) {
        // Searches the joined page scripts and uses the whole dump as the failure message.
        assertTrue(page(), page().contains("[\"" + name + "\",{\"placementId\":\"" + id + "\""));
    }

    @Test
    public void showsClicksAndCloses() throws Exception {
        ViewGroup overlay = show("ni-1", new WMNativeAdData("Title", "Desc", "Install", mImage, 1,
                null, mImage));
        assertEvent("onLoadSuccess", "ni-1");
        assertEvent("onShow", "ni-1");
        // The served price of 250 arrives as an ecpm of 2.5, and the impression's adType is
        // "interstitial" for this nativeInterstitial placement.
        assertTrue(page().contains("[\"onImpression\",{\"adType\":\"interstitial\","
                + "\"placementId\":\"ni-1\",\"ecpm\":\"2.5\""));
        // Title, description, CTA (the renderer's), then the base's debug text and Close.
        List<TextView> views = find(overlay, TextView.class);
        assertEquals(Arrays.asList("Title", "Desc", "Install", "[tobid]ni-1\n[gromore]np-1", "Close"),
                texts(overlay));
        // Image index 0 is the renderer's app logo and index 1 its large image, which layout 1
        // shows.
        assertTrue(loaded(find(overlay, ImageView.class).get(1)));

        // Index 2 is the call-to-action button. Its click raises both the adapter's onClick and
        // the base's onADClick.
        views.get(2).performClick();
        mHost.idle();
        assertEvent("onClick", "ni-1");
        assertTrue(page().contains("[\"onADClick\","));

        // The served creative is read from the SDK container by reflection, so the test can check
        // that Close destroyed it.
        Field adData = WMNativeAdContainer.class.getDeclaredField("mAdData");
        adData.setAccessible(true);
        WMNativeAdData served = (WMNativeAdData) adData.get(
                find(overlay, WMNativeAdContainer.class).get(0));
        // Index 4 is the base's Close button.
        views.get(4).performClick();
        mHost.idle();
        assertEvent("onClose", "ni-1");
        // After end removes the overlay, only the web view remains in the content view.
        assertEquals(1, content().getChildCount());
        assertTrue(served.isDestroyed());
        assertEquals("", views.get(3).getText().toString());
    }

    @Test
    public void showWithoutAdDataFails() {
        // A null creative makes the load fail, and the show still runs.
        show("ni-2", null);
        assertEvent("onLoadFailed", "ni-2");
        // The error code is -5 rather than the base's -4, so the adapter reported this show
        // failure itself.
        assertTrue(page().contains("[\"onShowFailed\",{\"placementId\":\"ni-2\",\"errCode\":\"-5\""));
        assertEquals(1, content().getChildCount());
    }

    @Test
    public void mapsPatternsToLayouts() {
        // SDK types 1 and 2: layout 1 with one image; no CTA text: "Download".
        ViewGroup overlay = show("p-2", new WMNativeAdData("T", "D", null, null, 2, null, mImage));
        List<ImageView> images = find(overlay, ImageView.class);
        assertTrue(loaded(images.get(1)));
        assertEquals("Download", texts(overlay).get(2));

        // 3: layout 3, up to three images of the list.
        overlay = show("p-3", new WMNativeAdData("T", "D", "Go", null, 3, null,
                mImage, mImage, mImage, mImage));
        images = find(overlay, ImageView.class);
        // The large image at index 1 is hidden, and the parent of index 2 is the visible
        // three-image row.
        assertEquals(View.GONE, images.get(1).getVisibility());
        assertEquals(View.VISIBLE, ((View) images.get(2).getParent()).getVisibility());
        assertTrue(loaded(images.get(2)) && loaded(images.get(3)) && loaded(images.get(4)));

        // 4: layout 2, the SDK's media view in the video container.
        overlay = show("p-4", new WMNativeAdData("T", "D", "Go", null, 4, null));
        // The large image's parent is the renderer root. Its child 1 is the large image and child
        // 2 the video container.
        ViewGroup root = (ViewGroup) find(overlay, ImageView.class).get(1).getParent();
        ViewGroup video = (ViewGroup) root.getChildAt(2);
        assertEquals(View.VISIBLE, video.getVisibility());
        // The video container holds exactly one child, the SDK's media view.
        assertEquals(1, video.getChildCount());
        assertEquals(View.GONE, root.getChildAt(1).getVisibility());
    }
}
