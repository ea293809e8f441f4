// A small working stand-in for the UpdateAppUtils library (packages update, model, listener), written from its callers here.
package update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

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
 * The apk is saved under the app's external files dir (Downloads; the cache dir when there is none), named after
 * the url's last path segment. The callers give no context, so the dialog goes to the resumed activity.
 */
public final class UpdateAppUtils {

    private static final String TAG = "UpdateAppUtils";
    private static final String CHANNEL_ID = "update_download";
    private static final int NOTIFICATION_ID = 0x5550;

    private static final UpdateAppUtils INSTANCE = new UpdateAppUtils();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OkHttpClient client;

    private String apkUrl;
    private String updateTitle;
    private String updateContent;
    private UiConfig uiConfig = new UiConfig();
    private UpdateConfig updateConfig = new UpdateConfig();
    private UpdateDownloadListener downloadListener;
    private boolean downloading;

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
        this.uiConfig = uiConfig == null ? new UiConfig() : uiConfig;
        return this;
    }

    public UpdateAppUtils updateConfig(UpdateConfig updateConfig) {
        this.updateConfig = updateConfig == null ? new UpdateConfig() : updateConfig;
        return this;
    }

    public UpdateAppUtils setUpdateDownloadListener(UpdateDownloadListener listener) {
        this.downloadListener = listener;
        return this;
    }

    /** Shows the update dialog with the settings given so far. */
    public void update() {
        Activity activity = resumedActivity();
        if (activity == null || TextUtils.isEmpty(apkUrl)) {
            Log.w(TAG, activity == null ? "no screen to show the update dialog on" : "no apk url");
            return;
        }
        final String url = apkUrl;
        final UpdateConfig config = updateConfig;
        final UpdateDownloadListener listener = downloadListener;
        Integer layoutId = uiConfig.getCustomLayoutId();
        if ("CUSTOM".equalsIgnoreCase(uiConfig.getUiType()) && layoutId != null && layoutId != 0) {
            showCustomDialog(activity, layoutId, url, config, listener);
        } else {
            showPlainDialog(activity, url, config, listener);
        }
    }

    private void showCustomDialog(final Activity activity, int layoutId, final String url,
                                  final UpdateConfig config, final UpdateDownloadListener listener) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View title = findByName(dialog, activity, "tv_update_title");
        if (title instanceof TextView) {
            ((TextView) title).setText(updateTitle);
        }
        View content = findByName(dialog, activity, "tv_update_content");
        if (content instanceof TextView) {
            ((TextView) content).setText(updateContent);
        }
        View cancel = findByName(dialog, activity, "btn_update_cancel");
        // A layout without a cancel button offers no way to decline, like a forced update.
        final boolean cancelable = !config.isForce() && cancel != null;
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        final View sure = findByName(dialog, activity, "btn_update_sure");
        if (sure != null) {
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelable) {
                        dialog.dismiss();
                    }
                    confirmAndDownload(activity, url, config, listener,
                            cancelable ? null : (sure instanceof TextView ? (TextView) sure : null));
                }
            });
        }
        dialog.show();
    }

    private void showPlainDialog(final Activity activity, final String url, final UpdateConfig config,
                                 final UpdateDownloadListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(updateTitle)
                .setMessage(updateContent)
                .setCancelable(!config.isForce())
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmAndDownload(activity, url, config, listener, null);
                    }
                });
        if (!config.isForce()) {
            builder.setNegativeButton("暂不更新", null);
        }
        builder.show();
    }

    private static View findByName(Dialog dialog, Context context, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id == 0 ? null : dialog.findViewById(id);
    }

    /** With checkWifi on a network other than Wi-Fi, the user confirms first. */
    private void confirmAndDownload(final Activity activity, final String url, final UpdateConfig config,
                                    final UpdateDownloadListener listener, final TextView progressView) {
        if (config.isCheckWifi() && !onWifi(activity)) {
            new AlertDialog.Builder(activity)
                    .setTitle("提示")
                    .setMessage("当前不是WiFi网络，下载将消耗移动流量，是否继续？")
                    .setCancelable(!config.isForce())
                    .setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            download(activity.getApplicationContext(), url, config, listener, progressView);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } else {
            download(activity.getApplicationContext(), url, config, listener, progressView);
        }
    }

    @SuppressWarnings("deprecation")
    private static boolean onWifi(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No network at all: nothing would be billed, the download reports its own error.
            return info == null || !info.isConnected() || info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (SecurityException e) {
            return true;
        }
    }

    // ---- download ----

    private void download(final Context context, final String url, final UpdateConfig config,
                          final UpdateDownloadListener listener, final TextView progressView) {
        if (downloading) {
            return;
        }
        downloading = true;
        final NotificationManager notifications =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifications != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifications.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "应用更新", NotificationManager.IMPORTANCE_LOW));
        }
        final NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(config.getNotifyImgRes() != 0 ? config.getNotifyImgRes()
                        : android.R.drawable.stat_sys_download)
                .setContentTitle(TextUtils.isEmpty(updateTitle) ? "应用更新" : updateTitle)
                .setOnlyAlertOnce(true);
        final File target = new File(downloadDir(context), fileName(url));

        onMain(new Runnable() {
            @Override
            public void run() {
                showProgress(notifications, notification, progressView, 0);
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(url, target, new Progress() {
                        @Override
                        public void on(final int percent) {
                            onMain(new Runnable() {
                                @Override
                                public void run() {
                                    showProgress(notifications, notification, progressView, percent);
                                    if (listener != null) {
                                        listener.onDownload(percent);
                                    }
                                }
                            });
                        }
                    });
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            downloading = false;
                            showDone(notifications, notification, progressView, "下载完成");
                            if (listener != null) {
                                listener.onFinish();
                            }
                        }
                    });
                } catch (final Exception e) {
                    Log.w(TAG, "apk download failed: " + url, e);
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            downloading = false;
                            showDone(notifications, notification, progressView, "下载失败");
                            if (listener != null) {
                                listener.onError(e);
                            }
                        }
                    });
                }
            }
        }, "update-download").start();
    }

    private interface Progress {
        void on(int percent);
    }

    /** Downloads url into target (through a temporary file), reporting each new whole percent. */
    private void fetch(String url, File target, Progress progress) throws IOException {
        File dir = target.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File partial = new File(target.getPath() + ".part");
        Response response = client().newCall(new Request.Builder().url(url).build()).execute();
        try {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            long total = body.contentLength();
            long done = 0;
            int reported = 0;
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(partial);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        int percent = (int) (done * 100 / total);
                        if (percent > reported && percent < 100) {
                            reported = percent;
                            progress.on(percent);
                        }
                    }
                }
            } finally {
                out.close();
            }
            if (total > 0 && done != total) {
                throw new IOException("download ended at " + done + " of " + total + " bytes");
            }
        } catch (IOException e) {
            partial.delete();
            throw e;
        } finally {
            response.close();
        }
        if (target.exists() && !target.delete() || !partial.renameTo(target)) {
            partial.delete();
            throw new IOException("cannot write " + target);
        }
        progress.on(100);
    }

    private synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    private static File downloadDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return dir != null ? dir : new File(context.getCacheDir(), "update");
    }

    private static String fileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || !name.toLowerCase().endsWith(".apk")) {
            name = "update.apk";
        }
        return name;
    }

    private static void showProgress(NotificationManager notifications, NotificationCompat.Builder notification,
                                     TextView progressView, int percent) {
        if (progressView != null) {
            progressView.setEnabled(false);
            progressView.setText("下载中 " + percent + "%");
        }
        if (notifications != null) {
            notification.setOngoing(true).setProgress(100, percent, false).setContentText(percent + "%");
            notifications.notify(NOTIFICATION_ID, notification.build());
        }
    }

    private static void showDone(NotificationManager notifications, NotificationCompat.Builder notification,
                                 TextView progressView, String text) {
        if (progressView != null) {
            progressView.setEnabled(true);
            progressView.setText(text);
        }
        if (notifications != null) {
            notification.setOngoing(false).setProgress(0, 0, false).setContentText(text).setAutoCancel(true);
            notifications.notify(NOTIFICATION_ID, notification.build());
        }
    }

    private void onMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    // ---- the screen in front ----

    /**
     * The resumed activity of this process, read from the framework's list of running activities (the callers pass
     * no context). An activity with window focus wins over other resumed ones; null when there is none.
     */
    private static Activity resumedActivity() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<?, ?> records = (Map<?, ?>) activitiesField.get(thread);
            Activity resumed = null;
            for (Object record : records.values()) {
                Field activityField = record.getClass().getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity) activityField.get(record);
                if (activity == null || activity.isFinishing() || !isResumed(activity, record)) {
                    continue;
                }
                if (activity.hasWindowFocus()) {
                    return activity;
                }
                if (resumed == null) {
                    resumed = activity;
                }
            }
            return resumed;
        } catch (Exception e) {
            Log.w(TAG, "cannot find the screen in front", e);
            return null;
        }
    }

    private static boolean isResumed(Activity activity, Object record) throws Exception {
        if (activity instanceof LifecycleOwner) {
            return ((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
        }
        Field pausedField = record.getClass().getDeclaredField("paused");
        pausedField.setAccessible(true);
        return !pausedField.getBoolean(record);
    }
}
