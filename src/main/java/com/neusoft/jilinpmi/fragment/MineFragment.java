/*
 * 'Mine' screen that shows the stored user's name and ID code in a header and routes taps on its
 * rows to login, real-name card, password, phone, about, settings and account-cancellation
 * screens. Most rows apply the same login test as the other fragments. When that test fails,
 * LoginActivity is started for result with a request code from 0 to 5 tied to the destination.
 * onActivityResult then refreshes the header and replays a row's click so the user lands where
 * they tapped. The header is filled in initView, onResume and onActivityResult from
 * StoreUtils.getUserInfo, falling back to the not-logged-in string when no user is stored.
 */
package com.neusoft.jilinpmi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.apiservice.SZViewModel;
import com.neusoft.jilinpmi.base.BaseFragment;
import com.neusoft.jilinpmi.base.WebActivity;
import com.neusoft.jilinpmi.index.activity.CardActivity;
import com.neusoft.jilinpmi.mine.AboutActivity;
import com.neusoft.jilinpmi.mine.SettingsActivity;
import com.neusoft.jilinpmi.user.activity.LoginActivity;
import com.neusoft.jilinpmi.user.activity.MobileActivity;
import com.neusoft.jilinpmi.user.activity.UpdatePwdActivity;
import com.neusoft.jilinpmi.user.activity.ZxzhActivity;
import com.neusoft.jilinpmi.utils.StoreUtils;
import com.neusoft.jilinpmi.utils.ToastUtils;

import java.util.Date;

/**
 * 我的
 */

