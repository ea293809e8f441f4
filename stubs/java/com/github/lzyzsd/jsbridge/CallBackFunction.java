// A small working stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), written from its callers here.
package com.github.lzyzsd.jsbridge;

/**
 * Carries a handler's answer back to the page that called it.
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
