// Stand-in for the WindMill ad SDK (ToBid), not served: only members ToBidCordova calls.
package com.windmill.sdk.splash;

public interface IWMSplashEyeAd {
}
