// Stand-in for the Weibo SDK (not served by any registry): only members that Weibo calls.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

public class WBAPIFactory {
    public static IWBAPI createWBAPI(Context context) {
        return new WBAPI(context);
    }

    // A share goes to the Weibo app as an Intent; its answer comes back as the activity result.
    private static class WBAPI implements IWBAPI {
        private static final String WEIBO_PACKAGE = "com.sina.weibo";
        private static final String ACTION_SHARE = "com.sina.weibo.action.SHARE";
        private static final int REQUEST_SHARE = 7601;
        private static final int RESULT_COMPLETE = 0;
        private static final int RESULT_CANCEL = 1;

        private final Context mContext;
        private AuthInfo mAuthInfo;

        WBAPI(Context context) {
            mContext = context;
        }

        @Override
        public void registerApp(Context context, AuthInfo authInfo, SdkListener listener) {
            mAuthInfo = authInfo;
            listener.onInitSuccess();
        }

        @Override
        public boolean isWBAppInstalled() {
            try {
                mContext.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
            // clientOnly is ignored, and the share always goes to the Weibo app as an Intent; the
            // SDK can share through a web page instead when clientOnly is false.
            Intent intent = new Intent(ACTION_SHARE).setPackage(WEIBO_PACKAGE)
                    .putExtra("appKey", mAuthInfo.mAppKey)
                    .putExtra("text", message.textObject.text)
                    .putExtra("image", message.imageObject.imageData);
            if (message.superGroupObject != null) {
                intent.putExtra("sgName", message.superGroupObject.sgName)
                        .putExtra("secName", message.superGroupObject.secName)
                        .putExtra("sgExtParam", message.superGroupObject.sgExtParam);
            }
            activity.startActivityForResult(intent, REQUEST_SHARE);
        }

        @Override
        public void doResultIntent(Intent intent, WbShareCallback callback) {
            int result = intent == null ? RESULT_CANCEL : intent.getIntExtra("result", RESULT_CANCEL);
            if (result == RESULT_COMPLETE) {
                callback.onComplete();
            } else if (result == RESULT_CANCEL) {
                callback.onCancel();
            } else {
                callback.onError(new UiError(intent.getStringExtra("errMsg")));
            }
        }
    }
}
