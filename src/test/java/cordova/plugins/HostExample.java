/*
 * Smoke run of the harness. It builds a 4x3 PNG, sends it as a base64 data URL to a screenshot
 * save and to a share call, then registers the ad listener and loads a rewarded video placement,
 * printing the last toast and every script sent to the page.
 */
package cordova.plugins;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the three plugins of plugin.xml in the host, one call each; it asserts nothing. */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        CordovaHost host = new CordovaHost();
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);

        host.exec("Screenshot", "saveBitmap", "[{\"image\":\"" + image + "\"}]");
        System.out.println("toast: " + host.lastToast());
        host.exec("Weibo", "share", "[{\"message\":{\"messageExt\":\"hello\",\"media\":{\"image\":\""
                + image + "\"}}}]");
        // The listener is registered before the load, so the load's events reach the page list
        // that is printed below.
        host.exec("ToBidCordova", "setEventListener", "[]");
        host.exec("ToBidCordova", "load", "[\"video\",\"reward-1\"]");
        for (String script : host.page()) {
            System.out.println("page: " + script);
        }
    }
}
