/*
 * Binds a new phone number with a verification code. The screen is the text listener for both
 * fields, and canNext enables the submit button once both hold text. The code request checks the
 * number's format and starts a countdown on the code view. On result 0 the update returns the
 * trimmed number to the caller in the "mobile" extra.
 */
package com.neusoft.jilinpmi.user.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.base.BaseActivity;
import com.neusoft.jilinpmi.utils.CountDownTimerUtils;
import com.neusoft.jilinpmi.utils.StringUtils;
import com.neusoft.jilinpmi.utils.ToastUtils;
import com.neusoft.jilinpmi.widget.EditTextWithDel;

public class MobileActivity extends BaseActivity implements EditTextWithDel.DelEditTextChangedListener {
    private EditTextWithDel etPhone;
    private EditTextWithDel etVerifyCode;
    private TextView tvVerifyCode;
    private Button btnUpdateMobile;
    @Override
    public int setTitleId() {
        return R.string.title_mobile;
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_mobile;
    }

    @Override
    protected void initView() {

        ivBack.setVisibility(View.VISIBLE);

        etPhone=findViewById(R.id.et_phone);
        etVerifyCode=findViewById(R.id.et_verify_code);
        tvVerifyCode=findViewById(R.id.tv_verify_code);
        btnUpdateMobile=findViewById(R.id.btn_update_mobile);

        // Both fields report to this activity, so editing either one runs canNext against both.
        etPhone.setDelEditTextChangedListener(this);
        etVerifyCode.setDelEditTextChangedListener(this);

        tvVerifyCode.setOnClickListener(this);
        btnUpdateMobile.setOnClickListener(this);
    }



    private void getVerifyCode(String phone){

        showLoading();
        viewModel.getVerifyCode(phone).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer code) {
                hideLoading();

                // Only code 0 shows the success toast; any other code only hides the loading view.
                if (code == 0) {
                    ToastUtils.makeText(R.string.get_vierfy_code_success);

                }
            }
        });

    }

    private void updateMobile(String phone,String verifyCode){

        showLoading();
        viewModel.updateMobile(phone,verifyCode).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer code) {
                hideLoading();

                if (code == 0) {
                    ToastUtils.makeText(R.string.bind_phone_success);
                    Intent intent = new Intent();
                    // The caller reads the new number from the "mobile" extra; it is the trimmed
                    // text that was sent.
                    intent.putExtra("mobile", phone);
                    setResult(RESULT_OK, intent);
                    finish();
                }else if (41 == code) {
                    Intent intent = new Intent(MobileActivity.this, LoginActivity.class);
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
     * Enables the submit button only when both trimmed fields are non-empty; text made only of
     * spaces counts as empty.
     */
    private void canNext() {
        // Both the phone and the verification code must be filled in.
        if (!TextUtils.isEmpty(etPhone.getText().toString().trim()) && !TextUtils.isEmpty(etVerifyCode.getText().toString().trim())){
            btnUpdateMobile.setEnabled(true);
        }else {
            btnUpdateMobile.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_verify_code){
            String phone = etPhone.getText().toString().trim();
            if (!TextUtils.isEmpty(phone)){
                if (StringUtils.isMobile(phone)){
                    // 3 * 60 * 1000 is 180,000 ms in total, ticking every 1,000 ms. The countdown
                    // starts before the request is sent and runs whatever the result.
                    new CountDownTimerUtils(tvVerifyCode, 3 * 60 * 1000, 1000).start();
                    getVerifyCode(phone);
                }else {
                    ToastUtils.makeText(R.string.invalid_phone);
                }
            }else {
                ToastUtils.makeText(R.string.null_phone);
            }
        }else if (v.getId() == R.id.btn_update_mobile){
            // The values are sent as trimmed; the button's enabled state from canNext is the only
            // check on this path.
            String phone = etPhone.getText().toString().trim();
            String verifyCode = etVerifyCode.getText().toString().trim();
            updateMobile(phone,verifyCode);
        }

    }
}
