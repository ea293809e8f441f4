/*
 * Tests the QR scanner by feeding a decoded result straight into the scanner view's callback,
 * since no camera runs under Robolectric. A known code makes the scanner finish and open the auth
 * web page. That page answers a bridge request for the token with the stored user's token and
 * loads followed links itself. An unknown or empty code keeps the scanner open with a toast. A
 * token the server no longer knows leads to the login screen.
 */
package com.neusoft.jilinpmi.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.TestSupport;
import com.neusoft.jilinpmi.index.activity.AuthActivity;
import com.neusoft.jilinpmi.index.activity.ScanActivity;
import com.neusoft.jilinpmi.user.activity.LoginActivity;
import com.neusoft.jilinpmi.utils.StoreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // The camera permission is granted first, so any camera permission check in the scanner
        // passes.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Opens the scanner and hands it one decoded code, as the camera's decoder would. */
    private static ScanActivity scan(String text) {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, new Intent()).setup().get();
        DecoratedBarcodeView view = activity.findViewById(R.id.bv_barcode);
        // The inner barcode view's private field "callback" is read by reflection. The Result
        // carries only the text and the QR_CODE format, with no raw bytes or points.
        BarcodeCallback callback = ReflectionHelpers.getField(view.getBarcodeView(), "callback");
        callback.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        return activity;
    }

    @Test
    public void knownCodeOpensAuthPageThatGetsTheToken() {
        TestSupport.login(TestSupport.ZHANGSAN);
        ScanActivity activity = scan("QR-WT-20240001");
        // The scanner finishes once the code is accepted, so after this wait the auth page start
        // is queued.
        TestSupport.waitUntil(activity::isFinishing);
        AuthActivity page = TestSupport.open(shadowOf(activity).getNextStartedActivity(), AuthActivity.class);
        WebView web = page.findViewById(R.id.webview);
        // The page URL is the server base plus the auth path, with the scanned text as the qrCode
        // parameter.
        assertEquals(server.url() + "pages/auth?qrCode=QR-WT-20240001", shadowOf(web).getLastLoadedUrl());
        // The page's script calls this bridge object; sending "getToken" with callback id cb_1
        // stands in for the page asking for the token.
        BridgeWebView.JsInterface bridge = (BridgeWebView.JsInterface) shadowOf(web)
                .getJavascriptInterface(BridgeWebView.JS_INTERFACE);
        bridge.send("getToken", "", "cb_1");
        TestSupport.advance(10);
        // The reply is a script call that passes the same callback id and the stored user's token.
        assertEquals("WebViewJavascriptBridge._handleResponse(\"cb_1\", \""
                + StoreUtils.getUserInfo().getToken() + "\");", shadowOf(web).getLastEvaluatedJavascript());
        // a link or redirect the page follows loads in the page; the screen stays
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "pages/auth?qrCode=QR-WT-20240001"));
        assertFalse(page.isFinishing());
    }

    @Test
    public void unknownOrEmptyCodeAsksAgainAndLapsedLoginOpensLogin() {
        TestSupport.login(TestSupport.ZHANGSAN);
        ScanActivity unknown = scan("QR-XX-00000000");
        TestSupport.waitUntil(() -> "无效的二维码".equals(ShadowToast.getTextOfLatestToast())); // the server's reason
        assertFalse(unknown.isFinishing());
        assertNull(shadowOf(unknown).getNextStartedActivity());

        ScanActivity empty = scan("");
        // This is checked at once, without waiting, so the empty code is turned away before any
        // server call.
        assertEquals("请重新扫码！", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());

        TestSupport.freshBackend(); // the server restarted: the stored token is unknown to it
        scan("QR-WT-20240002");
        // The start is watched on the application, so it is seen whichever context starts the
        // login screen.
        TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
