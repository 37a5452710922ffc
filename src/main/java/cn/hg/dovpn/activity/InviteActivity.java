/*
 * Runs the invitation screen: it shows the user's own five-character invite code, which can be
 * copied; it lets the user enter and bind someone else's code; and it lists invited friends in
 * pages, filtered by completed or not completed. Setup runs in a chain: onCreate calls initView
 * and then initData, which calls getInviteData; that request's success calls getPageInit, which
 * calls getPage(true, 1) when the friend total is non-zero. The request methods and click handlers
 * share several fields: currentPage, friendInfoList (the adapter's backing list), isCompleteTab,
 * isBind and isShowInput. A local broadcast re-fetches only the friend summary, and one native ad
 * is loaded and shown in three containers.
 */
package cn.hg.dovpn.activity;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.hg.dovpn.R;
import cn.hg.dovpn.ad.admob.AdMobNativeManager;
import cn.hg.dovpn.ad.admob.PopulateNativeAdView;
import cn.hg.dovpn.adapter.FriendAdapter;
import cn.hg.dovpn.util.Utils;
import cn.hg.dovpn.view.DescriptionDialog;
import cn.hg.dovpn.view.InputKeyboardDialog;
import cn.hg.dovpn.view.LoadingDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.solrodor.common.bean.FriendInfo;
import com.solrodor.common.constant.Constant;
import com.solrodor.common.enums.AdTypeEnum;
import com.solrodor.common.http.HttpCallBackHandler;
import com.solrodor.common.http.HttpConstant;
import com.solrodor.common.http.HttpResponse.InviteResponse;
import com.solrodor.common.http.HttpSender;
import com.solrodor.common.util.PreferencesUtils;
import com.solrodor.common.util.ToastUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.helper.StringUtil;

/**
 * Every view registered in initView is handled by the single onClick below, which dispatches on
 * the view id.
 */
public class InviteActivity extends BaseActivity implements View.OnClickListener {

