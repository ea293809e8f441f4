/*
 * Runs a password login that ends in a face check before the user counts as logged in. A valid
 * ID-card number, a password and agreement consent start loginByPassword. It then goes through the
 * camera permission, getCertifyId2, startFaceVerify with the phone-state permission on API 30+,
 * realStartFaceVerify and verificationQuery2. Only a SUCCESS state there stores the UserInfo and
 * finishes with RESULT_OK. A denied permission stops the chain, and a granted one restarts it from
 * loginByPassword, which reads the fields again. A second chain, from getCertifyId to loginByFace,
 * does the face check first and then logs in by ID number.
 */
package com.neusoft.jilinpmi.user.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;

import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.alipay.mobile.android.verify.sdk.interfaces.IService;
import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.activity.AgreementActivity;
import com.neusoft.jilinpmi.activity.PrivacyPolicyActivity;
import com.neusoft.jilinpmi.base.BaseActivity;
import com.neusoft.jilinpmi.user.bean.UserBean;
import com.neusoft.jilinpmi.user.bean.VerifyBean;
import com.neusoft.jilinpmi.utils.LogUtils;
import com.neusoft.jilinpmi.utils.StoreUtils;
import com.neusoft.jilinpmi.utils.StringUtils;
import com.neusoft.jilinpmi.utils.ToastUtils;
import com.neusoft.jilinpmi.widget.EditTextWithDel;
import com.neusoft.jilinpmi.widget.PromptDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户登录
 */
public class LoginActivity extends BaseActivity {

    private TextView tvUserAgreement, tvLogin, wjmm, tvVerify;
    private CheckBox checkBox;
    private LinearLayout llLogin, llVerify;
    private EditTextWithDel etPwd, etAccount;
    private Button btnLogin, btnVerify;

    private EditTextWithDel etName;
    private EditTextWithDel etID;

    /**
     * Built once in initView from this activity; both realStartFaceVerify overloads send their
     * requests through it.
     */
    private IService mService;
    private String url;

    private boolean waitForResult = false;

    @Override
    public int setTitleId() {
        return R.string.login;
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        mService = ServiceFactory.create(LoginActivity.this).build();
        ivBack.setVisibility(View.VISIBLE);

        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.ljzc);
        // Read from the launching intent; the relaunch in verificationQuery2 copies that intent,
        // so this extra carries over to the new screen.
        url = getIntent().getStringExtra("url");

        tvLogin = findViewById(R.id.tv_login);
        wjmm = findViewById(R.id.wjmm);
        llLogin = findViewById(R.id.ll_login);
        etPwd = findViewById(R.id.et_pwd);
        etAccount = findViewById(R.id.et_account);
        etName = findViewById(R.id.et_name);
        btnLogin = findViewById(R.id.btn_login);
        checkBox = findViewById(R.id.checkbox);

        tvUserAgreement = findViewById(R.id.tv_user_agreement_text);
        // Must follow the lookup of tvUserAgreement, because setSpanText writes the styled text
        // straight into that view.
        setSpanText();

        // The 24sp size marks the password tab as selected; the tv_login click case sets the same
        // size again.
        tvLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

