/*
 * Message-centre screen with two rows, each opening OrderActivity with a display title and an
 * orderState filter: one for orders awaiting payment and one for paid orders. Opening the screen
 * resets the badge count to 0 through StoreUtils.
 */
package com.neusoft.jilinpmi.index.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.base.BaseActivity;
import com.neusoft.jilinpmi.utils.StoreUtils;

/** 移动支付 */
public class MsgActivity extends BaseActivity {

    private RelativeLayout unsettled;
    private RelativeLayout settled;
    /**
     * Sent as the orderState extra, which OrderActivity passes straight to viewModel.queryMsg.
     */
    private static String MERCHANT_WAIT_PAY = "MERCHANT_WAIT_PAY";
    private static String MERCHANT_PAID = "MERCHANT_PAID";

    @Override
    public int setTitleId() {
        return R.string.msg_centre;
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_msg;
    }

    @Override
    protected void initView() {
        unsettled = findViewById(R.id.rl_unsettled);
        unsettled.setOnClickListener(this);

        settled = findViewById(R.id.rl_settled);
        settled.setOnClickListener(this);

        //将角标置为0
        StoreUtils.setBadgeNumber(0);
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first; ids not matched below get no further action here.
        super.onClick(v);
        int id = v.getId();
        if(id == R.id.rl_unsettled){
            Intent intent = new Intent(MsgActivity.this, OrderActivity.class);
            intent.putExtra("title", "待支付订单");
            intent.putExtra("orderState", MERCHANT_WAIT_PAY);
            startActivity(intent);
        }else if(id == R.id.rl_settled){
            Intent intent = new Intent(MsgActivity.this, OrderActivity.class);
            intent.putExtra("title", "已支付订单");
            intent.putExtra("orderState", MERCHANT_PAID);
            startActivity(intent);
        }
    }
}
