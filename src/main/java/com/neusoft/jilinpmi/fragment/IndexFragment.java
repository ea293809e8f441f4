/*
 * Drives the home tab: it builds three menu grids and a "more" list from the menu groups the view
 * model returns, and sends each tap through area, login and authorisation checks. initView binds
 * views, builds the area picker when StoreUtils holds an area list, creates the grids, then calls
 * getAppMenu, whose observer splits groups by model type "a", "b" and "c" into the three adapters.
 * The gridInfo lists, appMenu and StoreUtils' user, area and code values are shared between those
 * callbacks, the click listeners and onActivityResult. Results from the login and card screens
 * resume the tapped action by matching the returned title and url.
 */
package com.neusoft.jilinpmi.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.activity.MainActivity;
import com.neusoft.jilinpmi.apiservice.SZViewModel;
import com.neusoft.jilinpmi.base.BaseFragment;
import com.neusoft.jilinpmi.base.BaseResult;
import com.neusoft.jilinpmi.index.activity.MoreActivity;
import com.neusoft.jilinpmi.index.activity.MsgActivity;
import com.neusoft.jilinpmi.index.activity.ScanActivity;
import com.neusoft.jilinpmi.index.adapter.AreaAdapter;
import com.neusoft.jilinpmi.index.adapter.IndexAdapter;
import com.neusoft.jilinpmi.index.bean.AreaBean;
import com.neusoft.jilinpmi.index.bean.MenuBean;
import com.neusoft.jilinpmi.user.activity.LoginActivity;
import com.neusoft.jilinpmi.utils.DisplayUtils;
import com.neusoft.jilinpmi.utils.StoreUtils;
import com.neusoft.jilinpmi.utils.ToastUtils;
import com.neusoft.jilinpmi.widget.ObservableScrollView;
import com.neusoft.jilinpmi.widget.SpacesItemDecoration;
import com.neusoft.jilinpmi.widget.TpyeDialog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static android.app.Activity.RESULT_OK;

