/*
 * Shows a bridged web page at the address passed in the "qrCode" intent extra, and lets that page
 * ask the native side for the stored login token. initView sets up the web view, registers the
 * "getToken" handler, shows a loading dialog and then starts the load. The web client's
 * onPageFinished dismisses that dialog. Back presses and the back button step through the web
 * history before closing the activity.
 */
package com.neusoft.jilinpmi.index.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.utils.StatusBarUtils;
import com.neusoft.jilinpmi.utils.StoreUtils;
import com.neusoft.jilinpmi.widget.LoadingDialog;

/**
 * 授权页面
 */
public class AuthActivity extends AppCompatActivity implements View.OnClickListener{


    private BridgeWebView webView;
    private LoadingDialog loadingDialog;
    // 二维码跳转的地址
    private String qrCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        StatusBarUtils.setRootViewFitsSystemWindows(this, false);
        StatusBarUtils.setTranslucentStatus(this);
        //设置状态栏黑底白字
        StatusBarUtils.setStatusBarDarkTheme(this, false);
        initView();
    }

    protected void initView(){
        // If the extra is absent, qrCode stays null and is passed to loadUrl unchanged.
        qrCode = getIntent().getStringExtra("qrCode");

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);//启动js
        webView.getSettings().setAllowFileAccess(true);//启用本地文件读取能力
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口

        // Extends BridgeWebViewClient so the bridge's message handling stays in place; both
        // overrides call super first.
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
            }
        });

        webView.setWebChromeClient(new WebChromeClient());

        // Registered before loadUrl, so the handler already exists when the page first calls
        // "getToken".
        webViewRegisterHandler();

        showLoading();

        webView.loadUrl(qrCode);
    }

    private void webViewRegisterHandler() {
        // 注册供页面获取token的方法
        webView.registerHandler("getToken", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // When no user info is stored, the callback is never invoked and the page gets no
                // reply.
                if (StoreUtils.getUserInfo() != null){
                    function.onCallBack(StoreUtils.getUserInfo().getToken());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void onClick(View v) {
        // Only the view with id iv_back is handled; any other click does nothing.
        if (v.getId() == R.id.iv_back){ // 返回按钮
            back();
        }
    }

    /**
     * Shared by the hardware back key and the back button: it goes back one web page while history
     * remains, and closes the activity only from the first page.
     */
    private void back(){
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Creates one dialog lazily and reuses it on every later call.
     */
    public void showLoading(){
        // 显示progressbar
        if (loadingDialog == null){
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    public void hideLoading(){
        // 隐藏progressbar
        if (loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

}
