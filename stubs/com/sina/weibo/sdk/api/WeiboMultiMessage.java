// Stand-in for the Weibo SDK (not served by any registry): only members that Weibo calls.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public SuperGroupObject superGroupObject;
}
