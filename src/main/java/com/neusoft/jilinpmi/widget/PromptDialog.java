/*
 * Shows a consent dialog whose tip text holds two tappable phrases, which open the agreement and
 * privacy policy screens, plus agree and disagree buttons reported through OnClickBottomListener.
 * onCreate inflates the layout, builds the linked text, applies any message given to setMessage,
 * then attaches the button handlers; show reapplies the message every time. Touching outside does
 * not close it.
 */
package com.neusoft.jilinpmi.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.activity.AgreementActivity;
import com.neusoft.jilinpmi.activity.PrivacyPolicyActivity;

public class PromptDialog extends Dialog {
    private Context mContext;
    private TextView titleTv, messageTv;
    private Button btnAgree, btnDisagree;
    private SpannableString message;
    /**
     * Receives the button taps; without it both buttons do nothing and the dialog stays open.
     */
    public OnClickBottomListener onClickBottomListener;

    public PromptDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_prompt);
        this.setCanceledOnTouchOutside(false);
        initView();
        refreshView();
        initEvent();
    }

    private void initEvent() {

        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                    dismiss();
                }

            }
        });
        btnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onNegtiveClick();
                    dismiss();
                }
            }
        });

    }
    private void refreshView() {
        // A message set with setMessage replaces the linked tip text built in initView; with no
        // message, the tip text stays.
        if (!TextUtils.isEmpty(message)) {
            messageTv.setText(message);
        }

    }
    @Override
    public void show() {

        // On the first show, the super call runs onCreate, so the views exist before refreshView
        // uses them; later calls pick up any message changed since then.
        super.show();
        refreshView();
    }


    private void initView() {
        btnAgree = findViewById(R.id.agree);
        btnDisagree = findViewById(R.id.disagree);
        messageTv = findViewById(R.id.message);
        String string  = mContext.getResources().getString(R.string.dialog_tip);
        SpannableString spannableString = new SpannableString(string);
        String key1 = mContext.getResources().getString(R.string.register_tip_key1);
        String key2 = mContext.getResources().getString(R.string.register_tip_key2);
        // Both keys must occur in the tip text, because each start index plus the key length gives
        // a span's range; for example, a key starting at 5 with 4 characters covers 5 to 9, end
        // exclusive.
        int index1 = string.indexOf(key1);
        int index2=string.indexOf(key2);
        ForegroundColorSpan foregroundColorSpan1=new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue));
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent1=new Intent(mContext,AgreementActivity.class);
                mContext.startActivity(intent1);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Only the underline is turned off here; the blue comes from the
                // ForegroundColorSpan set on the same range.
                ds.setUnderlineText(false);
            }
        },index1,index1+key1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(foregroundColorSpan1,index1,index1+key1.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan2=new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue));
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent2=new Intent(mContext,PrivacyPolicyActivity.class);
                mContext.startActivity(intent2);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        },index2,index2+key2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(foregroundColorSpan2,index2,index2+key2.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight hides the background flash on tap, and LinkMovementMethod is
        // what routes touches to the ClickableSpans.
        messageTv.setHighlightColor(Color.TRANSPARENT);
        messageTv.setMovementMethod(LinkMovementMethod.getInstance());
        messageTv.setText(spannableString);
    }


    public interface OnClickBottomListener {
        void onPositiveClick();
        void onNegtiveClick();
    }

    /**
     * Returns this so the setters can be chained before show.
     */
    public PromptDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public SpannableString getMessage() {
        return message;
    }

    /**
     * Takes effect on the next refreshView, which runs in onCreate and on every show.
     */
    public PromptDialog setMessage(SpannableString message) {
        this.message = message;
        return this;
    }
}
