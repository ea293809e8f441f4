// A small working stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), written from its callers here.
package com.github.lzyzsd.jsbridge;

/**
 * A native handler a page calls by name through the bridge.
 */
public interface BridgeHandler {

    /**
     * @param data     what the page sent (a JSON or plain string, "" when it sent nothing)
     * @param function answers the page; called once, on the main thread
     */
    void handler(String data, CallBackFunction function);
}
