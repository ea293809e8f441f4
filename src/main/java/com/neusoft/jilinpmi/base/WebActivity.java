/*
 * Shows one page in a WebView inside the BaseActivity frame. The title extra becomes the bar
 * title, and initView configures the WebView and loads the url extra, first adding the stored
 * access code when needCode is set. Back steps through the page history before leaving, and
 * onDestroy frees the WebView.
 */
package com.neusoft.jilinpmi.base;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.utils.StoreUtils;

/**
 * H5 page of a service: extras "url", "title" and "needCode". With needCode the stored access
 * code (StoreUtils.getCode()) is handed to the page as the url parameter "code".
 */
public class WebActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    public String setTitle() {
        // An empty or absent extra makes BaseActivity hide the title bar.
        return getIntent().getStringExtra("title");
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_base_web;
    }

    @Override
    protected void initView() {
        ivBack.setVisibility(View.VISIBLE);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progressBar);

        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are switched on for pages that need them, and wide viewport
        // with overview mode scales the page to the screen width.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // 页面内跳转留在本页
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // The bar stays visible while loading, hides at 100, and reappears when a later
                // page starts loading.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });

        String url = getIntent().getStringExtra("url");
        // With no url nothing is loaded, and the screen stays blank under its title bar.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (getIntent().getBooleanExtra("needCode", false)) {
            url = appendCode(url, StoreUtils.getCode());
        }
        webView.loadUrl(url);
    }

    /**
     * Adds code as a query parameter; for a hash route ("…/#/index") it goes after the route, where
     * the page's router reads it. E.g. "a/#/index" + "c1" gives "a/#/index?code=c1".
     */
    static String appendCode(String url, String code) {
        // The separator depends on whether a '?' occurs anywhere in the url: "a/page" with "c1"
        // gives "a/page?code=c1", and "a/page?x=1" gives "a/page?x=1&code=c1". A null code gives
        // "code=" with no value.
        return url + (url.contains("?") ? "&" : "?") + "code=" + (code == null ? "" : code);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history, and the screen closes only when no earlier page is
        // left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy() so the WebView stops loading and releases its
        // resources along with the screen.
        webView.destroy();
        super.onDestroy();
    }
}
