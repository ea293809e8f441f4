/*
 * A dialog with the LoadingDialog style whose layout is inflated from dialog_loading when it is
 * first created.
 */
package com.neusoft.jilinpmi.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.neusoft.jilinpmi.R;

public class LoadingDialog extends Dialog {

    private Context mContext;
    private TextView mLoadingText;


    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected LoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Only this constructor applies the loading style and stores the context; the others leave
     * mContext null and use the caller's theme or the default one.
     */
    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置dialog布局
        setContentView(R.layout.dialog_loading);
    }


}
