// Stand-in for the Weibo SDK (not served by any registry): only members that Weibo calls.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
