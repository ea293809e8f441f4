// A small working stand-in for the Alipay face-verification SDK (com.alipay.mobile.android.verify.sdk), written from
// its callers here. A plain stand-in: no face scan happens; see ServiceFactory.
package com.alipay.mobile.android.verify.sdk.interfaces;

import java.util.Map;

/**
 * Receives the result of IService.startService.
 */
public interface ICallback {

    /** @param response "resultStatus" ("9000" = the user finished the face scan) */
    void onResponse(Map<String, String> response);
}
