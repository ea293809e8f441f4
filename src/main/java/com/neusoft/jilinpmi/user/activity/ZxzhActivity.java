/*
 * Runs account cancellation in steps behind a confirmation dialog. First viewModel.zxzh checks the
 * entered 18-character ID number and password. Then camera access is obtained, a certify id is
 * fetched for the stored user, a face check runs through the verification SDK service, the server
 * confirms the face result, and viewModel.zx performs the cancellation. Each network step shows
 * the loading indicator and hides it when its LiveData emits. Permission prompts break the chain
 * and onRequestPermissionsResult resumes it, which is why the certify id is saved in StoreUtils
 * before the face step. Success clears stored data and opens LoginActivity.
 */
package com.neusoft.jilinpmi.user.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.alipay.mobile.android.verify.sdk.interfaces.IService;
import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.base.BaseActivity;
import com.neusoft.jilinpmi.user.bean.UserBean;
import com.neusoft.jilinpmi.user.bean.VerifyBean;
import com.neusoft.jilinpmi.utils.StoreUtils;
import com.neusoft.jilinpmi.utils.ToastUtils;
import com.neusoft.jilinpmi.widget.EditTextWithDel;

import java.util.HashMap;
import java.util.Map;

public class ZxzhActivity extends BaseActivity implements EditTextWithDel.DelEditTextChangedListener{

    /**
     * Request code for the phone-state prompt in startFaceVerify; onRequestPermissionsResult
     * matches it to resume the face check, while the camera prompt uses the literal 1.
     */
    private static final int REQUEST_PERMISSION_READ_PHONE_STATE = 5;
    private EditTextWithDel etAccount;
    private EditTextWithDel etPwd2;
    private Button btnUpdatePwd;
    /**
     * Verification SDK service, built once in initView and reused by each realStartFaceVerify
     * call.
     */
    private IService mService;

    @Override
    public int setTitleId() {
        return R.string.title_zxzh;
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_zxzh;
    }

