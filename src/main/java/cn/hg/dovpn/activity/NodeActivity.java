/*
 * Shows VPN nodes in two expandable lists and lets the user pick one. The area list (group type 2)
 * is fetched on create; the orientation list (group type 1) is fetched the first time its tab is
 * chosen. Expanding a group pings each node that has no ping record or only an expired one. Each
 * result is stored in the shared ping-record map and queued, and a 500 ms timer drains the queue:
 * it refreshes both adapters through the handler and sends one ping log per result. Picking a node
 * other than the stored current one saves it and finishes with the node result code. Once a native
 * ad loads, it is inserted into its list at index 3.
 */
package cn.hg.dovpn.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;

import cn.hg.dovpn.R;
import cn.hg.dovpn.ad.admob.AdMobNativeManager;
import cn.hg.dovpn.adapter.NodeGroupAdapter;
import cn.hg.dovpn.enums.DotLogBehaviorEnum;
import cn.hg.dovpn.job.ping.PingJob;
import cn.hg.dovpn.job.ping.PingJobCallBack;
import cn.hg.dovpn.view.LoadingDialog;
import cn.hg.dovpn.vpn.Server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.solrodor.common.bean.DotLog;
import com.solrodor.common.bean.NaAd;
import com.solrodor.common.bean.Node;
import com.solrodor.common.bean.NodeAd;
import com.solrodor.common.bean.NodeIp;
import com.solrodor.common.bean.PingRecord;
import com.solrodor.common.bean.VpnGroup;
import com.solrodor.common.constant.Constant;
import com.solrodor.common.constant.DataCenter;
import com.solrodor.common.enums.AdTypeEnum;
import com.solrodor.common.http.HttpCallBackHandler;
import com.solrodor.common.http.HttpConstant;
import com.solrodor.common.http.HttpSender;
import com.solrodor.common.http.sender.DotSender;
import com.solrodor.common.util.DeviceUtils;
import com.solrodor.common.util.PreferencesUtils;
import com.solrodor.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Notes:  返回的列表中，3组有元素，则显示广告，默认列表中有3条，不足3条则不展示广告
 */
public class NodeActivity extends BaseActivity implements View.OnClickListener {

    private RadioGroup rgTab;
    private ExpandableListView elvArea;
    private ExpandableListView elvOrientation;

    private NodeGroupAdapter areaGroupAdapter;
    private NodeGroupAdapter orientationGroupAdapter;

    /**
     * Holds whichever group type was fetched last. The timer thread reads it to map ping IPs to
     * node ids, so every access locks on this list.
     */
    private List<VpnGroup> vpnGroupList;//接口返回的原始list
    /**
     * Backing list for areaGroupAdapter. It holds VpnGroup entries plus, once an ad loads, one
     * NaAd entry at index 3, which is why the expand listener checks the type before casting.
     */
    private List<NodeAd> vpnListArea;
    private List<NodeAd> vpnListOrientation;

    private LoadingDialog loadingDialog;

    private AdMobNativeManager adMobNativeManager = new AdMobNativeManager(this);
    /**
     * The ad currently shown in each list. It is destroyed when replaced or in onDestroy.
     */
    private NativeAd nativeAdArea;
    private NativeAd nativeAdOrientation;

    private PingJob pingJob;
    private Timer timer;
    private TimerTask task;
    /**
     * IPs queued for a ping, so that re-expanding a group does not queue the same IP twice. An IP
     * leaves this list only when its callback stores a fresh record.
     */
    private List<String> pingIpList;//测试中列表
    /**
     * Filled by the ping callback and drained by the timer, always through the synchronized
     * addNodeIp and getNodeIpListAndClear.
     */
    private List<NodeIp> nodeIpList;//待上报队列