    private RadioGroup rgTab;
    private ConstraintLayout clInvite;
    private TextView tvInvite1, tvInvite2, tvInvite3, tvInvite4, tvInvite5;
    private ConstraintLayout clBeInvite;
    private Button btnBeInviteBind;
    private TextView tvBeInvite1, tvBeInvite2, tvBeInvite3, tvBeInvite4, tvBeInvite5;
    private TextView tvBeInviteTitle;
    private ImageView ivBeInviteSuccess;
    private ConstraintLayout clBeInviteDown;
    private TextView tvFlow;
    private ConstraintLayout clFriendList;
    private ConstraintLayout clFriendListEmpty;
    private TextView tvFriendTotal;
    private TextView tvContent;
    private TextView tvEmptyContent;
    private TextView tvComplete;
    private SmartRefreshLayout srlResult;
    private RecyclerView rvResultList;
    private FrameLayout flFriendAd;
    private FrameLayout flEmptyAd;
    private FrameLayout flBeInviteAd;
    /**
     * Set to true when the server reports a binding code or a bind request succeeds; once true,
     * tapping the code box no longer opens the input dialog.
     */
    private boolean isBind = false;
    private LoadingDialog loadingDialog;
    private FriendAdapter friendAdapter;
    /**
     * The same list instance is handed to FriendAdapter in initData, and pages are appended to it
     * or cleared in place, so replacing the reference would leave the adapter showing a stale
     * list.
     */
    private List<FriendInfo> friendInfoList;
    /**
     * One-based page number sent as "page": reset to 1 on pull-to-refresh and tab switch,
     * incremented on load more, and decremented when a getPage request fails.
     */
    private Long currentPage = 1L;
    private Long currentLimit = 10L;
    /**
     * The description dialog and the content texts use these defaults until getInviteData
     * overwrites both with server values.
     */
    private double taskComplete = 3072;
    private double taskReward = 3072;
    /**
     * Tracks the friend-list filter shown by tvComplete; true maps to isComplete=1 and false to
     * isComplete=0 in getPage calls.
     */
    private boolean isCompleteTab = true;
    /**
     * True until the user confirms a code in the input dialog; while it is true, the bind button
     * reopens the dialog instead of sending. A failed bind sets it back to true.
     */
    private boolean isShowInput = true;
    private AdMobNativeManager adMobNativeManager = new AdMobNativeManager(this);
    /**
     * Holds the ad currently shown, so it can be destroyed when replaced and in onDestroy.
     */
    private NativeAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById call there depends on
        // it.
        setContentView(R.layout.activity_invite);
        initView();
        initData();
        // The receiver is registered after initData so its handler never runs before the views and
        // dialog exist; onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("RECEIVER_INVITE_NOTIFICATION");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        //下拉刷新
        srlResult.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Old rows are cleared and the adapter notified before page 1 is requested, so the
                // new page is appended to an empty list instead of after stale rows.
                friendInfoList.clear();
                friendAdapter.notifyDataSetChanged();
                currentPage = 1L;
                getPage(false, isCompleteTab ? 1 : 0);
                // The refresh indicator is closed at once, without waiting for the reply;
                // getPage's onFinish closes it again when the request ends.
                srlResult.finishRefresh(true);
            }
        });
        //上拉加载
        srlResult.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is advanced before the request, and getPage's error handlers undo it;
                // for example, a failed request for page 3 puts currentPage back to 2.
                currentPage++;
                getPage(false, isCompleteTab ? 1 : 0);
                srlResult.finishLoadMore(true);
            }
        });

        //加载广告
        adMobNativeManager.loadAd(1, AdTypeEnum.INVITE_AD, "YOUR_ADMOB_INVITE_NATIVE_AD_UNIT_ID", new AdLoadCallback() {
            // The ad arrives asynchronously, so the activity may already be gone or finishing when
            // this runs.
            @Override
            public void onAdLoaded(Object o) {
                super.onAdLoaded(o);
                // Activity.isDestroyed only exists from API 17, so on older versions the activity
                // is assumed not destroyed.
                boolean notDestroyed = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    notDestroyed = !isDestroyed();
                }
                // When no screen will display it, the delivered ad is destroyed straight away so
                // it is not left holding resources.
                if ((!notDestroyed) || isFinishing() || isChangingConfigurations()) {
                    ((NativeAd) o).destroy();
                } else {
                    // A previously kept ad is destroyed before the reference is replaced, because
                    // otherwise it could no longer be released.
                    if (nativeAd != null) {
                        nativeAd.destroy();
                    }
                    nativeAd = (NativeAd) o;
                    // Each container gets its own inflated NativeAdView, inflated with
                    // attachToRoot false so it takes the parent's layout params and is then added
                    // explicitly. The same NativeAd fills all three.
                    NativeAdView friendAdView = (NativeAdView) getLayoutInflater()
                            .inflate(R.layout.layout_common_ad, flFriendAd, false);
                    flFriendAd.addView(PopulateNativeAdView.setNativeAdView(nativeAd, friendAdView));
                    NativeAdView emptyAdView = (NativeAdView) getLayoutInflater()
                            .inflate(R.layout.layout_common_ad, flEmptyAd, false);
                    flEmptyAd.addView(PopulateNativeAdView.setNativeAdView(nativeAd, emptyAdView));
                    NativeAdView beInviteView = (NativeAdView) getLayoutInflater()
                            .inflate(R.layout.layout_common_ad, flBeInviteAd, false);
                    flBeInviteAd.addView(PopulateNativeAdView.setNativeAdView(nativeAd, beInviteView));
                }
            }
        });
    }

    /**
     * Caches the views used by the other methods and registers this activity as the click listener
     * for the views that onClick handles.
     */
    private void initView() {
        rgTab = findViewById(R.id.rg_tab);
        clInvite = findViewById(R.id.cl_invite);
        clInvite.setOnClickListener(this);
        tvInvite1 = findViewById(R.id.tv_invite_1);
        tvInvite2 = findViewById(R.id.tv_invite_2);
        tvInvite3 = findViewById(R.id.tv_invite_3);
        tvInvite4 = findViewById(R.id.tv_invite_4);
        tvInvite5 = findViewById(R.id.tv_invite_5);
        clBeInvite = findViewById(R.id.cl_beInvite);
        btnBeInviteBind = findViewById(R.id.btn_beInvite_bind);
        btnBeInviteBind.setOnClickListener(this);
        tvBeInvite1 = findViewById(R.id.tv_be_invite_1);
        tvBeInvite2 = findViewById(R.id.tv_be_invite_2);
        tvBeInvite3 = findViewById(R.id.tv_be_invite_3);
        tvBeInvite4 = findViewById(R.id.tv_be_invite_4);
        tvBeInvite5 = findViewById(R.id.tv_be_invite_5);
        tvBeInviteTitle = findViewById(R.id.tv_beInvite_title);
        ivBeInviteSuccess = findViewById(R.id.iv_beInvite_success);
        clBeInviteDown = findViewById(R.id.cl_beInvite_down);
        tvFlow = findViewById(R.id.tv_flow);
        clFriendList = findViewById(R.id.cl_friend_list);
        clFriendListEmpty = findViewById(R.id.cl_friend_list_empty);
        tvFriendTotal = findViewById(R.id.tv_friend_total);
        tvContent = findViewById(R.id.tv_content);
        tvEmptyContent = findViewById(R.id.tv_empty_content);
        tvComplete = findViewById(R.id.tv_complete);
        srlResult = findViewById(R.id.srl_result);
        rvResultList = findViewById(R.id.rv_result_list);
        flFriendAd = findViewById(R.id.fl_friend_ad);
        flEmptyAd = findViewById(R.id.fl_empty_ad);
        flBeInviteAd = findViewById(R.id.fl_beInvite_ad);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.cl_beInvite_code_box).setOnClickListener(this);
        findViewById(R.id.tv_description).setOnClickListener(this);
        findViewById(R.id.ll_switch).setOnClickListener(this);
    }

    private void initData() {
        // The label starts in the completed-filter look, matching the initial isCompleteTab value
        // of true.
        tvComplete.setText(getString(R.string.invite_011));
        tvComplete.setTextColor(getResources().getColor(R.color.text_color_connecting));
        PreferencesUtils.getInstance(this).putBoolean("SP_KEY_INVITE_INTO", true);
        // The loading dialog is not cancelable, so it stays up until a request callback dismisses
        // it.
        loadingDialog = new LoadingDialog(this, R.style.ConfirmDialog);
        loadingDialog.setCancelable(false);
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Tab switching only toggles which panels are visible; clBeInviteDown shows and hides
        // together with the be-invited panel.
        rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_tab_invite:
                        clInvite.setVisibility(View.VISIBLE);
                        clBeInvite.setVisibility(View.GONE);
                        clBeInviteDown.setVisibility(View.GONE);
                        break;
                    case R.id.rb_tab_be_invited:
                        clInvite.setVisibility(View.GONE);
                        clBeInvite.setVisibility(View.VISIBLE);
                        clBeInviteDown.setVisibility(View.VISIBLE);
                        break;
                    default:
                }
            }
        });
        // The listener is set first, so this selection goes through the same visibility logic as a
        // user tap.
        rgTab.check(R.id.rb_tab_invite);
        // The list is created and handed to the adapter before getInviteData, whose request chain
        // appends rows to it.
        friendInfoList = new ArrayList<>();
        friendAdapter = new FriendAdapter(this, friendInfoList);
        rvResultList.setAdapter(friendAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvResultList.setLayoutManager(linearLayoutManager);
        getInviteData();
    }

    @Override
    protected void onDestroy() {
        // The ad is released and the receiver unregistered before super.onDestroy, so no broadcast
        // can reach views of a finished screen.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.cl_invite:
                // Utils.isFastDoubleClick drops rapid repeat taps on each action, so one tap
                // cannot start two dialogs or requests.
                if (Utils.isFastDoubleClick()) {
                    return;
                } else {
                    copyCode();
                }
                break;
            case R.id.cl_beInvite_code_box:
                if (Utils.isFastDoubleClick()) {
                    return;
                } else if (isBind) {
                    return;
                } else {
                    showInputDialog();
                }
                break;
            case R.id.btn_beInvite_bind:
                if (Utils.isFastDoubleClick()) {
                    return;
                } else {
                    // This is a two-step flow: the first tap opens the input dialog, and
                    // confirming it clears isShowInput and turns the button orange. The next tap
                    // then sends the code read back from the five boxes.
                    if (isShowInput) {
                        showInputDialog();
                    } else {
                        inviteBind(getCodeText());
                    }
                }
                break;
            case R.id.tv_description:
                if (Utils.isFastDoubleClick()) {
                    return;
                } else {
                    DescriptionDialog descriptionDialog = new DescriptionDialog(this, R.style.ConfirmDialog);
                    descriptionDialog.setCancelable(false);
                    // The dialog shows the current task values, which are the 3072 defaults if
                    // getInviteData has not yet replied.
                    descriptionDialog.setMessage(taskComplete, taskReward);
                    descriptionDialog.show();
                }
                break;
            case R.id.ll_switch:
                if (Utils.isFastDoubleClick()) {
                    return;
                } else {
                    // Switching filters restarts paging from page 1 on an empty list, then flips
                    // isCompleteTab and the label. It requests page 1 with the new filter: 0 when
                    // moving to incomplete, 1 when moving to complete.
                    currentPage = 1L;
                    friendInfoList.clear();
                    friendAdapter.notifyDataSetChanged();
                    if (isCompleteTab) {
                        isCompleteTab = false;
                        tvComplete.setText(getString(R.string.invite_010));
                        tvComplete.setTextColor(getResources().getColor(R.color.white));
                        getPage(false, 0);
                    } else {
                        isCompleteTab = true;
                        tvComplete.setText(getString(R.string.invite_011));
                        tvComplete.setTextColor(getResources().getColor(R.color.text_color_connecting));
                        getPage(false, 1);
                    }
                }
                break;
            default:
        }
    }

    /**
     * 显示输入对话框
     */
    private void showInputDialog() {
        InputKeyboardDialog inputKeyboardDialog = new InputKeyboardDialog(this, R.style.ConfirmDialog);
        inputKeyboardDialog.setCancelable(false);
        // The dialog is prefilled with whatever the five be-invited boxes currently hold.
        inputKeyboardDialog.setMessage(getCodeText());
        inputKeyboardDialog.setCancelOnclickListener(getString(R.string.invite_015), new InputKeyboardDialog.onCancelOnclickListener() {
            @Override
            public void onCancelOnclick() {
                inputKeyboardDialog.dismiss();
            }
        });
        inputKeyboardDialog.setConfirmOnclickListener(getString(R.string.invite_016), new InputKeyboardDialog.onConfirmOnclickListener() {
            @Override
            public void onConfirmOnclick(String content) {
                inputKeyboardDialog.dismiss();
                // setCodeText only fills the boxes when the content is exactly five characters.
                setCodeText(content);
                isShowInput = false;
                // The orange background marks the button as ready to send; the bind error handlers
                // switch it back to grey.
                btnBeInviteBind.setBackground(getDrawable(R.drawable.background_btn_orange_4));
            }
        });
        inputKeyboardDialog.show();
    }

    /**
     * Instantiated in a field initializer, so it already exists when onCreate registers it.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again inside the handler, although the filter only matches
            // this action.
            if ("RECEIVER_INVITE_NOTIFICATION".equals(intent.getAction())) {
                getInviteDataNotify();
            }
        }
    };

    /**
     * 获取邀请数据的数据
     */
    private void getInviteData() {
        Map<String, String> headerParams = new HashMap<>();
        // Every request in this class authenticates by sending the stored user token in the
        // "unionkey" header.
        headerParams.put("unionkey", PreferencesUtils.getInstance(this).getString("SP_KEY_USER_TOKEN"));
        HttpSender.sendGet(this, HttpConstant.getHttpHostUrl() + "/friend/invitation/code", headerParams, null, new HttpCallBackHandler() {

            @Override
            public void onResponse(String result) {
                super.onResponse(result);
                // The reply is mapped onto InviteResponse with fastjson, and each handler reads
                // only the fields it needs.
                InviteResponse inviteResponse = JSONObject.parseObject(result, InviteResponse.class);
                setSelfCodeText(inviteResponse.getOwnerCode());
                // These values replace the defaults; they are formatted with
                // Utils.flowFormatMbDouble and rendered through Html.fromHtml so the string
                // resources can carry markup.
                taskComplete = inviteResponse.getTaskComplete();
                taskReward = inviteResponse.getTaskReward();
                tvContent.setText(Html.fromHtml(getString(R.string.invite_013, Utils.flowFormatMbDouble(taskComplete), Utils.flowFormatMbDouble(taskReward))));
                tvEmptyContent.setText(Html.fromHtml(getString(R.string.invite_019, Utils.flowFormatMbDouble(taskReward))));
                // A non-blank binding code means the user is already bound. The code boxes are
                // filled, the bind button is hidden and the success icon is shown; otherwise the
                // grey, not-ready button is shown.
                if (!StringUtil.isBlank(inviteResponse.getBindingCode())) {
                    isBind = true;
                    btnBeInviteBind.setVisibility(View.GONE);
                    ivBeInviteSuccess.setVisibility(View.VISIBLE);
                    setCodeText(inviteResponse.getBindingCode());
                    tvBeInviteTitle.setText(getString(R.string.invite_007));
                } else {
                    tvBeInviteTitle.setText(getString(R.string.invite_005));
                    btnBeInviteBind.setVisibility(View.VISIBLE);
                    ivBeInviteSuccess.setVisibility(View.GONE);
                    btnBeInviteBind.setBackground(getDrawable(R.drawable.background_btn_grey_4));
                }
                // The loading dialog shown in onStart is not dismissed here; it stays up through
                // getPageInit and getPage(true, 1), whose callbacks dismiss it.
                getPageInit();
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                loadingDialog.dismiss();
                ToastUtil.show(InviteActivity.this, getResources().getString(R.string.common_002));
                // Any failure closes the screen, because without the user's own code nothing on it
                // can be used.
                finish();
            }

            @Override
            public void onHttpError(int code, String errMsg) {
                super.onHttpError(code, errMsg);
                loadingDialog.dismiss();
                ToastUtil.show(InviteActivity.this, getResources().getString(R.string.common_002));
                finish();
            }

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }
        });
    }

    /**
     * 邀请通知时需要的数据
     */
    private void getInviteDataNotify() {
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("unionkey", PreferencesUtils.getInstance(this).getString("SP_KEY_USER_TOKEN"));
        // This is the same endpoint as getInviteData, but it shows no loading dialog and updates
        // only the friend summary panels. It does not reload the friend list.
        HttpSender.sendGet(this, HttpConstant.getHttpHostUrl() + "/friend/invitation/code", headerParams, null, new HttpCallBackHandler() {

            @Override
            public void onResponse(String result) {
                super.onResponse(result);
                InviteResponse inviteResponse = JSONObject.parseObject(result, InviteResponse.class);
                // A total of zero shows the empty-state panel instead of the list.
                if (inviteResponse.getFriendTotal() == 0) {
                    clFriendList.setVisibility(View.GONE);
                    clFriendListEmpty.setVisibility(View.VISIBLE);
                } else {
                    clFriendList.setVisibility(View.VISIBLE);
                    clFriendListEmpty.setVisibility(View.GONE);
                    // A null resource shows the literal "OMB"; otherwise the value is formatted
                    // with Utils.flowFormatMbDouble.
                    tvFlow.setText(inviteResponse.getResource() == null ? "OMB" :
                        Utils.flowFormatMbDouble(inviteResponse.getResource().doubleValue()));
                    tvFriendTotal.setText(getString(R.string.invite_008) + "(" + inviteResponse.getFriendTotal() + ")");
                }
            }
        });
    }

    /**
     * 获取分页数据
     *
     * @param init      是否是初始化
     * @param isComplete 是否完成 1完成 0未完成
     */
    private void getPage(boolean init, int isComplete) {
        // Sends one GET for the current page, sized by currentLimit, with the given completion
        // filter. Each successful reply appends to friendInfoList and refreshes the totals.
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("unionkey", PreferencesUtils.getInstance(this).getString("SP_KEY_USER_TOKEN"));
        Map<String, String> params = new HashMap<>();
        params.put("page", currentPage + "");
        params.put("limit", currentLimit + "");
        params.put("isComplete", isComplete + "");
        HttpSender.sendGet(this, HttpConstant.getHttpHostUrl() + "/friend/invitation/friend/page", headerParams, params, new HttpCallBackHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // When init is true, the loading dialog is already showing from getInviteData, so
                // it is not shown a second time.
                if (!init) {
                    loadingDialog.show();
                }
            }

            // A failed page is not counted, so the next load more asks for it again.
            @Override
            public void onHttpError(int code, String errMsg) {
                super.onHttpError(code, errMsg);
                currentPage--;
                ToastUtil.show(InviteActivity.this, getResources().getString(R.string.common_002));
                loadingDialog.dismiss();
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                currentPage--;
                ToastUtil.show(InviteActivity.this, getResources().getString(R.string.common_002));
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String result) {
                super.onResponse(result);
                InviteResponse inviteResponse = JSONObject.parseObject(result, InviteResponse.class);
                // Rows are appended, never replaced; callers that want a fresh list clear it
                // first, as the refresh and tab-switch paths do.
                friendInfoList.addAll(inviteResponse.getFriendList());
                friendAdapter.notifyDataSetChanged();
                tvFlow.setText(inviteResponse.getResource() == null ? "OMB" :
                    Utils.flowFormatMbDouble(inviteResponse.getResource().doubleValue()));
                tvFriendTotal.setText(getString(R.string.invite_008) + "（" + inviteResponse.getFriendTotal() + "）");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Both the refresh and load-more indicators are closed, and the dialog dismissed,
                // however the request ended.
                srlResult.finishRefresh(true);
                srlResult.finishLoadMore(true);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 初始化的时候调用分页数据
     */
    private void getPageInit() {
        // Asks the page endpoint without an isComplete filter, only to read the friend total and
        // resource. It adds no rows to the list.
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("unionkey", PreferencesUtils.getInstance(this).getString("SP_KEY_USER_TOKEN"));
        Map<String, String> params = new HashMap<>();
        params.put("page", currentPage + "");
        params.put("limit", currentLimit + "");
        HttpSender.sendGet(this, HttpConstant.getHttpHostUrl() + "/friend/invitation/friend/page", headerParams, params, new HttpCallBackHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onHttpError(int code, String errMsg) {
                super.onHttpError(code, errMsg);
                ToastUtil.show(InviteActivity.this, getResources().getString(R.string.common_002));
                loadingDialog.dismiss();
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                ToastUtil.show(InviteActivity.this, getResources().getString(R.string.common_002));
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String result) {
                super.onResponse(result);
                InviteResponse inviteResponse = JSONObject.parseObject(result, InviteResponse.class);
                // A zero total ends the setup chain here, so the dialog is dismissed in this
                // branch.
                if (inviteResponse.getFriendTotal() == 0) {
                    clFriendList.setVisibility(View.GONE);
                    clFriendListEmpty.setVisibility(View.VISIBLE);
                    loadingDialog.dismiss();
                } else {
                    // The list is still empty at this point; the rows arrive from the getPage call
                    // below.
                    friendAdapter.notifyDataSetChanged();
                    clFriendList.setVisibility(View.VISIBLE);
                    clFriendListEmpty.setVisibility(View.GONE);
                    tvFlow.setText(inviteResponse.getResource() == null ? "OMB" :
                        Utils.flowFormatMbDouble(inviteResponse.getResource().doubleValue()));
                    tvFriendTotal.setText(getString(R.string.invite_008) + "（" + inviteResponse.getFriendTotal() + "）");
                    // The first page is loaded with the completed filter, which matches the
                    // initial isCompleteTab value of true.
                    getPage(true, 1);
                }
            }
        });
    }

    /**
     * 被邀请绑定
     */
    private void inviteBind(String code) {
        // Posts the code as a JSON body of the form {"code": code}, using the same token header as
        // the other requests.
        Map<String, String> bodyParams = new HashMap<>();
        bodyParams.put("code", code);
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("unionkey", PreferencesUtils.getInstance(this).getString("SP_KEY_USER_TOKEN"));
        HttpSender.sendPost(this, HttpConstant.getHttpHostUrl() + "/friend/invitation/code/binding", headerParams, JSON.toJSONString(bodyParams), new HttpCallBackHandler() {

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                // A failed bind restores the two-step flow, so the next tap reopens the input
                // dialog.
                isShowInput = true;
                btnBeInviteBind.setBackground(getDrawable(R.drawable.background_btn_grey_4));
                // Three server error codes from Constant get their own messages, and any other
                // code falls back to the generic one.
                if (code == Constant.HTTP_USER_INVITE_LIMIT.intValue()) {
                    ToastUtil.show(InviteActivity.this, getResources().getString(R.string.server_008));
                } else if (code == Constant.HTTP_USER_INVITE_SELF.intValue()) {
                    ToastUtil.show(InviteActivity.this, getResources().getString(R.string.server_009));
                } else if (code == Constant.HTTP_USER_INVITE_EMPTY.intValue()) {
                    ToastUtil.show(InviteActivity.this, getResources().getString(R.string.server_010));
                } else {
                    ToastUtil.show(InviteActivity.this, getResources().getString(R.string.common_002));
                }
            }

            @Override
            public void onHttpError(int code, String errMsg) {
                super.onHttpError(code, errMsg);
                isShowInput = true;
                btnBeInviteBind.setBackground(getDrawable(R.drawable.background_btn_grey_4));
                ToastUtil.show(InviteActivity.this, getResources().getString(R.string.common_002));
            }

            @Override
            public void onResponse(String result) {
                super.onResponse(result);
                ToastUtil.show(InviteActivity.this, getString(R.string.invite_023));
                // A successful bind makes the boxes read-only through isBind, shows the sent code
                // in them, and swaps the bind button for the success icon.
                isBind = true;
                InviteResponse inviteResponse = JSONObject.parseObject(result, InviteResponse.class);
                setCodeText(code);
                btnBeInviteBind.setVisibility(View.GONE);
                ivBeInviteSuccess.setVisibility(View.VISIBLE);
                tvBeInviteTitle.setText(getString(R.string.invite_007));
            }

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 复制邀请邀请码
     */
    private void copyCode() {
        // Above API 11, android.content.ClipboardManager is used; older versions get the legacy
        // android.text.ClipboardManager from the same service. Both branches copy the concatenated
        // own-code boxes and show the same toast.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(getSelfCodeText());
            ToastUtil.show(this, getString(R.string.invite_022));
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(getSelfCodeText());
            ToastUtil.show(this, getString(R.string.invite_022));
        }
    }

    /**
     * 获取被邀请码文本
     */
    private String getCodeText() {
        // Joins the trimmed text of the five boxes; empty boxes contribute nothing, so the result
        // can be shorter than five characters.
        return tvBeInvite1.getText().toString().trim()
                + tvBeInvite2.getText().toString().trim()
                + tvBeInvite3.getText().toString().trim()
                + tvBeInvite4.getText().toString().trim()
                + tvBeInvite5.getText().toString().trim();
    }

    /**
     * 设置被邀请码显示
     *
     * @param code 5个字符串
     */
    private void setCodeText(String code) {
        // Only a code of exactly five characters is split, one character per box; for example,
        // "AB12C" becomes "A", "B", "1", "2", "C". Any other length leaves the boxes unchanged,
        // and a null code would throw NullPointerException.
        if (code.length() == 5) {
            tvBeInvite1.setText(code.substring(0, 1));
            tvBeInvite2.setText(code.substring(1, 2));
            tvBeInvite3.setText(code.substring(2, 3));
            tvBeInvite4.setText(code.substring(3, 4));
            tvBeInvite5.setText(code.substring(4, 5));
        }
    }

    /**
     * 获取邀请码文本
     */
    private String getSelfCodeText() {
        // Reads the user's own code back from the five boxes, which is the value copyCode places
        // on the clipboard.
        return tvInvite1.getText().toString().trim()
                + tvInvite2.getText().toString().trim()
                + tvInvite3.getText().toString().trim()
                + tvInvite4.getText().toString().trim()
                + tvInvite5.getText().toString().trim();
    }

    /**
     * 设置自己的邀请码显示
     *
     * @param code 5个字符串
     */
    private void setSelfCodeText(String code) {
        // Uses the same exact-five-character rule as setCodeText, applied to the user's own code
        // from getInviteData.
        if (code.length() == 5) {
            tvInvite1.setText(code.substring(0, 1));
            tvInvite2.setText(code.substring(1, 2));
            tvInvite3.setText(code.substring(2, 3));
            tvInvite4.setText(code.substring(3, 4));
            tvInvite5.setText(code.substring(4, 5));
        }
    }
}
