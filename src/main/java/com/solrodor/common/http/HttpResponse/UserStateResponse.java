/*
 * Holds one CdInfoVO and a list of them, both null when absent; CdInfoVO needs no import, so it
 * sits in this same package.
 */
package com.solrodor.common.http.HttpResponse;

import java.util.List;

/**
 * 用户状态（激励视频次数）
 *
 */
public class UserStateResponse {
    private CdInfoVO cdInfoVO;
    private List<CdInfoVO> cdInfoVOList;

    public CdInfoVO getCdInfoVO() {
        return cdInfoVO;
    }

    public void setCdInfoVO(CdInfoVO cdInfoVO) {
        this.cdInfoVO = cdInfoVO;
    }

    public List<CdInfoVO> getCdInfoVOList() {
        return cdInfoVOList;
    }

    public void setCdInfoVOList(List<CdInfoVO> cdInfoVOList) {
        this.cdInfoVOList = cdInfoVOList;
    }
}
