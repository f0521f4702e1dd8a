/*
 * Watches the device's image media store for new screenshots and reports each one to JavaScript;
 * it also saves a base64 data-URL image to the gallery. The setEventListener action starts a
 * background handler thread with two content observers, one for the internal and one for the
 * external image table, and stores the callback that later gets onScreenShot events. When an
 * observer fires and read permission is present or has just been granted, the newest image row is
 * queried and judged a screenshot by its timestamp, its size against the real screen size, and
 * keywords in its path. Storage permission is requested at most once ever, tracked by a flag kept
 * in shared preferences; after that, a toast is shown instead.
 */
package cordova.plugins.screentshot;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class Screenshot extends CordovaPlugin {

    private static final String TAG = "ScreenShot";

    /**
     * Matched as substrings of the lowercased file path, so "screenshot" also matches a folder
     * such as "Screenshots".
     */
    private static final String[] KEYWORDS = {
        "screenshot", "screen_shot", "screen-shot", "screen shot",
        "screencapture", "screen_capture", "screen-capture", "screen capture",
        "screencap", "screen_cap", "screen-cap", "screen cap"
    };

    private static final String[] MEDIA_PROJECTIONS = {
        MediaStore.Images.ImageColumns.DATA,
        MediaStore.Images.ImageColumns.DATE_TAKEN,
        MediaStore.Images.ImageColumns.DATE_ADDED
    };

    /**
     * Adds the width and height columns; handleMediaContentChange reads sizes from them and
     * decodes the file only when a column index comes back -1.
     */
    private static final String[] MEDIA_PROJECTIONS_API_16 = {
        MediaStore.Images.ImageColumns.DATA,
        MediaStore.Images.ImageColumns.DATE_TAKEN,
        MediaStore.Images.ImageColumns.WIDTH,
        MediaStore.Images.ImageColumns.DATE_ADDED,
        MediaStore.Images.ImageColumns.HEIGHT
    };

    /**
     * Created in initListener and null until then; register and unregister do nothing while either
     * is null.
     */
    private ContentObserver mInternalObserver = null;
    private ContentObserver mExternalObserver = null;

    /**
     * Set when listening starts; checkScreenShot rejects any image whose DATE_TAKEN is earlier, so
     * images that existed before do not fire events.
     */
    private long mStartListenTime;

    /**
     * Both observers get onChange on this thread, so the media query and the retry sleeps run off
     * the UI thread.
     */
    private Handler mHandler;
    private HandlerThread mHandlerThread;

    /**
     * Kept open across many results by setKeepCallback in raiseJSEvent; while it is null, events
     * are dropped.
     */
    private CallbackContext m_eventCallbackContext = null;

    private AppCompatActivity mActivity = null;

    /**
     * Passed to requestPermissions so that the grant result comes back to this instance's
     * onRequestPermissionResult.
     */
    private static Screenshot plugin = null;

    public CordovaInterface mCordova;
    /**
     * Holds the table of the last accepted change, so the query can be repeated on it after
     * permission is granted.
     */
    public Uri mUri;

    /**
     * Mirrors the "opened" preference: "0" until the one permission request has been made, then
     * "1".
     */
    private Map<String, String> localData;

    private static final String LOCALDATA_OPENED = "opened";



    private Point mScreenRealSize = null;

    /**
     * Makes repeated setEventListener calls reuse the running thread and observers instead of
     * registering more.
     */
    private boolean initializedListener = false;


    /**
     * Filled once in pluginInitialize with the storage permissions missing at that moment; it is
     * not recomputed later.
     */
    private List<String> permissions = new ArrayList<String>();


    private static final int MY_PERMISSION_REQUEST_CODE = 10000;




    /**
     * True while a change is being handled or a permission dialog is open; shared by both
     * observers, so a change on either table is dropped until it clears.
     */
    private boolean isAuthorizing = false;


    @Override
    public void pluginInitialize() {
        plugin = this;
        mCordova = cordova;
        mActivity = cordova.getActivity();

        // An empty list later means no permission is requested from onChange.
        if (!mCordova.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!mCordova.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        localData = new HashMap<String, String>();
        // A missing or empty stored value is treated as "0" and written back, so the flag always
        // has a value for later comparison.
        SharedPreferences sharedPreferences = cordova.getContext().getSharedPreferences("SP_SCREENSHOT", Context.MODE_PRIVATE);
        String loOpened = sharedPreferences.getString(LOCALDATA_OPENED, null);
        if(loOpened != null && loOpened.length() > 0) {
            localData.put(LOCALDATA_OPENED, loOpened);
        }
        else {
            localData.put(LOCALDATA_OPENED, "0");
            sharedPreferences.edit().putString(LOCALDATA_OPENED, "0").apply();
        }
    }

    /**
     * The handler must exist before the observers that deliver on it, and the screen size is read
     * before register so that the first check already has it.
     */
    private void initListener() {
        if (initializedListener) {
            return;
        }
        initializedListener = true;

        mHandlerThread = new HandlerThread("Screenshot_Observer");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mStartListenTime = System.currentTimeMillis();
        mInternalObserver = new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, mHandler);
        mExternalObserver = new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mHandler);

        if (mScreenRealSize == null) {
            mScreenRealSize = getRealScreenSize();
        }

        register();
    }

    /**
     * Clears isAuthorizing first so new changes are accepted again. An empty grantResults array
     * counts as all granted; on a grant, the query for mUri is posted to the observer thread
     * rather than run on the calling thread.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        isAuthorizing = false;
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_CODE:
                boolean hasAllGranted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        hasAllGranted = false;
                        break;
                    }
                }
                if (!hasAllGranted) {
                    Toast.makeText(this.cordova.getContext(), "截图分享失败，请授予存储权限", Toast.LENGTH_LONG).show();
                }
                else {
                    mHandler.post(() -> handleMediaContentChange(mUri));
                }
                break;
        }
    }


    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
    }

    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Drops the event callback so that events after a page reload are not sent to the old
     * JavaScript callback.
     */
    @Override
    public void onReset() {
        super.onReset();

        if (m_eventCallbackContext != null) {
            m_eventCallbackContext = null;
        }
    }

    /**
     * Observers are unregistered before the thread quits, so no new changes are posted to a dead
     * looper.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, " onDestroy unregister");
        unregister();
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
    }


    /**
     * setEventListener sends no result at once; the stored callback later gets events. saveBitmap
     * runs on the calling thread, and unknown actions return false.
     */
    @Override
    public boolean execute(final String action, final CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        if (action.equals("setEventListener")) {
            initListener();

            m_eventCallbackContext = callbackContext;
            return true;
        } else if (action.equals("saveBitmap")) {
            if (saveBitmap(args, callbackContext)) {
                callbackContext.success();
            } else {
                callbackContext.error("保存失败！");
            }
            return true;
        }
        return false;
    }

    /**
     * The file name uses the current millis, for example 123456789 gives "game123456789.png".
     * Below Android 10, insertImage returns a URL string, and an empty one means failure. From
     * Android 10 on, a row is inserted under Pictures and the PNG is written through its output
     * stream. Any exception shows the failure toast and returns false.
     */
    public boolean saveBitmap(final CordovaArgs args, final CallbackContext callbackContext) {
        try {
            String fileName = "game" + System.currentTimeMillis() + ".png";

            ContentValues contentValues = new ContentValues();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {//VERSION.SDK_INT < 29
                Bitmap bm = this.getBitmap(args.getJSONObject(0), "image");

                String url = MediaStore.Images.Media.insertImage(this.cordova.getActivity().getContentResolver(), bm, fileName, "");
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(this.cordova.getActivity(), "保存失败！", Toast.LENGTH_SHORT).show();
                    return false;
                }
                else {
                    Toast.makeText(this.cordova.getActivity(), "已保存到相册！", Toast.LENGTH_SHORT).show();
                    return true;
                }
            } else {// Android 10 及以上通过 MediaStore 插入图片
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                Uri uri = this.cordova.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                if (TextUtils.isEmpty(uri.toString())) {
                    Toast.makeText(this.cordova.getActivity(), "保存失败！", Toast.LENGTH_SHORT).show();
                    return false;
                }
                else {
                    OutputStream stream = this.cordova.getActivity().getContentResolver().openOutputStream(uri);
                    Bitmap bm = this.getBitmap(args.getJSONObject(0), "image");
                    // bm is null when the "image" key is missing, is not a data:image string, or
                    // does not decode.
                    boolean ret = bm != null && bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    if (ret) {
                        Toast.makeText(this.cordova.getActivity(), "已保存到相册！", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(this.cordova.getActivity(), "保存失败！", Toast.LENGTH_SHORT).show();
                        // Removes the row inserted above, so a failed write leaves no empty
                        // gallery entry.
                        this.cordova.getActivity().getContentResolver().delete(uri, null, null);
                    }
                    stream.close();
                    return ret;
                }
            }
        }
        catch (Exception ex){
            Toast.makeText(this.cordova.getActivity(), "保存失败！", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
        return false;
    }
    
    /**
     * Reads the named string from the first argument object. Returns null when the key is absent,
     * the string is not a data URL, or BitmapFactory cannot decode the bytes; JSON and IO errors
     * are only logged.
     */
    protected Bitmap getBitmap(JSONObject options, String property)
    {
        Bitmap bitmap = null;
        try
        {
            if(!options.has(property))
            {
                return null;
            }

            InputStream inputStream = this.getFileInputStream(options.getString(property));

            if(inputStream == null)
            {
                return null;
            }

            BitmapFactory.Options imageOptions = new BitmapFactory.Options();
            bitmap = BitmapFactory.decodeStream(inputStream, null, imageOptions);
            inputStream.close();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Only data:image URLs are handled, and any other string gives null. The text after the first
     * comma is base64-decoded, so "data:image/png;base64,AAAA" decodes "AAAA". With no comma,
     * indexOf gives -1 and the whole string is decoded.
     */
    protected InputStream getFileInputStream(String property)
    {
        InputStream inputStream = null;
    
        // data:image
        if (property.startsWith("data:image"))
        {
            final String imageDataBytes = property.substring(property.indexOf(",") + 1);
            final byte[] buffer = Base64.decode(imageDataBytes.getBytes(), Base64.DEFAULT);
            inputStream = new ByteArrayInputStream(buffer);
            Log.d(TAG, "Image is in base64 format.");
        }

        return inputStream;
    }

    /**
     * 启动截屏监听
     */
    public void register() {
        if (mActivity == null || mActivity.getContentResolver() == null || mInternalObserver == null || mExternalObserver == null) {
            return;
        }
        Log.d(TAG, "register");

        boolean notifyForDescendants = false;
        // Above Android 9, notifyForDescendants is true, so changes to single item URIs under each
        // table also trigger the observer.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            notifyForDescendants = true;
        }
        mActivity.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, notifyForDescendants, mInternalObserver);
        mActivity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, notifyForDescendants, mExternalObserver);
    }

    /**
     * 停止截屏监听
     */
    public void unregister() {
        if (mActivity == null || mActivity.getContentResolver() == null || mInternalObserver == null || mExternalObserver == null) {
            return;
        }
        Log.d(TAG, "unregister");
        mActivity.getContentResolver().unregisterContentObserver(mInternalObserver);
        mActivity.getContentResolver().unregisterContentObserver(mExternalObserver);
    }

    /**
     * One instance per media table, both bound to mHandler; it filters change bursts and gates on
     * permission before querying.
     */
    private class MediaContentObserver extends ContentObserver {
        private long changeStartTime = 0;
        private Uri mContentUri;

        public MediaContentObserver(Uri contentUri, Handler handler) {
            super(handler);
            mContentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Changes within 3000 ms of the last accepted one are ignored; for example,
            // notifications at 0, 400 and 1200 ms give only one check. The time is updated before
            // the isAuthorizing test, so a change dropped there also starts a new window.
            if (System.currentTimeMillis() - changeStartTime < 3000) {
                return;
            }

            changeStartTime = System.currentTimeMillis();
            if (isAuthorizing) {
                return;
            }
            isAuthorizing = true;

            super.onChange(selfChange);
            mUri = mContentUri;
            Log.d(TAG, " In onChange Method" + " => " + mContentUri.toString());

            // With read permission already held, the query runs right here on the observer thread.
            if(mCordova.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)){
                isAuthorizing = false;
                handleMediaContentChange(mContentUri);
            }
            else if(permissions.size() > 0) {
                // The flag is set before the dialog opens, so even a denial means no further
                // requests, across restarts too. isAuthorizing stays true until
                // onRequestPermissionResult clears it.
                if(localData.get(LOCALDATA_OPENED).equals("0")) {
                    SharedPreferences sharedPreferences = cordova.getContext().getSharedPreferences("SP_SCREENSHOT", Context.MODE_PRIVATE);
                    localData.put(LOCALDATA_OPENED, "1");
                    sharedPreferences.edit().putString(LOCALDATA_OPENED, "1").apply();

                    mCordova.requestPermissions(plugin, MY_PERMISSION_REQUEST_CODE, permissions.toArray(new String[0]));
                }
                else {
                    isAuthorizing = false;
                    Toast.makeText(cordova.getContext(), "截图分享失败，请授予存储权限", Toast.LENGTH_LONG).show();
                }
            }
            else {
                isAuthorizing = false;
            }
        }
    }

    /**
     * 处理媒体数据库的内容改变
     */
    public void handleMediaContentChange(Uri contentUri) {
        // Fetches only the newest row of the given table, sorted by DATE_ADDED descending with a
        // limit of 1. From Android 8 on this goes through query-argument bundle keys; on older
        // versions "limit 1" is appended to the sort order string.
        Cursor cursor = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Bundle queryArgs = new Bundle();
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.Images.ImageColumns.DATE_ADDED});
                queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 1);
                queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, 0);
                cursor = mActivity.getContentResolver().query(contentUri, Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? MEDIA_PROJECTIONS : MEDIA_PROJECTIONS_API_16, queryArgs, null);
            } else {
                cursor = mActivity.getContentResolver().query(contentUri, Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? MEDIA_PROJECTIONS : MEDIA_PROJECTIONS_API_16, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " desc limit 1");
            }

            if (cursor == null) {
                return;
            }
            if (!cursor.moveToFirst()) {
                return;
            }

            // 获取各列的索引
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            int dateTakenIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
            int dateAddedIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);

            int widthIndex = -1, heightIndex = -1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                widthIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
                heightIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
            }

            // 获取行数据
            String data = cursor.getString(dataIndex);
            long dateTaken = cursor.getLong(dateTakenIndex);
            long dateAdded = cursor.getLong(dateAddedIndex);
            int width = 0, height = 0;
            // A missing width or height column falls back to reading the size from the file's
            // header.
            if (widthIndex >= 0 && heightIndex >= 0) {
                width = cursor.getInt(widthIndex);
                height = cursor.getInt(heightIndex);
            } else {
                Point size = getImageSize(data);
                width = size.x;
                height = size.y;
            }

            // 处理获取到的第一行数据
            handleMediaRowData(data, dateTaken, dateAdded, width, height);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 处理获取到的第一行数据
     */
    private void handleMediaRowData(String data, long dateTaken, long dateAdded, int width, int height) {
        // Traced: check, sleep 500 ms (wait 500), check, sleep 500 ms (wait 1000), check, then the
        // loop ends since 1000 > 500. The final check decides, so at most about one second passes
        // on the observer thread and other changes queue behind it. The JS event is raised on the
        // UI thread.
        long waitTime = 0;
        while (!checkScreenShot(data, dateTaken, dateAdded, width, height) && waitTime <= 500) {
            waitTime += 500;
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (checkScreenShot(data, dateTaken, dateAdded, width, height)) {
            Log.d(TAG, data + " " + dateTaken);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Screen to game!!!");
                    raiseJSEvent("onScreenShot", null);
                }
            });
        } else {
            Log.d(TAG, "Not screenshot event");
        }
    }

    /**
     * True only for a non-null path, with DATE_TAKEN no earlier than the listen start and within
     * 10 seconds of now, a size that fits the screen in either orientation, and a keyword in the
     * path.
     */
    private boolean checkScreenShot(String data, long dateTaken, long dateAdded, int width, int height) {
        if (data == null) {
            return false;
        }

        // 如果在观察区间媒体数据库有数据改变，并且时间戳位于最近10秒,则说明截屏成功
        if (dateTaken >= mStartListenTime
            && System.currentTimeMillis() - dateTaken <= 10 * 1000) {
            // 判断图片尺寸和路径是否符合截屏判断规则
            if (mScreenRealSize != null
                && ((width > mScreenRealSize.x || height > mScreenRealSize.y)
                && (height > mScreenRealSize.x || width > mScreenRealSize.y))) {
                return false;
            }
            if (matchScreenShot(data)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据截屏规则判断当前获取到的地址是否是截屏地址
     */
    private boolean matchScreenShot(String data) {
        // Case is ignored, so ".../Pictures/Screenshots/Screenshot_1.png" matches "screenshot".
        if (data == null || data.isEmpty()) {
            return false;
        }
        data = data.toLowerCase();
        for (String keyWord : KEYWORDS) {
            if (data.contains(keyWord)) {
                return true;
            }
        }
        return false;
    }

    /**
     * inJustDecodeBounds reads only the dimensions without allocating pixels; if the file cannot
     * be decoded, outWidth and outHeight stay -1, and -1 sizes pass the size rule in
     * checkScreenShot.
     */
    private Point getImageSize(String data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(data, options);

        return new Point(options.outWidth, options.outHeight);
    }

    /**
     * 获取屏幕尺寸
     */
    private Point getRealScreenSize() {
        Point screenSize = null;
        try {
            screenSize = new Point();

            WindowManager windowManager = (WindowManager) mCordova.getContext().getSystemService(Context.WINDOW_SERVICE);

            Display defaultDisplay = windowManager.getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                defaultDisplay.getRealSize(screenSize);
            } else {
                try {
                    Method getRawWidth = Display.class.getMethod("getRawWidth");
                    Method getRawHeight = Display.class.getMethod("getRawHeight");
                    screenSize.set((Integer) getRawWidth.invoke(defaultDisplay), (Integer) getRawHeight.invoke(defaultDisplay));
                } catch (Exception e) {
                    screenSize.set(defaultDisplay.getWidth(), defaultDisplay.getHeight());
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenSize;
    }

    /**
     * Sends a multipart result: the event name alone, or the name followed by params as a JSON
     * object. onScreenShot passes null params, so it sends one part. keepCallback leaves the JS
     * callback open for later events.
     */
    private void raiseJSEvent(String eventName, Map<String, String> params) {
        if (m_eventCallbackContext == null) {
            return;
        }
        PluginResult pr = new PluginResult(PluginResult.Status.OK, eventName);
        
        List<PluginResult> list = new ArrayList<>(2);
        list.add(pr);

        if (params != null) {
            pr = new PluginResult(PluginResult.Status.OK, new JSONObject(params));
            list.add(pr);
        }

        pr = new PluginResult(PluginResult.Status.OK, list);
        pr.setKeepCallback(true);

        m_eventCallbackContext.sendPluginResult(pr);
    }

    /**
     * Sends an onError event with the code as a string, for example 3 becomes "3", next to the
     * message.
     */
    private void raiseJSError(int errCode, String errMessage) {
        Map<String, String> params = new HashMap<>(2);

        params.put("errCode", Integer.toString(errCode));
        params.put("errMessage", errMessage);

        raiseJSEvent("onError", params);
    }
}
