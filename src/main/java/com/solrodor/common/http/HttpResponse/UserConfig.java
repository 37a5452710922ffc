/*
 * Bean holding favVpnId (Long) and adFlag (Integer); both read null until set, so unboxing an
 * unset value throws.
 */
package com.solrodor.common.http.HttpResponse;

public class UserConfig {
    public Long getFavVpnId() {
        return favVpnId;
    }

    public void setFavVpnId(Long favVpnId) {
        this.favVpnId = favVpnId;
    }

    private Long favVpnId;

    public Integer getAdFlag() {
        return adFlag;
    }

    public void setAdFlag(Integer adFlag) {
        this.adFlag = adFlag;
    }

    private Integer adFlag;
}
