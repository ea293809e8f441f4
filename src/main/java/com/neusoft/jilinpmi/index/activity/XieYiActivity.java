/*
 * Consent screen that shows the name, ID number and mobile from the Intent through StringUtils
 * display helpers. It also shows a tips text with two clickable key phrases, which open
 * HsecfcActivity and FaceIdtActivity. The agree button returns RESULT_OK to the caller and closes,
 * while back closes with the default cancelled result. With no mobile in the Intent, it first
 * starts MobileActivity for a result and shows the number that comes back. It closes itself when
 * that reply is not RESULT_OK.
 */
package com.neusoft.jilinpmi.index.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.activity.FaceIdtActivity;
import com.neusoft.jilinpmi.activity.HsecfcActivity;
import com.neusoft.jilinpmi.base.BaseActivity;
import com.neusoft.jilinpmi.user.activity.MobileActivity;
import com.neusoft.jilinpmi.utils.StringUtils;

/** 人脸识别授权协议 */
public class XieYiActivity extends BaseActivity {

    private ImageView imageView;
    private TextView xm;
    private TextView zjhm;
    private Button sqjh;
    private String personNo;
    private String personName;
    private TextView xieyi;
    private String mobile;
    private TextView lxdh;

    @Override
    protected int setLayout() {
        return R.layout.activity_xieyi;
    }

    @Override
    protected void initView() {
        personNo = getIntent().getStringExtra("personNo");
        personName = getIntent().getStringExtra("personName");
        mobile = getIntent().getStringExtra("mobile");
        imageView = findViewById(R.id.back);
        imageView.setOnClickListener(this);
        xm = findViewById(R.id.xm);
        zjhm = findViewById(R.id.zjhm);
        // Display text comes from StringUtils helpers rather than the raw extras, which stay only
        // in the fields.
        xm.setText(StringUtils.getSecurityName(personName));
        zjhm.setText(StringUtils.getSecurityId(personNo));

        xieyi = findViewById(R.id.tv_xieyi);
        // Must run after xieyi is found, because setSpanText writes into it.
        setSpanText();

        sqjh = findViewById(R.id.btn_sqjh);
        sqjh.setOnClickListener(this);

        lxdh = findViewById(R.id.lxdh);

        // An empty or missing mobile starts MobileActivity with request code 0, and
        // onActivityResult handles the reply.
        if(TextUtils.isEmpty(mobile)){
            toMobileActivity();
        }else{
            // Shown through getSecurityMobile here, while a number returned from MobileActivity is
            // set as it comes.
            lxdh.setText(StringUtils.getSecurityMobile(mobile));
        }
    }

    private void toMobileActivity(){
        Intent intent = new Intent(XieYiActivity.this, MobileActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if(id == R.id.btn_sqjh){//我已同意授权
            // RESULT_OK tells the launching activity that consent was given; the back button below
            // leaves the default RESULT_CANCELED.
            XieYiActivity.this.setResult(RESULT_OK);
            XieYiActivity.this.finish();
        }else if(id == R.id.back){
            finish();
        }
    }

    /**
     * Each key phrase gets a blue colour span and a click span over the same range, found with
     * indexOf in the tips text. Both phrases must occur in tips, because indexOf returns -1
     * otherwise and setSpan rejects a negative start. Example: key1 at index 10 with length 4
     * covers 10 up to 14, end exclusive.
     */
    private void setSpanText(){
        String tips = getResources().getString(R.string.privacy_tips);
        String privacyTips1 = getResources().getString(R.string.privacy_tips_key1);
        String privacyTips2 = getResources().getString(R.string.privacy_tips_key2);

        // Only the first occurrence of each phrase is found and linked.
        int privacyTips1Index = tips.indexOf(privacyTips1);
        int privacyTips2Index = tips.indexOf(privacyTips2);

        SpannableString spannableString = new SpannableString(tips);
        // EXCLUSIVE_INCLUSIVE only matters for text inserted at a span edge, and the string is not
        // edited after this.
        spannableString.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.blue)),
                privacyTips1Index,
                privacyTips1Index + privacyTips1.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableString.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.blue)),
                privacyTips2Index,
                privacyTips2Index + privacyTips2.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableString.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        startActivity(new Intent(XieYiActivity.this, HsecfcActivity.class));
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // Skipping super drops ClickableSpan's default link colour and underline,
                        // so the ForegroundColorSpan's blue shows without an underline.
                        ds.setUnderlineText(false);
                    }
                },
                privacyTips1Index,
                privacyTips1Index + privacyTips1.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableString.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        startActivity(new Intent(XieYiActivity.this, FaceIdtActivity.class));
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                },
                privacyTips2Index,
                privacyTips2Index + privacyTips2.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // A transparent highlight hides the tap tint, and LinkMovementMethod is what routes
        // touches to the ClickableSpans.
        xieyi.setHighlightColor(Color.TRANSPARENT);
        xieyi.setMovementMethod(LinkMovementMethod.getInstance());
        xieyi.setText(spannableString);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With RESULT_OK the returned Intent must be non-null, because its mobile extra is read
        // directly. Any other outcome, including backing out of MobileActivity, closes this screen
        // as well.
        if(requestCode == 0 && resultCode == RESULT_OK){
            lxdh.setText(data.getStringExtra("mobile"));
        }else{
            finish();
        }
    }
}
