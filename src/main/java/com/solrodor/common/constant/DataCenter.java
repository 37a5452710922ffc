/*
 * Holds the app's shared runtime state in one process-wide instance: VPN status and timestamps,
 * traffic counters, reward and activity data, sign-in progress, per-host ping records and a
 * connection log buffer. The first getInstance call creates the instance and reloads sixteen
 * fields from PreferencesUtils. The setters for exactly those fields write the new value to
 * preferences before updating memory, so those values survive a restart. Every other field lives
 * only in memory and starts from its default. All persisting setters use the static mContext, so
 * getInstance must run at least once before any of them is called.
 */
package com.solrodor.common.constant;

import android.content.Context;

import com.solrodor.common.bean.PingRecord;
import com.solrodor.common.enums.VpnStatusEnum;
import com.solrodor.common.util.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * No constructor is declared, so the implicit public one exists; only the instance kept in
 * dataCenter is restored from preferences.
 */
public class DataCenter {
    /**
     * Null until the first getInstance call, then reused by every later call.
     */
    private static DataCenter dataCenter ;

    /**
     * Overwritten on every getInstance call, so preference writes from any setter go through
     * whichever context was passed most recently.
     */
    private static Context mContext;

    /**
     * Restored from its stored code, with WAIT's code used when nothing is stored yet.
     */
    private VpnStatusEnum vpnStatusEnum;

    //上次启动vpn的时间戳
    private long vpnStartTimestamp;

    /**
     * Persisted under its own key, separately from vpnStartTimestamp.
     */
    private long vpnStartTimestampInit;

    // 当前的通知流量
    private int currentNotificationFlow;

    // 资源流量
    private long resourceFlows;

    // 使用流量
    private long usedFlows;

    // 上传流量
    private long uploadFlows;

    // 奖励流量
    private long rewardFlows;

    // 连接失败的次数
    private int connectErrorNum;

    /**
     * 系统奖励
     */
    private Integer rewardCount;
    /**
     * This field and the reward and activity fields below it, up to eventRewardFlow, have no
     * preference writes, so they reset after a restart.
     */
    private long rewardShowTimestamp;
    /**
     * Memory-only; the persisted reward name is kept in rewardNameOne, so after a restart this
     * stays null until something sets it.
     */
    private String rewardName;
    private String rewardNameOne;
    private boolean hasRewardShow = false;
    private Double updateReward;
    private boolean isDotAd = false;
    private String activityTitle;
    private String activityMessage;
    /**
     * Starts at 0 rather than null, so getActivityId returns 0 until an id is set.
     */
    private Long activityId = 0l;
    /**
     * Null until set, so unboxing it before then throws NullPointerException.
     */
    private Long deadline;
    private int eventRewardCount;
    private int activityCount;
    private double eventRewardFlow;

    // vpn连接日志缓存
    private StringBuffer vpnConnLogStringBuffer = new StringBuffer();
    /**
     * Persisted through setDotVpn and restored by getInstance.
     */
    private boolean dotVpn;

    // vpn的定时器 累计用时展示
    private long vpnTimerTimestamp;

    // 奖励点击领取的cd时间
    private long rewardCdTimerTimestamp;

    // 是否展示广告
    private boolean isShowAd = false;

    // 签到信息
    private Long signStartTime;
    /**
     * The sign fields are boxed, but getInstance always fills them from preferences on first
     * creation.
     */
    private Long signEndTime;
    private boolean isShowSignDialog = false;
    private Integer signNum;
    private Integer signTotalNum;

    // 是否隐藏开屏广告
    private boolean isHiddenOpenAd = false;

    // 是否展示等级弹窗
    private boolean isShowLevelDialog = false;

    // 打开app弹奖弹窗
    private Integer rewardDialogCount = 3;

