package com.neusoft.jilinpmi.activity;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.base.BaseActivity;

public class PrivacyPolicyActivity extends BaseActivity{

    @Override
    public int setTitleId() {
        return R.string.title_activity_privacy_policy;
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_privacy_policy;
    }

    @Override
    protected void initView() {

    }
}