    /**
     * The timer posts an empty message here, so the adapters are refreshed on the handler's thread
     * rather than on the timer thread. Any message refreshes both adapters, whether or not they
     * are set.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (areaGroupAdapter != null) {
                areaGroupAdapter.notifyDataSetChanged();
            }
            if (orientationGroupAdapter != null) {
                orientationGroupAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_node);

        rgTab = findViewById(R.id.rg_tab);
        elvArea = findViewById(R.id.elv_area);
        elvOrientation = findViewById(R.id.elv_orientation);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_remark).setOnClickListener(this);

        vpnGroupList = new ArrayList<>();
        vpnListArea = new ArrayList<>();
        vpnListOrientation = new ArrayList<>();

        nodeIpList = new ArrayList<>();
        pingIpList = new ArrayList<>();

        // Not cancelable, so the loading dialog stays up until the request's onFinish dismisses
        // it.
        loadingDialog = new LoadingDialog(this, R.style.ConfirmDialog);
        loadingDialog.setCancelable(false);

        //先加载地区分组
        vpnList(2);

        // The tab is checked before the change listener is attached below, so the listener does
        // not fire here; the orientation list is hidden by hand instead.
        rgTab.check(R.id.rb_tab_area);
        elvOrientation.setVisibility(View.GONE);
        startTimer();
        pingJob = new PingJob(new PingJobCallBack() {
            @Override
            public void onResult(String ip, double outTime) {
                // A result is stored only if no unexpired record exists for the IP. Records live
                // 600000 ms, so a node pinged 4 minutes ago keeps its old value.
                if (DataCenter.getInstance(NodeActivity.this).getPingRecordMap().get(ip) == null
                        || DataCenter.getInstance(NodeActivity.this).getPingRecordMap().get(ip).getExpireTime() < System.currentTimeMillis()) {
                    PingRecord pingRecord = new PingRecord();
                    pingRecord.setOutTime(outTime);
                    pingRecord.setExpireTime(System.currentTimeMillis() + 600000L);
                    DataCenter.getInstance(NodeActivity.this).putPingRecordMap(ip, pingRecord);
                    pingIpList.remove(ip);
                }

                // Every result, whether stored or not, is queued for the ping log.
                NodeIp nodeIp = new NodeIp();
                nodeIp.setIp(ip);
                nodeIp.setOutTime(outTime);
                addNodeIp(nodeIp);

            }
        });

        elvArea.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Tapping the node whose id equals the stored server's vpnId does nothing. Any
                // other node is saved as a Server built from its name, id, icon and ip, with empty
                // strings for the other fields, and the activity returns with
                // MAIN_RESULT_NODE_CODE.
                Server server = JSONObject.parseObject(PreferencesUtils.getInstance(NodeActivity.this).getString("SP_KEY_VPN_SERVER"), Server.class);
                Node node = ((VpnGroup) vpnListArea.get(groupPosition)).getVpnList().get(childPosition);
                //选择当前节点时不做处理
                if (server == null || !Objects.equals(server.getVpnId(), node.getId())) {
                    Server selectedServer = new Server(node.getName(), "", "", node.getId(), "", node.getIcon(), node.getIp());
                    PreferencesUtils.getInstance(NodeActivity.this).putString("SP_KEY_UPDATE_VPN", JSON.toJSONString(selectedServer));
                    setResult(Constant.MAIN_RESULT_NODE_CODE);
                    finish();
                }
                // Returning false leaves the click to the list's default handling.
                return false;
            }
        });
        elvArea.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // The ad entry is not a VpnGroup and has no nodes to ping.
                if (vpnListArea.get(groupPosition) instanceof VpnGroup) {
                    for (Node node : ((VpnGroup) vpnListArea.get(groupPosition)).getVpnList()) {
                        // Example: a node pinged 5 minutes ago still has a valid record and is
                        // skipped; one pinged 11 minutes ago is pinged again unless its IP is
                        // already in pingIpList.
                        if (DataCenter.getInstance(NodeActivity.this).getPingRecordMap().get(node.getIp()) == null
                                || DataCenter.getInstance(NodeActivity.this).getPingRecordMap().get(node.getIp()).getExpireTime() < System.currentTimeMillis()) {
                            if (!pingIpList.contains(node.getIp())) {
                                pingIpList.add(node.getIp());
                                pingJob.executeJob(node.getIp());
                            }
                        }

                    }
                }
            }
        });
        // Same selection rule as the area list, read from the orientation list.
        elvOrientation.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Server server = JSONObject.parseObject(PreferencesUtils.getInstance(NodeActivity.this).getString("SP_KEY_VPN_SERVER"), Server.class);
                Node node = ((VpnGroup) vpnListOrientation.get(groupPosition)).getVpnList().get(childPosition);
                if (server == null || !Objects.equals(server.getVpnId(), node.getId())) {
                    Server selectedServer = new Server(node.getName(), "", "", node.getId(), "", node.getIcon(), node.getIp());
                    PreferencesUtils.getInstance(NodeActivity.this).putString("SP_KEY_UPDATE_VPN", JSON.toJSONString(selectedServer));
                    setResult(Constant.MAIN_RESULT_NODE_CODE);
                    finish();
                }
                return false;
            }
        });

        // Same ping rule as the area expand listener.
        elvOrientation.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (vpnListOrientation.get(groupPosition) instanceof VpnGroup) {
                    for (Node node : ((VpnGroup) vpnListOrientation.get(groupPosition)).getVpnList()) {
                        if (DataCenter.getInstance(NodeActivity.this).getPingRecordMap().get(node.getIp()) == null
                                || DataCenter.getInstance(NodeActivity.this).getPingRecordMap().get(node.getIp()).getExpireTime() < System.currentTimeMillis()) {
                            if (!pingIpList.contains(node.getIp())) {
                                pingIpList.add(node.getIp());
                                pingJob.executeJob(node.getIp());
                            }
                        }

                    }
                }
            }
        });

        rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_tab_area:
                        elvArea.setVisibility(View.VISIBLE);
                        elvOrientation.setVisibility(View.GONE);
                        break;
                    case R.id.rb_tab_orientation:
                        elvArea.setVisibility(View.GONE);
                        elvOrientation.setVisibility(View.VISIBLE);

                        // The orientation list is fetched on first show. An empty previous
                        // response also leaves the size at 0, so the fetch is repeated on the next
                        // switch.
                        if (vpnListOrientation.size() == 0) {
                            vpnList(1);
                        }
                        break;
                }
            }
        });
    }

    /**
     * The task runs on the Timer's own thread, first after 500 ms and then every 500 ms.
     */
    private void startTimer() {
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                if (nodeIpList.size() > 0) {//有新数据，刷新UI,执行add和clear操作
                    // The refresh is posted before the batch is drained, so the adapters pick up
                    // the ping values already written to the record map.
                    handler.sendMessage(Message.obtain());
                    List<NodeIp> sendNodeIpList = getNodeIpListAndClear();
                    List<DotLog> dotLogList = new ArrayList<>();
                    for (NodeIp nodeIp : sendNodeIpList) {
                        String dotUuid = "log" + DeviceUtils.getRandomCode(6) + System.currentTimeMillis();
                        DotLog dotLog = new DotLog();
                        dotLog.setBehaviorType(DotLogBehaviorEnum.PING.getType());
                        dotLog.setParams1(nodeIp.getIp());
                        dotLog.setParams2(nodeIp.getOutTime() + "");
                        // The node id is found by scanning only the latest response. If several
                        // nodes share an IP the last match wins, and if none match params3 stays
                        // unset.
                        synchronized (vpnGroupList) {
                            for (VpnGroup vpnGroup : vpnGroupList) {
                                for (Node node : vpnGroup.getVpnList()) {
                                    if (nodeIp.getIp().equals(node.getIp())) {
                                        dotLog.setParams3(node.getId() + "");
                                    }
                                }
                            }
                        }
                        dotLog.setDotUuid(dotUuid);
                        dotLogList.add(dotLog);
                    }

                    // One batch is sent per tick, with no callback.
                    DotSender.dotLog(NodeActivity.this, dotLogList, null);
                }
            }
        };

        timer.schedule(task, 500, 500);
    }

    /**
     * Copying and clearing under the same monitor as addNodeIp means a result added concurrently
     * lands either in this batch or in the next one, and is never dropped.
     */
    public synchronized List<NodeIp> getNodeIpListAndClear() {
        List<NodeIp> nodeIpListBak = new ArrayList<>(nodeIpList);
        nodeIpList.clear();
        return nodeIpListBak;
    }

    public synchronized void addNodeIp(NodeIp nodeIp) {
        nodeIpList.add(nodeIp);
    }


    /**
     * The back icon returns MAIN_RESULT_CODE. The remark row opens WebActivity on the FAQ page,
     * with the device's language code (for example "en") as the lang parameter.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                setResult(Constant.MAIN_RESULT_CODE);
                finish();
                break;
            case R.id.ll_remark:
                String language = Locale.getDefault().getLanguage();

                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", "https://www.faq-site.example/FAQ?index=example&v=2.2.0&lang=" + language);
                startActivity(intent);
                break;
        }
    }

    /**
     * Cancelling the timer stops further ticks from posting to the handler or sending logs after
     * the activity is gone.
     */
    @Override
    protected void onDestroy() {
        if (nativeAdArea != null) {
            nativeAdArea.destroy();
        }
        if (nativeAdOrientation != null) {
            nativeAdOrientation.destroy();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();

    }

    /**
     * Back sets the plain result code and finishes, and super still handles the key afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Constant.MAIN_RESULT_CODE);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取vpn列表
     *
     * @param groupType 分组类型
     */
    private void vpnList(int groupType) {
        // The user token goes in the unionkey header, and the group type is sent as a string, for
        // example "2" for the area list.
        Map<String, String> headers = new HashMap<>();
        headers.put("unionkey", PreferencesUtils.getInstance(this).getString("SP_KEY_USER_TOKEN"));
        Map<String, String> params = new HashMap<>();
        params.put("groupType", "" + groupType);

        // The loading dialog shows on start and is dismissed on finish. Both error paths show a
        // toast and close the activity.
        HttpSender.sendGet(this, HttpConstant.getHttpHostUrl() + "/vpn/group/list", headers, params, new HttpCallBackHandler() {
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onError(int errorCode, String msg) {
                super.onError(errorCode, msg);
                ToastUtil.show(NodeActivity.this, msg);
                finish();
            }

            @Override
            public void onHttpError(int statusCode, String message) {
                super.onHttpError(statusCode, message);
                ToastUtil.show(NodeActivity.this, getResources().getString(R.string.common_002));
                finish();
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                // Replaces the previous response under the lock that the timer thread also takes.
                synchronized (vpnGroupList) {
                    vpnGroupList.clear();
                    vpnGroupList.addAll(JSONObject.parseArray(response, VpnGroup.class));
                }

                // Each branch appends to its own list rather than replacing it, then marks the
                // node that is checked and builds that list's adapter.
                if (groupType == 2) {
                    vpnListArea.addAll(vpnGroupList);
                    String vpnServerInfo = PreferencesUtils.getInstance(NodeActivity.this).getString("SP_KEY_VPN_SERVER");

                    // With a stored server, every node in any group whose id equals its vpnId is
                    // checked. Without one, the first node of the first group is checked.
                    if (vpnServerInfo != null && !vpnServerInfo.equals("")) {
                        JSONObject oldVpn = JSONObject.parseObject(vpnServerInfo);
                        for (NodeAd vpnParent : vpnListArea) {
                            for (Node vpn : ((VpnGroup) vpnParent).getVpnList()) {
                                if (vpn != null && Objects.equals(vpn.getId(), oldVpn.getLong("vpnId"))) {
                                    vpn.setChecked(true);
                                }
                            }
                        }

                    } else {
                        if (vpnListArea.size() > 0) {
                            ((VpnGroup) vpnListArea.get(0)).getVpnList().get(0).setChecked(true);
                        }

                    }

                    // The last adapter argument is 1 for the area list and 2 for the orientation
                    // list.
                    areaGroupAdapter = new NodeGroupAdapter(NodeActivity.this, vpnListArea, 1);
                    elvArea.setAdapter(areaGroupAdapter);

                    //增加广告
                    loadNativeAd("YOUR_NODE_AREA_NATIVE_AD_UNIT_ID", 1);


                } else {
                    vpnListOrientation.addAll(vpnGroupList);
                    String vpnServerInfo = PreferencesUtils.getInstance(NodeActivity.this).getString("SP_KEY_VPN_SERVER");
                    if (vpnServerInfo != null && !vpnServerInfo.equals("")) {
                        JSONObject oldVpn = JSONObject.parseObject(vpnServerInfo);
                        for (NodeAd vpnParent : vpnListOrientation) {
                            for (Node vpn : ((VpnGroup) vpnParent).getVpnList()) {
                                if (vpn != null && Objects.equals(vpn.getId(), oldVpn.getLong("vpnId"))) {
                                    vpn.setChecked(true);
                                }
                            }
                        }
                    } else {
                        if (vpnListOrientation.size() > 0) {
                            ((VpnGroup) vpnListOrientation.get(0)).getVpnList().get(0).setChecked(true);
                        }

                    }

                    orientationGroupAdapter = new NodeGroupAdapter(NodeActivity.this, vpnListOrientation, 2);
                    elvOrientation.setAdapter(orientationGroupAdapter);

                    loadNativeAd("YOUR_NODE_ORIENTATION_NATIVE_AD_UNIT_ID", 2);

                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }

        });
    }

    /**
     * Notes: 加载ad
     *
     * @param adUnitId 广告位id
     * @param pos      1 地区列表，2 定向列表
     */
    private void loadNativeAd(String adUnitId, int pos) {
        // Once an orientation ad is held, further orientation loads are skipped; area loads have
        // no such check.
        if (pos == 2 && nativeAdOrientation != null) {
            return;
        }

        adMobNativeManager.loadAd(1, pos == 1 ? AdTypeEnum.NODE_AD_AREA : AdTypeEnum.NODE_AD_ORIENTATION, adUnitId, new AdLoadCallback() {
            @Override
            public void onAdLoaded(Object unifiedNativeAd) {
                super.onAdLoaded(unifiedNativeAd);
                // isDestroyed exists only from API 17, so older devices rely on isFinishing and
                // isChangingConfigurations alone.
                boolean isDestroyed = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    isDestroyed = isDestroyed();
                }

                // An ad that arrives after the activity has started closing or recreating is
                // destroyed instead of shown.
                if (isDestroyed || isFinishing() || isChangingConfigurations()) {
                    ((NativeAd) unifiedNativeAd).destroy();
                    return;
                }
                if (pos == 1) {
                    // A previously held area ad is destroyed before it is replaced.
                    if (nativeAdArea != null) {
                        nativeAdArea.destroy();
                    }
                    nativeAdArea = ((NativeAd) unifiedNativeAd);
                    NaAd naAd = new NaAd();
                    naAd.setNativeAd(nativeAdArea);
                    // The ad goes in only when the list has more than three entries. With 5 groups
                    // it becomes index 3 and groups 4 and 5 shift to indexes 4 and 5; with exactly
                    // 3 no ad is inserted.
                    if (vpnListArea.size() > 3) {
                        vpnListArea.add(3, naAd);
                    }
                    // Refreshes the list even when no ad was inserted.
                    areaGroupAdapter.notifyDataSetChanged();
                } else {
                    // A previously held orientation ad is destroyed before it is replaced.
                    if (nativeAdOrientation != null) {
                        nativeAdOrientation.destroy();
                    }
                    nativeAdOrientation = ((NativeAd) unifiedNativeAd);
                    NaAd naAd = new NaAd();
                    naAd.setNativeAd(nativeAdOrientation);
                    if (vpnListOrientation.size() > 3) {
                        vpnListOrientation.add(3, naAd);
                    }
                    orientationGroupAdapter.notifyDataSetChanged();
                }
            }
        });
    }

}
