package cordova.plugins.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import cordova.plugins.CordovaHost;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class WeiboTest {
    private CordovaHost mHost;

    @Before
    public void setUp() throws Exception {
        mHost = new CordovaHost();
    }

    private void installWeibo() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.sina.weibo";
        shadowOf(mHost.activity.getPackageManager()).installPackage(info);
    }

    private String share(String message) {
        // message is spliced into the JSON raw, so it must already be valid JSON.
        return mHost.exec("Weibo", "share", "[{\"message\":" + message + "}]");
    }

    private String image() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private void assertPage(String id, boolean ok, String message) {
        // Status 1 is Cordova's OK and 9 its error, and keepCallback is false; e.g. ok=false with
        // cancel expects ...,false,9,["cancel"],false);
        String text = String.format("cordova.callbackFromNative('%s',%b,%d,[\"%s\"],false);", id, ok, ok ? 1 : 9, message);
        assertTrue(String.join("\n", mHost.page()), String.join("", mHost.page()).contains(text));
    }

    // Plays the Weibo app: takes the share request and answers it.
    private Intent answerWeibo(int result, String errMsg) {
        IntentForResult request = shadowOf(mHost.activity).getNextStartedActivityForResult();
        mHost.activityResult(request.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("result", result).putExtra("errMsg", errMsg));
        return request.intent;
    }

    @Test
    public void shareWithSuperGroupReachesWeiboAndCompletes() {
        installWeibo();
        String id = share("{\"messageExt\":\"hello\",\"media\":{\"image\":\"" + image()
                + "\"},\"superGroup\":{\"sgName\":\"sg\",\"secName\":\"sec\",\"sgExtParam\":\"ext\"}}");
        Intent sent = answerWeibo(0, null);
        assertEquals("com.sina.weibo", sent.getPackage());
        assertEquals("1234567890", sent.getStringExtra("appKey"));
        assertEquals("hello", sent.getStringExtra("text"));
        byte[] png = sent.getByteArrayExtra("image");
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
        assertEquals("sg", sent.getStringExtra("sgName"));
        assertEquals("sec", sent.getStringExtra("secName"));
        assertEquals("ext", sent.getStringExtra("sgExtParam"));
        assertPage(id, true, "OK");
        assertEquals("成功分享", mHost.lastToast());
    }

    @Test
    public void notInstalledOrMissingKeyIsError() {
        String media = "\"media\":{\"image\":\"" + image() + "\"}";
        assertPage(share("{\"messageExt\":\"hi\"," + media + "}"), false, Weibo.ERROR_WEIBO_NOT_INSTALLED);
        installWeibo();
        // With Weibo installed, a missing messageExt, or a super group without secName, is invalid
        // input.
        assertPage(share("{" + media + "}"), false, Weibo.ERROR_INVALID_PARAMETERS);
        assertPage(share("{\"messageExt\":\"hi\"," + media + ",\"superGroup\":{\"sgName\":\"sg\",\"sgExtParam\":\"e\"}}"),
                false, Weibo.ERROR_INVALID_PARAMETERS);
        // None of the rejected shares may have started the Weibo activity.
        assertNull(shadowOf(mHost.activity).getNextStartedActivityForResult());
    }

    @Test
    public void cancelAndFailureAreErrors() {
        installWeibo();
        String message = "{\"messageExt\":\"hi\",\"media\":{\"image\":\"" + image() + "\"}}";
        String id = share(message);
        answerWeibo(1, null);
        assertPage(id, false, "cancel");
        assertEquals("取消分享", mHost.lastToast());
        id = share(message);
        answerWeibo(2, "denied");
        // For an error, the message passed back is the app's errMsg.
        assertPage(id, false, "denied");
        assertEquals("分享失败", mHost.lastToast());
    }
}
