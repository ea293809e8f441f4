/*
 * Lets a user who forgot the password prove identity by a face check and then opens
 * UpdatePwdActivity. A click validates the ID number and name, ensures the camera permission,
 * fetches a certify id from the server, runs the face-verification service (after READ_PHONE_STATE
 * on Android 11+), and asks the server for the outcome. The certify id is kept in StoreUtils so
 * the permission callback can resume the flow. A successful check stores the returned token before
 * the password screen opens.
 */
package com.neusoft.jilinpmi.user.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;

import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.alipay.mobile.android.verify.sdk.interfaces.IService;
import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.base.BaseActivity;
import com.neusoft.jilinpmi.user.bean.VerifyBean;
import com.neusoft.jilinpmi.utils.StoreUtils;
import com.neusoft.jilinpmi.utils.ToastUtils;
import com.neusoft.jilinpmi.widget.EditTextWithDel;

import java.util.HashMap;
import java.util.Map;

public class WjmmActivity extends BaseActivity implements EditTextWithDel.DelEditTextChangedListener {

    /**
     * certno holds the ID number typed into et_account, and uname holds the name.
     */
    private EditTextWithDel certno, uname;
    private Button btnUpdatePwd;
    private IService mService;
    private final static int REQUEST_PERMISSION_READ_PHONE_STATE = 5;

    @Override
    public int setTitleId() {
        return R.string.title_re_password;
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_wjmm;
    }

    @Override
    protected void initView() {
        ivBack.setVisibility(View.VISIBLE);
        certno = findViewById(R.id.et_account);
        uname = findViewById(R.id.et_name);
        certno.setDelEditTextChangedListener(this);
        uname.setDelEditTextChangedListener(this);
        btnUpdatePwd = findViewById(R.id.btn_register_login);
        mService = ServiceFactory.create(this).build();

        btnUpdatePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isValid()){
                    updatePassword(certno.getText().toString().trim(),uname.getText().toString().trim());
                }
            }
        });
    }

    /**
     * This step only starts the identity check. Without the camera permission it hides the loading
     * view, requests code 1 and returns, to be re-entered from onRequestPermissionsResult;
     * otherwise it fetches the certify id.
     */
    private void updatePassword(String accountNo,String name){
        showLoading();
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            hideLoading();
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},1);
            return;
        }
        try {
            getCertifyId(accountNo,name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取认证id
     */
    private void getCertifyId(String certNo,String name){
        showLoading();
        // An empty or null id ends the flow. Otherwise the id is saved before startFaceVerify so
        // that a phone-state permission detour can read it back.
        viewModel.getCertifyId(certNo,name).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String certifyId) {
                hideLoading();
                if(!TextUtils.isEmpty(certifyId)){
                    StoreUtils.setCertifyId(certifyId);
                    WjmmActivity.this.startFaceVerify(certifyId,certNo);
                }
            }
        });
    }


    /**
     * On API level R and above, a missing READ_PHONE_STATE permission defers realStartFaceVerify
     * to the permission callback under code 5.
     */
    private void startFaceVerify(String certifyId,String certNo){
        // Android 11 及以上需先获取读取手机状态权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] {
                                Manifest.permission.READ_PHONE_STATE
                        },
                        REQUEST_PERMISSION_READ_PHONE_STATE);
            } else {
                realStartFaceVerify(certifyId,certNo);
            }
        } else {
            realStartFaceVerify(certifyId,certNo);
        }
    }

    @SuppressLint("WrongConstant")
    private void realStartFaceVerify(String certifyId,String certNo) {
        Map<String, Object> params = new HashMap<>();
        params.put("certifyId", certifyId);
        params.put("bizCode", "FACE_SDK");
        mService.startService(params,  response -> {
            String resultStatus = response.get("resultStatus");
            // Only a resultStatus of "9000" leads to the server query; other statuses end the flow
            // with no message.
            if ("9000".equals(resultStatus)) {
                verificationQuery(certNo);
            }
        });
    }


    /**
     * 人脸认证结果查询
     */
    private void verificationQuery(String certNo){
        showLoading();
        // Queries with "N" and the ID number; only a certify state of "SUCCESS" continues to the
        // password screen.
        viewModel.faceVerify("N",certNo).observe(this, new Observer<VerifyBean>() {
            @Override
            public void onChanged(VerifyBean verifyBean) {
                hideLoading();
                if("SUCCESS".equals(verifyBean.getCertify_state())){
                    // The token from the returned user info is stored before UpdatePwdActivity
                    // opens. This screen then finishes, so going back does not return to it.
                    StoreUtils.setToken(verifyBean.getUserInfo().getToken());
                    Intent intent = new Intent(WjmmActivity.this, UpdatePwdActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    ToastUtils.makeText("人脸认证失败，请重新认证！");
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant resumes the step that asked for it: code 1 from updatePassword, code 5 from
        // startFaceVerify.
        if(grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
            if(requestCode == 1){
                updatePassword(certno.getText().toString().trim(),uname.getText().toString().trim());
            }else if(requestCode == REQUEST_PERMISSION_READ_PHONE_STATE){
                // The card number is re-read from the field, so it reflects the current text
                // rather than the value used to fetch the certify id. A denial of either request
                // does nothing.
                realStartFaceVerify(StoreUtils.getCertifyId(),certno.getText().toString().trim());
            }
        }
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

    /**
     * Enables the button only when both trimmed fields are non-empty.
     */
    private void canNext(){
        if(TextUtils.isEmpty(certno.getText().toString().trim())||TextUtils.isEmpty(uname.getText().toString().trim())){
            btnUpdatePwd.setEnabled(false);
        }else{
            btnUpdatePwd.setEnabled(true);
        }
    }

    /**
     * Repeats the emptiness rule of canNext, with a toast for each field. There is no ID format
     * check here, so any non-blank text reaches the server.
     */
    private boolean isValid() {
        if (certno.getText().toString().trim().length()==0) {
            ToastUtils.makeText("请输入身份证");
            return false;
        } else if (uname.getText().toString().trim().length()==0) {
            ToastUtils.makeText("请输入姓名");
            return false;
        }
        return true;
    }
}