        // Runs last because the listeners dereference the views found above, and a missing one
        // would throw here.
        addListener();
    }

    private void addListener() {
        // One listener instance is shared by both fields, so either field's edits re-run the same
        // two-field check.
        EditTextWithDel.DelEditTextChangedListener canLogin = new EditTextWithDel.DelEditTextChangedListener() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The login button is enabled only when both trimmed fields are non-empty. Both
                // fields run this check, so they may be filled in either order.
                if (!TextUtils.isEmpty(etPwd.getText().toString().trim()) && !TextUtils.isEmpty(etAccount.getText().toString().trim())) {
                    btnLogin.setEnabled(true);
                } else {
                    btnLogin.setEnabled(false);
                }
            }
        };
        etPwd.setDelEditTextChangedListener(canLogin);
        etAccount.setDelEditTextChangedListener(canLogin);

        // These views all route to onClick below, which tells them apart by view id.
        btnLogin.setOnClickListener(this);
        tvUserAgreement.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        tvLogin.setOnClickListener(this);


        wjmm.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // BaseActivity gets the click first, then the switch handles the ids of this screen.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_login://登录
                // The ID-card format is checked only on click; the password is only required to be
                // non-empty, through the button's enabled state.
                if (StringUtils.isIDCard(etAccount.getText().toString().trim())) {
                    if (checkBox.isChecked()) {
                        loginByPassword(etAccount.getText().toString().trim(), etPwd.getText().toString().trim());
                    } else {
                        // Without consent a dialog asks first; its positive button ticks the box
                        // and logs in, and its negative button only shows a toast.
                        PromptDialog promptDialog = new PromptDialog(this);
                        promptDialog.setOnClickBottomListener(new PromptDialog.OnClickBottomListener() {
                            @Override
                            public void onPositiveClick() {
                                checkBox.setChecked(true);
                                loginByPassword(etAccount.getText().toString().trim(), etPwd.getText().toString().trim());
                            }

                            @Override
                            public void onNegtiveClick() {
                                ToastUtils.makeText(R.string.yhxyyszc);
                            }
                        });
                        promptDialog.show();
                    }
                } else {
                    ToastUtils.makeText("身份证不合法，请重新输入！");
                }


                break;
            case R.id.tv_right://注册

                // Request code 0 is matched in onActivityResult, which passes a successful
                // registration on to this screen's caller.
                startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), 0);
                break;

            case R.id.tv_login:
                tvLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                // activity_login has only the password form: no face-login tab to switch off.
                if (tvVerify != null) {
                    tvVerify.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    llVerify.setVisibility(View.GONE);
                }

                llLogin.setVisibility(View.VISIBLE);

                break;
            case R.id.tv_user_agreement_text://用户协议，隐私政策

                // A tap anywhere on the view opens the agreement; the two clickable spans set in
                // setSpanText can open either page.
                startActivity(new Intent(LoginActivity.this, AgreementActivity.class));

                break;
            case R.id.wjmm:
                startActivity(new Intent(this, WjmmActivity.class));
                break;

        }
    }

    /**
     * 密码登录
     */
    private void loginByPassword(String idCard, String password) {
        // The loading view shown here is hidden in onChanged for every result; a null userInfo
        // then ends the flow with no message from this screen.
        showLoading();
        viewModel.loginByPassword(idCard, password).observe(this, new Observer<UserBean.UserInfo>() {
            @Override
            public void onChanged(UserBean.UserInfo userInfo) {
                hideLoading();
                if (userInfo != null) {
                    // Camera permission uses request code 1. When it is granted in the callback,
                    // the password login runs again from the fields and goes on with its userInfo.
                    if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                    } else {
                        // Any exception thrown while starting the certify-id request is only
                        // printed, and the user stays on this screen.
                        try {
                            getCertifyId2(userInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches a certify id for the number and name on the returned UserInfo and passes it on with
     * that UserInfo. An empty or null id hides the loading view and stops with no message.
     */
    private void getCertifyId2(UserBean.UserInfo userInfo) {
        showLoading();
        viewModel.getCertifyId(userInfo.getCertno(), userInfo.getPsnName()).observe(
                this,
                new Observer<String>() {
                    @Override
                    public void onChanged(String certifyId) {
                        hideLoading();
                        if (!TextUtils.isEmpty(certifyId)) {
                            // Stored before the face check starts, so the id is kept apart from
                            // this callback's local value.
                            StoreUtils.setCertifyId(certifyId);
                            startFaceVerify(certifyId, userInfo);
                        }
                    }
                });
    }

    /**
     * Used by both startFaceVerify overloads; onRequestPermissionsResult resumes only the password
     * chain for this code.
     */
    private static final int REQUEST_PERMISSION_READ_PHONE_STATE = 5;

    private void startFaceVerify(String certifyId, UserBean.UserInfo userInfo) {

        // READ_PHONE_STATE is requested only on API 30 (R) and above. Granting request code 5 runs
        // the password login again in onRequestPermissionsResult, which comes back here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int checkPermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION_READ_PHONE_STATE);
            } else {
                realStartFaceVerify(certifyId, userInfo);
            }
        } else {
            realStartFaceVerify(certifyId, userInfo);
        }
    }

    /**
     * Sends a two-entry request to the face service: the given certifyId and the fixed bizCode
     * "FACE_SDK".
     */
    private void realStartFaceVerify(String certifyId, UserBean.UserInfo userInfo) {
        Map<String, String> authRequestInfos = new HashMap<>();
        // 设置参数
        authRequestInfos.put("certifyId", certifyId);
        authRequestInfos.put("bizCode", "FACE_SDK");
        //启动服务
        mService.startService(authRequestInfos, resultInfos -> {
            // Any other resultStatus, or a missing one, ends the flow with no message and no
            // loading state to clear.
            if ("9000".equals(resultInfos.get("resultStatus"))) {
                verificationQuery2(userInfo);
            }
        });
    }

    private void verificationQuery2(UserBean.UserInfo userInfo) {

        showLoading();
        // The query gets only the fixed arguments "N" and "", not the certifyId; userInfo stays
        // captured for the success branch.
        viewModel.faceVerify("N", "").observe(this,
                new Observer<VerifyBean>() {
                    @Override
                    public void onChanged(VerifyBean verifyBean) {
                        hideLoading();
                        if ("SUCCESS".equals(verifyBean.getCertify_state())) {
                            ToastUtils.makeText(R.string.login_success);
                            // The result is set before finish, so the caller gets RESULT_OK along
                            // with this screen's original intent.
                            setResult(RESULT_OK, getIntent());
                            // In the password chain, only this line stores the logged-in user, so
                            // it is saved only after the face check passes.
                            StoreUtils.setUserInfo(userInfo);

                            finish();
                        } else {
                            ToastUtils.makeText("人脸认证失败，请重新认证！");
                            // On failure the stored user is cleared and a fresh LoginActivity,
                            // started with this one's intent, takes its place and its caller.
                            StoreUtils.setUserInfo(null);
                            // 跳到登录界面
                            startActivity(
                                    new Intent(getIntent()).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
                            finish();
                        }
                    }
                });
    }

    /**
     * 获取Certify_id
     */
    private void getCertifyId() {

        showLoading();
        // The face-first chain reads the ID number and name from etID and etName, trimmed, instead
        // of from a UserInfo.
        viewModel.getCertifyId(etID.getText().toString().trim(),
                etName.getText().toString().trim()).observe(
                this,
                new Observer<String>() {
                    @Override
                    public void onChanged(String certifyId) {
                        hideLoading();
                        if (!TextUtils.isEmpty(certifyId)) {
                            StoreUtils.setCertifyId(certifyId);
                            startFaceVerify();
                        }
                    }
                });
    }

    /**
     * Checks READ_PHONE_STATE on API 30+ as the two-argument overload does, but takes no
     * arguments; realStartFaceVerify() reads the id back from StoreUtils.
     */
    private void startFaceVerify() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int checkPermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION_READ_PHONE_STATE);
            } else {
                realStartFaceVerify();
            }
        } else {
            realStartFaceVerify();
        }

    }

    /**
     * Takes the certify id from StoreUtils rather than a parameter, so it uses whatever id was
     * stored last.
     */
    private void realStartFaceVerify() {
        Map<String, String> authRequestInfos = new HashMap<>();
        // 设置参数
        authRequestInfos.put("certifyId", StoreUtils.getCertifyId());
        authRequestInfos.put("bizCode", "FACE_SDK");
        //启动服务
        mService.startService(authRequestInfos, resultInfos -> {
            if ("9000".equals(resultInfos.get("resultStatus"))) {
                verificationQuery();
            }
        });
    }

    /**
     * 验证结果查询
     */
    private void verificationQuery() {

        showLoading();
        viewModel.faceVerify("N", "").observe(this,
                new Observer<VerifyBean>() {
                    @Override
                    public void onChanged(VerifyBean verifyBean) {
                        hideLoading();
                        if ("SUCCESS".equals(verifyBean.getCertify_state())) {
                            // A SUCCESS state moves on to the ID-number login; any other state
                            // shows a toast and leaves the stored user unchanged.
                            loginByFace(etID.getText().toString().trim());
                        } else {
                            ToastUtils.makeText("人脸认证失败，请重新认证！");
                        }
                    }
                });
    }

    private void loginByFace(String idCard) {
        showLoading();
        viewModel.loginByFace(idCard, this).observe(this, new Observer<UserBean.UserInfo>() {
            @Override
            public void onChanged(UserBean.UserInfo userInfo) {
                hideLoading();
                // A null result only hides the loading view; otherwise the user is stored before
                // the screen finishes with RESULT_OK.
                if (userInfo != null) {
                    StoreUtils.setUserInfo(userInfo);
                    ToastUtils.makeText(R.string.login_success);
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            }
        });
    }

    /**
     * 请求权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 (camera) is handled here, and a grant of code 5 (phone state) below.
        if (requestCode == 1) {
            // An empty grantResults array, as for a cancelled request, goes to the denial branch
            // like an explicit refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 权限被用户同意
                try {
                    // No ID/name fields for getCertifyId() on this layout: log in again, now with the camera.
                    loginByPassword(etAccount.getText().toString().trim(), etPwd.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {// 权限被用户拒绝
                // The help dialog's positive button asks for the camera again under code 1, which
                // comes back to this method; the negative button does nothing.
                new AlertDialog.Builder(this)
                        .setTitle("帮助")
                        .setMessage("请点击\"设置\"-\"应用权限\"-打开所需权限")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();

            }
            return;
        }
        // A denial of code 5, or an empty result, is ignored, and the flow stops with no message.
        if (requestCode == REQUEST_PERMISSION_READ_PHONE_STATE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The face check waited for this grant: log in again, now going on to the face check.
            loginByPassword(etAccount.getText().toString().trim(), etPwd.getText().toString().trim());
        }
    }

    private void setSpanText() {
        // Colours the two keywords in register_tip blue and makes them clickable. Each keyword
        // must occur in the text, and only its first occurrence is styled.
        String content = getResources().getString(R.string.register_tip);

        String keyWord1 = getResources().getString(R.string.register_tip_key1);
        String keyWord2 = getResources().getString(R.string.register_tip_key2);

        // For example, a keyword found at index 5 and 6 characters long gives the span range 5 to
        // 11, since the end index is exclusive.
        int start1 = content.indexOf(keyWord1);
        int start2 = content.indexOf(keyWord2);

        Spannable spannable = new SpannableString(content);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)),
                start1, start1 + keyWord1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)),
                start2, start2 + keyWord2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {

                startActivity(new Intent(LoginActivity.this, AgreementActivity.class));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Draws the links without an underline; the blue colour comes from the
                // ForegroundColorSpan on the same range.
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {

                startActivity(new Intent(LoginActivity.this, PrivacyPolicyActivity.class));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        // The clickable spans cover exactly the ranges of the colour spans, so each blue keyword
        // opens its own page.
        spannable.setSpan(clickableSpan1, start1, start1 + keyWord1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(clickableSpan2, start2, start2 + keyWord2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // A transparent highlight hides the tap highlight on the links; LinkMovementMethod is what
        // passes taps to the ClickableSpans.
        tvUserAgreement.setHighlightColor(Color.TRANSPARENT);
        tvUserAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvUserAgreement.setText(spannable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("requestCode", requestCode + "");
        LogUtils.e("resultCode", resultCode + "");
        // Only request code 0 (registration) with RESULT_OK closes this screen; any other result
        // leaves the login form open.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 0:
                    // Hands RESULT_OK and this screen's original intent on to the caller.
                    setResult(RESULT_OK, getIntent());
                    finish();
                    break;
            }
        }
    }
}
