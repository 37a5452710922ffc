/*
 * Shows the user's traffic totals and a paged list of bill records, with an optional filter by
 * bill type. onCreate calls initData, which fetches the totals from /usr/state. It then picks the
 * starting filter from the "from" extra and calls updateTab, which resets paging and calls
 * getPage. getPage posts page requests to /usr/state/page and appends each page to billList. Pull
 * to refresh and load more reuse the same paging fields. A native ad is loaded into fl_ad and
 * released in onDestroy.
 */
package cn.hg.dovpn.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.hg.dovpn.R;
import cn.hg.dovpn.ad.admob.AdMobNativeManager;
import cn.hg.dovpn.ad.admob.PopulateNativeAdView;
import cn.hg.dovpn.adapter.BillAdapter;
import cn.hg.dovpn.adapter.BillTypeAdapter;
import cn.hg.dovpn.enums.BillTypeEnum;
import cn.hg.dovpn.util.Utils;
import cn.hg.dovpn.view.LoadingDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.solrodor.common.bean.Bill;
import com.solrodor.common.constant.Constant;
import com.solrodor.common.enums.AdTypeEnum;
import com.solrodor.common.http.HttpCallBackHandler;
import com.solrodor.common.http.HttpConstant;
import com.solrodor.common.http.HttpSender;
import com.solrodor.common.util.PreferencesUtils;
import com.solrodor.common.util.ToastUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillActivity extends BaseActivity implements View.OnClickListener {

    private BillAdapter billAdapter;
    private SmartRefreshLayout srlResult;
    private RecyclerView rvResultList;
    private TextView tvGetTotal;
    private TextView tvUseTotal;
    private LinearLayout llBillPop;
    private TextView tvAll;
    private TextView tvType;

    private LoadingDialog loadingDialog;
    private List<Bill> billList;
    private List<Bill> showBillList;

    /**
     * The total item count reported by the last page response. It is 0 before the first response,
     * and getPage reads 0 as "not yet known".
     */
    private long total;
    /**
     * The page number is 1-based; it is reset to 1 whenever the list is cleared.
     */
    private Long currentPage = 1L;
    private Long currentLimit = 10L; // 每页显示条数

    private FrameLayout frameLayout;
    private NativeAd nativeAd;

    private AdMobNativeManager adMobNativeManager = new AdMobNativeManager(this);

    private PopupWindow mPopWindow;
    private ListView lvType;

    private List<BillTypeEnum> billTypeEnumList;
    /**
     * When isAll is true, no type parameter is sent. typePosition indexes billTypeEnumList and
     * labels tvType even while isAll is true.
     */
    private boolean isAll            = true;
    private int     typePosition     = 0;

    /**
     * Read once from the launching intent; initData maps 3 and 1 to preset filters, and any other
     * value keeps "all".
     */
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);

        srlResult = findViewById(R.id.srl_result);
        rvResultList = findViewById(R.id.rv_result_list);
        tvGetTotal = findViewById(R.id.tv_get_total);
        tvUseTotal = findViewById(R.id.tv_use_total);
        llBillPop = findViewById(R.id.ll_bill_pop);
        tvAll = findViewById(R.id.tv_all);
        tvType = findViewById(R.id.tv_type);

        llBillPop.setOnClickListener(this);

        tvAll.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        billList = new ArrayList<>();
        showBillList = new ArrayList<>();

        from = getIntent().getIntExtra("from", 0);

        billTypeEnumList = new ArrayList<>();
        billTypeEnumList.addAll(Arrays.asList(BillTypeEnum.values()));

        loadingDialog = new LoadingDialog(this, R.style.ConfirmDialog);
        loadingDialog.setCancelable(false);

        // The adapter is bound to showBillList, so its contents are replaced in place and the list
        // is never reassigned.
        billAdapter = new BillAdapter(this, showBillList);
        rvResultList.setAdapter(billAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvResultList.setLayoutManager(linearLayoutManager);

        // Starts the chain totals -> updateTab -> first page, under the loading dialog.
        initData();

        srlResult.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh discards the loaded rows and asks again for page 1 with the current
                // filter.
                billList.clear();
                currentPage = 1L;
                getPage(false);

                // 结束刷新
                srlResult.finishRefresh(true);
            }
        });

        srlResult.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load more asks for the next page. If the request fails, the callbacks step the
                // counter back.
                currentPage++;
                getPage(false);
                // 结束刷新
                srlResult.finishLoadMore(true);
            }
        });

        adMobNativeManager.loadAd(1, AdTypeEnum.BILL_AD, "ca-app-pub-0000000000000000/0000000000", new AdLoadCallback() {
            @Override
            public void onAdLoaded(Object o) {
                super.onAdLoaded(o);
                // The ad is kept only if the activity is still alive, not finishing and not being
                // recreated; in every other case it is destroyed at once. Below API 17,
                // isDestroyed is unavailable, so that check is skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                        !isDestroyed() : true) {
                    if (!isFinishing()) {
                        if (!isChangingConfigurations()) {
                            // Any previously shown ad is released before its reference is
                            // overwritten.
                            if (nativeAd != null) {
                                nativeAd.destroy();
                            }
                            nativeAd = (NativeAd) o;
                            frameLayout = findViewById(R.id.fl_ad);
                            NativeAdView adView = (NativeAdView) getLayoutInflater()
                                    .inflate(R.layout.layout_common_ad, frameLayout, false);
                            // Removing current views in frameLayout
                            frameLayout.removeAllViews();
                            frameLayout.addView(PopulateNativeAdView.setNativeAdView(nativeAd, adView));
                        } else {
                            ((NativeAd) o).destroy();
                        }
                    } else {
                        ((NativeAd) o).destroy();
                    }
                } else {
                    ((NativeAd) o).destroy();
                }
            }
        });
    }

    /**
     * Restyles the two tabs to match isAll and shows the selected type name. It then reloads from
     * page 1; isInit is passed through to getPage.
     */
    private void updateTab(boolean isInit) {
        if (isAll) {
            tvAll.setBackground(getDrawable(R.drawable.background_ad));
            tvAll.setTextColor(getResources().getColor(R.color.white));
            tvType.setTextColor(getResources().getColor(R.color.text_color_grey));
            llBillPop.setBackground(getDrawable(R.drawable.background_bill_box_down));
        } else {
            llBillPop.setBackground(getDrawable(R.drawable.background_ad));
            tvAll.setBackground(getDrawable(R.drawable.background_bill_box_down));
            tvAll.setTextColor(getResources().getColor(R.color.text_color_grey));
            tvType.setTextColor(getResources().getColor(R.color.white));
        }
        tvType.setText(billTypeEnumList.get(typePosition).getDescription());

        // Clearing the list and the page number here means every tab change starts a fresh paged
        // load.
        billList.clear();
        currentPage = 1L;
        getPage(isInit);
    }

    @Override
    protected void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    private void showTypePop() {
        View contentView = LayoutInflater.from(this)
                .inflate(R.layout.popwindow_bill, null);
        // A new popup and adapter are built on each open, so the highlighted row always reflects
        // the current typePosition.
        mPopWindow = new PopupWindow(contentView);
        // The popup matches the width of the type box it drops from.
        mPopWindow.setWidth(llBillPop.getWidth());
        mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setFocusable(true);
        // The popup is placed 10 pixels below tvType.
        mPopWindow.showAsDropDown(tvType, 0, 10);

        lvType = contentView.findViewById(R.id.lv_type);
        BillTypeAdapter billTypeAdapter =  new BillTypeAdapter(this, R.layout.adapter_bill_type, billTypeEnumList, typePosition);
        lvType.setAdapter(billTypeAdapter);
        lvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                mPopWindow.dismiss();
                // The popup closes first, then the filter state is updated, then updateTab reloads
                // page 1 with the chosen type.
                typePosition = position;
                isAll = false;
                updateTab(false);
            }
        });
    }

    private void initData() {
        Map<String, String> headers = new HashMap<>();
        // Both requests send the stored user token in the "unionkey" header.
        headers.put("unionkey", PreferencesUtils.getInstance(this).getString("SP_KEY_USER_TOKEN"));

        HttpSender.sendGet(this, HttpConstant.getHttpHostUrl() + "/usr/state", headers, null, new HttpCallBackHandler(){
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onHttpError(int code, String response) {
                super.onHttpError(code, response);
                ToastUtil.show(BillActivity.this, getResources().getString(R.string.common_002));
                loadingDialog.dismiss();
            }

            @Override
            public void onError(int code, String bodyRaw) {
                super.onError(code, bodyRaw);
                ToastUtil.show(BillActivity.this, getResources().getString(R.string.common_002));
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String bodyRaw) {
                super.onResponse(bodyRaw);
                JSONObject jsonObject = JSONObject.parseObject(bodyRaw);
                // The server's total and cost values are multiplied by 1024 and truncated to long
                // before formatting; for example, 1.5 becomes 1536.
                String totalFlow = Utils.flowFormat((long)(jsonObject.getDouble("total") * 1024));
                tvGetTotal.setText(totalFlow);
                String costFlow = Utils.flowFormat((long)(jsonObject.getDouble("cost") * 1024));
                tvUseTotal.setText(costFlow);

                // A from value of 3 opens on the type at index 3, and 1 opens on index 0, both
                // filtered. Any other value leaves the view unfiltered.
                if (from == 3) {
                    isAll = false;
                    typePosition = 3;
                } else if (from == 1) {
                    isAll = false;
                    typePosition = 0;
                }
                // isInit is true here because the dialog shown by this request is still up;
                // getPage's onFinish dismisses it.
                updateTab(true);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void getPage(boolean isInit) {
        // Paging stops once everything is loaded. For example, with total 23 and pages of 10,
        // loads reach 10, 20 and 23 rows, and a further call returns without a request.
        if (total != 0 && billList.size() >= total) { // 判断总条数
            loadingDialog.dismiss();
            return;
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("unionkey", PreferencesUtils.getInstance(this).getString("SP_KEY_USER_TOKEN"));

        Map<String, String> params = new HashMap<>();
        params.put("pageNo", "" + currentPage);
        params.put("pageSize", "" + currentLimit);
        // The type code is added only when filtering; otherwise the server is asked for all types.
        if (!isAll) {
            params.put("type", "" + billTypeEnumList.get(typePosition).getType());
        }
        HttpSender.sendPost(this, HttpConstant.getHttpHostUrl() + "/usr/state/page", JSON.toJSONString(params), headers, new HttpCallBackHandler(){
            @Override
            public void onStart() {
                super.onStart();
                // On the first load, the dialog is already showing from initData, so it is not
                // shown again.
                if (!isInit) {
                    loadingDialog.show();
                }
            }

            // A failed page is not counted, so the next load more asks for it again.
            @Override
            public void onHttpError(int code, String response) {
                super.onHttpError(code, response);
                currentPage--;
                ToastUtil.show(BillActivity.this, getResources().getString(R.string.common_002));
            }

            @Override
            public void onError(int code, String bodyRaw) {
                super.onError(code, bodyRaw);
                currentPage--;
                ToastUtil.show(BillActivity.this, getResources().getString(R.string.common_002));
            }

            @Override
            public void onResponse(String bodyRaw) {
                super.onResponse(bodyRaw);
                JSONObject jsonObject = JSONObject.parseObject(bodyRaw);
                total = jsonObject.getLong("total");
                // The "datas" array is turned back into JSON text and parsed as Bill objects, then
                // appended after the earlier pages.
                billList.addAll(JSONArray.parseArray(JSON.toJSONString(jsonObject.getJSONArray("datas")), Bill.class));
                notifySetListDataChanged(billList);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Dismissal happens here for both success and failure, together with ending any
                // pull or load-more animation.
                loadingDialog.dismiss();
                // 结束刷新
                srlResult.finishRefresh(true);
                srlResult.finishLoadMore(true);
            }
        });
    }

    public void notifySetListDataChanged(List<Bill> list) {
        // Contents are copied into the list the adapter was given, rather than swapping the list
        // reference.
        showBillList.clear();
        showBillList.addAll(list);
        billAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                setResult(Constant.MAIN_RESULT_CODE);
                finish();
                break;
            case R.id.ll_bill_pop:
                showTypePop();
                break;
            case R.id.tv_all:
                // Tapping "all" while already unfiltered does nothing, which avoids a needless
                // reload.
                if (isAll) {
                    return;
                }
                isAll = true;
                updateTab(false);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key returns the same result code as the back arrow before finishing.
            setResult(Constant.MAIN_RESULT_CODE);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
