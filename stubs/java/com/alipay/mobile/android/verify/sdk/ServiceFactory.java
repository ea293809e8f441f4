// A small working stand-in for the Alipay face-verification SDK (com.alipay.mobile.android.verify.sdk), written from
// its callers here. A plain stand-in for a sign-in service: it shows no camera and scans no face; starting a
// verification reports at once (posted on the main thread) that the user finished the face scan, resultStatus
// "9000". Whether the person really passed is decided by the server's verification query, as with the real SDK.
package com.alipay.mobile.android.verify.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;
import com.alipay.mobile.android.verify.sdk.interfaces.IService;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the verification service: ServiceFactory.create(context).build().
 */
public final class ServiceFactory {

    private ServiceFactory() {
    }

    /** @param context the calling screen (this stand-in opens no screen of its own) */
    public static ServiceFactory create(Context context) {
        return new ServiceFactory();
    }

    public IService build() {
        return new LocalService();
    }

    private static final class LocalService implements IService {

        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void startService(Map<String, ?> params, final ICallback callback) {
            final Map<String, String> response = new HashMap<>();
            response.put("resultStatus", "9000"); // the user finished the face scan
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(response);
                }
            });
        }
    }
}
