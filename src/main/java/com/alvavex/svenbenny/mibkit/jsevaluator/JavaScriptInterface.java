package com.alvavex.svenbenny.mibkit.jsevaluator;

import android.webkit.JavascriptInterface;

import com.alvavex.svenbenny.mibkit.jsevaluator.interfaces.CallJavaResultInterface;

public class JavaScriptInterface {
    private final CallJavaResultInterface mCallJavaResultInterface;
    /**
     * Constructor, has to be instantiated with an Interface for a callback method.
     * @param CallJavaResultInterface - An object implementing the Interface.
     */
    public JavaScriptInterface(CallJavaResultInterface CallJavaResultInterface) {
        mCallJavaResultInterface = CallJavaResultInterface;
    }

    /**
     * Callable from page scripts only because of this annotation. The WebView calls it on a
     * background thread rather than the UI thread, so the callback must switch threads itself.
     */
    @JavascriptInterface
    public void returnResultToJava(String result) {
            mCallJavaResultInterface.jsCallFinished(result);
    }
}
