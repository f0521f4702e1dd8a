// Small working replacement for the maker's analytics library (not fetched): only the members
// that ToBidCordova calls.
package com.nowheregames.sdanalytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ACRAApplication {
    // The app's channel, from its manifest meta-data "channel"; null when there is none.
    public static String getChannelName(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object channel = metaData == null ? null : metaData.get("channel");
            return channel == null ? null : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
