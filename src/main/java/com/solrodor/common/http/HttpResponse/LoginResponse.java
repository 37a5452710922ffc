/*
 * Gathers what a login returns: token, authorityFlag, ip and uuid; nested UserConfig, UserResource
 * and UserScheme objects; sign-in start, end and counts; level data; a reward list; and one
 * CdInfoVO plus a list of them. It is a plain mutable bean where no method computes or checks
 * anything. Every field except isDotAd starts null.
 */
package com.solrodor.common.http.HttpResponse;

import com.solrodor.common.bean.ContactRewardList;

import java.util.List;

public class LoginResponse {
    /**
     * Because the methods are named getDotAd and setDotAd, the bean property is dotAd even though
     * the field is isDotAd.
     */
    public Boolean getDotAd() {
        return isDotAd;
    }

    public void setDotAd(Boolean dotAd) {
        isDotAd = dotAd;
    }

    /**
     * This is the only field with a default, so an unset value reads false rather than null.
     */
    private Boolean isDotAd = false;
    public List<ContactRewardList> getRewardList() {
        return rewardList;
    }

    public void setRewardList(List<ContactRewardList> rewardList) {
        this.rewardList = rewardList;
    }

    /**
     * The list reference is stored as passed; no copy is made here.
     */
    private List<ContactRewardList> rewardList;


    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getLevelIcon() {
        return levelIcon;
    }

    public void setLevelIcon(Integer levelIcon) {
        this.levelIcon = levelIcon;
    }

    public Integer getLevelRewardResource() {
        return levelRewardResource;
    }

    public void setLevelRewardResource(Integer levelRewardResource) {
        this.levelRewardResource = levelRewardResource;
    }

    /**
     * levelRewardResource is Integer here but Long in VpnHeartResponse, so moving a value between
     * the two needs a conversion.
     */
    private Integer level;
    private Integer levelIcon;
    private Integer levelRewardResource;

    public Long getSignStartTime() {
        return signStartTime;
    }

    public void setSignStartTime(Long signStartTime) {
        this.signStartTime = signStartTime;
    }

    public Long getSignEndTime() {
        return signEndTime;
    }

    public void setSignEndTime(Long signEndTime) {
        this.signEndTime = signEndTime;
    }

    public Integer getSignNum() {
        return signNum;
    }

    public void setSignNum(Integer signNum) {
        this.signNum = signNum;
    }

    public Integer getSignTotalNum() {
        return signTotalNum;
    }

    public void setSignTotalNum(Integer signTotalNum) {
        this.signTotalNum = signTotalNum;
    }

    /**
     * Nothing here checks that signStartTime comes before signEndTime.
     */
    private Long signStartTime;

    private Long signEndTime;

    /**
     * signNum is kept apart from signTotalNum, and no code here limits it to that total.
     */
    private Integer signNum;

    // 签到总天
    private Integer signTotalNum;
    private String token;

    private Integer authorityFlag;

    private UserIp ip;

    private String uuid;

    private UserConfig userConfig;

    private UserResource userResource;

    private UserScheme adScheme;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Integer getAuthorityFlag() {
        return authorityFlag;
    }

    public void setAuthorityFlag(Integer authorityFlag) {
        this.authorityFlag = authorityFlag;
    }

    public UserIp getIp() {
        return ip;
    }

    public void setIp(UserIp ip) {
        this.ip = ip;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public UserConfig getUserConfig() {
        return userConfig;
    }

    public void setUserConfig(UserConfig userConfig) {
        this.userConfig = userConfig;
    }

    public UserResource getUserResource() {
        return userResource;
    }

    public void setUserResource(UserResource userResource) {
        this.userResource = userResource;
    }

    public UserScheme getAdScheme() {
        return adScheme;
    }

    public void setAdScheme(UserScheme adScheme) {
        this.adScheme = adScheme;
    }

    public CdInfoVO getCdInfoVO() {
        return cdInfoVO;
    }

    public void setCdInfoVO(CdInfoVO cdInfoVO) {
        this.cdInfoVO = cdInfoVO;
    }

    /**
     * The single CdInfoVO and the list are stored independently; setting one neither fills nor
     * updates the other.
     */
    private CdInfoVO cdInfoVO;

    public List<CdInfoVO> getCdInfoVOList() {
        return cdInfoVOList;
    }

    public void setCdInfoVOList(List<CdInfoVO> cdInfoVOList) {
        this.cdInfoVOList = cdInfoVOList;
    }

    private List<CdInfoVO> cdInfoVOList;
}
