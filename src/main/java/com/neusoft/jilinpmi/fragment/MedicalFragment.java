/*
 * Personal medication screen with three rows (e-prescription, mobile payment and hospital
 * registration), each of which checks login and real-name state before opening its target.
 * Visitors are sent to login and users without an auth code to the card screen. For authorised
 * users, e-prescription and payment fetch their page address through SZViewModel and open it in
 * WebActivity once the LiveData delivers, while registration opens a fixed address at once. When
 * login or the card screen returns RESULT_OK, onActivityResult replays the click of the row named
 * by the returned title, so the whole check runs again.
 */
package com.neusoft.jilinpmi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.apiservice.SZViewModel;
import com.neusoft.jilinpmi.base.BaseFragment;
import com.neusoft.jilinpmi.base.WebActivity;
import com.neusoft.jilinpmi.user.activity.LoginActivity;
import com.neusoft.jilinpmi.utils.StoreUtils;
import com.neusoft.jilinpmi.utils.ToastUtils;

import java.util.Date;

/**
 * 个人用药
 */

public class MedicalFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout ePrescriptionLayout, mobilePayLayout, registrationLayout;

    /**
     * Scoped to this fragment by ViewModelProviders.of(this) and shared by both fetch methods.
     */
    private SZViewModel viewModel;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_medical;
    }

    @Override
    public void initView() {
        //电子处方
        ePrescriptionLayout = bindView(R.id.dzcf);
        //移动支付
        mobilePayLayout = bindView(R.id.ydzf);
        //医院挂号
        registrationLayout = bindView(R.id.yygh);

        ePrescriptionLayout.setOnClickListener(this);
        mobilePayLayout.setOnClickListener(this);
        registrationLayout.setOnClickListener(this);

        viewModel = ViewModelProviders.of(this).get(SZViewModel.class);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.dzcf:
                // A null URL is passed, so the row is found again by its title alone when
                // onActivityResult resumes.
                if (isLogin()) {
                    if (TextUtils.isEmpty(StoreUtils.getUserInfo().getAuthcode())) {
                        //实名认证
                        toCardActivity(null, "电子处方", false, false);
                    } else {
                        //再次申请二次鉴权
                        getRxAuthPage();
                    }
                } else {
                    // 游客
                    toLogin(null, "电子处方", false, false);
                }
                break;
            case R.id.ydzf:
                if (isLogin()) {
                    if (TextUtils.isEmpty(StoreUtils.getUserInfo().getAuthcode())) {
                        //实名认证
                        toCardActivity(null, "移动支付", false, false);
                    } else {
                        //再次申请二次鉴权
                        getAuthCodeByUserInfo();
                    }
                } else {
                    // 游客
                    toLogin(null, "移动支付", false, false);
                }
                break;
            case R.id.yygh:
                if (isLogin()) {
                    if (TextUtils.isEmpty(StoreUtils.getUserInfo().getAuthcode())) {
                        // Registration, unlike the other two rows, uses a fixed address with
                        // needCode true and opens without a server round trip.
                        toCardActivity("https://gateway.ybfw.ybj.jl.gov.cn/medservice/#/index", "医保挂号", true, false);
                    } else {
                        intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("url", "https://gateway.ybfw.ybj.jl.gov.cn/medservice/#/index");
                        intent.putExtra("title", "医保挂号");
                        intent.putExtra("needCode", true);
                        startActivity(intent);
                    }
                } else {
                    // 游客
                    toLogin("https://gateway.ybfw.ybj.jl.gov.cn/medservice/#/index", "医保挂号", true, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same rule as in the other fragments: the null check comes first because isValidToken reads
     * the stored user unguarded, and a null user, an expired token, an empty name or an empty
     * certificate number each mean logged out.
     */
    private boolean isLogin() {
        if (StoreUtils.getUserInfo() == null // 无对象
                || !isValidToken()  // 有对象-凭证过期
                || TextUtils.isEmpty(StoreUtils.getUserInfo().getPsnName()) // 有对象-凭证不过期-缺姓名或证件号
                || TextUtils.isEmpty(StoreUtils.getUserInfo().getCertno())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns false and calls StoreUtils.exit once the current millisecond time reaches the stored
     * expiry; with expiry 5000, a time of 4999 returns true and 5000 returns false.
     */
    public static boolean isValidToken() {
        long nowTime = new Date().getTime();
        if (nowTime >= StoreUtils.getUserInfo().getExpire()) {
            StoreUtils.exit();
            return false;
        } else {
            return true;
        }
    }

    private void getRxAuthPage() {
        // The indicator is hidden at the start of onChanged, whatever value arrives.
        showLoading();
        // The observer is bound to this fragment's lifecycle, so it is removed when the
        // fragment is destroyed.
        viewModel.getRxAuthPage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                hideLoading();
                // A null result opens nothing; any non-null string is used as the page address.
                if (s != null) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("url", s);
                    intent.putExtra("title", "电子处方");
                    intent.putExtra("needCode", false);
                    startActivity(intent);
                }
            }
        });
    }

    private void getAuthCodeByUserInfo() {
        showLoading();
        viewModel.getAuthCodeByUserInfo().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                hideLoading();
                // The result is read three ways: text containing 'http' is a page to open, exactly
                // '41' starts LoginActivity for result with code 5, and anything else is shown as
                // a toast.
                if (s != null && s.contains("http")) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("url", s);
                    intent.putExtra("title", "移动支付");
                    intent.putExtra("needCode", false);
                    startActivity(intent);
                } else if (s != null && "41".equals(s)) { //用户未登录
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 5);
                } else {
                    ToastUtils.makeText(s);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After login (code 0) or the card screen (code 1, RESULT_OK once authorised), a user with
        // an auth code resumes the item named by the returned "title" by replaying its click; one
        // without is sent on to the card screen.
        if (Activity.RESULT_OK == resultCode && (requestCode == REQUEST_LOGIN || requestCode == REQUEST_CARD)) {
            if (TextUtils.isEmpty(StoreUtils.getUserInfo().getAuthcode())) {// 无实名认证
                toCardActivity(data);
            } else {
                // The returned title is compared with the literal titles used in onClick, and
                // performClick reruns that row's login and auth checks; a title matching none of
                // them resumes nothing.
                if ("电子处方".equals(data.getStringExtra("title"))) {
                    ePrescriptionLayout.performClick();
                } else if ("移动支付".equals(data.getStringExtra("title"))) {
                    mobilePayLayout.performClick();
                } else if ("医保挂号".equals(data.getStringExtra("title"))) {
                    registrationLayout.performClick();
                }
            }
        }
    }
}