    @Override
    protected void initView() {
        ivBack.setVisibility(View.VISIBLE);
        etPwd2 = findViewById(R.id.et_pwd2);
        etAccount = findViewById(R.id.et_account);
        // Only the password field reports edits, so canNext runs when that field changes but not
        // when only the account field does.
        etPwd2.setDelEditTextChangedListener(ZxzhActivity.this);

        btnUpdatePwd = findViewById(R.id.btn_register_login);
        // One builder is shared by all clicks; each click sets the title, message and buttons
        // again and creates a new dialog from it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        mService = ServiceFactory.create(this).build();
        btnUpdatePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                builder.setTitle("温馨提示")
                        .setMessage("注销账号功能将会删除您在吉林医保app上的注册信息，如想重新使用app需要重新注册，如需注销医保码授权需要通过国家医保app进行操作。\n\n如需继续注销点击确认注销按钮。")
                        .setPositiveButton("确认注销", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Validation runs only after the user confirms, so an invalid
                                // entry shows a toast and the dialog closes without any request.
                                if (isValid())
                                    zxzh(etAccount.getText().toString().trim(), etPwd2.getText().toString().trim());//注销账号
                            }
                        });
                // The cancel button does nothing beyond the default dismissal.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    //携带身份证号码和密码注销
    private void zxzh(String account,String pwd){
        showLoading();
        // A result of 0 continues toward the face check; 41 closes the screen; any other value
        // only hides the loading indicator.
        viewModel.zxzh(account,pwd).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                hideLoading();
                if (integer == 0){
                    // Without camera access the flow stops here after the prompt. A grant under
                    // request code 1 calls getCertifyId from onRequestPermissionsResult, and a
                    // denial ends the flow silently.
                    if (ContextCompat.checkSelfPermission(ZxzhActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        //请求权限
                        ActivityCompat.requestPermissions(ZxzhActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                        return;
                    }
                    // An exception thrown while starting the certify-id request is printed and
                    // swallowed, leaving the user on this screen.
                    try {
                        getCertifyId();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else if (41 == integer){
                    ZxzhActivity.this.finish();
                }
            }
        });
    }

    private void getCertifyId() {
        showLoading();
        // The id is requested for the logged-in user held by StoreUtils, using its certno and
        // psnName rather than the typed account.
        UserBean.UserInfo userInfo = StoreUtils.getUserInfo();
        viewModel.getCertifyId(userInfo.getCertno(),userInfo.getPsnName()).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                hideLoading();
                // An empty or null id hides the loading indicator and stops without a message.
                if (!TextUtils.isEmpty(s)){
                    // Saved so that a phone-state grant in onRequestPermissionsResult can resume
                    // with the same id.
                    StoreUtils.setCertifyId(s);
                    //开始初始化人脸识别云
                    startFaceVerify(s);
                }
            }
        });
    }

    /**
     * 开始人脸
     */
    private void startFaceVerify(String certifyId) {
        // On Android 11 and later the phone-state permission must be granted before the SDK
        // starts; older versions go straight on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                // 申请 READ_PHONE_STATE 权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                        REQUEST_PERMISSION_READ_PHONE_STATE);
            }else{
                realStartFaceVerify(certifyId);
            }
        }else{
            realStartFaceVerify(certifyId);
        }
    }

    /**
     * 实际开始人脸
     */
    private void realStartFaceVerify(String certifyId) {
        Map<String, String> params = new HashMap<>();
        params.put("certifyId", certifyId);
        params.put("bizCode", "FACE_SDK");
        // Only resultStatus 9000 leads to the server check; any other status ends the flow without
        // feedback.
        mService.startService(params, result -> {
            if ("9000".equals(result.get("resultStatus"))) {
                // 获取调用结果
                verificationQuery(); //调用接口验证

            }
        });
    }

    //调用接口验证
    private void verificationQuery() {
        showLoading();
        // The server, not the SDK callback, decides the outcome: only certify_state SUCCESS
        // reaches the cancellation call.
        viewModel.faceVerify("N","").observe(this, new Observer<VerifyBean>() {
            @Override
            public void onChanged(VerifyBean verifyBean) {
                hideLoading();
                if ("SUCCESS".equals(verifyBean.getCertify_state())){
                    execZx();//两步认证注销

                }else {
                    ToastUtils.makeText("人脸认证失败，请重新认证！");
                }
            }
        });
    }

    //两步认证注销
    public void execZx(){
        showLoading();
        // Reads the fields again, so the account and password must still hold the values checked
        // in zxzh when the face check returns.
        viewModel.zx(etAccount.getText().toString().trim(),etPwd2.getText().toString().trim()).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                hideLoading();
                if (integer == 0){
                    ToastUtils.makeText("注销成功！");
                    // Stored user data is cleared before LoginActivity starts, so the login screen
                    // begins with no saved session.
                    StoreUtils.exit();  //清缓存
                    setResult(RESULT_OK);
                    Intent intent = new Intent(ZxzhActivity.this,LoginActivity.class);
                    startActivity(intent);
                    ZxzhActivity.this.finish();
                }else if (41 == integer){
                    // As in zxzh, 41 closes the screen, and other nonzero results leave it open
                    // with no message here.
                    ZxzhActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant resumes the step that asked for it: code 1 from zxzh, code 5 from startFaceVerify.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 1) {
                getCertifyId();
            } else if (requestCode == REQUEST_PERMISSION_READ_PHONE_STATE) {
                // The certify id is read back from StoreUtils because the argument of the
                // interrupted call is no longer available when the prompt returns.
                realStartFaceVerify(StoreUtils.getCertifyId());
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        canNext();

    }

    private void canNext() {
        // Enables the button only when both trimmed fields are non-empty; for example, spaces
        // alone in the account field keep it disabled.
        if (TextUtils.isEmpty(etAccount.getText().toString().trim()) || TextUtils.isEmpty(etPwd2.getText().toString().trim()))
            btnUpdatePwd.setEnabled(false);
        else
            btnUpdatePwd.setEnabled(true);
    }

    //验证数据有效性
    private boolean isValid() {
        // The ID number must be exactly 18 characters after trimming; the characters themselves
        // are not checked, so 18 letters pass.
        int length = etAccount.getText().toString().trim().length();
        if (length!=18) {
            ToastUtils.makeText("请输入正确的身份证号");
            return false;
        }

        // Passwords need at least 6 characters after trimming, with no upper limit here.
        if (etPwd2.getText().toString().trim().length() < 6) {
            ToastUtils.makeText(R.string.invalid_pwd);
            return false;
        }

        return true;
    }
}
