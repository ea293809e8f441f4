/*
 * Builds its views in onCreate from fields the chained setters fill, so every setter must be
 * called before the first show(); values set later are not applied. Both buttons share one click
 * listener that picks the callback by view id and then dismisses the dialog.
 */
package com.neusoft.jilinpmi.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.jilinpmi.R;

/**
 * 通用提示框：标题、内容，一个或两个按钮。
 * setSingle(true) 时只显示右侧（positive）按钮，文字取 negtive，点击回调 onPositiveClick。
 * 点击按钮先回调监听，再关闭弹框；没有监听时只关闭。
 */
public class CommonDialog extends Dialog {
    private String title;
    private String message;
    private String positive, negtive;
    private boolean isSingle = false;
    private OnClickBottomListener onClickBottomListener;

    public CommonDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        // Outside touches do not close it, but the back key still cancels the dialog without
        // calling either callback, since cancelable keeps its default.
        this.setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.message)).setText(message);
        Button negtiveBn = findViewById(R.id.negtive);
        Button positiveBn = findViewById(R.id.positive);
        // In single mode the divider is hidden too, leaving one full-width button.
        if (isSingle) {
            positiveBn.setText(negtive);
            negtiveBn.setVisibility(View.GONE);
            findViewById(R.id.column_line).setVisibility(View.GONE);
        } else {
            positiveBn.setText(positive);
            negtiveBn.setText(negtive);
        }
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    // Any button other than positive, which here can only be the negtive one,
                    // reports onNegtiveClick.
                    if (v.getId() == R.id.positive) {
                        onClickBottomListener.onPositiveClick();
                    } else {
                        onClickBottomListener.onNegtiveClick();
                    }
                }
                // Dismisses whether or not a listener is set, after the callback has returned.
                dismiss();
            }
        };
        positiveBn.setOnClickListener(onClick);
        negtiveBn.setOnClickListener(onClick);
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    /**
     * Setters return this so a dialog can be configured in one chain and then shown.
     */
    public CommonDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public CommonDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    public CommonDialog setNegtive(String negtive) {
        this.negtive = negtive;
        return this;
    }

    public CommonDialog setSingle(boolean single) {
        isSingle = single;
        return this;
    }
}