public class IndexFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Assigned in both initView and getAppMenu; getAccessCode relies on it already being set,
     * which getAppMenu guarantees since it runs first.
     */
    private SZViewModel viewModel;
    private TextView tvArea;//地区布局
    private ImageView ivScan;//扫码布局
    private RelativeLayout rlCard;//打开卡包布局
    private RelativeLayout rlMessage;//消息布局
    private TextView tvBadge;
    private TextView tvAuthNotify;
    private TextView tvMore;//查看更多
    /**
     * Built only by initPopupMenu, so it stays null when StoreUtils has no area list.
     */
    private PopupWindow popupWindow;
    /**
     * Shared with the picker adapter; the selected flags set on these items decide which area
     * shows as chosen.
     */
    private List<AreaBean.AreaInfo> areaList;
    private AreaAdapter areaAdapter;
    private RecyclerView recyclerView1;
    private RecyclerView recyclerView2;
    private RecyclerView recyclerView3;
    private IndexAdapter indexAdapter1;
    private IndexAdapter indexAdapter2;
    private IndexAdapter indexAdapter3;
    private RecyclerView popupRecyclerView;
    private ObservableScrollView scrollView;
    private LinearLayout view;
    /**
     * Header alpha from 0 to 255, recomputed on every scroll event.
     */
    private int mAlpha = 0;
    private RelativeLayout headerView1;
    private RelativeLayout headerView2;
    private RefreshLayout refreshLayout;
    private int type = -1;//医保异地备案类型（职工医保 0   城乡居民医保1）

    @Override
    public int getLayoutId() {
        return R.layout.fragment_index;
    }

    /**
     * The three grids' backing lists; click listeners read them by adapter position, so each must
     * be the same list last passed to its adapter's setDatas.
     */
    private List<MenuBean.AppMenu.MenuInfo> gridInfo1 = new ArrayList<>();
    private List<MenuBean.AppMenu.MenuInfo> gridInfo2 = new ArrayList<>();
    private List<MenuBean.AppMenu.MenuInfo> gridInfo3 = new ArrayList<>();

    /**
     * Groups whose type is not "a", "b" or "c", rebuilt on each menu load and sent to MoreActivity
     * as JSON.
     */
    private List<MenuBean.AppMenu> appMenu = new ArrayList<>();

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        // All bindings and listeners here must be in place before getAppMenu, because its observer
        // writes into the adapters and header views.
        tvAuthNotify = bindView(R.id.auth_notify);
        scrollView = bindView(R.id.scrollView);
        view = bindView(R.id.view_height);
        headerView1 = bindView(R.id.header1);
        headerView2 = bindView(R.id.header2);
        tvMore = bindView(R.id.tv_more);
        tvMore.setOnClickListener(this);
        refreshLayout = bindView(R.id.refreshLayout);
        refreshLayout.setPrimaryColorsId(R.color.blue3, android.R.color.white);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));

        // A pull to refresh only reloads the menu; it does not refetch the access code.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getAppMenu();
            }
        });

        scrollView.setOnScrollChangedListener(new ObservableScrollView.OnScrollChangedListener() {
                                                  @Override
                                                  public void onScrollChanged(ObservableScrollView v, int l, int t, int oldl, int oldt) {
                                                      // The header fades in over the distance from 50 px
                                                      // of scroll to the height of the top view.
                                                      int height = view.getMeasuredHeight();
                                                      // Before the first layout pass the measured height
                                                      // is 0, so 500 is used in its place.
                                                      height = height == 0 ? 500 : height;

                                                      if (v.getScrollY() <= 50) {
                                                          mAlpha = 0;
                                                      } else if (v.getScrollY() > height) {
                                                          mAlpha = 255;
                                                      } else {
                                                          // Linear ramp: with height 500 and scrollY 275, (275
                                                          // - 50) * 255 / 450 = 127 after integer division,
                                                          // about half opacity.
                                                          mAlpha = (v.getScrollY() - 50) * 255 / (height - 50);
                                                      }
                                                      // Only the alpha changes between branches; the red,
                                                      // green and blue parts stay 59, 122, 232.
                                                      if (mAlpha <= 0) {
                                                          view.setBackgroundColor(Color.argb(0, 59, 122, 232));
                                                      } else if (mAlpha >= 255) {
                                                          view.setBackgroundColor(Color.argb(mAlpha, 59, 122, 232));
                                                      } else {
                                                          view.setBackgroundColor(Color.argb(mAlpha, 59, 122, 232));
                                                      }
                                                  }
                                              }
        );
        tvArea = bindView(R.id.tv_top_area);
        // Shows the area held by StoreUtils, or an empty label when none is stored yet.
        tvArea.setText(StoreUtils.getAreaInfo() == null ? "" : StoreUtils.getAreaInfo().getTitle());
        tvArea.setOnClickListener(this);
        ivScan = bindView(R.id.iv_qr);
        ivScan.setOnClickListener(this);
        tvBadge = bindView(R.id.tv_badge);
        rlCard = bindView(R.id.rl_card);
        rlCard.setOnClickListener(this);
        rlMessage = bindView(R.id.rl_message);
        rlMessage.setOnClickListener(this);
        areaList = StoreUtils.getAreaList();
        // Without an area list the picker is not built, and showPopupWindow then returns at once.
        if(areaList != null && areaList.size() > 0) {
            initPopupMenu();
        }
        initGridView();
        // The loading indicator is hidden by the menu observer, whether the result is null or not.
        showLoading();
        getAppMenu();
        viewModel = ViewModelProviders.of(this).get(SZViewModel.class);
        // An access code is fetched only when the user has an authcode and an area is chosen.
        if(StoreUtils.getUserInfo() != null && !TextUtils.isEmpty(StoreUtils.getUserInfo().getAuthcode()) && StoreUtils.getAreaInfo() != null){
            getAccessCode();
        }
    }


    /**
     * Observes the view model's menu data with this fragment as lifecycle owner and fills the
     * grids from each emission.
     */
    private void getAppMenu(){
        viewModel = ViewModelProviders.of(this).get(SZViewModel.class);
        viewModel.getAppMenu().observe(this, new Observer<List<MenuBean.AppMenu>>() {
            @Override
            public void onChanged(List<MenuBean.AppMenu> appMenus) {
                hideLoading();
                // A null result only ends a running refresh as failed; the grids keep whatever
                // they showed before.
                if(appMenus == null){
                    if(refreshLayout.getState().isOpening){
                        refreshLayout.finishRefresh(false);
                    }
                }else{
                    if(refreshLayout.getState().isOpening){
                        // Closes the refresh header after a 1000 ms delay when the load succeeds.
                        refreshLayout.finishRefresh(1000);
                    }
                    setAppMenus(appMenus);
                    // Each group is checked against all three types; if a type appears twice, the
                    // later group wins.
                    for(int i = 0; i < appMenus.size(); i++){
                        //key的名字'a''b''c',其余的放在查看更多中
                        if ("a".equals(appMenus.get(i).getModelType())) {
                            gridInfo1 = appMenus.get(i).getModels();
                            indexAdapter1.setDatas(gridInfo1);
                        }
                        if ("b".equals(appMenus.get(i).getModelType())) {
                            gridInfo2 = appMenus.get(i).getModels();
                            // The "b" list is also stored in StoreUtils, not just shown in the
                            // grid.
                            StoreUtils.setYDList(gridInfo2);
                            indexAdapter2.setDatas(gridInfo2);
                            // The section headers for the second and third grids are shown only
                            // once their group arrives.
                            headerView1.setVisibility(View.VISIBLE);
                        }
                        if ("c".equals(appMenus.get(i).getModelType())) {
                            gridInfo3 = appMenus.get(i).getModels();
                            indexAdapter3.setDatas(gridInfo3);
                            headerView2.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Clears first so that a refresh does not append duplicates; order is kept, and a group with a
     * null type is kept too, since "a".equals(null) is false.
     */
    private void setAppMenus(List<MenuBean.AppMenu> appMenus){
        appMenu.clear();
        for(int i = 0; i < appMenus.size(); i++){
            if(!"a".equals(appMenus.get(i).getModelType()) && !"b".equals(appMenus.get(i).getModelType()) && !"c".equals(appMenus.get(i).getModelType())){
                appMenu.add(appMenus.get(i));
            }
        }
    }

    /**
     * Builds a three-column area picker inside a PopupWindow and marks the stored area as
     * selected.
     */
    private void initPopupMenu() {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.popupwindow_area, null, false);
        popupRecyclerView = contentView.findViewById(R.id.rv_area);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        popupRecyclerView.setLayoutManager(gridLayoutManager);
        areaAdapter = new AreaAdapter();
        areaAdapter.setOnItemClickListener(new AreaAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position) {
                // Selecting an area stores it, marks only that item selected, then reloads the
                // menu and, for a user with an authcode, the access code for the new area.
                tvArea.setText(areaList.get(position).getTitle());
                StoreUtils.setAreaInfo(areaList.get(position));
                for (int i = 0; i < areaList.size(); i++) {
                    if (position == i) {
                        areaList.get(i).setSelected(true);
                    } else {
                        areaList.get(i).setSelected(false);
                    }
                }
                showLoading();
                //调用接口
                getAppMenu();
                if(StoreUtils.getUserInfo() != null && !TextUtils.isEmpty(StoreUtils.getUserInfo().getAuthcode())){
                    getAccessCode();
                }

                // The adapter is handed the list again so the changed selection flags are redrawn.
                areaAdapter.setAreaList(areaList);
                popupWindow.dismiss();
            }
        });
        popupRecyclerView.setAdapter(areaAdapter);
        //创建PopupWindow对象
        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // Focusable true in the constructor is overridden here; outside taps are ignored as well,
        // so only an item tap dismisses the picker.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {  //恢复透明度
                // Undoes the 0.5 dimming that showPopupWindow applies to the host window.
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        // Matches by id against the stored area so the picker opens with the current choice
        // highlighted.
        if (StoreUtils.getAreaInfo() != null) {
            for (int i = 0; i < areaList.size(); i++) {
                if (areaList.get(i).getId().equals(StoreUtils.getAreaInfo().getId())) {
                    areaList.get(i).setSelected(true);
                } else {
                    areaList.get(i).setSelected(false);
                }
            }
            areaAdapter.setAreaList(areaList);
        } else {
            areaAdapter.setAreaList(areaList);
            // With no area stored, the picker opens by itself; post defers this until tvArea's
            // message queue runs the task, after the current setup.
            tvArea.post(new Runnable() {
                @Override
                public void run() {
                    showPopupWindow();
                }
            });
        }
    }

    private void showPopupWindow(){
        // No stored area list: the picker was never built.
        if(popupWindow == null){
            return;
        }
        // Dims the host window to half opacity while the picker is shown.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        popupWindow.setAnimationStyle(R.style.popup_anim_style);
        getActivity().getWindow().setAttributes(lp);
        // A fresh copy of the fragment layout is inflated only to serve as the view passed to
        // showAtLocation.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_index, null);
        // The cast below assumes the fragment's context is MainActivity, which is then given the
        // popup.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        ((MainActivity)mContext).setPopupWindow(popupWindow);
    }

    /**
     * Outcomes: code 0 with busCode "0" stores the data as text via StoreUtils.setCode, another
     * busCode toasts busMsg, code 41 opens LoginActivity and finishes the host, other codes toast
     * msg, and null toasts a fixed failure text.
     */
    private void getAccessCode(){
        viewModel.getAccessCode().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(@Nullable BaseResult baseResult) {
                if(baseResult != null) {
                    if (baseResult.getCode() == 0) {
                        if ("0".equals(baseResult.getBusData().getBusCode())) {
                            StoreUtils.setCode(baseResult.getBusData().getData().toString());
                        } else {
                            ToastUtils.makeText(baseResult.getBusData().getBusMsg());
                        }
                    } else if (41 == baseResult.getCode()) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                    }else{
                        ToastUtils.makeText(baseResult.getMsg());
                    }
                }else{
                    ToastUtils.makeText("获取授权失败！");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the notice each time the tab resumes, so it follows login or authorisation
        // done on other screens.
        changeCardInfo();
    }

    /**
     * Three states: logged out shows the qdl string, logged in without authcode shows jhnotify,
     * and logged in with authcode shows "name  idcode". If name or idcode is empty, the previous
     * text stays.
     */
    public void changeCardInfo() {
        if (isLogin()) {
            if (!TextUtils.isEmpty(StoreUtils.getUserInfo().getAuthcode())) {
                if (!TextUtils.isEmpty(StoreUtils.getUserInfo().getIdcode()) && !TextUtils.isEmpty(StoreUtils.getUserInfo().getName()))  {
                    tvAuthNotify.setText(StoreUtils.getUserInfo().getName() + "  " + StoreUtils.getUserInfo().getIdcode());
                }
            } else {
                tvAuthNotify.setText(R.string.jhnotify);
            }
        } else {
            tvAuthNotify.setText(R.string.qdl);
        }
    }

    @Override
    public void onClick(View v) {
        // Each gated action passes a title such as "消息中心" to toLogin or toCardActivity, and
        // onActivityResult matches that title to resume it; the card button passes none.
        switch (v.getId()) {
            case R.id.rl_card:
                if (isLogin()) {//点击进入卡包界面
                    toCardActivity(null, null, false, false);
                } else {
                    toLogin(null, null, false, false);
                }
                break;
            case R.id.rl_message:
                if (isLogin()) {//点击进入消息中心
                    if(!TextUtils.isEmpty(StoreUtils.getUserInfo().getAuthcode())) {
                        startActivity(new Intent(getActivity(), MsgActivity.class));
                    }else {
                        toCardActivity(null, "消息中心", false, false);
                    }
                } else {
                    toLogin(null, "消息中心", false, false);
                }

                break;
            case R.id.iv_qr:
                if (isLogin()) {//点击进入打开扫一扫
                    if(!TextUtils.isEmpty(StoreUtils.getUserInfo().getAuthcode())) {
                        startActivity(new Intent(getActivity(), ScanActivity.class));
                    }else {
                        toCardActivity(null, "扫码登录", false, false);
                    }
                } else {
                    toLogin(null, "扫码登录", false, false);
                }

                break;
            case R.id.tv_top_area:
                // The area label reopens the picker at any time.
                showPopupWindow();
                break;
            case R.id.tv_more:
                if(isLogin()) {//点击进入医保服务
                    if(!TextUtils.isEmpty(StoreUtils.getUserInfo().getAuthcode())) {
                        toMoreActivity();
                    }else {
                        toCardActivity(null, "医保服务", false, false);
                    }
                } else {
                    toLogin(null, "医保服务", false, false);
                }
                break;
            default:
                break;
        }
    }

    public void toMoreActivity() {
        // Gson turns appMenu, which holds only the groups not shown in the grids, into the
        // APP_MENU extra.
        Intent intent = new Intent(getActivity(), MoreActivity.class);
        intent.putExtra("APP_MENU", new Gson().toJson(appMenu));
        startActivity(intent);
    }

    /**
     * Side effect: when any check fails, StoreUtils.exit() runs, so merely asking clears the
     * stored session.
     */
    private boolean isLogin(){
        // Short-circuit order matters: isValidToken dereferences the user info without a null
        // check, so it must come after the null test.
        if(StoreUtils.getUserInfo() != null &&
                isValidToken() &&
                !TextUtils.isEmpty(StoreUtils.getUserInfo().getPsnName()) &&
                !TextUtils.isEmpty(StoreUtils.getUserInfo().getCertno())){
            return true;
        }else{
           StoreUtils.exit();
           return false;
        }
    }

    private void initGridView() {
        // Must run before getAppMenu, because the observer writes into the adapters created here.
        recyclerView1 = bindView(R.id.recyclerview1);
        recyclerView2 = bindView(R.id.recyclerview2);
        recyclerView3 = bindView(R.id.recyclerview3);
        initGrid1();
        initGrid2();
        initGrid3();
    }


    /**
     * Four-column grid for the "a" group; a tap with an area chosen either opens the item's url
     * (user logged in with authcode), goes to the card screen with the title (logged in, no
     * authcode), or goes to login with url and title so the tap can resume afterwards.
     */
    private void initGrid1() {
        indexAdapter1 = new IndexAdapter(getContext(), "a");
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView1.setLayoutManager(gridLayoutManager);
        indexAdapter1.setOnItemClickListener(new IndexAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, final int position) {
                // No area stored, or one with an empty id, reopens the picker instead of
                // navigating.
                if(StoreUtils.getAreaInfo() == null || TextUtils.isEmpty(StoreUtils.getAreaInfo().getId())){
                    showPopupWindow();
                }else {
                    if (isLogin()) {
                        if(!TextUtils.isEmpty(StoreUtils.getUserInfo().getAuthcode())) {
                            toWebView(gridInfo1.get(position).getUrl(), gridInfo1.get(position).getTitle(), true);
                        }else {
                            toCardActivity(null, gridInfo1.get(position).getTitle(),  false, false);
                        }
                    } else {
                        toLogin(gridInfo1.get(position).getUrl(), gridInfo1.get(position).getTitle(),  true, false);
                    }
                }
            }
        });
        recyclerView1.setAdapter(indexAdapter1);
    }

    private void initGrid2() {
        // The 7 dp item spacing is paired with 7 dp of right padding on the list.
        recyclerView2.addItemDecoration
                (new SpacesItemDecoration(DisplayUtils.dip2px(getActivity(), 7)));
        recyclerView2.setPadding(0,0, DisplayUtils.dip2px(getActivity(), 7),0);
        indexAdapter2 = new IndexAdapter(getContext(), "b");
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView2.setLayoutManager(gridLayoutManager);
        indexAdapter2.setOnItemClickListener(new IndexAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, final int position) {
                if(StoreUtils.getAreaInfo() == null || TextUtils.isEmpty(StoreUtils.getAreaInfo().getId())){
                    showPopupWindow();
                }else {
                    if (isLogin()) {
                        if(!TextUtils.isEmpty(StoreUtils.getUserInfo().getAuthcode())) {
                            // The filing item's url holds two comma-separated addresses, so it
                            // asks for the insurance type through showDialog instead of opening
                            // directly.
                            if (gridInfo2.get(position).getTitle().equals("异地就医备案")) {
                                showDialog(gridInfo2.get(position).getUrl());
                            } else {
                                toWebView(gridInfo2.get(position).getUrl(), gridInfo2.get(position).getTitle(),  true);
                            }
                        }else {
                            toCardActivity(null, gridInfo2.get(position).getTitle(), false, false);
                        }
                    } else {
                        toLogin(gridInfo2.get(position).getUrl(),  gridInfo2.get(position).getTitle(),  true, false);
                    }
                }
            }
        });
        recyclerView2.setAdapter(indexAdapter2);
    }

    private void initGrid3() {
        // For the "c" group, only items whose isidno is "1" need login and authcode; any other
        // value opens the url straight away with the last flag false.
        indexAdapter3 = new IndexAdapter(getContext(), "c");
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView3.setLayoutManager(gridLayoutManager);
        indexAdapter3.setOnItemClickListener(new IndexAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, final int position) {
                if(StoreUtils.getAreaInfo() == null || TextUtils.isEmpty(StoreUtils.getAreaInfo().getId())){
                    showPopupWindow();
                }else {
                    if("1".equals(gridInfo3.get(position).getIsidno())){
                        if (isLogin()) {
                            if(!TextUtils.isEmpty(StoreUtils.getUserInfo().getAuthcode())) {
                                toWebView(gridInfo3.get(position).getUrl(), gridInfo3.get(position).getTitle(), true);
                            }else {
                                toCardActivity(null, gridInfo3.get(position).getTitle(), false, false);
                            }
                        } else {
                            toLogin(gridInfo3.get(position).getUrl(), gridInfo3.get(position).getTitle(), true, false);
                        }
                    } else {
                        toWebView(gridInfo3.get(position).getUrl(), gridInfo3.get(position).getTitle(), false);
                    }
                }
            }
        });
        recyclerView3.setAdapter(indexAdapter3);
    }

    private void getRxAuthPage() {
        // Observes with the activity as lifecycle owner and only hides the loading indicator; the
        // returned url is not used.
        viewModel.getRxAuthPage().observe(getActivity(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String url) {
                hideLoading();
            }
        });
    }

    /**
     * Shows the type picker; commitAllowingStateLoss lets the add go through even after state has
     * been saved, at the cost of that transaction possibly being lost.
     */
    private void showDialog(final String strUrl) {
        TpyeDialog  dialog = new TpyeDialog();
        FragmentTransaction fragmentTransaction  = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(dialog, "type_app").commitAllowingStateLoss();
        dialog.setTypeDialogInterface(new TpyeDialog.TypeDialogInterface() {
            @Override
            public void confirm(int type) {
                // The chosen type is kept in the field as well as used here.
                IndexFragment.this.type = type;
                // With strUrl "u0,u1", type 0 opens u0 titled as staff filing and type 1 opens u1
                // titled as resident filing; any other type leaves url and title null. The local
                // strUrl shadows the parameter, which is read only by this split.
                String [] strs = strUrl.split(",");
                String strUrl = null;
                String strTitle = null;
                if(IndexFragment.this.type == 0){
                    strUrl = strs[0];
                    strTitle = "职工医保异地备案";
                }else if(1 == IndexFragment.this.type){
                    strUrl = strs[1];
                    strTitle = "城乡居民医保异地备案";
                }
               //备案
                toWebView(strUrl, strTitle, true);
            }
        });
    }

    /**
     * Public so that code outside the fragment can set the unread count shown on the badge.
     */
    public void setBadgeNum(int num) {
        tvBadge.setText(String.valueOf(num));
    }

    /**
     * Compares the current time in milliseconds since the epoch with the stored expire value;
     * equal counts as expired and also clears the session. Callers must ensure user info is
     * non-null.
     */
    public static boolean isValidToken(){
        long currentT = new Date().getTime();
        long expiresT = StoreUtils.getUserInfo().getExpire();
        if(currentT >= expiresT){
            StoreUtils.exit();
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 0, a user who is still unauthorised is routed to the card screen first.
        // The filing item (its url holds two addresses) asks the type again; otherwise a non-empty
        // url takes priority over the other title checks.
        if(RESULT_OK == resultCode && requestCode == REQUEST_LOGIN){
            // The extras carry the url and title that were handed to the login gate; the titles
            // match the labels used in onClick and the grids.
            Bundle bundle = data.getExtras();
            if(TextUtils.isEmpty(StoreUtils.getUserInfo().getAuthcode())){//打开卡包界面
                toCardActivity(data);
            }else if("异地就医备案".equals(bundle.getString("title", null))){
                showDialog(bundle.getString("url", null));
            }else if(!TextUtils.isEmpty(bundle.getString("url", null))){
                toWebView(data);
            }else if("扫码登录".equals(bundle.getString("title", null))){
                startActivity(new Intent(getActivity(), ScanActivity.class));
            }else if("消息中心".equals(bundle.getString("title", null))){
                startActivity(new Intent(getActivity(), MsgActivity.class));
            }else if("医保服务".equals(bundle.getString("title", null))){
                toMoreActivity();
            }
        } else if(RESULT_OK == resultCode && requestCode == REQUEST_CARD){
            // Unlike the login branch, this one does not re-check the authcode, and the filing
            // title needs a non-empty url; with an empty url it falls through and matches none of
            // the later titles, so nothing opens.
            Bundle bundle = data.getExtras();
            // The grids' own card gate hands no url: nothing to resume then.
            if("异地就医备案".equals(bundle.getString("title", null)) && !TextUtils.isEmpty(bundle.getString("url", null))){
                showDialog(bundle.getString("url", null));
            }else if(!TextUtils.isEmpty(bundle.getString("url", null))){
                toWebView(data);
            }else if("扫码登录".equals(bundle.getString("title", null))){
                startActivity(new Intent(getActivity(), ScanActivity.class));
            }else if("消息中心".equals(bundle.getString("title", null))){
                startActivity(new Intent(getActivity(), MsgActivity.class));
            }else if("医保服务".equals(bundle.getString("title", null))){
                toMoreActivity();
            }
        }
    }


}
