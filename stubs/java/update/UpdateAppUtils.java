// A small working stand-in for the UpdateAppUtils library (packages update, model, listener), written from its callers here.
package update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import listener.UpdateDownloadListener;
import model.UiConfig;
import model.UpdateConfig;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Shows the update dialog over the screen in front and downloads the apk when the user agrees:
 * <pre>
 *   UpdateAppUtils.getInstance().apkUrl(url).updateTitle(t).updateContent(c)
 *           .uiConfig(ui).updateConfig(cfg).setUpdateDownloadListener(l).update();
 * </pre>
 * The dialog is the custom layout of the UiConfig. The apk is saved under the app's external files dir (Downloads;
 * the cache dir when there is none), named after the url's last path segment. The callers give no context, so the
 * dialog goes to the resumed activity, which init(Application) follows.
 */
public final class UpdateAppUtils {

    private static final String TAG = "UpdateAppUtils";

    private static final UpdateAppUtils INSTANCE = new UpdateAppUtils();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();

    private String apkUrl;
    private String updateTitle;
    private String updateContent;
    private UiConfig uiConfig;
    private UpdateConfig updateConfig;
    private UpdateDownloadListener downloadListener;
    private boolean downloading;
    private Activity resumed;

    private UpdateAppUtils() {
    }

    public static UpdateAppUtils getInstance() {
        return INSTANCE;
    }

    public UpdateAppUtils apkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public UpdateAppUtils updateTitle(String updateTitle) {
        this.updateTitle = updateTitle;
        return this;
    }

    public UpdateAppUtils updateContent(String updateContent) {
        this.updateContent = updateContent;
        return this;
    }

    public UpdateAppUtils uiConfig(UiConfig uiConfig) {
        this.uiConfig = uiConfig;
        return this;
    }

    public UpdateAppUtils updateConfig(UpdateConfig updateConfig) {
        this.updateConfig = updateConfig;
        return this;
    }

    public UpdateAppUtils setUpdateDownloadListener(UpdateDownloadListener listener) {
        this.downloadListener = listener;
        return this;
    }

    /**
     * Shows the custom layout's dialog with the settings given so far. A layout without btn_update_cancel offers no
     * way to decline (a required update): that dialog stays up and its sure button shows the download's progress.
     */
    public void update() {
        final Activity activity = resumed;
        // With no resumed screen nothing shows; the library instead launches its own dialog
        // activity from the context given to init.
        if (activity == null) {
            Log.w(TAG, "no screen to show the update dialog on");
            return;
        }
        final String url = apkUrl;
        final boolean checkWifi = updateConfig.isCheckWifi();
        final UpdateDownloadListener listener = downloadListener;
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(uiConfig.getCustomLayoutId());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) findByName(dialog, activity, "tv_update_title")).setText(updateTitle);
        ((TextView) findByName(dialog, activity, "tv_update_content")).setText(updateContent);
        View cancel = findByName(dialog, activity, "btn_update_cancel");
        // Whether the update is required comes only from the layout here; the library reads a
        // force flag from its UpdateConfig.
        final boolean cancelable = cancel != null;
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        if (cancelable) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        final TextView sure = (TextView) findByName(dialog, activity, "btn_update_sure");
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable) {
                    dialog.dismiss();
                }
                confirmAndDownload(activity, url, checkWifi, listener, cancelable ? null : sure);
            }
        });
        dialog.show();
    }

    private static View findByName(Dialog dialog, Context context, String name) {
        return dialog.findViewById(context.getResources().getIdentifier(name, "id", context.getPackageName()));
    }

    /** With checkWifi on a network other than Wi-Fi, the user confirms first. */
    private void confirmAndDownload(final Activity activity, final String url, boolean checkWifi,
                                    final UpdateDownloadListener listener, final TextView progressView) {
        if (checkWifi && !onWifi(activity)) {
            new AlertDialog.Builder(activity)
                    .setTitle("提示")
                    .setMessage("当前不是WiFi网络，下载将消耗移动流量，是否继续？")
                    .setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            download(activity, url, listener, progressView);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } else {
            download(activity, url, listener, progressView);
        }
    }

    @SuppressWarnings("deprecation")
    private static boolean onWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No network at all: nothing would be billed, the download reports its own error.
        return info == null || !info.isConnected() || info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    // ---- download ----

    /** Downloads on a worker thread; progress (and the progress view's text, when there is one) on the main thread. */
    private void download(Context context, final String url, final UpdateDownloadListener listener,
                          final TextView progressView) {
        if (downloading) {
            return;
        }
        downloading = true;
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        final File target = new File(dir != null ? dir : new File(context.getCacheDir(), "update"),
                Uri.parse(url).getLastPathSegment());
        progress(listener, progressView, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(url, target, listener, progressView);
                    // Ends with the apk on disk; unlike the library, nothing here starts
                    // installing it.
                    done(listener, progressView, "下载完成", null);
                } catch (Exception e) {
                    Log.w(TAG, "apk download failed: " + url, e);
                    target.delete();
                    done(listener, progressView, "下载失败", e);
                }
            }
        }, "update-download").start();
    }

    /** Downloads url into target, reporting each new whole percent. */
    private void fetch(String url, File target, UpdateDownloadListener listener, TextView progressView)
            throws IOException {
        target.getParentFile().mkdirs();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            long total = body.contentLength();
            long done = 0;
            int reported = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent > reported) {
                        reported = percent;
                        progress(listener, progressView, percent);
                    }
                }
            }
        }
    }

    /** Percent 0 is the start. */
    private void progress(final UpdateDownloadListener listener, final TextView progressView, final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressView != null) {
                    progressView.setEnabled(false);
                    progressView.setText("下载中 " + percent + "%");
                }
                // A listener must be set: unlike the library, where it is optional, a missing one
                // throws here on the main thread.
                if (percent == 0) {
                    listener.onStart();
                } else {
                    listener.onDownload(percent);
                }
            }
        });
    }

    private void done(final UpdateDownloadListener listener, final TextView progressView, final String text,
                      final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                downloading = false;
                if (progressView != null) {
                    progressView.setEnabled(true);
                    progressView.setText(text);
                }
                if (error == null) {
                    listener.onFinish();
                } else {
                    listener.onError(error);
                }
            }
        });
    }

    // ---- the screen in front ----

    /** Called once by the Application: the callers of update() pass no context, so the dialog goes to the resumed activity. */
    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                INSTANCE.resumed = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (INSTANCE.resumed == activity) {
                    INSTANCE.resumed = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
