// A small working stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), written from its callers here.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebViewClient that installs the page side of the bridge (window.WebViewJavascriptBridge) each time
 * a page finishes loading. Subclasses that override onPageFinished call super to keep the bridge.
 */
public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The library instead loads its bridge script from an asset here and flushes queued
        // messages.
        webView.injectBridge();
    }
}
