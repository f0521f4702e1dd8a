/*
 * Shares text, an optional base64 image and optional super-topic data to the Weibo app from a
 * Cordova JavaScript call, and reports the outcome back to the same JavaScript callback. On plugin
 * start the app key and redirect URL are read from preferences and the SDK is registered;
 * initialization succeeds asynchronously, and until then every action is rejected. A share call
 * parses its arguments on a worker thread, builds a multi-part message and hands it to the SDK,
 * while the caller immediately gets a kept-open NO_RESULT. The Weibo app's answer comes back
 * through onActivityResult, which forwards it to the SDK, and the SDK then calls onComplete,
 * onError or onCancel; these close the stored callback.
 */
package cordova.plugins.weibo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.SuperGroupObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class Weibo extends CordovaPlugin implements WbShareCallback {
    private static final String TAG = "Weibo";
    /**
     * Preference names, not values: the app key and redirect URL are looked up under these names
     * in the Cordova preferences.
     */
    private static final String APP_KEY     = "WEIBO_APP_KEY";
    private static final String WEIBO_REDIRECT_URL = "redirecturi";
    /**
     * Comma-separated permission list passed as the scope of the AuthInfo built at initialization.
     */
    private static final String SCOPE    =
            "email," +
            "direct_messages_read," +
            "direct_messages_write," +
            "friendships_groups_read," +
            "friendships_groups_write," +
            "statuses_to_me_read," +
            "follow_app_official_microblog," +
            "invitation_write";
    /**
     * Used as the redirect URL only when the redirect preference is absent.
     */
    private static final String DEFAULT_URL = "https://api.weibo.com/oauth2/default.html";

    public static final String ERROR_WEIBO_NOT_INSTALLED = "未安装微博";
    public static final String ERROR_INVALID_PARAMETERS = "参数格式错误";

    public static final String KEY_ARG_MESSAGE = "message";
    public static final String KEY_ARG_SHARE_CONTENT = "messageExt";
    public static final String KEY_ARG_MESSAGE_MEDIA = "media";
    public static final String KEY_ARG_MESSAGE_MEDIA_IMAGE = "image";

    public static final String KEY_ARG_MESSAGE_SUPERGROUP = "superGroup";
    public static final String KEY_ARG_MESSAGE_SUPERGROUP_SGNAME = "sgName"; //超话名称
    public static final String KEY_ARG_MESSAGE_SUPERGROUP_SECNAME = "secName"; //超话副标题
    public static final String KEY_ARG_MESSAGE_SUPERGROUP_SGEXTPARAM = "sgExtParam";

    private String appKey;
    private String redirectUrl;

    /**
     * Callback of the most recent execute call; the share result callbacks report to it, and it is
     * cleared on reset so late SDK answers are dropped.
     */
    private CallbackContext  m_eventCallbackContext = null;

    private IWBAPI mWBAPI;
    /**
     * Written only by the SDK registration listener, so it stays false until registration reports
     * success and returns to false on failure.
     */
    private boolean mInitialized = false;

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
        // the configured key carries a 3-character prefix
        String key = this.webView.getPreferences().getString(APP_KEY, "");
        // A key shorter than three characters becomes the empty string rather than throwing; for
        // example "abc12345" yields "12345".
        this.appKey = key.substring(Math.min(3, key.length()));
        this.redirectUrl = this.webView.getPreferences().getString(WEIBO_REDIRECT_URL, DEFAULT_URL);
        AuthInfo authInfo = new AuthInfo(this.cordova.getActivity(), this.appKey, this.redirectUrl, SCOPE);

        mWBAPI = WBAPIFactory.createWBAPI(this.cordova.getContext());
        mWBAPI.registerApp(this.cordova.getContext(), authInfo, new SdkListener() {
            @Override
            public void onInitSuccess() {
                mInitialized = true;
            }

            @Override
            public void onInitFailure(Exception e) {
                mInitialized = false;
            }
        });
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
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (mWBAPI != null) {
            // The SDK inspects the returned intent and calls back one of onComplete, onError or
            // onCancel on this object.
            mWBAPI.doResultIntent(intent, this);
        }
    }
    @Override
    public void onDestroy() {

    }

    @Override
    public void onReset() {
        super.onReset();
        if (m_eventCallbackContext != null) {
            m_eventCallbackContext = null;
        }
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        // Returning false makes Cordova report the action as unknown, so JavaScript calls made
        // before registration succeeds fail this way.
        if (!mInitialized)
            return false;

        // Stored before dispatch so the share callbacks know which JavaScript call to answer; a
        // newer call replaces the older one.
        this.m_eventCallbackContext = callbackContext;
        if (action.equals("share")) {
            return share(args, callbackContext);
        }
        return false;
    }

    public boolean share(final CordovaArgs args, final CallbackContext callbackContext) {

        // The installed check runs on the calling thread, so a missing Weibo app is reported
        // synchronously with ERROR_WEIBO_NOT_INSTALLED.
        if (mWBAPI != null && mWBAPI.isWBAppInstalled()) {
            this.cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    String text = "";
                    JSONObject jsonMedia = null;

                    boolean isSupGroup = false;
                    String sgName = "";
                    String secName = "";
                    String sgExtParam = "";
                    try {
                        // Expected argument shape: the first argument holds message, whose media
                        // object and messageExt text are both required; a missing one ends the
                        // task with ERROR_INVALID_PARAMETERS.
                        JSONObject jsonMsg = args.getJSONObject(0).getJSONObject(
                                KEY_ARG_MESSAGE);
                        jsonMedia = jsonMsg.getJSONObject(KEY_ARG_MESSAGE_MEDIA);
                        text = jsonMsg.getString(KEY_ARG_SHARE_CONTENT);
                        // superGroup is optional, but once present all three of sgName, secName
                        // and sgExtParam must be strings or the whole share is rejected.
                        if (jsonMsg.has(KEY_ARG_MESSAGE_SUPERGROUP)) {
                            isSupGroup = true;
                            JSONObject superGroupObject = jsonMsg.getJSONObject(KEY_ARG_MESSAGE_SUPERGROUP);
                            sgName = superGroupObject.getString(KEY_ARG_MESSAGE_SUPERGROUP_SGNAME);
                            secName = superGroupObject.getString(KEY_ARG_MESSAGE_SUPERGROUP_SECNAME);
                            sgExtParam = superGroupObject.getString(KEY_ARG_MESSAGE_SUPERGROUP_SGEXTPARAM);
                        }
                    } catch (JSONException e) {
                        callbackContext.error(ERROR_INVALID_PARAMETERS);
                        return;
                    }

                    TextObject textObject = new TextObject();
                    textObject.text = text;

                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                    weiboMessage.textObject = textObject;

                    if (isSupGroup) {
                        SuperGroupObject superGroupObject = new SuperGroupObject();
                        superGroupObject.sgName = sgName;
                        superGroupObject.secName = secName;
                        superGroupObject.sgExtParam = sgExtParam;
                        weiboMessage.superGroupObject = superGroupObject;
                    }

                    ImageObject imageObject = new ImageObject();
                    // Passing 0 as the size limit skips all scaling and compression in getBitmap,
                    // so the image is sent at its decoded size.
                    imageObject.setImageData(getBitmap(jsonMedia,
                            KEY_ARG_MESSAGE_MEDIA_IMAGE, 0));

                    weiboMessage.imageObject = imageObject;
                    mWBAPI.shareMessage(cordova.getActivity(), weiboMessage, false);
                }
            });
            // Answers JavaScript right away with a kept callback; the final result comes later
            // from onComplete, onError or onCancel.
            sendNoResultPluginResult(callbackContext);
            // Routes the activity result of the Weibo app to this plugin's onActivityResult, which
            // is the only path to the share callbacks.
            this.cordova.setActivityResultCallback(this);
            return true;
        }
        else {
            callbackContext.error(ERROR_WEIBO_NOT_INSTALLED);
        }

        return false;
    }

    /**
     * Get bitmap from JSONObject
     *
     * @param json The JSONObject contains media info.
     * @param key The key name in the JSONObject.
     * @param max_size Maximum resolution of returned pictures.
     *
     * @return Pictures after processing.
     */
    protected Bitmap getBitmap(JSONObject json, String key, int max_size) {
        Bitmap bmp = null;

        InputStream in  = null;
        try {
            // Without the key, or when the source is not a base64 data URI, the method returns
            // null instead of a bitmap.
            if (!json.has(key))
                return null;
            in = this.getFileInputStream(json.getString(key));
            if (in == null)
                return null;

            BitmapFactory.Options ops = new BitmapFactory.Options();
            // Besides decoding, this fills ops.outWidth and ops.outHeight with the original image
            // size used by the checks below.
            bmp = BitmapFactory.decodeStream(in, null, ops);

            // scale down to max_size, keeping the aspect ratio
            if (max_size > 0 && (ops.outWidth > max_size
                    || ops.outHeight > max_size)) {
                Log.d(TAG,
                        String.format(
                                "Bitmap was decoded, dimension: %d x %d, max allowed size: %d.",
                                ops.outWidth, ops.outHeight, max_size));

                int width;
                int height;
                // The longer side is set to max_size and the other follows the ratio; for 2000 x
                // 1000 with max_size 500 this gives 500 x 250.
                if (ops.outWidth > ops.outHeight) {
                    width = max_size;
                    height = width * ops.outHeight / ops.outWidth;
                }
                else {
                    height = max_size;
                    width = height * ops.outWidth / ops.outHeight;
                }

                Bitmap newBitmap = Bitmap.createScaledBitmap(
                        bmp, width, height, true);
                bmp.recycle();
                bmp = newBitmap;

                // Byte size of the scaled bitmap, compared with max_size / 10 kilobytes; at 500 x
                // 250 with four bytes per pixel that is 500000 bytes against a 51200-byte limit,
                // so compression runs with 50 KB.
                int rowBytes = bmp.getRowBytes() * bmp.getHeight();
                if (rowBytes > max_size / 10 * 1024) {
                    bmp = compressImage(bmp, max_size / 10);
                }
            }
            in.close();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            bmp = null;
        }

        return bmp;
    }

    protected Bitmap compressImage(Bitmap image, Integer maxKB) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Integer division means 51199 bytes counts as 49 KB; each pass lowers JPEG quality by 10
        // from 100 until the size fits.
        while (baos.toByteArray().length / 1024 > maxKB) {
            baos.reset();// 重置baos即清空baos
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        // The result is a new bitmap decoded from the JPEG bytes, so any transparency of the input
        // is gone.
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    /**
     * Get binary stream of an image. Currently only support base64 images.
     * @param filename The image source; only base64 data URIs are handled.
     * @return The binary stream of target image, or null.
     *
     */
    protected InputStream getFileInputStream(String filename) {
        InputStream in = null;
        if (filename.startsWith("data:image")) {
            // Everything after the first comma is treated as the base64 payload; with no comma,
            // indexOf gives -1 and the whole string is decoded.
            String base64 = filename.substring(filename.indexOf(",") + 1);
            byte[] imageByte = Base64.decode(base64.getBytes(), Base64.DEFAULT);

            in = new ByteArrayInputStream(imageByte);
            Log.d(TAG, "Image is in base64 format.");
        }

        return in;
    }

    /**
     * 设置无结果的回调，会一直等待通知，直到最后一个有结果的回调。
     * @param callbackContext
     */
    private void sendNoResultPluginResult(CallbackContext callbackContext) {
        // Also records the context so the later share callbacks can address it by callback id.
        m_eventCallbackContext = callbackContext;

        PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
        pluginResult.setKeepCallback(true); //继续保留此Callbackcontext直到有result
        callbackContext.sendPluginResult(pluginResult);
    }

    /**
     * 发送Javascript事件通知
     * @param szEventName
     * @param data
     */
    private void raiseJSEvent(String szEventName, Map<String, String> data) {
        if (m_eventCallbackContext == null) return;

        // The event is sent as a list whose first entry is the event name and whose optional
        // second entry is the data as a JSON object.
        ArrayList<PluginResult> results = new ArrayList<PluginResult>(2);
        PluginResult eventNameResult = new PluginResult(PluginResult.Status.OK, szEventName);
        results.add(eventNameResult);
        if(data != null) {
            PluginResult dataResult = new PluginResult(PluginResult.Status.OK, new JSONObject(data));
            results.add(dataResult);
        }

        PluginResult result = new PluginResult(PluginResult.Status.OK, results);
        result.setKeepCallback(true); // keep the same JS event callback context for next event
        m_eventCallbackContext.sendPluginResult(result);
    }

    // throw JS errors, please make sure the JS EventListener's parameter is array as well
    private void raiseJSError(int errCode, String errMessage) {
        // Both values are sent as strings under errCode and errMessage, delivered as an onError
        // event.
        Map<String, String> data = new HashMap<String, String>(2);
        data.put("errCode", Integer.toString(errCode));
        data.put("errMessage", errMessage);
        this.raiseJSEvent("onError", data);
    }

    @Override
    public void onComplete() {
        Toast.makeText(this.cordova.getContext(), "成功分享", Toast.LENGTH_LONG).show();
        if (this.m_eventCallbackContext == null) return;
        // Sent without keepCallback, so this OK closes the JavaScript callback that
        // sendNoResultPluginResult left open.
        this.webView.sendPluginResult(new PluginResult(PluginResult.Status.OK), this.m_eventCallbackContext.getCallbackId());
    }

    @Override
    public void onError(UiError uiError) {
        Toast.makeText(this.cordova.getContext(), "分享失败", Toast.LENGTH_LONG).show();
        if (this.m_eventCallbackContext == null) return;
        // The error text comes from the SDK's UiError and reaches the JavaScript error callback
        // unchanged.
        this.webView.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, uiError.errorMessage), this.m_eventCallbackContext.getCallbackId());
    }

    @Override
    public void onCancel() {
        Toast.makeText(this.cordova.getContext(), "取消分享", Toast.LENGTH_LONG).show();
        if (this.m_eventCallbackContext == null) return;
        // Cancellation uses the error path too; JavaScript tells it apart from a failure by the
        // message "cancel".
        this.webView.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "cancel"), this.m_eventCallbackContext.getCallbackId());
    }
}
