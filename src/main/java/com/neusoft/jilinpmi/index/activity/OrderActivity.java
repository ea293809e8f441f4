/*
 * Lists payment orders for the orderState string received in the Intent, using the Intent's title
 * as the screen title. initView builds the adapter and its click listener before querying, so
 * results from the view model land in a ready list. A tapped order with a non-empty key is first
 * updated through updateMsg and then opened in WebActivity, while one without a key opens at once.
 * Both paths use the same title and needCode false.
 */
package com.neusoft.jilinpmi.index.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.base.BaseActivity;
import com.neusoft.jilinpmi.base.MsgBean;
import com.neusoft.jilinpmi.base.WebActivity;
import com.neusoft.jilinpmi.index.adapter.OrderAdapter;

import java.util.List;

/** 移动支付 */
public class OrderActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private OrderAdapter orderAdapter;

    @Override
    public String setTitle() {
        // Null if the launcher sends no title extra; MsgActivity supplies one for both order
        // lists.
        return getIntent().getStringExtra("title");
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_order;
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.rv_order);
        initGrid();
        // Must follow initGrid, because the observer in getPayOrder calls setDatas on
        // orderAdapter.
        getPayOrder();
    }

    private void initGrid(){
        orderAdapter = new OrderAdapter(OrderActivity.this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        orderAdapter.setOnItemClickListener(new OrderAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, String h5url, String key) {
                if(!TextUtils.isEmpty(key)){
                    updateMsg(key, h5url);
                }else{
                    Intent intent = new Intent(OrderActivity.this, WebActivity.class);
                    intent.putExtra("url", h5url);
                    intent.putExtra("title", "移动支付");
                    intent.putExtra("needCode", false);
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(orderAdapter);
    }

    private void getPayOrder() {
        showLoading();
        viewModel.queryMsg(getIntent().getStringExtra("orderState")).observe(this, new Observer<List<MsgBean.MsgInfo>>() {
            @Override
            public void onChanged(List<MsgBean.MsgInfo> order) {
                hideLoading();
                // A null or empty result leaves the adapter untouched, so the list keeps what it
                // showed before, which is nothing on first load.
                if(order != null && order.size() > 0){
                    orderAdapter.setDatas(order);
                }
            }
        });
    }

    private void updateMsg(String key, String h5url) {
        // WebActivity opens whenever this observer fires, whatever Integer comes back, null
        // included; no loader is shown for this call.
        viewModel.updateMsg(key).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {
                Intent intent = new Intent(OrderActivity.this, WebActivity.class);
                intent.putExtra("url", h5url);
                intent.putExtra("title", "移动支付");
                intent.putExtra("needCode", false);
                startActivity(intent);
            }
        });
    }
}
