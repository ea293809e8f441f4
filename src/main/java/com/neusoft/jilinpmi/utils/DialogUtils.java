/*
 * Builds centered, background-free dialogs for loading states. cancelLoadingDialog and
 * loadingDialog1 create a new dialog per call, show it, then size and fill its window from a
 * layout, with an optional cancel listener. loadingDialog keeps one static dialog and fills it in
 * code with an animated GIF.
 */
package com.neusoft.jilinpmi.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.widget.GifView;

public class DialogUtils {

    private static Dialog loadingDialog;

    public static Dialog cancelLoadingDialog(Activity activity, String tip, DialogInterface.OnCancelListener l) {
        Dialog dialog = new Dialog(activity, R.style.NoBackGroundDialog);
        // The dialog is shown before its window is sized and given content, so these settings
        // apply to the visible window. Touches outside do not cancel it, but it stays cancelable,
        // which is when the listener fires.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        if (l != null) {
            dialog.setOnCancelListener(l);
        }

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

        // Width is two thirds of the screen width from ScreenUtils, so a 1080-pixel screen gives
        // 720; height follows the content.
        window.setLayout(ScreenUtils.getWidth(activity) * 2 / 3, WindowManager.LayoutParams.WRAP_CONTENT);

        View view = activity.getLayoutInflater().inflate(R.layout.cancel_loading_dialog, null);
        TextView tipTextView = view.findViewById(R.id.tipTextView);
        // A null or empty tip keeps the text defined in the layout.
        if (!TextUtils.isEmpty(tip)) {
            tipTextView.setText(tip);
        }

        window.setContentView(view);

        return dialog;

    }

    public static Dialog loadingDialog1(Activity activity, DialogInterface.OnCancelListener l) {
        Dialog dialog = new Dialog(activity, R.style.NoBackGroundDialog);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        if (l != null) {
            dialog.setOnCancelListener(l);
        }

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

        // Unlike cancelLoadingDialog, both dimensions wrap the content and no tip text is set.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        View view = activity.getLayoutInflater().inflate(R.layout.dialog_loading, null);
        window.setContentView(view);

        return dialog;

    }

    public static Dialog loadingDialog(Activity activity) {

        // The static dialog is created for the activity passed. Later calls from that activity reuse
        // it, another activity gets a new one, and its content is rebuilt each time.
        if (loadingDialog == null || loadingDialog.getOwnerActivity() != activity) {
            loadingDialog = new Dialog(activity, R.style.NoBackGroundDialog);
            loadingDialog.setOwnerActivity(activity);
        }

        // The window is set up again on each call, even when the dialog is reused.
        Window window = loadingDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundResource(R.drawable.bg_white);
        // Padding is 12 raw pixels, while the box size below is 120 dp converted by DisplayUtils,
        // so the padding takes up less of the box on denser screens.
        layout.setPadding(12, 12, 12, 12);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dip2px(activity, 120),
                DisplayUtils.dip2px(activity, 120));
        params.gravity = Gravity.CENTER;
        layout.setLayoutParams(params);

        GifView gifView = new GifView(activity);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        gifView.setLayoutParams(layoutParams);
        gifView.setMovieResource(R.drawable.loading);
        layout.addView(gifView);
        // A fresh layout replaces the previous content, so a reused dialog never stacks GIF views.
        window.setContentView(layout);
        loadingDialog.show();
        // Set after show, as in the other builders. The returned dialog is the shared instance, so
        // dismissing it affects every caller from the same activity.
        loadingDialog.setCanceledOnTouchOutside(false);

        return loadingDialog;
    }


}
