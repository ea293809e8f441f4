/*
 * Changes the user's password: the two fields gate the button through canNext, a click checks
 * length and equality in isValid, and updatePassword sends the first password to the server and
 * acts on the returned code.
 */
package com.neusoft.jilinpmi.user.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.lifecycle.Observer;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.base.BaseActivity;
import com.neusoft.jilinpmi.utils.ToastUtils;
import com.neusoft.jilinpmi.widget.EditTextWithDel;

public class UpdatePwdActivity extends BaseActivity implements EditTextWithDel.DelEditTextChangedListener {

    private EditTextWithDel etPwd1, etPwd2;
    private Button btnUpdatePwd;
    @Override
    public int setTitleId() {
        return R.string.title_update_password;
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_updatepwd;
    }

    @Override
    protected void initView() {

        ivBack.setVisibility(View.VISIBLE);

        etPwd1 = findViewById(R.id.et_pwd1);
        etPwd2 = findViewById(R.id.et_pwd2);
        etPwd1.setDelEditTextChangedListener(this);
        etPwd2.setDelEditTextChangedListener(this);
        btnUpdatePwd = findViewById(R.id.btn_register_login);
        btnUpdatePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isValid()){
                    // Only the first field is sent, which isValid has already made equal to the
                    // second.
                    UpdatePwdActivity.this.updatePassword(etPwd1.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Result 0 shows a success toast and closes the screen; 41 opens LoginActivity and closes this
     * screen; any other code only hides the loading view.
     */
    private void updatePassword(String pwd){
        showLoading();
        viewModel.updatePassword(pwd).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                hideLoading();
                if(integer==0){
                    ToastUtils.makeText("密码修改成功！");
                    finish();
                }else if(41==integer){
                    Intent intent = new Intent(UpdatePwdActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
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
     * Enables the button only when both trimmed fields are non-empty; length and match are left to
     * isValid.
     */
    private void canNext(){
        if(TextUtils.isEmpty(etPwd1.getText().toString().trim())||TextUtils.isEmpty(etPwd2.getText().toString().trim())){
            btnUpdatePwd.setEnabled(false);
        }else{
            btnUpdatePwd.setEnabled(true);
        }
    }

    /**
     * Stops at the first failing rule so that one toast shows: each trimmed password must be at
     * least 6 characters, then both must match. For example "abcdef" and "abcdeg" pass the length
     * checks and fail on equality.
     */
    private boolean isValid(){
        if(etPwd1.getText().toString().trim().length()<6){
            ToastUtils.makeText(R.string.invalid_pwd);
            return false;
        }else if(etPwd2.getText().toString().trim().length()<6){
            ToastUtils.makeText(R.string.invalid_pwd);
            return false;
        }else if(!etPwd1.getText().toString().trim().equals(etPwd2.getText().toString().trim())){
            ToastUtils.makeText(R.string.pwd_inconsistent);
            return false;
        }

        return true;
    }
}
