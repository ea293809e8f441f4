// A small working stand-in for the Alipay face-verification SDK (com.alipay.mobile.android.verify.sdk), written from
// its callers here. A plain stand-in: no face scan happens; see ServiceFactory.
package com.alipay.mobile.android.verify.sdk.interfaces;

import java.util.Map;

/**
 * The face-verification service a screen builds with ServiceFactory.create(context).build().
 */
public interface IService {

    /**
     * Starts a face verification.
     *
     * @param params   "certifyId" (from the server's verification init) and "bizCode"
     * @param callback receives the result map ("resultStatus"; "9000" = the user finished the face scan), on the
     *                 main thread
     */
    void startService(Map<String, ?> params, ICallback callback);
}