    // 各线路的测速记录
    private Map<String,PingRecord> pingRecordMap = new HashMap<>();
    /**
     * The method-level lock makes callers take turns, and the inner check ensures the restore
     * block runs once per process.
     */
    public static synchronized DataCenter getInstance(Context context) {
        // Assigned before the null check so that the setters called during restore already have a
        // context to write through.
        mContext = context;
        // 单例模式中获取唯一的DataCenter实例，首次创建时从本地配置恢复数据
        if (dataCenter == null) {
            synchronized (DataCenter.class) {
                if (dataCenter == null) {
                    dataCenter = new DataCenter();
                    // Each restore step goes through the persisting setter, so every loaded value
                    // is also written straight back under the same key.
                    dataCenter.setResourceFlows(PreferencesUtils.getInstance(context).getLong("resourceFlows"));
                    dataCenter.setUsedFlows(PreferencesUtils.getInstance(context).getLong("usedFlows"));
                    dataCenter.setUploadFlows(PreferencesUtils.getInstance(context).getLong("uploadFlows"));
                    dataCenter.setRewardFlows(PreferencesUtils.getInstance(context).getLong("rewardFlows"));
                    dataCenter.setDotVpn(PreferencesUtils.getInstance(context).getBoolean("dotVpn"));
                    dataCenter.setRewardCount(PreferencesUtils.getInstance(context).getInt("rewardCount"));
                    // The key "rewardName" feeds rewardNameOne, not the rewardName field.
                    dataCenter.setRewardNameOne(PreferencesUtils.getInstance(context).getString("rewardName"));
                    dataCenter.setRewardCdTimerTimestamp(PreferencesUtils.getInstance(context).getLong("rewardCdTimerTimestamp"));
                    dataCenter.setVpnTimerTimestamp(PreferencesUtils.getInstance(context).getLong("vpnTimerTimestamp"));
                    dataCenter.setVpnStartTimestampInit(PreferencesUtils.getInstance(context).getLong("vpnStartTimestampInit"));
                    // getInt falls back to WAIT's code when the key is missing, and
                    // VpnStatusEnum.get maps the stored code back to a constant.
                    dataCenter.setVpnStatusEnum(VpnStatusEnum.get(PreferencesUtils.getInstance(context).getInt("vpnStatusEnum", VpnStatusEnum.WAIT.getCode())));
                    dataCenter.setVpnStartTimestamp(PreferencesUtils.getInstance(context).getLong("vpnStartTimestamp"));
                    dataCenter.setSignStartTime(PreferencesUtils.getInstance(context).getLong("signStartTime"));
                    dataCenter.setSignEndTime(PreferencesUtils.getInstance(context).getLong("signEndTime"));
                    dataCenter.setSignNum(PreferencesUtils.getInstance(context).getInt("signNum"));
                    dataCenter.setSignTotalNum(PreferencesUtils.getInstance(context).getInt("signTotalNum"));
                }
            }

        }
        return dataCenter;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public String getActivityMessage() {
        return activityMessage;
    }

    public void setActivityMessage(String activityMessage) {
        this.activityMessage = activityMessage;
    }

    public Long getDeadline() {
        return deadline;
    }

    public void setDeadline(Long deadline) {
        this.deadline = deadline;
    }

    public int getEventRewardCount() {
        return eventRewardCount;
    }

    public void setEventRewardCount(int eventRewardCount) {
        this.eventRewardCount = eventRewardCount;
    }

    public int getActivityCount() {
        return activityCount;
    }

    public void setActivityCount(int activityCount) {
        this.activityCount = activityCount;
    }

    public double getEventRewardFlow() {
        return eventRewardFlow;
    }

    public void setEventRewardFlow(double eventRewardFlow) {
        this.eventRewardFlow = eventRewardFlow;
    }

    public Long getActivityId() {
        return activityId;
    }

    public void setActivityId(Long activityId) {
        this.activityId = activityId;
    }

    public boolean isDotAd() {
        return isDotAd;
    }

    public void setDotAd(boolean dotAd) {
        isDotAd = dotAd;
    }

    public VpnStatusEnum getVpnStatusEnum() {
        return vpnStatusEnum;
    }

    public void setVpnStatusEnum(VpnStatusEnum vpnStatusEnum) {
        // getCode runs before the field is assigned, so a null argument throws and leaves both the
        // preference and the field unchanged.
        PreferencesUtils.getInstance(mContext).putInt("vpnStatusEnum", vpnStatusEnum.getCode());
        this.vpnStatusEnum = vpnStatusEnum;
    }

    /**
     * Starts at 3 on every launch because it is never persisted.
     */
    public Integer getRewardDialogCount() {
        return rewardDialogCount;
    }

    public void setRewardDialogCount(Integer rewardDialogCount) {
        this.rewardDialogCount = rewardDialogCount;
    }

    public long getRewardShowTimestamp() {
        return rewardShowTimestamp;
    }

    public void setRewardShowTimestamp(long rewardShowTimestamp) {
        this.rewardShowTimestamp = rewardShowTimestamp;
    }

    public boolean isHasRewardShow() {
        return hasRewardShow;
    }

    public void setHasRewardShow(boolean hasRewardShow) {
        this.hasRewardShow = hasRewardShow;
    }

    public boolean isHiddenOpenAd() {
        return isHiddenOpenAd;
    }

    public void setHiddenOpenAd(boolean hiddenOpenAd) {
        isHiddenOpenAd = hiddenOpenAd;
    }

    /**
     * Returns the shared HashMap itself, so changes made by callers affect every other user of
     * this instance.
     */
    public Map<String, PingRecord> getPingRecordMap() {
        return pingRecordMap;
    }

    /**
     * A second record for the same host replaces the first.
     */
    public void putPingRecordMap(String host, PingRecord pingRecord) {
        this.pingRecordMap.put(host, pingRecord);
    }

    public int getConnectErrorNum() {
        return connectErrorNum;
    }

    /**
     * Memory-only counter; the increment is not synchronized, and setConnectErrorNum is the way to
     * reset it.
     */
    public void addConnectErrorNum() {
        this.connectErrorNum ++;
    }

    public void setConnectErrorNum(int connectErrorNum) {
        this.connectErrorNum = connectErrorNum;
    }

    public boolean isShowSignDialog() {
        return isShowSignDialog;
    }

    public void setShowSignDialog(boolean showSignDialog) {
        isShowSignDialog = showSignDialog;
    }

    public Double getUpdateReward() {
        return updateReward;
    }

    public void setUpdateReward(Double updateReward) {
        this.updateReward = updateReward;
    }

    public boolean isShowLevelDialog() {
        return isShowLevelDialog;
    }

    public void setShowLevelDialog(boolean showLevelDialog) {
        isShowLevelDialog = showLevelDialog;
    }

    public Long getSignStartTime() {
        return signStartTime;
    }

    public void setSignStartTime(Long signStartTime) {
        // Persisted first so that a restart restores the sign window through getInstance.
        PreferencesUtils.getInstance(mContext).putLong("signStartTime", signStartTime);
        this.signStartTime = signStartTime;
    }

    public Long getSignEndTime() {
        return signEndTime;
    }

    public void setSignEndTime(Long signEndTime) {
        PreferencesUtils.getInstance(mContext).putLong("signEndTime", signEndTime);
        this.signEndTime = signEndTime;
    }

    public Integer getSignNum() {
        return signNum;
    }

    public void setSignNum(Integer signNum) {
        // Writes signNum to preferences before updating memory; it is restored on the next first
        // getInstance call.
        PreferencesUtils.getInstance(mContext).putInt("signNum", signNum);
        this.signNum = signNum;
    }
    public Integer getSignTotalNum() {
        return signTotalNum;
    }

    public void setSignTotalNum(Integer signTotalNum) {
        PreferencesUtils.getInstance(mContext).putInt("signTotalNum", signTotalNum);
        this.signTotalNum = signTotalNum;
    }

    public boolean isShowAd() {
        return isShowAd;
    }

    public void setShowAd(boolean showAd) {
        isShowAd = showAd;
    }

    public long getVpnStartTimestamp() {
        return vpnStartTimestamp;
    }

    public void setVpnStartTimestamp(long vpnStartTimestamp) {
        // Memory and preferences receive the same value, and the preference write happens first.
        PreferencesUtils.getInstance(mContext).putLong("vpnStartTimestamp", vpnStartTimestamp);
        this.vpnStartTimestamp = vpnStartTimestamp;
    }

    public long getVpnStartTimestampInit() {
        return vpnStartTimestampInit;
    }

    public void setVpnStartTimestampInit(long vpnStartTimestampInit) {
        PreferencesUtils.getInstance(mContext).putLong("vpnStartTimestampInit", vpnStartTimestampInit);
        this.vpnStartTimestampInit = vpnStartTimestampInit;
    }

    public int getCurrentNotificationFlow() {
        return currentNotificationFlow;
    }

    /**
     * Memory-only; it is not among the fields restored by getInstance.
     */
    public void setCurrentNotificationFlow(int currentNotificationFlow) {
        this.currentNotificationFlow = currentNotificationFlow;
    }

    public long getResourceFlows() {
        return resourceFlows;
    }

    /**
     * The only synchronized setter; its getter reads the field without the lock.
     */
    public synchronized void setResourceFlows(long resourceFlows) {
        PreferencesUtils.getInstance(mContext).putLong("resourceFlows", resourceFlows);
        this.resourceFlows = resourceFlows;
    }

    public long getUsedFlows() {
        return usedFlows;
    }

    public void setUsedFlows(long usedFlows) {
        PreferencesUtils.getInstance(mContext).putLong("usedFlows", usedFlows);
        this.usedFlows = usedFlows;
    }

    public long getUploadFlows() {
        return uploadFlows;
    }

    public void setUploadFlows(long uploadFlows) {
        PreferencesUtils.getInstance(mContext).putLong("uploadFlows", uploadFlows);
        this.uploadFlows = uploadFlows;
    }

    public long getRewardFlows() {
        return rewardFlows;
    }

    /**
     * Persisted the same way as the other flow counters: preference write first, then the field.
     */
    public void setRewardFlows(long rewardFlows) {
        PreferencesUtils.getInstance(mContext).putLong("rewardFlows", rewardFlows);
        this.rewardFlows = rewardFlows;
    }

    public Integer getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(Integer rewardCount) {
        // A null argument is passed straight to putInt, with no check here.
        PreferencesUtils.getInstance(mContext).putInt("rewardCount", rewardCount);
        this.rewardCount = rewardCount;
    }

    public boolean isDotVpn() {
        return dotVpn;
    }

    public void setDotVpn(boolean dotVpn) {
        PreferencesUtils.getInstance(mContext).putBoolean("dotVpn", dotVpn);
        this.dotVpn = dotVpn;
    }

    public long getVpnTimerTimestamp() {
        return vpnTimerTimestamp;
    }

    public void setVpnTimerTimestamp(long vpnTimerTimestamp) {
        PreferencesUtils.getInstance(mContext).putLong("vpnTimerTimestamp", vpnTimerTimestamp);
        this.vpnTimerTimestamp = vpnTimerTimestamp;
    }

    public long getRewardCdTimerTimestamp() {
        return rewardCdTimerTimestamp;
    }

    public void setRewardCdTimerTimestamp(long rewardCdTimerTimestamp) {
        PreferencesUtils.getInstance(mContext).putLong("rewardCdTimerTimestamp", rewardCdTimerTimestamp);
        this.rewardCdTimerTimestamp = rewardCdTimerTimestamp;
    }

    public String getRewardName() {
        return rewardName;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }
    public String getRewardNameOne() {
        return rewardNameOne;
    }

    /**
     * The parameter is named rewardName, but it sets rewardNameOne and stores it under the key
     * "rewardName", which getInstance reads back into rewardNameOne.
     */
    public void setRewardNameOne(String rewardName) {
        PreferencesUtils.getInstance(mContext).putString("rewardName", rewardName);
        this.rewardNameOne = rewardName;
    }

    /**
     * Returns the shared buffer rather than a copy; it is memory-only, so the connection log
     * starts empty after each restart.
     */
    public StringBuffer getVpnConnLogStringBuffer() {
        return vpnConnLogStringBuffer;
    }

}
