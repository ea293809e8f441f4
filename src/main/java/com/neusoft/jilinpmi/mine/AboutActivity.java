/*
 * Shows the About screen through BaseActivity, which takes the title and layout from setTitleId
 * and setLayout. initView shows the version name and routes clicks on the agreement and privacy
 * labels to onClick, which opens the matching activity. The startActivity overload opens
 * BrowserActivity with a url and title.
 */
package com.neusoft.jilinpmi.mine;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.activity.AgreementActivity;
import com.neusoft.jilinpmi.activity.PrivacyPolicyActivity;
import com.neusoft.jilinpmi.base.BaseActivity;
import com.neusoft.jilinpmi.base.BrowserActivity;
import com.neusoft.jilinpmi.utils.AppUtils;

public class AboutActivity extends BaseActivity {

    private TextView tvVersion;

    @Override
    public int setTitleId() {
        return R.string.about;
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        tvVersion = findViewById(R.id.tv_version);
        // The version name is prefixed with V, so a version name of 1.2.0 shows as V1.2.0.
        tvVersion.setText("V" + AppUtils.getVerName(this));

        bindView(R.id.tv_yhzcxy).setOnClickListener(this);
        bindView(R.id.tv_yszc).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first. Ids that match neither branch below get no
        // further action here.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_yhzcxy) {
            startActivity(new Intent(AboutActivity.this, AgreementActivity.class));
        } else if (id == R.id.tv_yszc) {
            startActivity(new Intent(AboutActivity.this, PrivacyPolicyActivity.class));
        }
    }

    /**
     * Puts url and title into the Intent under the extra keys url and title, then starts
     * BrowserActivity.
     */
    public void startActivity(String url, String title) {
        Intent intent = new Intent(AboutActivity.this, BrowserActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }
}
