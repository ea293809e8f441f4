package com.neusoft.jilinpmi.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.jilinpmi.R;

/**
 * 通用提示框：标题、内容，一个或两个按钮。
 * setSingle(true) 时只显示右侧（positive）按钮，文字取 positive，未设置时取 negtive，都未设置为“确定”。
 * 点击按钮先回调监听，再关闭弹框；没有监听时只关闭。
 */
public class CommonDialog extends Dialog {
    private TextView titleTv, messageTv;
    private Button negtiveBn, positiveBn;
    private View columnLineView;

    private String title;
    private String message;
    private String positive, negtive;
    private boolean isSingle = false;
    public OnClickBottomListener onClickBottomListener;

    public CommonDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        this.setCanceledOnTouchOutside(false);
        initView();
        refreshView();
        initEvent();
    }

    private void initEvent() {
        positiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                }
                dismiss();
            }
        });
        negtiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onNegtiveClick();
                }
                dismiss();
            }
        });
    }

    private void refreshView() {
        if (titleTv == null) {
            // 尚未创建（show 之前），onCreate 时再刷新
            return;
        }
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        } else {
            titleTv.setVisibility(View.GONE);
        }
        messageTv.setText(message == null ? "" : message);
        if (isSingle) {
            if (!TextUtils.isEmpty(positive)) {
                positiveBn.setText(positive);
            } else if (!TextUtils.isEmpty(negtive)) {
                positiveBn.setText(negtive);
            } else {
                positiveBn.setText(R.string.confirm);
            }
            negtiveBn.setVisibility(View.GONE);
            columnLineView.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(positive)) {
                positiveBn.setText(positive);
            } else {
                positiveBn.setText(R.string.confirm);
            }
            if (!TextUtils.isEmpty(negtive)) {
                negtiveBn.setText(negtive);
            } else {
                negtiveBn.setText(R.string.cancle);
            }
            negtiveBn.setVisibility(View.VISIBLE);
            columnLineView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        super.show();
        refreshView();
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.title);
        messageTv = (TextView) findViewById(R.id.message);
        negtiveBn = (Button) findViewById(R.id.negtive);
        positiveBn = (Button) findViewById(R.id.positive);
        columnLineView = findViewById(R.id.column_line);
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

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
