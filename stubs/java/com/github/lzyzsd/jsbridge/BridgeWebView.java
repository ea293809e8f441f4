// A small working stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), written from its callers here.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView whose pages call native handlers by name.
 *
 * Page side (installed by {@link BridgeWebViewClient} when a page finishes loading; the page may wait for the
 * "WebViewJavascriptBridgeReady" document event):
 * <pre>
 *   WebViewJavascriptBridge.callHandler("getToken", data, function (answer) { ... });
 * </pre>
 * The call reaches native code through the JavascriptInterface named {@link #JS_INTERFACE} (not through a url
 * scheme and shouldOverrideUrlLoading, as the library's own bridge does), runs the handler
 * registered under that name on the main thread, and the handler's answer goes back to the page's callback with
 * evaluateJavascript.
 */
public class BridgeWebView extends WebView {

    /** Name of the JavascriptInterface the page-side script calls. */
    public static final String JS_INTERFACE = "WebViewJavascriptBridgeNative";

    private static final String TAG = "BridgeWebView";

    private static final String BRIDGE_JS = "(function () {\n"
            + "  if (window.WebViewJavascriptBridge) { return; }\n"
            + "  var callbacks = {}, seq = 0;\n"
            + "  window.WebViewJavascriptBridge = {\n"
            + "    callHandler: function (name, data, callback) {\n"
            + "      var id = '';\n"
            + "      if (typeof callback === 'function') { id = 'cb_' + (++seq) + '_' + new Date().getTime(); callbacks[id] = callback; }\n"
            + "      if (data === undefined || data === null) { data = ''; }\n"
            + "      else if (typeof data !== 'string') { data = JSON.stringify(data); }\n"
            + "      " + JS_INTERFACE + ".send(String(name), data, id);\n"
            + "    },\n"
            + "    _handleResponse: function (id, data) {\n"
            + "      var callback = callbacks[id];\n"
            + "      if (callback) { delete callbacks[id]; callback(data); }\n"
            + "    }\n"
            + "  };\n"
            + "  var ready = document.createEvent('Events');\n"
            + "  ready.initEvent('WebViewJavascriptBridgeReady');\n"
            + "  ready.bridge = window.WebViewJavascriptBridge;\n"
            + "  document.dispatchEvent(ready);\n"
            + "})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new JsInterface(), JS_INTERFACE);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /** Registers (or replaces) the handler the page calls by this name. */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /** Installs the page side of the bridge into the current page. */
    void injectBridge() {
        evaluateJavascript(BRIDGE_JS, null);
    }

    /** Runs the named handler for a call from the page; on the main thread. */
    private void dispatch(String handlerName, String data, final String callbackId) {
        BridgeHandler handler = handlers.get(handlerName);
        // An unknown name is only logged, and the page's callback never runs; the library passes
        // such calls to its default handler, which answers them.
        if (handler == null) {
            Log.w(TAG, "no handler registered for " + handlerName);
            return;
        }
        handler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String answer) {
                if (!callbackId.isEmpty()) {
                    evaluateJavascript("WebViewJavascriptBridge._handleResponse(" + JSONObject.quote(callbackId)
                            + ", " + (answer == null ? "null" : JSONObject.quote(answer)) + ");", null);
                }
            }
        });
    }

    /** The object the page-side script calls; its methods run on the WebView's JavaBridge thread. */
    public final class JsInterface {

        private JsInterface() {
        }

        /**
         * A page's call: handler name, its data, and the id of its waiting callback ("" when it wants no answer).
         */
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(handlerName, data, callbackId);
                }
            });
        }
    }
}
