/*
 * Drives the Screenshot plugin through a CordovaHost. It checks that a new, screen-sized image on
 * the screenshots path raises onScreenShot for the listener, that storage permission is asked for
 * once and that a refusal only toasts. It also checks that saveBitmap stores a data-URL image in
 * the media store. Images are inserted into MediaStore collections as the system would insert
 * them, and the plugin handles them on its own observer thread. handled() waits for that thread
 * and then lets the host run, so events can be counted right after addImage.
 */
package cordova.plugins.screentshot;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
import static android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;

import cordova.plugins.CordovaHost;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {
    private static final String SHOT = "/storage/emulated/0/Pictures/Screenshots/Screenshot_1.png";
    /**
     * The toast expected whenever storage permission is missing after a refusal.
     */
    private static final String DENIED = "截图分享失败，请授予存储权限";

    private CordovaHost mHost;
    private String mListener;

    private void listen(boolean granted) throws Exception {
        // Granted before the host is built, so the permission holds from the plugin's first query
        // on.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        }
        mHost = new CordovaHost();
        mListener = mHost.exec("Screenshot", "setEventListener", "[]");
    }

    /** Adds a screen-sized image as the system does and waits until the plugin's observer thread has handled it. */
    private void addImage(Uri collection, String path, long taken) throws Exception {
        Point screen = new Point();
        // Width and height are the display's real size, so the row looks like a full-screen
        // capture.
        mHost.activity.getWindowManager().getDefaultDisplay().getRealSize(screen);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.ImageColumns.DATA, path);
        row.put(MediaStore.Images.ImageColumns.DATE_TAKEN, taken);
        // DATE_TAKEN is in milliseconds and DATE_ADDED in seconds, as MediaStore keeps them; e.g.
        // 5000 ms gives 5.
        row.put(MediaStore.Images.ImageColumns.DATE_ADDED, taken / 1000);
        row.put(MediaStore.Images.ImageColumns.WIDTH, screen.x);
        row.put(MediaStore.Images.ImageColumns.HEIGHT, screen.y);
        // The insert notifies the content observers registered on this collection, which is what
        // wakes the plugin.
        mHost.activity.getContentResolver().insert(collection, row);
        handled();
    }

    /** Waits until the plugin's observer thread has run what was posted to it. */
    private void handled() throws Exception {
        // mHandler is private, so it is read by reflection from the plugin instance the host
        // holds.
        Field handler = Screenshot.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        // The latch task is queued behind whatever the observer already posted, so once it runs
        // the earlier work has run too; the 5 s wait bounds a stuck thread.
        CountDownLatch handled = new CountDownLatch(1);
        ((Handler) handler.get(mHost.pluginManager.getPlugin("Screenshot"))).post(handled::countDown);
        assertTrue(handled.await(5, TimeUnit.SECONDS));
        // Work the observer hands to the main thread, such as the event sent to the page, runs
        // only when the host idles.
        mHost.idle();
    }

    private long events() {
        // Only this exact string counts: the listener's id, status 1, onScreenShot and
        // keepCallback true.
        String event = "cordova.callbackFromNative('" + mListener + "',true,1,[\"onScreenShot\"],true);";
        return mHost.page().stream().filter(event::equals).count();
    }

    @Test
    public void screenshotReachesListener() throws Exception {
        listen(true);
        addImage(EXTERNAL_CONTENT_URI, SHOT, System.currentTimeMillis());
        assertEquals(1, events());
    }

    @Test
    public void otherImagesSendNothing() throws Exception {
        // Taken one millisecond before the listener exists, so this image is expected to count as
        // old.
        long before = System.currentTimeMillis() - 1;
        listen(true);
        // A camera path is not a screenshot path, so this image must be ignored even though it is
        // new and screen-sized.
        addImage(EXTERNAL_CONTENT_URI, "/storage/emulated/0/DCIM/Camera/IMG_1.jpg", System.currentTimeMillis());
        // each collection has its own observer and 3 s debounce
        addImage(INTERNAL_CONTENT_URI, SHOT, before);
        assertEquals(0, events());
    }

    @Test
    public void permissionAskedOnceThenQueryReruns() throws Exception {
        listen(false);
        // Without permission no event is sent yet; the plugin asks for permission instead.
        addImage(EXTERNAL_CONTENT_URI, SHOT, System.currentTimeMillis());
        assertEquals(0, events());
        String[] asked = shadowOf(mHost.activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(READ_EXTERNAL_STORAGE));
        // The plugin records in its preferences, as opened=1, that it has already asked.
        assertEquals("1", mHost.activity.getSharedPreferences("SP_SCREENSHOT", Context.MODE_PRIVATE)
                .getString("opened", null));

        // Granting makes the plugin rerun the pending query on its thread, which handled() waits
        // for.
        mHost.permissionResult(true);
        handled();
        assertEquals(1, events());
    }

    @Test
    public void permissionRefusedOnlyToasts() throws Exception {
        listen(false);
        addImage(EXTERNAL_CONTENT_URI, SHOT, System.currentTimeMillis());
        mHost.permissionResult(false);
        assertEquals(DENIED, mHost.lastToast());

        ShadowActivity.PermissionsRequest request = shadowOf(mHost.activity).getLastRequestedPermission();
        // This image goes to the other collection, so the first observer's debounce cannot swallow
        // it. It toasts again, but the last request must stay the same object, i.e. no new request
        // is made.
        addImage(INTERNAL_CONTENT_URI, SHOT, System.currentTimeMillis());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(DENIED, mHost.lastToast());
        assertSame(request, shadowOf(mHost.activity).getLastRequestedPermission());
        assertEquals(0, events());
    }

    @Test
    public void saveBitmapAddsPngUnderPictures() throws Exception {
        mHost = new CordovaHost();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 7x5 PNG sent as a base64 data URL; its size is checked again after the stored file is
        // read back.
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        String callback = mHost.exec("Screenshot", "saveBitmap", "[{\"image\":\"" + image + "\"}]");
        assertEquals("已保存到相册！", mHost.lastToast());
        // Success is status 1 on the saveBitmap callback id.
        assertTrue(String.join("", mHost.page()).contains("cordova.callbackFromNative('" + callback + "',true,1,"));

        ContentResolver resolver = mHost.activity.getContentResolver();
        try (Cursor row = resolver.query(EXTERNAL_CONTENT_URI, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertTrue(row.getString(row.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)).matches("game\\d+\\.png"));
            assertEquals("Pictures", row.getString(row.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)));
            assertEquals("image/png", row.getString(row.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
            Uri uri = ContentUris.withAppendedId(EXTERNAL_CONTENT_URI, row.getLong(row.getColumnIndex(MediaStore.MediaColumns._ID)));
            try (InputStream stored = resolver.openInputStream(uri)) {
                Bitmap saved = BitmapFactory.decodeStream(stored);
                assertEquals(7, saved.getWidth());
                assertEquals(5, saved.getHeight());
            }
        }
    }

    @Test
    public void saveBitmapWithoutImageFails() throws Exception {
        mHost = new CordovaHost();
        String failed = mHost.exec("Screenshot", "saveBitmap", "[{}]");
        assertEquals("保存失败！", mHost.lastToast());
        // A missing image fails with status 9, Cordova's error status, and the toast text as the
        // message.
        assertTrue(String.join("", mHost.page()).contains("cordova.callbackFromNative('" + failed + "',false,9,[\"保存失败！\"]"));
    }
}
