/*
 * Registers a new user through a chain of steps, each started from the LiveData observer of the
 * step before. The steps are: local field checks, a server check that the ID number is not yet
 * registered, the camera permission, a certify id from the server, the face-verification service
 * (after READ_PHONE_STATE on Android 11+), a server query of its outcome, and finally the
 * registration call. The certify id is kept in StoreUtils between steps so the permission callback
 * can resume the face check after access is granted. A successful registration stores the user
 * info, returns RESULT_OK and closes the screen.
 */
package com.neusoft.jilinpmi.user.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.neusoft.jilinpmi.widget.CommonDialog;
import com.neusoft.jilinpmi.widget.EditTextWithDel;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements EditTextWithDel.DelEditTextChangedListener {

    private EditTextWithDel etName, etCardNo, etPwd1, etPwd2;
    private CheckBox checkBox;
    private TextView tvYhxyYszc;
    private Button btnRegisterLogin;
    /**
     * Face-verification service built in initView; realStartFaceVerify hands it the certify id and
     * receives the outcome through a callback.
     */
    private IService mService;
    /**
     * Request code for READ_PHONE_STATE, matched in onRequestPermissionsResult; the camera request
     * uses the literal 1.
     */
    private final static int REQUEST_PERMISSION_READ_PHONE_STATE = 5;

    @Override
    public int setTitleId() {
        return R.string.title_register;
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        mService = ServiceFactory.create(this).build();

        ivBack.setVisibility(View.VISIBLE);
        etName = findViewById(R.id.et_name);
        etCardNo = findViewById(R.id.et_card_no);
        etPwd1 = findViewById(R.id.et_pwd1);
        etPwd2 = findViewById(R.id.et_pwd2);
        checkBox = findViewById(R.id.checkbox);
        tvYhxyYszc = findViewById(R.id.yhxyyszc);
        // Must run after tvYhxyYszc is looked up, since setSpanText writes its styled text into
        // that view.
        setSpanText();
        btnRegisterLogin = findViewById(R.id.btn_register_login);
        btnRegisterLogin.setOnClickListener(this);

        etName.setDelEditTextChangedListener(this);
        etCardNo.setDelEditTextChangedListener(this);
        etPwd1.setDelEditTextChangedListener(this);
        etPwd2.setDelEditTextChangedListener(this);
    }


    /**
     * Enables the register button only when all four trimmed fields are non-empty; a name of only
     * spaces trims to an empty string and keeps it disabled. Formats are checked later, in
     * isValid.
     */
    private void canNext() {
        if (TextUtils.isEmpty(etName.getText().toString().trim()) || TextUtils.isEmpty(etCardNo.getText().toString().trim())
                || TextUtils.isEmpty(etPwd1.getText().toString().trim()) || TextUtils.isEmpty(etPwd2.getText().toString().trim())) {
            btnRegisterLogin.setEnabled(false);
        } else {
            btnRegisterLogin.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_register_login:
                // Fields are checked before the agreement box, so a bad ID or password is reported
                // even when the box is unchecked; with a valid form and an unchecked box only the
                // agreement toast shows.
                if (isValid()) {
                    if(checkBox.isChecked())
                        isRegister();
                    else
                        ToastUtils.makeText(R.string.yhxyyszc);
                }
                break;
        }
    }

    /**
     * Returns at the first failing rule, so only one toast shows: ID card format via
     * StringUtils.isIDCard, each password at least 6 characters after trimming, then equality. For
     * example "12345" fails on length before any comparison, while " 123456 " trims to six
     * characters and passes. The name is not checked here; only canNext requires it to be
     * non-empty.
     */
    private boolean isValid() {
        if (!StringUtils.isIDCard(etCardNo.getText().toString().trim())) {
            ToastUtils.makeText(R.string.invalid_idno);
            return false;
        } else if (etPwd1.getText().toString().trim().length() < 6) {
            ToastUtils.makeText(R.string.invalid_pwd);
            return false;
        } else if (etPwd2.getText().toString().trim().length() < 6) {
            ToastUtils.makeText(R.string.invalid_pwd);
            return false;
        } else if (!etPwd1.getText().toString().trim().equals(etPwd2.getText().toString().trim())) {
            ToastUtils.makeText(R.string.pwd_inconsistent);
            return false;
        }

        return true;
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        canNext();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the camera request from isRegister and from the dialog below; a grant
        // of code 5 (phone state) starts the face check that asked for it.
        if(requestCode == 1){
            // An empty grantResults falls into the help-dialog branch the same way a denial does.
            if(grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                try {
                    getCertifyId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // The positive button asks for the camera again under the same code 1, so a
                // further denial brings this dialog back; the negative button just closes it.
                new AlertDialog.Builder(this).setTitle("帮助").setMessage("请点击\"设置\"-\"应用权限\"-打开所需权限")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(RegisterActivity.this,new String[]{Manifest.permission.CAMERA},1);
                            }

                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).create().show();
            }
        }
        // Only a grant continues, and a denied phone-state request ends the flow silently. The id
        // is read from StoreUtils because getCertifyId saved it there before asking.
        if(requestCode == REQUEST_PERMISSION_READ_PHONE_STATE && grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
            realStartFaceVerify(StoreUtils.getCertifyId());
        }
    }

    private void isRegister(){
        showLoading();
        // Asks the server whether this ID number is registered; only 0 continues, and any other
        // value just hides the loading view.
        viewModel.isRegister(etCardNo.getText().toString().trim()).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                hideLoading();
                if(integer==0){ //未注册
                    // Without the camera permission the flow pauses here and resumes in
                    // onRequestPermissionsResult under code 1.
                    if(ActivityCompat.checkSelfPermission(RegisterActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(RegisterActivity.this,new String[]{Manifest.permission.CAMERA},1);
                        return;
                    }
                    try {
                        getCertifyId();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 获取认证id
     */
    private void getCertifyId(){
        showLoading();
        // Sends the trimmed ID number and name; an empty or null id ends the flow after hiding the
        // loading view.
        viewModel.getCertifyId(etCardNo.getText().toString().trim(),etName.getText().toString().trim()).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String certifyId) {
                hideLoading();
                if(!TextUtils.isEmpty(certifyId)){
                    // Saved before startFaceVerify because a phone-state permission request breaks
                    // the call chain; the permission callback reads the id back from StoreUtils.
                    StoreUtils.setCertifyId(certifyId);
                    RegisterActivity.this.startFaceVerify(certifyId);
                }
            }
        });
    }

    /**
     * 人脸认证结果查询
     */
    private void verificationQuery(){
        showLoading();
        // Asks the server for the outcome of the face check; only a certify state of "SUCCESS"
        // proceeds to register, and anything else shows a retry toast.
        viewModel.faceVerify("N","").observe(this, new Observer<VerifyBean>() {
            @Override
            public void onChanged(VerifyBean verifyBean) {
                hideLoading();
                if("SUCCESS".equals(verifyBean.getCertify_state())){
                    register();
                }else{
                    ToastUtils.makeText("人脸认证失败，请重新认证！");
                }
            }
        });
    }

    public void register(){
        showLoading();
        // Registers with the trimmed ID number, name and first password, which isValid has already
        // made equal to the second. A null result hides the loading view and leaves the screen
        // open.
        viewModel.register(etCardNo.getText().toString().trim(),etName.getText().toString().trim(),etPwd1.getText().toString().trim()).observe(this, new Observer<UserBean.UserInfo>() {
            @Override
            public void onChanged(UserBean.UserInfo userInfo) {
                hideLoading();
                if(userInfo!=null){
                    StoreUtils.setUserInfo(userInfo);
                    ToastUtils.makeText(R.string.register_sucess);
                    RegisterActivity.this.setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * Colours the two key phrases of register_tip blue and makes them open the agreement and
     * privacy screens. Each key must occur in register_tip, because indexOf returns -1 otherwise
     * and setSpan rejects a negative start. Only the first occurrence of each key is styled.
     */
    private void setSpanText() {
        String content = getResources().getString(R.string.register_tip);
        String zcxx = getResources().getString(R.string.register_tip_key1);
        String yszc = getResources().getString(R.string.register_tip_key2);
        int zcxxIndex = content.indexOf(zcxx);
        int ysIndex = content.indexOf(yszc);
        SpannableString spannable = new SpannableString(content);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), zcxxIndex, zcxxIndex + zcxx.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), ysIndex, ysIndex + yszc.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        //注册协议部分文字的点击事件
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                startActivity(new Intent(RegisterActivity.this,AgreementActivity.class));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spannable.setSpan(clickableSpan, zcxxIndex, zcxxIndex + zcxx.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        //隐私政策部分文字的点击事件
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                startActivity(new Intent(RegisterActivity.this, PrivacyPolicyActivity.class));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spannable.setSpan(clickableSpan2, ysIndex, ysIndex + yszc.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tvYhxyYszc.setHighlightColor(Color.TRANSPARENT);//设置点击后的颜色为透明，否则会一直出现高亮
        // LinkMovementMethod routes touches to the ClickableSpans; without it the two phrases
        // would not respond.
        tvYhxyYszc.setMovementMethod(LinkMovementMethod.getInstance());
        //开始响应点击事件
        tvYhxyYszc.setText(spannable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("requestCode",""+requestCode);
        LogUtils.e("resultCode",""+resultCode);
        // Only result code 111 is examined; when it arrives without Intent data, a single-button
        // failure dialog appears.
        if(resultCode==111){
            if(data!=null){
                String images = data.getStringExtra("images");
                String authCode = data.getStringExtra("authCode");
                String timestamp = data.getStringExtra("timestamp");
                if(!TextUtils.isEmpty(images) ){
                }
            }else{
                new CommonDialog(this).setMessage("人脸认证失败，请重新认证！").setTitle("注册提示").setNegtive("确定").setSingle(true).show();
            }
        }
    }


    /**
     * Android 11 (VERSION_CODES.R) and above needs READ_PHONE_STATE first; if it has to be
     * requested, onRequestPermissionsResult later calls realStartFaceVerify with the stored
     * certify id.
     */
    private void startFaceVerify(String certifyId){
        // Android 11 及以上需先获取读取手机状态权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] {
                                Manifest.permission.READ_PHONE_STATE
                        },
                        REQUEST_PERMISSION_READ_PHONE_STATE);
            } else {
                realStartFaceVerify(certifyId);
            }
        } else {
            realStartFaceVerify(certifyId);
        }
    }

    @SuppressLint("WrongConstant")
    private void realStartFaceVerify(String certifyId) {
        // The service receives the certify id and the fixed business code "FACE_SDK".
        Map<String, Object> params = new HashMap<>();
        params.put("certifyId", certifyId);
        params.put("bizCode", "FACE_SDK");
        mService.startService(params,  response -> {
            String resultStatus = response.get("resultStatus");
            // Only a resultStatus of "9000" moves on to the server query; any other status ends
            // the flow without a message.
            if ("9000".equals(resultStatus)) {
                verificationQuery();
            }
        });
    }
}
