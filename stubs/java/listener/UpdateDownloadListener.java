// A small working stand-in for the UpdateAppUtils library (packages update, model, listener), written from its callers here.
package listener;

/**
 * Progress of the apk download; every call comes on the main thread.
 */
public interface UpdateDownloadListener {

    void onStart();

    /** @param progress percent done, 0..100 */
    void onDownload(int progress);

    void onFinish();

    void onError(Throwable e);
}
