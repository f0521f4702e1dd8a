// Stand-in for the Weibo SDK (not served by any registry): only members that Weibo calls.
package com.sina.weibo.sdk.common;

public class UiError {
    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
