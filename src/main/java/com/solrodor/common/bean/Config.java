/*
 * Holds settings in boxed fields with plain getters and setters and no validation or defaults.
 * Every field starts null. A value missing from whatever fills the object stays null, and callers
 * that unbox it into a primitive will get a NullPointerException. The code here does not state
 * units for the time-like fields, so callers must agree on them.
 */
package com.solrodor.common.bean;

public class Config {

    /**
     * Most settings are Long. Only vpnConnTimeOut and adClickMaxCount are Integer, and cacheOpenAd
     * is Boolean, so the getters' return types differ.
     */
    private Long openAdCacheTime;
    private Long rewardAdCacheTime;
    private Long interstitialAdCacheTime;
    private Long rewardCacheCycle;
    private Long rewardCacheCycleNum;
    private Long rewardCacheDelayTime;
    /**
     * A Boolean has three states here: true, false and null when unset. A null must be handled
     * before it is used as a condition.
     */
    private Boolean cacheOpenAd;
    private Long rewardCd;

    private Long friendInvitationReward;

    private Long bannerAdGoneTime;

    private Integer vpnConnTimeOut;

    /**
     * Stored side by side with adClickCd, but this class ties the two together in no way and
     * checks no range on either.
     */
    private Integer adClickMaxCount;
    private Long adClickCd;


    public Long getOpenAdCacheTime() {
        return openAdCacheTime;
    }

    public void setOpenAdCacheTime(Long openAdCacheTime) {
        this.openAdCacheTime = openAdCacheTime;
    }

    public Long getRewardAdCacheTime() {
        return rewardAdCacheTime;
    }

    public void setRewardAdCacheTime(Long rewardAdCacheTime) {
        this.rewardAdCacheTime = rewardAdCacheTime;
    }

    public Long getInterstitialAdCacheTime() {
        return interstitialAdCacheTime;
    }

    public void setInterstitialAdCacheTime(Long interstitialAdCacheTime) {
        this.interstitialAdCacheTime = interstitialAdCacheTime;
    }

    public Long getRewardCacheCycle() {
        return rewardCacheCycle;
    }

    public void setRewardCacheCycle(Long rewardCacheCycle) {
        this.rewardCacheCycle = rewardCacheCycle;
    }

    public Long getRewardCacheCycleNum() {
        return rewardCacheCycleNum;
    }

    public void setRewardCacheCycleNum(Long rewardCacheCycleNum) {
        this.rewardCacheCycleNum = rewardCacheCycleNum;
    }

    public Long getRewardCacheDelayTime() {
        return rewardCacheDelayTime;
    }

    public void setRewardCacheDelayTime(Long rewardCacheDelayTime) {
        this.rewardCacheDelayTime = rewardCacheDelayTime;
    }

    public Boolean getCacheOpenAd() {
        return cacheOpenAd;
    }

    public void setCacheOpenAd(Boolean cacheOpenAd) {
        this.cacheOpenAd = cacheOpenAd;
    }

    public Long getRewardCd() {
        return rewardCd;
    }

    public void setRewardCd(Long rewardCd) {
        this.rewardCd = rewardCd;
    }

    public Long getFriendInvitationReward() {
        return friendInvitationReward;
    }

    public void setFriendInvitationReward(Long friendInvitationReward) {
        this.friendInvitationReward = friendInvitationReward;
    }

    public Long getBannerAdGoneTime() {
        return bannerAdGoneTime;
    }

    public void setBannerAdGoneTime(Long bannerAdGoneTime) {
        this.bannerAdGoneTime = bannerAdGoneTime;
    }

    public Integer getVpnConnTimeOut() {
        return vpnConnTimeOut;
    }

    public void setVpnConnTimeOut(Integer vpnConnTimeOut) {
        this.vpnConnTimeOut = vpnConnTimeOut;
    }

    public Integer getAdClickMaxCount() {
        return adClickMaxCount;
    }

    public void setAdClickMaxCount(Integer adClickMaxCount) {
        this.adClickMaxCount = adClickMaxCount;
    }

    public Long getAdClickCd() {
        return adClickCd;
    }

    public void setAdClickCd(Long adClickCd) {
        this.adClickCd = adClickCd;
    }
}
