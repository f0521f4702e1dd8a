// Stand-in for the Weibo SDK (not served by any registry): only members that Weibo calls.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public final String mAppKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        // Keeps only the app key and ignores context, redirect URL and scope, which the SDK's
        // AuthInfo keeps for authorization.
        mAppKey = appKey;
    }
}