public class MineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Each row is wired to onClick in initView; card, pwd, phone, setting and cancelAccountLayout
     * are also clicked in code when a started activity returns.
     */
    private RelativeLayout mine, card, pay, list, pwd, phone, about, setting, cancelAccountLayout;
    private TextView tvName, tvCardNo;
    private SZViewModel viewModel;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initView() {
        tvName = bindView(R.id.tv_name);
        tvCardNo = bindView(R.id.tv_card_no);
        mine = bindView(R.id.rl_mine);
        card = bindView(R.id.rl_card);
        pay = bindView(R.id.rl_wait_pay);
        list = bindView(R.id.rl_pay_list);
        pwd = bindView(R.id.rl_update_password);
        phone = bindView(R.id.rl_bind_phone);
        about = bindView(R.id.rl_about);
        setting = bindView(R.id.rl_setting);
        cancelAccountLayout = bindView(R.id.rl_zxzh);

        mine.setOnClickListener(this);
        card.setOnClickListener(this);
        pay.setOnClickListener(this);
        list.setOnClickListener(this);
        pwd.setOnClickListener(this);
        phone.setOnClickListener(this);
        about.setOnClickListener(this);
        setting.setOnClickListener(this);
        cancelAccountLayout.setOnClickListener(this);
        // With no stored user, the header shows the not-logged-in string and an empty card number.
        if (StoreUtils.getUserInfo() != null) {
            tvName.setText(StoreUtils.getUserInfo().getName());
            tvCardNo.setText(StoreUtils.getUserInfo().getIdcode());
        } else {
            tvName.setText(R.string.qdl);
            tvCardNo.setText("");
        }

        viewModel = ViewModelProviders.of(this).get(SZViewModel.class);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (StoreUtils.getUserInfo() != null) {
            tvName.setText(StoreUtils.getUserInfo().getName());
            tvCardNo.setText(StoreUtils.getUserInfo().getIdcode());
        } else {
            tvName.setText(R.string.qdl);
            tvCardNo.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_mine:
                // When the test fails, StoreUtils.exit is called before login starts under code 0;
                // a tap from a logged-in user does nothing.
                if (StoreUtils.getUserInfo() == null // 无对象
                        || !isValidToken()  // 有对象-凭证过期
                        || TextUtils.isEmpty(StoreUtils.getUserInfo().getPsnName()) // 有对象-凭证不过期-缺姓名或证件号
                        || TextUtils.isEmpty(StoreUtils.getUserInfo().getCertno())) {
                    StoreUtils.exit();
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 0);
                }
                break;
            case R.id.rl_card:
                // A logged-in user without an auth code goes to the card screen; one who already
                // has an auth code gets no action.
                if (StoreUtils.getUserInfo() == null // 无对象
                        || !isValidToken()  // 有对象-凭证过期
                        || TextUtils.isEmpty(StoreUtils.getUserInfo().getPsnName()) // 有对象-凭证不过期-缺姓名或证件号
                        || TextUtils.isEmpty(StoreUtils.getUserInfo().getCertno())) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
                } else {
                    if (TextUtils.isEmpty(StoreUtils.getUserInfo().getAuthcode())) {
                        toCardActivity();
                    }
                }
                break;
            case R.id.rl_wait_pay:
                // Only a missing user is tested here, not expiry, name or certificate; login uses
                // code 1, so the replay afterwards clicks the card row rather than this one.
                if (StoreUtils.getUserInfo() == null) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
                } else {
                    if (TextUtils.isEmpty(StoreUtils.getUserInfo().getAuthcode())) {
                        toCardActivity();
                    }
                }
                break;
            case R.id.rl_pay_list:
                // Login starts only when no user is stored, again under code 1, so a successful
                // login replays the card row; a stored user gets no action.
                if (StoreUtils.getUserInfo() == null) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
                }
                break;
            case R.id.rl_update_password:
                if (StoreUtils.getUserInfo() == null // 无对象
                        || !isValidToken()  // 有对象-凭证过期
                        || TextUtils.isEmpty(StoreUtils.getUserInfo().getPsnName()) // 有对象-凭证不过期-缺姓名或证件号
                        || TextUtils.isEmpty(StoreUtils.getUserInfo().getCertno())) {
                    // Code 2 makes the post-login replay click this row again, which then opens
                    // the password screen.
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 2);
                } else {
                    startActivity(new Intent(getActivity(), UpdatePwdActivity.class));
                }
                break;
            case R.id.rl_bind_phone:
                if (StoreUtils.getUserInfo() == null // 无对象
                        || !isValidToken()  // 有对象-凭证过期
                        || TextUtils.isEmpty(StoreUtils.getUserInfo().getPsnName()) // 有对象-凭证不过期-缺姓名或证件号
                        || TextUtils.isEmpty(StoreUtils.getUserInfo().getCertno())) {
                    StoreUtils.exit();
                    // Code 3 makes the post-login replay click this row again, which then opens
                    // the phone-binding screen.
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 3);
                } else {
                    startActivity(new Intent(getActivity(), MobileActivity.class));
                }
                break;
            case R.id.rl_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.rl_setting:
                if (StoreUtils.getUserInfo() == null // 无对象
                        || !isValidToken()  // 有对象-凭证过期
                        || TextUtils.isEmpty(StoreUtils.getUserInfo().getPsnName()) // 有对象-凭证不过期-缺姓名或证件号
                        || TextUtils.isEmpty(StoreUtils.getUserInfo().getCertno())) {
                    StoreUtils.exit();
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 4);
                } else {
                    // Settings is started under code 4 as well, so its RESULT_OK return goes
                    // through the same branches as a login return: with a stored user it replays
                    // this click, and without one it resets the header.
                    startActivityForResult(new Intent(getActivity(), SettingsActivity.class), 4);
                }
                break;
            case R.id.rl_zxzh:
                if (StoreUtils.getUserInfo() == null // 无对象
                        || !isValidToken()  // 有对象-凭证过期
                        || TextUtils.isEmpty(StoreUtils.getUserInfo().getPsnName()) // 有对象-凭证不过期-缺姓名或证件号
                        || TextUtils.isEmpty(StoreUtils.getUserInfo().getCertno())) {
                    StoreUtils.exit();
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 5);
                } else {
                    // Cancellation shares code 5 in the same way: a RESULT_OK return with a user
                    // stored replays this row, and one without resets the header.
                    startActivityForResult(new Intent(getActivity(), ZxzhActivity.class), 5);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void toWebView(String url, String title, boolean needCode) {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("needCode", needCode);
        startActivity(intent);
    }

    /**
     * 跳转实名认证
     */
    private void toCardActivity() {
        // Starts CardActivity with null url and title extras and no request code, so nothing
        // resumes in this fragment after it.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("url", null);
        bundle.putString("title", null);
        intent.putExtras(bundle);
        intent.setClass(getActivity(), CardActivity.class);
        startActivity(intent);
    }

    private void getRxAuthPage() {
        viewModel.getRxAuthPage().observe(getActivity(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                hideLoading();
                if (s != null) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("url", s);
                    intent.putExtra("title", "电子处方");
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

    //判断凭证是否过期
    public static boolean isValidToken() {
        // Current time at or past the stored expiry returns false and calls StoreUtils.exit;
        // callers must test getUserInfo for null first, as each onClick branch that calls it does.
        long nowTime = new Date().getTime();
        if (nowTime >= StoreUtils.getUserInfo().getExpire()) {
            StoreUtils.exit();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult", "MineFragment");
        // Codes 0 to 3 read the stored user directly after RESULT_OK, while codes 4 and 5 test for
        // one; the last branch handles a code 4 or 5 return when no user is stored.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            tvName.setText(StoreUtils.getUserInfo().getName());
            tvCardNo.setText(StoreUtils.getUserInfo().getIdcode());
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            tvName.setText(StoreUtils.getUserInfo().getName());
            tvCardNo.setText(StoreUtils.getUserInfo().getIdcode());
            // Replaying the click reruns the row's checks against the refreshed user; code 1
            // replays the card row even when the login started from the pay rows.
            card.performClick();
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            tvName.setText(StoreUtils.getUserInfo().getName());
            tvCardNo.setText(StoreUtils.getUserInfo().getIdcode());
            pwd.performClick();
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            tvName.setText(StoreUtils.getUserInfo().getName());
            tvCardNo.setText(StoreUtils.getUserInfo().getIdcode());
            phone.performClick();
        } else if (requestCode == 4 && resultCode == Activity.RESULT_OK && StoreUtils.getUserInfo() != null) {
            tvName.setText(StoreUtils.getUserInfo().getName());
            tvCardNo.setText(StoreUtils.getUserInfo().getIdcode());
            setting.performClick();
        } else if (requestCode == 5 && resultCode == Activity.RESULT_OK && StoreUtils.getUserInfo() != null) {
            tvName.setText(StoreUtils.getUserInfo().getName());
            tvCardNo.setText(StoreUtils.getUserInfo().getIdcode());
            cancelAccountLayout.performClick();
        } else if ((requestCode == 4 || requestCode == 5) && resultCode == Activity.RESULT_OK) {
            // Back from a logout in settings or a finished cancellation: no user is stored.
            tvName.setText(R.string.qdl);
            tvCardNo.setText("");
        }
    }
}
