/*
 * Builds a menu screen from a JSON list of menu groups passed in the launching Intent under
 * "APP_MENU". Each group becomes its own four-column grid, added to the main layout and headed by
 * the type of its first entry. Taps are routed by exact title. One title opens a type-choice
 * dialog, and the choice picks one of two comma-separated URLs. Another title asks the view model
 * for a page URL. Every other entry opens its own URL in WebActivity with needCode true.
 */
package com.neusoft.jilinpmi.index.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.base.BaseActivity;
import com.neusoft.jilinpmi.base.WebActivity;
import com.neusoft.jilinpmi.index.adapter.MoreAdapter;
import com.neusoft.jilinpmi.index.bean.MenuBean;
import com.neusoft.jilinpmi.widget.TpyeDialog;

import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends BaseActivity{

    private LinearLayout main;
    private TextView header;
    /**
     * Parsed once in initView. Every group needs at least one model, because its header reads the
     * type of entry 0.
     */
    private List<MenuBean.AppMenu> appMenu;
    private List<MenuBean.AppMenu.MenuInfo> gridInfo = new ArrayList<>();

    // 医保类型选择弹框 0-职工 1-居民
    private int type = -1;

    @Override
    public int setTitleId() {
        return R.string.ybfw;
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_more;
    }

    @Override
    protected void initView() {
        main = findViewById(R.id.main);
        // Precondition: the Intent must carry "APP_MENU", since Gson returns null for a null
        // string and initGrid calls size() on the result. The TypeToken is needed because a plain
        // Class cannot carry the generic element type.
        appMenu = new Gson().fromJson(getIntent().getStringExtra("APP_MENU"), new TypeToken<List<MenuBean.AppMenu>>(){}.getType());
        initGrid();
    }

    /**
     * Groups are stacked into main in list order, each as a RelativeLayout wrapping a RecyclerView
     * with its own MoreAdapter. The two header branches differ only in the layout resource used:
     * head_recyclerview for the first group and head_recyclerview1 for all later ones.
     */
    private void initGrid() {
        for(int i=0;i<appMenu.size();i++){
            gridInfo.clear();
            RelativeLayout rl = getRelativeView();
            RecyclerView rv = new RecyclerView(this);
            rv.setLayoutManager(new GridLayoutManager(this, 4));
            gridInfo = appMenu.get(i).getModels();
            MoreAdapter adapter = new MoreAdapter(this);
            adapter.setDatas(gridInfo);
            if(i == 0){
                View headerView= LayoutInflater.from(this).inflate(R.layout.head_recyclerview, null);
                header = headerView.findViewById(R.id.tv_head_name);
                // get(0) needs a non-empty group; an empty model list throws here.
                header.setText(appMenu.get(i).getModels().get(0).getType());//提取头部
                adapter.addHeaderView(headerView);
            }else{
                View headerView= LayoutInflater.from(this).inflate(R.layout.head_recyclerview1, null);
                header = headerView.findViewById(R.id.tv_head_name);
                header.setText(appMenu.get(i).getModels().get(0).getType());//提取头部
                adapter.addHeaderView(headerView);
            }
            rv.setAdapter(adapter);
            adapter.setOnItemClickListener(new MoreAdapter.OnItemClickListener() {
                @Override
                public void onItemClickListener(View view, MenuBean.AppMenu.MenuInfo menuInfo) {
                    // Titles are compared exactly with equals, so any change in menu wording sends
                    // the entry to the generic WebActivity path with needCode true.
                    if("异地就医备案".equals(menuInfo.getTitle())){
                        showDialog(menuInfo.getUrl());
                    }else if ("双通道服务".equals(menuInfo.getTitle())){
                        getRxAuthPage();
                    }else{
                        toWebView(menuInfo.getUrl(), menuInfo.getTitle(), true);
                    }
                }
            });
            rl.addView(rv);
            // rv goes into rl before rl goes into main, so each group's grid appears in the same
            // position as its group in appMenu.
            main.addView(rl);
        }
    }

    /**
     * Returns a new, empty MATCH_PARENT wrapper on each call; initGrid uses one per menu group.
     */
    public RelativeLayout getRelativeView() {
        RelativeLayout relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(params);
        return relativeLayout;
    }

    /**
     * Shared WebActivity launcher; the extras keys url, title and needCode are the ones read on
     * the other side, and menu taps and the dialog both pass needCode true here.
     */
    public void toWebView(String url, String title, boolean needCode){
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("needCode", needCode);
        startActivity(intent);
    }

    // 双通道服务
    private void getRxAuthPage(){
        // The loader stays up until the view model answers. A null answer only hides it, while a
        // URL opens WebActivity with needCode false, unlike ordinary menu entries.
        showLoading();
        viewModel.getRxAuthPage().observe(this, new Observer<String>() {

            @Override
            public void onChanged(String s) {
                hideLoading();
                if (s != null){
                    Intent intent = new Intent(MoreActivity.this, WebActivity.class);
                    intent.putExtra("url", s);
                    intent.putExtra("title", "双通道服务");
                    intent.putExtra("needCode", false);
                    startActivity(intent);
                }
            }
        });
    }

    // 异地就医备案弹框提示
    private void showDialog(String strUrl){
        // strUrl must hold two comma-separated URLs, for example "a,b": choice 0 opens a and
        // choice 1 opens b. Any other choice leaves url and title null, and both are still passed
        // to toWebView.
        TpyeDialog dialog = new TpyeDialog();
        // commitAllowingStateLoss lets the add go through even after state is saved, at the cost
        // that the transaction may be lost if the activity is restored.
        getSupportFragmentManager().beginTransaction().add(dialog, "type_app").commitAllowingStateLoss();
        // The commit is only scheduled, so setting the listener right after it still happens
        // before the dialog can report a choice.
        dialog.setTypeDialogInterface(new TpyeDialog.TypeDialogInterface() {
            @Override
            public void confirm(int type) {
                // The choice is written to the activity's type field, and the branches below read
                // it back from there.
                MoreActivity.this.type = type;
                String[] split = strUrl.split(",");
                String url = null;
                String title = null;
                if(MoreActivity.this.type == 0){
                    url = split[0];
                    title = "职工医保异地备案";
                }else if(1 == MoreActivity.this.type){
                    url = split[1];
                    title = "城乡居民医保异地备案";
                }
                toWebView(url,title,  true);
            }
        });
    }
}
